/*
 * Tests the singing-practice screen against the stub server and the tonality settings prepared by
 * SingTestCase. The first test plays the saved bar range and checks which positions the
 * accompaniment reaches. It then checks that the training counts and high-pitch records are stored
 * and, once logged in, uploaded and cleared. The second test, while logged out, covers skipping,
 * moving to the next song, the tempo wheel writing a new MIDI file, saving the speed, and
 * collecting into an album. The third covers the example-playback dialog under mobile and missing
 * networks, and the double-back exit. Private state is read through the reflective field helper.
 */
package cn.daldevik.pt.activity.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.db.HighPitchRecordManagerDB;
import cn.daldevik.pt.db.MidiBaseManagerDB;
import cn.daldevik.pt.db.MyMidiManagerDB;
import cn.daldevik.pt.db.TrainingCountManagerDB;
import cn.daldevik.pt.entity.HighPitchRecordEntity;
import cn.daldevik.pt.entity.MidiEntity;
import cn.daldevik.pt.media.MidiPlayer;
import cn.daldevik.pt.media.midi.model.MidiArrayModel;
import cn.daldevik.pt.media.midi.model.MidiInfoModel;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.widget.dialog.PlayDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class PracticeActivityTest extends SingTestCase {

	private static int playState(PracticeActivity a) throws Exception {
		// The tests treat state 0 as stopped, when the start button reads "开始".
		return (Integer) field(a, "mPlayState");
	}

	/** 等播放器到达起始小节 */
	private void inBar(PracticeActivity a) throws Exception {
		final MidiPlayer player = field(a, "mMidiPlayer");
		// The player has a current bar array only after playback reaches a bar, so a jump before
		// this point would have nothing to record.
		waitFor(() -> player.getCurrentMidiArray() != null);
	}

	@Test
	public void sessionPlaysSavedRangeThenStoresAndUploadsCounts() throws Exception {
		// Logging in lets the stored counts and records be uploaded and then cleared locally.
		login("13800000001", "123456");
		final PracticeActivity practice = openPractice();
		String midId = field(practice, "midId");
		click(practice, R.id.tv_sing_start);
		assertEquals("暂停", text(practice, R.id.tv_sing_start));
		// Bars are 1800 ms long and bar n starts at 1800·n, so start tonality 40 (bar 7) seeks to
		// 7 × 1800 = 12600.
		startsAt(12600);
		final MidiPlayer player = field(practice, "mMidiPlayer");
		// 每小节开始前显示它的曲谱页
		waitFor(() -> ((ImageView) practice.findViewById(R.id.iv_sing_top)).getDrawable() != null);
		click(practice, R.id.tv_sing_start);
		assertEquals("开始", text(practice, R.id.tv_sing_start));
		click(practice, R.id.tv_sing_start);
		assertEquals("暂停", text(practice, R.id.tv_sing_start));

		// Synchronized because the polling may run away from the test thread.
		final List<Integer> seen = Collections.synchronizedList(new ArrayList<Integer>());
		waitFor(() -> {
			try {
				// A read that throws NullPointerException is skipped, and polling continues until
				// the state reaches 0.
				seen.add(player.getCurrentPosition());
			} catch (NullPointerException released) {
			}
			return playState(practice) == 0;
		});
		// 从起始音（第7小节，12600ms）起，到最高音的第11小节末转到下行的同音小节，在最低音的下行小节（第31小节）末停
		List<MidiArrayModel> bars = ((MidiInfoModel) field(practice, "mMidiInfoModel")).midiArrayModels;
		// bars is zero-based, so index 10 is bar 11 (highest note) and index 30 is bar 31
		// (lowest). getPoint_to() is one-based, hence the - 1 for the turn bar.
		MidiArrayModel high = bars.get(10), low = bars.get(30), turn = bars.get(high.getPoint_to() - 1);
		assertEquals(48, high.getTonality());
		assertEquals(48, turn.getTonality());
		assertEquals(36, low.getTonality());
		// Each sample is 0, or between 12550 and the end of bar 11, or between the turn bar's
		// start and the end of bar 31. The bars between bar 11 and the turn are therefore skipped.
		// The 50 and 100 ms margins absorb polling jitter.
		for (int p : seen) {
			assertTrue("position " + p, p == 0 || p >= 12550 && p <= high.getEnd_time() + 100
					|| p >= turn.getStart_time() - 50 && p <= low.getEnd_time() + 100);
		}
		// Playback must reach the last 200 ms of bar 31 before stopping.
		assertTrue(Collections.max(seen) >= low.getEnd_time() - 200);
		assertEquals("开始", text(practice, R.id.tv_sing_start));

		// 一次练习：次数和时长记到曲子上，记录上传后清除，次数以服务端为准
		waitFor(() -> TrainingCountManagerDB.getInstance(app()).queryAll().isEmpty());
		MidiEntity midi = MidiBaseManagerDB.getInstance(app()).getById(midId);
		assertEquals(1, midi.getTrainingCount());
		assertTrue(midi.getTrainingTimes() > 0);

		// 跳过：记一条高音记录并上传
		click(practice, R.id.tv_sing_start);
		startsAt(12600);
		inBar(practice);
		// Jumping while in a bar stores one record whose flag is 40, the saved start tonality.
		click(practice, R.id.tv_sing_jump);
		List<HighPitchRecordEntity> rows = HighPitchRecordManagerDB.getInstance(app()).queryAll();
		assertEquals(1, rows.size());
		assertEquals(40, rows.get(0).getHighPitchFlag());
		waitFor(() -> HighPitchRecordManagerDB.getInstance(app()).queryAll().isEmpty());
		click(practice, R.id.tv_sing_stop);
		assertEquals(0, playState(practice));
		waitFor(() -> TrainingCountManagerDB.getInstance(app()).queryAll().isEmpty());
		// The stop ends a second session, so the server-side count becomes 2.
		assertEquals(2, MidiBaseManagerDB.getInstance(app()).getById(midId).getTrainingCount());
	}

	@Test
	public void offlineSkipNextSpeedAndCollect() throws Exception {
		PracticeActivity practice = openPractice();
		String firstName = text(practice, R.id.tv_music_name);
		click(practice, R.id.tv_sing_start);
		startsAt(12600);
		inBar(practice);
		click(practice, R.id.tv_sing_jump);
		assertEquals(40, HighPitchRecordManagerDB.getInstance(app()).queryAll().get(0).getHighPitchFlag());
		click(practice, R.id.tv_sing_next);
		// 未登录：记录留在本地
		assertEquals(1, TrainingCountManagerDB.getInstance(app()).queryAll().size());
		// Next advances the stored song position from 0 to 1 and shows another song name.
		assertEquals(1, CommonUtils.getSongPosition(app()));
		assertFalse(firstName.equals(text(practice, R.id.tv_music_name)));

		// 速度：滚轮30-240，写出<id>_new.mid并按新速度播放
		String midId = field(practice, "midId");
		assertEquals("100", text(practice, R.id.tv_sing_speed));
		click(practice, R.id.tv_sing_speed);
		// The wheel starts at 30, so index 120 - 30 = 90 picks 120.
		chooseInWheel(practice, 120 - 30);
		assertEquals("120", text(practice, R.id.tv_sing_speed));
		File newMid = new File((String) field(practice, "midFilePathNew"));
		assertTrue(newMid.getPath().endsWith("/midi/" + midId + "_new.mid"));
		assertTrue(newMid.exists());
		assertEquals(120, MidiBaseManagerDB.getInstance(app()).getById(midId).getSpeed());
		click(practice, R.id.tv_sing_start);
		// The next start plays the rewritten file and reads its tempo of 120 back from it.
		assertEquals(newMid.getPath(), field(practice, "midPath"));
		assertEquals(120, ((MidiInfoModel) field(practice, "mMidiInfoModel")).speed);
		click(practice, R.id.tv_sing_stop);
		// 打开“保存速度”后，下次用保存的速度
		CommonUtils.setSwitchSaveSpeed(app(), true);
		// With the save-speed switch on, a fresh practice screen starts at the stored 120 instead
		// of 100.
		PracticeActivity again = (PracticeActivity) start(new Intent(app(), PracticeActivity.class));
		assertEquals("120", text(again, R.id.tv_sing_speed));

		// 收藏到我的专辑，重复收藏被拒绝
		click(again, R.id.tv_sing_collect);
		// Index 0 of the album wheel is the album stored with type id "1000".
		chooseInWheel(again, 0);
		assertEquals("加入练习成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MyMidiManagerDB.getInstance(app()).getByTypeId("1000").size());
		// Collecting the same song again is refused with a toast, and the album still holds one
		// entry.
		click(again, R.id.tv_sing_collect);
		chooseInWheel(again, 0);
		assertEquals("不能重复加入练习", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MyMidiManagerDB.getInstance(app()).getByTypeId("1000").size());
	}

	@Test
	public void exampleDialogNetworkChecksAndDoubleBackExit() throws Exception {
		final PracticeActivity practice = openPractice();
		// Only a mobile network is active, so the Wi-Fi-only playback setting (on by default) asks
		// first.
		ConnectivityManager cm = activeNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		// 只在Wi-Fi下播放（默认开）时先确认
		click(practice, R.id.tv_sing_example);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()
				.startsWith("您正在使用移动网络"));
		confirmDialog();
		final PlayDialog play = (PlayDialog) ShadowDialog.getLatestDialog();
		final TextView tvPlay = (TextView) play.findViewById(R.id.tv_play);
		// 按钮一开始就写着“暂停”，要等准备完（进度条隐藏）
		waitFor(() -> !play.findViewById(R.id.ll_progressBar).isShown());
		assertEquals("暂停", tvPlay.getText().toString());
		tvPlay.performClick();
		assertEquals("播放", tvPlay.getText().toString());
		tvPlay.performClick();
		assertEquals("暂停", tvPlay.getText().toString());
		play.dismiss();
		// 关掉正在播放的对话框后再显示它：重新准备并播放，暂停照常
		play.show();
		waitFor(() -> !play.findViewById(R.id.ll_progressBar).isShown());
		assertEquals("暂停", tvPlay.getText().toString());
		tvPlay.performClick();
		assertEquals("播放", tvPlay.getText().toString());
		play.dismiss();

		// 没有网络时提供无线设置
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(practice, R.id.tv_sing_example);
		assertEquals(app().getString(R.string.check_connection),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
		confirmDialog();
		Intent settings = shadowOf(practice).getNextStartedActivity();
		assertNotNull(settings);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());

		// 返回键：第一次提示，2秒内第二次退出所有界面
		practice.onBackPressed();
		assertEquals("再按一次退出练声", ShadowToast.getTextOfLatestToast());
		assertFalse(practice.isFinishing());
		practice.onBackPressed();
		assertTrue(practice.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
