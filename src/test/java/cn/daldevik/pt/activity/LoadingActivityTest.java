package cn.daldevik.pt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.daldevik.pt.AppTestCase;
import cn.daldevik.pt.TestServer;
import cn.daldevik.pt.activity.sing.PracticeActivity;
import cn.daldevik.pt.activity.user.SingModeChooseActivity;
import cn.daldevik.pt.db.MidiBaseManagerDB;
import cn.daldevik.pt.db.MyMidiAlbumManagerDB;
import cn.daldevik.pt.db.SongAlbumManagerDB;
import cn.daldevik.pt.utils.CommonUtils;

import org.junit.Test;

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
}
