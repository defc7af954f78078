/*
 * Runs the shared record-screen tests against the "my recordings" screen, which is backed by
 * MyRecordManagerDB and MY_AUDIO_UPLOAD, and adds two tests of MediaRecorder recording. A tap on
 * record starts a take and turns the button into re-record. tv_ok stops the take and asks for a
 * name, and a named take is stored as an .aac file plus a table row. The tests write the
 * recorder's output file themselves, since nothing is captured on the device.
 */
package cn.daldevik.pt.activity.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.db.MyRecordManagerDB;
import cn.daldevik.pt.entity.MyRecordEntity;
import cn.daldevik.pt.http.common.RequestUrl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * 用户中心的"我的录音"：本地录音（MediaRecorder录音）与上传管理
 */
public class MyRecordActivityTest extends RecordScreenTestCase {

	@Override
	Class<? extends Activity> screen() {
		return MyRecordActivity.class;
	}

	@Override
	String title1() {
		return "本地录音";
	}

	@Override
	String uploadUrl() {
		return RequestUrl.MY_AUDIO_UPLOAD;
	}

	@Override
	void addLocal(String name, File file, long lengthMs) {
		MyRecordEntity e = new MyRecordEntity();
		e.setAudioName(name);
		e.setFileName(file.getName());
		e.setAudioLength(String.valueOf(lengthMs));
		e.setCreatedDate(String.valueOf(System.currentTimeMillis()));
		e.setLocalUrl(file.getPath());
		MyRecordManagerDB.getInstance(app()).insert(e);
	}

	@Override
	List<String[]> locals() {
		List<String[]> rows = new ArrayList<String[]>();
		for (MyRecordEntity e : MyRecordManagerDB.getInstance(app()).queryAll()) {
			rows.add(new String[] { e.getAudioName(), e.getUid(), e.getPlayUrl(), e.getLocalUrl() });
		}
		return rows;
	}

	@Test
	public void recordsAndSavesUnderAName() throws Exception {
		Activity a = open();
		Fragment f = local(a);
		TextView record = (TextView) f.getView().findViewById(R.id.tv_record);
		TextView ok = (TextView) f.getView().findViewById(R.id.tv_ok);
		TextView preview = (TextView) f.getView().findViewById(R.id.tv_preview);
		assertEquals("开始录音", record.getText().toString());
		assertFalse(ok.isEnabled());

		record.performClick();
		// Unlike the classroom screen, saving is possible as soon as recording starts.
		assertEquals("重新录制", record.getText().toString());
		assertTrue(ok.isEnabled());
		// 麦克风替身：写入MediaRecorder的输出文件
		String tmp = ReflectionHelpers.getField(f, "mRecordAudioFileTmpUrl");
		Files.write(new File(tmp).toPath(), new byte[] { 1, 2, 3, 4 });

		ok.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText name = (EditText) d.findViewById(R.id.et_content);
		assertEquals("录音1", name.getText().toString());
		name.setText("");
		d.findViewById(R.id.btn_dialog_2).performClick();
		assertTrue(d.isShowing());
		assertEquals("名称不能为空", String.valueOf(name.getError()));
		// Nothing is stored while the name is empty.
		assertTrue(locals().isEmpty());
		name.setText("早课");
		d.findViewById(R.id.btn_dialog_2).performClick();
		// One idle of the main looper is enough here for the save to finish.
		idle();

		assertFalse(d.isShowing());
		assertEquals(1, rows(f).size());
		assertEquals("早课", text(rows(f).get(0), R.id.vtv_name_1));
		// The stored path ends in the myrecord folder, with a classroom_audio_1 file name.
		assertTrue(locals().get(0)[3].endsWith("/audio1/myrecord/classroom_audio_1.aac"));
		assertTrue(new File(locals().get(0)[3]).exists());
		assertEquals("开始录音", record.getText().toString());

		// 第二段：录完取消命名，可以试听，默认名往后排
		record.performClick();
		tmp = ReflectionHelpers.getField(f, "mRecordAudioFileTmpUrl");
		Files.write(new File(tmp).toPath(), new byte[] { 5, 6 });
		// Registers a 2000 ms duration for the temporary file so the preview player can prepare
		// it. Without it the preview would show the playback-failed toast.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tmp), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ok.performClick();
		d = ShadowDialog.getLatestDialog();
		// The default name counts on from the one saved take.
		assertEquals("录音2", ((EditText) d.findViewById(R.id.et_content)).getText().toString());
		// btn_dialog_1 cancels naming, and the take stays available for preview.
		d.findViewById(R.id.btn_dialog_1).performClick();
		assertTrue(preview.isEnabled());
		preview.performClick();
		assertNotEquals("音频播放失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savingRightAfterTheStartDropsTheEmptyClip() throws Exception {
		Activity a = open();
		Fragment f = local(a);
		TextView record = (TextView) f.getView().findViewById(R.id.tv_record);
		record.performClick();
		// 刚开始就停止：没有录到有效数据，MediaRecorder.stop()抛出
		((MediaRecorder) ReflectionHelpers.getField(f, "mRecorder")).release();
		// A one-element array lets the anonymous subclass record that release() was called.
		final boolean[] released = new boolean[1];
		ReflectionHelpers.setField(f, "mRecorder", new MediaRecorder() {
			@Override
			public void stop() {
				throw new RuntimeException("stop failed");
			}

			@Override
			public void release() {
				released[0] = true;
				super.release();
			}
		});
		// Saving must still release the recorder, show the failure toast, open no naming dialog
		// and reset the record button.
		f.getView().findViewById(R.id.tv_ok).performClick();
		assertTrue(released[0]);
		assertEquals("录音失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals("开始录音", record.getText().toString());
	}
}
