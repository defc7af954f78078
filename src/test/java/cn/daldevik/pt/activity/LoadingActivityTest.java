package cn.daldevik.pt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.daldevik.pt.AppTestCase;
import cn.daldevik.pt.R;
import cn.daldevik.pt.TestServer;
import cn.daldevik.pt.activity.sing.PracticeActivity;
import cn.daldevik.pt.activity.user.SingModeChooseActivity;
import cn.daldevik.pt.db.MidiBaseManagerDB;
import cn.daldevik.pt.db.MyMidiAlbumManagerDB;
import cn.daldevik.pt.db.SongAlbumManagerDB;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.UpdataUtils;
import cn.daldevik.pt.widget.dialog.RoundProgressBarDialog;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class LoadingActivityTest extends AppTestCase {

	@Test
	public void firstRunSeedsOnceAndOpensModeChoice() throws Exception {
		TestServer.get();
		Activity loading = launch();
		assertTrue(loading instanceof LoadingActivity);
		Activity next = next(loading);
		assertTrue(next instanceof SingModeChooseActivity);
		assertTrue(loading.isFinishing());
		assertEquals(42, MidiBaseManagerDB.getInstance(app()).queryAll().size());
		assertEquals(13, SongAlbumManagerDB.getInstance(app()).queryAll().size());
		assertEquals("默认专辑", MyMidiAlbumManagerDB.getInstance(app()).queryAll().get(0).getName());
		assertEquals(11, CommonUtils.getMidiDBVersion(app()));

		// 再次启动不再写入数据
		next(launch());
		assertEquals(42, MidiBaseManagerDB.getInstance(app()).queryAll().size());
		assertEquals(1, MyMidiAlbumManagerDB.getInstance(app()).queryAll().size());
	}

	@Test
	public void savedSingModeOpensPractice() throws Exception {
		// 首次运行的选择流程保存的唱法和练习曲
		CommonUtils.saveSingMode(app(), "1");
		CommonUtils.saveSongChooseInfo(app(), "0", "10001", 0);
		assertTrue(next(launch()) instanceof PracticeActivity);
	}

	/** 更新包大于21MB：下载到一半时进度为50% */
	@Test
	public void largeUpdateDownloadShowsProgress() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RoundProgressBarDialog.show(activity, true);
		UpdataUtils.getDownloadResponseHandler(activity, new File(app().getCacheDir(), "1.1.apk"), null)
				.onProgress(30 * 1024 * 1024, 60 * 1024 * 1024);
		View bar = ShadowDialog.getLatestDialog().findViewById(R.id.roundProgressBar);
		assertEquals(50, (int) ReflectionHelpers.getField(bar, "mProgress"));
		RoundProgressBarDialog.dismiss(activity);
	}
}
