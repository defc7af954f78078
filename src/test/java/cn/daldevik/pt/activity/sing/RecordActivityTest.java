package cn.daldevik.pt.activity.sing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.login.QuickLoginActivity;
import cn.daldevik.pt.db.MyRecordManagerDB;
import cn.daldevik.pt.entity.MyRecordEntity;
import cn.daldevik.pt.share.ShareDialog;
import cn.daldevik.pt.utils.FileUtils;
import cn.daldevik.pt.widget.dialog.EdittextDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

public class RecordActivityTest extends SingTestCase {

	/** 麦克风替身：每次读到value填满的一小段，像真麦克风一样要等一会儿 */
	private static volatile byte sValue = 1;

	private static void microphone(final int result) {
		// Each read waits 10 ms and fills at most 4096 bytes with sValue. A negative result is
		// returned instead of the count to simulate a read error, and an interrupt during the wait
		// returns 0.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return 0;
				}
				int n = Math.min(size, 4096);
				Arrays.fill(data, offset, offset + n, sValue);
				return result < 0 ? result : n;
			}
		});
	}

	@After
	public void clearMicrophone() {
		// Clears the microphone source and the speaker listeners and buffer size, so they do not
		// carry over into the next test.
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.resetTest();
	}

	private RecordActivity openRecord() throws Exception {
		PracticeActivity practice = openPractice();
		// The record screen is started from the intent the practice screen's record button sent.
		click(practice, R.id.tv_sing_record);
		Intent intent = shadowOf(practice).getNextStartedActivity();
		return (RecordActivity) start(intent);
	}

	@Test
	public void recordPauseResumePreviewSaveAndShare() throws Exception {
		microphone(0);
		final RecordActivity record = openRecord();
		final File pcm = new File(FileUtils.getPcmFilePath((String) field(record, "audioRecordFileName")));
		sValue = 1;
		click(record, R.id.tv_sing_start);
		assertEquals("暂停", text(record, R.id.tv_sing_start));
		assertEquals(1, (int) (Integer) field(record, "mPlayState"));
		// 8192 bytes means at least two full 4096-byte reads reached the file.
		waitFor(() -> pcm.length() >= 8192);
		click(record, R.id.tv_sing_start);
		assertEquals("开始", text(record, R.id.tv_sing_start));
		// The length must stay the same 50 ms after pausing, which proves writing stopped.
		final long first = pcm.length();
		Thread.sleep(50);
		assertEquals(first, pcm.length());

		// 预听：播放暂停时的录音（扬声器替身像真机一样每段写入要一点时间）
		final AtomicLong played = new AtomicLong();
		ShadowAudioTrack.setMinBufferSize(8192);
		// Each write counts its bytes and takes 5 ms, like a real device.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			played.addAndGet(data.length);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		click(record, R.id.tv_preview_record);
		// Preview ends only when every byte recorded before the pause has been played.
		waitFor(() -> played.get() == first);

		// 继续录音接在同一段后面
		sValue = 2;
		click(record, R.id.tv_sing_start);
		waitFor(() -> pcm.length() >= first + 8192);
		click(record, R.id.tv_sing_start);
		byte[] take = Files.readAllBytes(pcm.toPath());
		assertEquals(1, take[0]);
		assertEquals(2, take[take.length - 1]);

		// 完成：名称不能为空，默认“录音1”，保存为aac和一条我的录音
		click(record, R.id.tv_record_ok);
		EdittextDialog nameDialog = (EdittextDialog) ShadowDialog.getLatestDialog();
		EditText name = (EditText) nameDialog.findViewById(R.id.et_content);
		assertEquals("录音1", name.getText().toString());
		// An empty name is refused and the dialog stays open.
		name.setText("");
		confirmDialog();
		assertTrue(nameDialog.isShowing());
		name.setText("早练");
		confirmDialog();
		// The lambda returns null while the table is empty, and the list once a row exists, which
		// becomes rows.
		List<MyRecordEntity> rows = waitFor(() -> {
			List<MyRecordEntity> all = MyRecordManagerDB.getInstance(app()).queryAll();
			return all.isEmpty() ? null : all;
		});
		MyRecordEntity row = rows.get(0);
		assertEquals("早练", row.getAudioName());
		assertTrue(row.getLocalUrl().endsWith("/daldevik_pt/audio/myrecord/classroom_audio_1.aac"));
		byte[] aac = Files.readAllBytes(new File(row.getLocalUrl()).toPath());
		// The file begins with the bytes 0xFF 0xF1, as an ADTS AAC stream does, and the PCM source
		// is deleted after conversion.
		assertEquals((byte) 0xFF, aac[0]);
		assertEquals((byte) 0xF1, aac[1]);
		assertFalse(pcm.exists());

		// 分享：未登录打开登录，登录后先上传再打开分享框
		click(record, R.id.tv_record_share);
		// Sharing while logged out only opens the quick login screen.
		assertEquals(QuickLoginActivity.class.getName(),
				shadowOf(record).getNextStartedActivity().getComponent().getClassName());
		login("13800000002", "123456");
		activeNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
		click(record, R.id.tv_record_share);
		// With login and Wi-Fi, the record is uploaded before the share dialog opens, so a uid is
		// stored on the row.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
		String uid = MyRecordManagerDB.getInstance(app()).getById(row.getId()).getUid();
		assertFalse(uid == null || uid.isEmpty());
	}

	/** 预听停下时上一遍的写入还没返回，又听了一遍：旧线程不再动播放位置，之后的预听仍从头播 */
	@Test
	public void previewAfterStoppedPassStartsFromBeginning() throws Exception {
		// 麦克风替身：每1024字节一个值，播出的每一段都认得出
		final AtomicLong recorded = new AtomicLong();
		// Byte i holds i / 1024, so bytes 0–1023 are 0, 1024–2047 are 1, and so on. This lets a
		// misplaced chunk in the playback be spotted.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return 0;
				}
				int n = Math.min(size, 4096);
				for (int i = 0; i < n; i++) {
					data[offset + i] = (byte) (recorded.getAndIncrement() / 1024);
				}
				return n;
			}
		});
		final RecordActivity record = openRecord();
		final File pcm = new File(FileUtils.getPcmFilePath((String) field(record, "audioRecordFileName")));
		click(record, R.id.tv_sing_start);
		// At least 16384 bytes, that is 16 distinct values, are recorded before pausing.
		waitFor(() -> pcm.length() >= 16384);
		click(record, R.id.tv_sing_start);
		byte[] take = Files.readAllBytes(pcm.toPath());
		// 每个扬声器收到的数据；第一遍的第一段写入一直停在扬声器里
		final List<ByteArrayOutputStream> played = Collections
				.synchronizedList(new ArrayList<ByteArrayOutputStream>());
		final Map<Object, ByteArrayOutputStream> byTrack = Collections
				.synchronizedMap(new HashMap<Object, ByteArrayOutputStream>());
		final CountDownLatch hold = new CountDownLatch(1);
		ShadowAudioTrack.setMinBufferSize(1024);
		// Writes are kept per track, so each preview pass is collected separately. Only while just
		// one track exists is the first write held on the latch, which stalls the first pass
		// inside the speaker.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			ByteArrayOutputStream out = byTrack.computeIfAbsent(track, t -> {
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				played.add(o);
				return o;
			});
			out.write(data, 0, data.length);
			if (played.size() == 1) {
				try {
					hold.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		final Object player = field(record, "mAudioTrackPlayer");
		click(record, R.id.tv_preview_record);
		waitFor(() -> played.size() == 1);
		click(record, R.id.tv_preview_record);
		click(record, R.id.tv_preview_record);
		// The second click stops the stalled pass and the third starts a new one. The wait ends
		// when that pass has a track and the player is no longer ready, meaning the pass finished.
		waitFor(() -> played.size() == 2 && !(Boolean) field(player, "mBReady"));
		// The second pass must play the whole take from the start despite the stalled first pass.
		assertArrayEquals(take, played.get(1).toByteArray());
		// Releasing the old write lets its thread return. The 100 ms give it time to run before
		// the next preview.
		hold.countDown();
		Thread.sleep(100);
		click(record, R.id.tv_preview_record);
		waitFor(() -> played.size() == 3 && !(Boolean) field(player, "mBReady"));
		// If the returned thread had moved the play position, this third pass would not match the
		// whole take.
		assertArrayEquals(take, played.get(2).toByteArray());
	}

	/** 录音中确认离开：界面销毁后录音计时不再走 */
	@Test
	public void leavingWhileRecordingStopsTheTimer() throws Exception {
		microphone(0);
		PracticeActivity practice = openPractice();
		click(practice, R.id.tv_sing_record);
		ActivityController<RecordActivity> controller = Robolectric
				.buildActivity(RecordActivity.class, shadowOf(practice).getNextStartedActivity()).setup();
		RecordActivity record = controller.get();
		click(record, R.id.tv_sing_start);
		// Back while recording asks for confirmation; the confirm finishes the screen.
		record.back();
		confirmDialog();
		assertTrue(record.isFinishing());
		controller.pause().stop().destroy();
		// The time is sampled after destroy; 1.5 s later it must not have advanced.
		long time = (Long) field(record, "mCurRecorderTime");
		Thread.sleep(1500);
		assertEquals(time, (long) (Long) field(record, "mCurRecorderTime"));
	}

	@Test
	public void restartDiscardsTakeAndMicrophoneFailureResets() throws Exception {
		microphone(0);
		final RecordActivity record = openRecord();
		File pcm = new File(FileUtils.getPcmFilePath((String) field(record, "audioRecordFileName")));
		click(record, R.id.tv_sing_start);
		waitFor(() -> pcm.length() > 0);
		click(record, R.id.tv_sing_start);
		// After a pause, the record button offers to discard the take. Confirming resets the state
		// to 0, deletes the PCM file and restores "开始".
		click(record, R.id.tv_sing_record);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否放弃录音", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
		confirmDialog();
		assertEquals(0, (int) (Integer) field(record, "mRecordState"));
		assertFalse(pcm.exists());
		assertEquals("开始", text(record, R.id.tv_sing_start));

		// 麦克风读出错：提示“录音失败!”并复位
		microphone(-3);
		click(record, R.id.tv_sing_start);
		waitForToast("录音失败!");
		assertEquals(0, (int) (Integer) field(record, "mRecordState"));
		assertEquals("开始", text(record, R.id.tv_sing_start));
	}
}
