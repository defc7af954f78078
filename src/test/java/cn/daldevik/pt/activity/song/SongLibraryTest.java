/*
 * Exercises the song library screens after the first-run seeding. These are the tabbed library
 * with album lists and an auto-advancing carousel, the song list screen and the album detail
 * screen, along with how a chosen song is stored and passed back. The static helpers read rows and
 * names from the custom list, send synthetic touches and advance the main looper. rows() is also
 * imported by the album tests in this package. One test races reads against writes from two
 * threads on each of eleven database managers.
 */
package cn.daldevik.pt.activity.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.daldevik.pt.AppTestCase;
import cn.daldevik.pt.R;
import cn.daldevik.pt.TestServer;
import cn.daldevik.pt.activity.sing.PracticeActivity;
import cn.daldevik.pt.db.ClassroomRecordManagerDB;
import cn.daldevik.pt.db.HighPitchRecordManagerDB;
import cn.daldevik.pt.db.MidiBaseManagerDB;
import cn.daldevik.pt.db.MyMidiAlbumManagerDB;
import cn.daldevik.pt.db.MyMidiManagerDB;
import cn.daldevik.pt.db.MyRecordManagerDB;
import cn.daldevik.pt.db.SongAlbumManagerDB;
import cn.daldevik.pt.db.SongAlbumMidiManagerDB;
import cn.daldevik.pt.db.SongMidiManagerDB;
import cn.daldevik.pt.db.TrainingCountManagerDB;
import cn.daldevik.pt.db.TrajectoryManagerDB;
import cn.daldevik.pt.entity.MidiEntity;
import cn.daldevik.pt.entity.MidiInfoEntity;
import cn.daldevik.pt.entity.SongAlbumEntity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.widget.HXListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 曲库：全部/唱法选项卡、专辑曲目列表、专辑详情 */
public class SongLibraryTest extends AppTestCase {

	/** 从启动界面开始，首次运行写入曲库 */
	protected void seed() throws Exception {
		TestServer.get();
		next(launch());
	}

	/**
	 * The list's first child holds the row views. Children before getHeaderViewsCount() are
	 * headers, and the last child is skipped, so with one header and seven children the rows are
	 * indexes 1 to 5.
	 */
	static List<View> rows(HXListView list) {
		ViewGroup c = (ViewGroup) list.getChildAt(0);
		List<View> rows = new ArrayList<View>();
		for (int i = list.getHeaderViewsCount(); i < c.getChildCount() - 1; i++) {
			rows.add(c.getChildAt(i));
		}
		return rows;
	}

	/**
	 * Reads each row's vtv_name text in display order, for comparison with names taken from the
	 * album table.
	 */
	static List<String> names(HXListView list) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(list)) {
			names.add(text(row, R.id.vtv_name));
		}
		return names;
	}

	static List<String> albumNames(List<SongAlbumEntity> albums) {
		List<String> names = new ArrayList<String>();
		for (SongAlbumEntity a : albums) {
			names.add(a.getName());
		}
		return names;
	}

	/**
	 * Builds a single event at the current uptime with a fixed y of 20 and dispatches it straight
	 * to the view; it is recycled afterwards because obtain() draws from a shared pool.
	 */
	static void touch(View v, int action, float x) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 20, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Advances the main looper's clock by ms, so posted and delayed messages due in that span run
	 * without any real waiting.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Drags from x 10 to x 200 with y unchanged, then gives 1100 ms of looper time for the work
	 * that the drag schedules.
	 */
	static void pull(View list) {
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 200);
		touch(list, MotionEvent.ACTION_UP, 200);
		idle(1100);
	}

	/** 两个线程同时各做多次读和写，任一次抛出即失败 */
	static void race(final Runnable read, final Runnable write) throws Exception {
		// Two threads let the reader and the writer run at the same time rather than one after the
		// other.
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			Future<?> r = pool.submit(() -> { for (int i = 0; i < 100; i++) read.run(); });
			Future<?> w = pool.submit(() -> { for (int i = 0; i < 100; i++) write.run(); });
			// get() rethrows any exception from either loop wrapped in ExecutionException, which
			// fails the test; a writer failure still surfaces on the second get.
			r.get();
			w.get();
		} finally {
			// Calling shutdownNow in finally stops the pool even when a get throws, so no worker
			// thread outlives the test.
			pool.shutdownNow();
		}
	}

	@Test
	public void tabsListAlbumsCarouselAdvancesAndRowsOpen() throws Exception {
		seed();
		// Sing mode "02" sets the second tab's title and decides which albums fill the carousel.
		CommonUtils.saveSingMode(app(), "02");
		Activity lib = start(new Intent(app(), SingSongActivity.class));
		assertEquals("民族", text(lib, R.id.nav_tv_title2));
		final ViewGroup frames = (ViewGroup) lib.findViewById(R.id.fl_fragment_main);
		// The frame container holds one child per opened tab: 0 for all albums, 1 for the
		// sing-mode tab and 2 for the personal tab, each once it has been selected.
		View all = frames.getChildAt(0);
		HXListView list = (HXListView) all.findViewById(R.id.hListView_1);
		List<String> expected = albumNames(SongAlbumManagerDB.getInstance(app()).getByTypeId("0"));
		assertEquals(5, expected.size());
		assertEquals(expected, names(list));

		// 轮播：民族的3张专辑图片，首尾各补一张；自动翻页，拖动时暂停
		final ViewPager vp = (ViewPager) all.findViewById(R.id.vp_album);
		// Three real pages plus one copy at each end give five adapter items, while the dot row
		// has one dot per real album.
		assertEquals(5, vp.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) all.findViewById(R.id.ll_album_point)).getChildCount());
		final int first = vp.getCurrentItem();
		// Waits until the carousel moves on its own, which proves the auto-advance runs.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return vp.getCurrentItem() != first;
			}
		});
		// A down and two moves keep a finger on the pager. The loop below spends 3.5 s of both
		// looper time and wall time, and the page must not change while it is held.
		touch(vp, MotionEvent.ACTION_DOWN, 300);
		touch(vp, MotionEvent.ACTION_MOVE, 250);
		touch(vp, MotionEvent.ACTION_MOVE, 200);
		int held = vp.getCurrentItem();
		for (int i = 0; i < 35; i++) {
			idle(100);
			Thread.sleep(100);
		}
		assertEquals(held, vp.getCurrentItem());
		touch(vp, MotionEvent.ACTION_UP, 200);

		// 点专辑行打开曲目列表，点图片打开专辑详情
		rows(list).get(1).performClick();
		Intent songs = shadowOf(lib).getNextStartedActivity();
		assertEquals(SongListActivity.class.getName(), songs.getComponent().getClassName());
		// The second album row opens its song list with that album's id and name as extras.
		assertEquals("10002", songs.getStringExtra("P_MIDI_ALBUM"));
		assertEquals(expected.get(1), songs.getStringExtra("P_ALBUM_NAME"));
		vp.getChildAt(0).performClick();
		Intent album = shadowOf(lib).getNextStartedActivity();
		assertEquals(SingAlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("02", ((SongAlbumEntity) album.getSerializableExtra("P_ALBUM")).getTypeId());

		// 右拉刷新后重读数据库
		SongAlbumEntity added = new SongAlbumEntity();
		added.setName("新增练习");
		added.setTypeId("0");
		added.setAlbumId("10006");
		SongAlbumManagerDB.getInstance(app()).insert(added);
		pull(list);
		assertEquals(6, rows(list).size());
		assertEquals("新增练习", names(list).get(5));

		// 唱法选项卡：民族的专辑；“我的”选项卡：默认专辑
		lib.findViewById(R.id.nav_tv_title2).performClick();
		idle(10);
		assertEquals(albumNames(SongAlbumManagerDB.getInstance(app()).getByTypeId("02")),
				names((HXListView) frames.getChildAt(1).findViewById(R.id.hListView_1)));
		// Switching tabs hides the all-albums frame instead of removing it.
		assertEquals(View.GONE, all.getVisibility());
		lib.findViewById(R.id.nav_tv_title3).performClick();
		idle(10);
		// The personal tab lists the default album first, with its name wrapped in brackets.
		assertEquals("【默认专辑】", names((HXListView) frames.getChildAt(2).findViewById(R.id.hListView_1)).get(0));
	}

	@Test
	public void refreshRebuildsCarouselForChangedAlbums() throws Exception {
		seed();
		CommonUtils.saveSingMode(app(), "02");
		Activity lib = start(new Intent(app(), SingSongActivity.class));
		ViewGroup frames = (ViewGroup) lib.findViewById(R.id.fl_fragment_main);
		lib.findViewById(R.id.nav_tv_title2).performClick();
		idle(10);
		SongAlbumEntity added = new SongAlbumEntity();
		added.setName("新增练习");
		added.setTypeId("02");
		added.setAlbumId("10099");
		// The album has type "02", the saved sing mode, so it joins the carousel on both the all
		// tab and the sing-mode tab.
		SongAlbumManagerDB.getInstance(app()).insert(added);
		// 全部和唱法选项卡各自右拉刷新：轮播多一张专辑，小圆点多一个，翻到新专辑时点亮它的圆点
		for (int tab = 0; tab < 2; tab++) {
			lib.findViewById(tab == 0 ? R.id.nav_tv_title : R.id.nav_tv_title2).performClick();
			idle(10);
			View page = frames.getChildAt(tab);
			pull(page.findViewById(R.id.hListView_1));
			ViewPager vp = (ViewPager) page.findViewById(R.id.vp_album);
			ViewGroup dots = (ViewGroup) page.findViewById(R.id.ll_album_point);
			assertEquals(6, vp.getAdapter().getCount());
			assertEquals(4, dots.getChildCount());
			// With one padding page in front, page 4 shows the fourth real album, which is the new
			// one, so dot index 3 must be enabled.
			vp.setCurrentItem(4, false);
			assertTrue(dots.getChildAt(3).isEnabled());
		}
	}

	@Test
	public void recreatedScreensShowOneFragment() throws Exception {
		seed();
		for (Class<? extends Activity> cls : Arrays.asList(SingSongActivity.class, MySongActivity.class)) {
			// setup followed by recreate rebuilds the activity as a configuration change would,
			// and the frame must then hold exactly one fragment view.
			Activity a = Robolectric.buildActivity(cls).setup().recreate().get();
			assertEquals(cls.getSimpleName(), 1, ((ViewGroup) a.findViewById(R.id.fl_fragment_main)).getChildCount());
		}
	}

	@Test
	public void albumDetailWithoutAlbumOpensEmpty() throws Exception {
		// When started without the P_ALBUM extra, the detail screen shows an empty name and hides
		// the description.
		Activity detail = start(new Intent(app(), SingAlbumActivity.class));
		assertEquals("", text(detail, R.id.tv_name));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_description).getVisibility());
	}

	/** 各个库在一个线程上读、另一个线程上写：读完关库不会让写失败，反之亦然 */
	@Test
	public void readsAndWritesOnTwoThreadsAllComplete() throws Exception {
		final Context c = app();
		// Each line races 100 queryAll calls against 100 delete("0") calls on one manager, so a
		// failure points to that manager.
		race(() -> MidiBaseManagerDB.getInstance(c).queryAll(), () -> MidiBaseManagerDB.getInstance(c).delete("0"));
		race(() -> MyMidiManagerDB.getInstance(c).queryAll(), () -> MyMidiManagerDB.getInstance(c).delete("0"));
		race(() -> SongAlbumManagerDB.getInstance(c).queryAll(), () -> SongAlbumManagerDB.getInstance(c).delete("0"));
		race(() -> SongMidiManagerDB.getInstance(c).queryAll(), () -> SongMidiManagerDB.getInstance(c).delete("0"));
		race(() -> MyMidiAlbumManagerDB.getInstance(c).queryAll(), () -> MyMidiAlbumManagerDB.getInstance(c).delete("0"));
		race(() -> MyRecordManagerDB.getInstance(c).queryAll(), () -> MyRecordManagerDB.getInstance(c).delete("0"));
		race(() -> SongAlbumMidiManagerDB.getInstance(c).queryAll(), () -> SongAlbumMidiManagerDB.getInstance(c).delete("0"));
		race(() -> ClassroomRecordManagerDB.getInstance(c).queryAll(), () -> ClassroomRecordManagerDB.getInstance(c).delete("0"));
		race(() -> HighPitchRecordManagerDB.getInstance(c).queryAll(), () -> HighPitchRecordManagerDB.getInstance(c).delete("0"));
		race(() -> TrainingCountManagerDB.getInstance(c).queryAll(), () -> TrainingCountManagerDB.getInstance(c).delete("0"));
		race(() -> TrajectoryManagerDB.getInstance(c).queryAll(), () -> TrajectoryManagerDB.getInstance(c).delete("0"));
	}

	@Test
	public void songListInFirstRunChainReturnsChoiceAndAlbumDetailOpensPractice() throws Exception {
		seed();
		// 第一首练过3次
		List<MidiInfoEntity> relations = SongAlbumMidiManagerDB.getInstance(app()).getByTypeIdAndAlbumId("0", "10001");
		// The first song of album 10001 under type "0" gets a training count of 3, and its row
		// must show this as a count label.
		MidiEntity midi = MidiBaseManagerDB.getInstance(app()).getByMpId(relations.get(0).getMpId());
		midi.setTrainingCount(3);
		MidiBaseManagerDB.getInstance(app()).update(midi);

		// 还没有唱法：选曲后逐层返回结果
		Activity lib = start(new Intent(app(), SingSongActivity.class));
		HXListView albums = (HXListView) lib.findViewById(R.id.hListView_1);
		rows(albums).get(0).performClick();
		Intent songsIntent = shadowOf(lib).getNextStartedActivity();
		Activity songs = start(songsIntent);
		HXListView list = (HXListView) songs.findViewById(R.id.hListView_1);
		assertEquals(relations.size(), rows(list).size());
		assertEquals(midi.getName(), text(rows(list).get(0), R.id.vtv_name));
		assertEquals("唱过三次", text(rows(list).get(0), R.id.vtv_count));
		// The second song's count label is hidden rather than left empty.
		assertEquals(View.GONE, rows(list).get(1).findViewById(R.id.vtv_count).getVisibility());
		// With no sing mode saved yet, picking a song stores type "0", the album and position 1,
		// then closes the list with RESULT_OK.
		rows(list).get(1).performClick();
		assertEquals("0", CommonUtils.getSongType(app()));
		assertEquals("10001", CommonUtils.getSongAlbum(app()));
		assertEquals(1, CommonUtils.getSongPosition(app()));
		assertTrue(songs.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
		// Delivering that result to the library closes it with RESULT_OK as well, so the choice
		// travels back through each screen.
		shadowOf(lib).receiveResult(songsIntent, Activity.RESULT_OK, null);
		assertTrue(lib.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lib).getResultCode());

		// 有唱法：专辑详情显示图片、名称、简介和曲目，选曲打开练习
		CommonUtils.saveSingMode(app(), "01");
		SongAlbumEntity bel = SongAlbumManagerDB.getInstance(app()).getByTypeId("01").get(0);
		// The album is passed whole as a serializable extra.
		Activity detail = start(new Intent(app(), SingAlbumActivity.class).putExtra("P_ALBUM", bel));
		assertNotNull(((ImageView) detail.findViewById(R.id.iv_album)).getDrawable());
		assertEquals(bel.getName(), text(detail, R.id.tv_name));
		assertEquals(bel.getDescription(), text(detail, R.id.tv_description));
		list = (HXListView) detail.findViewById(R.id.hListView_1);
		assertEquals(SongAlbumMidiManagerDB.getInstance(app()).getByTypeIdAndAlbumId("01", bel.getAlbumId()).size(),
				rows(list).size());
		rows(list).get(2).performClick();
		Intent practice = shadowOf(detail).getNextStartedActivity();
		assertEquals(PracticeActivity.class.getName(), practice.getComponent().getClassName());
		// The practice intent must carry FLAG_ACTIVITY_CLEAR_TOP; masking the flags isolates that
		// bit from any others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, practice.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("01", CommonUtils.getSongType(app()));
		assertEquals(bel.getAlbumId(), CommonUtils.getSongAlbum(app()));
		// Row 2 is the third song, so the stored position is 2, and the detail screen finishes.
		assertEquals(2, CommonUtils.getSongPosition(app()));
		assertTrue(detail.isFinishing());
	}
}
