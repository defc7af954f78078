/*
 * Holds the tests shared by the two recording screens, and each inherited test runs once per
 * subclass. Subclasses supply the activity class, the expected first-tab title, the upload URL and
 * access to their local recording table. A screen holds a local-list fragment and a cloud-list
 * fragment, both read by reflection, and the helpers read their rows straight from the view tree.
 * Tests seed data in the local table through addLocal or on the server through upload, open the
 * screen, click rows and buttons, and answer dialogs with confirm and confirmMobileData. Cloud
 * work needs login(), which signs in with a newly generated phone number on each call.
 */
package cn.daldevik.pt.activity.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.daldevik.pt.AppTestCase;
import cn.daldevik.pt.R;
import cn.daldevik.pt.TestServer;
import cn.daldevik.pt.activity.login.QuickLoginActivity;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.share.ShareDialog;
import cn.daldevik.pt.widget.HXListView;
import cn.daldevik.pt.widget.dialog.RoundProgressBarDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * "我的录音"与"课堂录音"两个界面共有的工作（选项卡、本地列表、上传与分享、云端列表），
 * 子类给出界面、数据库和接口地址。
 */
public abstract class RecordScreenTestCase extends AppTestCase {

	/**
	 * The activity under test. open, the rotation test and the closing test build it from this
	 * class.
	 */
	abstract Class<? extends Activity> screen();

	/**
	 * Expected title of the first tab. The second tab's title is checked against a fixed text.
	 */
	abstract String title1();

	/**
	 * Endpoint that upload posts to directly, without going through the screen.
	 */
	abstract String uploadUrl();

	/** 本地录音表中加一行 */
	abstract void addLocal(String name, File file, long lengthMs);

	/** 本地录音表的每一行：{audioName, uid, playUrl, localUrl}，按id倒序 */
	abstract List<String[]> locals();

	@Before
	public void startServer() {
		TestServer.get();
		// 手机连着移动网络
		activeNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void cloudTabAsksForLoginFirst() throws Exception {
		Activity a = open();
		TextView t1 = (TextView) a.findViewById(R.id.nav_tv_title);
		TextView t2 = (TextView) a.findViewById(R.id.nav_tv_title2);
		assertEquals(title1(), t1.getText().toString());
		assertEquals("上传管理", t2.getText().toString());

		// When logged out, the cloud tab starts the quick-login screen instead. The local tab
		// stays selected, and the cloud fragment is never added.
		t2.performClick();
		idle();
		assertEquals(QuickLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(t1.isSelected());
		assertFalse(cloud(a).isAdded());

		login();
		t2.performClick();
		// The cloud tab loads its list behind NetLoadDialog, so the test waits until that dialog
		// is gone.
		waitFor(() -> !isLoading());
		assertTrue(cloud(a).isVisible());
		assertTrue(local(a).isHidden());
		t1.performClick();
		idle();
		assertTrue(local(a).isVisible());
		assertTrue(cloud(a).isHidden());
	}

	@Test
	public void rotatedScreenKeepsOneCopyOfEachTab() throws Exception {
		login();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen(), new Intent(app(), screen())).setup();
		c.get().findViewById(R.id.nav_tv_title2).performClick();
		waitFor(() -> !isLoading());
		// 旋转屏幕：界面按保存的状态重建
		c.recreate();
		Activity a = c.get();
		waitFor(() -> !isLoading());
		// After recreation the container holds exactly two children, one per tab, so restored
		// fragments are not added a second time. The recreated screen shows the local tab.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.fl_fragment_main)).getChildCount());
		assertTrue(a.findViewById(R.id.nav_tv_title).isSelected());
		assertTrue(local(a).isVisible());
		assertTrue(cloud(a).isHidden());
	}

	@Test
	public void closingWhileRecordingStopsTheClock() throws Exception {
		silentMicrophone();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen(), new Intent(app(), screen())).setup();
		View v = local(c.get()).getView();
		v.findViewById(R.id.tv_record).performClick();
		idle();
		// Destroys the screen while recording. The timer text captured after destroy must stay the
		// same through a 1.3 s sleep and a main-looper idle.
		c.pause().stop().destroy();
		String shown = text(v, R.id.tv_time);
		Thread.sleep(1300);
		idle();
		assertEquals(shown, text(v, R.id.tv_time));
	}

	@Test
	public void localListPlaysStopsAndDeletes() throws Exception {
		File first = audioFile("a.aac");
		File second = audioFile("b.aac");
		addLocal("第一段", first, 65000);
		addLocal("第二段", second, 6000);
		// Only the newer file gets a registered duration, so the older row's playback fails while
		// the newer one plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
		Activity a = open();
		List<View> rows = rows(local(a));
		assertEquals(2, rows.size());
		// 最新的一行在前并展开
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.ll_1).getVisibility());
		assertEquals("第二段", text(rows.get(0), R.id.vtv_name_1));
		// The older row shows its 65000 ms length, formatted by CommonUtils.durationConvertor.
		assertEquals("时长  " + cn.daldevik.pt.utils.CommonUtils.durationConvertor(65000), text(rows.get(1), R.id.vtv_duration_2));

		// 选中第二行，它展开；播放它的文件失败
		rows.get(1).performClick();
		rows = rows(local(a));
		assertEquals(View.GONE, rows.get(0).findViewById(R.id.ll_1).getVisibility());
		assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.ll_1).getVisibility());
		rows.get(1).findViewById(R.id.vtv_play).performClick();
		assertEquals("音频播放失败!", ShadowToast.getTextOfLatestToast());
		assertEquals("播放", text(rows(local(a)).get(1), R.id.vtv_play));

		// 播放第一行，进度走动，再停止
		rows(local(a)).get(0).performClick();
		rows(local(a)).get(0).findViewById(R.id.vtv_play).performClick();
		final View playing = rows(local(a)).get(0);
		assertEquals("停止", text(playing, R.id.vtv_play));
		// Progress does not move during the click, so the test waits for it.
		waitFor(() -> ((SeekBar) playing.findViewById(R.id.sb_progress)).getProgress() > 0);
		playing.findViewById(R.id.vtv_play).performClick();
		assertEquals("播放", text(rows(local(a)).get(0), R.id.vtv_play));
		// Stopping resets the progress bar to zero.
		assertEquals(0, ((SeekBar) rows(local(a)).get(0).findViewById(R.id.sb_progress)).getProgress());

		// 播放到结尾，按钮回到"播放"
		rows(local(a)).get(0).findViewById(R.id.vtv_play).performClick();
		// Advancing the main looper 7000 ms passes the registered 6000 ms duration, so playback
		// runs to the end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		waitFor(() -> "播放".equals(text(rows(local(a)).get(0), R.id.vtv_play)));

		// 删除要确认，删掉行和文件
		rows(local(a)).get(0).findViewById(R.id.vtv_delete).performClick();
		confirm("确定删除吗?");
		assertEquals(1, rows(local(a)).size());
		assertEquals(1, locals().size());
		assertEquals("第一段", locals().get(0)[0]);
		// Row 0 is the newer entry, so only the second file is deleted.
		assertFalse(second.exists());
		assertTrue(first.exists());
	}

	@Test
	public void recycledPlayingRowTakesNoProgress() throws Exception {
		login();
		File newest = audioFile("b.aac");
		addLocal("第一段", audioFile("a.aac"), 6000);
		addLocal("第二段", newest, 6000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newest.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
		// Two cloud recordings give the cloud list a second position for the playing view to be
		// recycled into.
		upload("云端1");
		upload("云端2");
		Activity a = open();
		rows(local(a)).get(0).findViewById(R.id.vtv_play).performClick();
		assertRecycledRowStandsStill(local(a));

		a.findViewById(R.id.nav_tv_title2).performClick();
		waitFor(() -> rows(cloud(a)).size() == 2);
		// The cloud row can only play once its play URL has a registered duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playUrlOf(cloud(a), 0)), new ShadowMediaPlayer.MediaInfo(6000, 0));
		rows(cloud(a)).get(0).findViewById(R.id.vtv_play).performClick();
		assertRecycledRowStandsStill(cloud(a));
	}

	/** 课堂录音的麦克风替身：每次读取约5毫秒，给出静音 */
	static void silentMicrophone() {
		// Each read sleeps about 5 ms and reports the full requested size without writing to the
		// buffer. If the sleep is interrupted, the interrupt flag is set again.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	/** 正在播放的一行滚出后，列表把它的视图交给第1行：这个视图的进度条不再随播放走动 */
	void assertRecycledRowStandsStill(Fragment f) throws Exception {
		View playing = rows(f).get(0);
		SeekBar bar = (SeekBar) playing.findViewById(R.id.sb_progress);
		waitFor(() -> bar.getProgress() > 0);
		// Asks the adapter to render position 1 into the playing row's view, which is what the
		// list does when it recycles that view. Progress updates for the item still playing must
		// then leave this view alone.
		list(f).getAdapter().getView(1, playing, container(f));
		// The sleeps give background playback updates time to post, and idleFor runs whatever they
		// posted over the next second of main-looper time. The bar must show the same value before
		// and after.
		Thread.sleep(200);
		int shown = bar.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Thread.sleep(200);
		assertEquals(shown, bar.getProgress());
	}

	@Test
	public void uploadThenShareOpensTheShareSheet() throws Exception {
		login();
		addLocal("晨练", audioFile("c.aac"), 5000);
		addLocal("晚练", audioFile("d.aac"), 4000);
		Activity a = open();

		rows(local(a)).get(0).findViewById(R.id.vtv_upload).performClick();
		// The mobile-network prompt appears because startServer reported a mobile connection.
		confirmMobileData();
		waitForToast("上传成功");
		// A progress dialog must have been shown during the upload.
		assertTrue(shownDialog(RoundProgressBarDialog.class));
		String[] row = locals().get(0);
		assertEquals("晚练", row[0]);
		// locals() is newest first. The uploaded row now holds a numeric uid and a play URL ending
		// in "/files/<uid>.aac", so uid 42 gives ".../files/42.aac".
		assertTrue(row[1].matches("\\d+"));
		assertTrue(row[2].endsWith("/files/" + row[1] + ".aac"));
		rows(local(a)).get(0).findViewById(R.id.vtv_upload).performClick();
		// A row that already has a uid is refused at once with a toast.
		assertEquals("云端已存在，不能重复上传", ShadowToast.getTextOfLatestToast());

		// 没上传的一段：先上传再分享
		rows(local(a)).get(1).performClick();
		rows(local(a)).get(1).findViewById(R.id.vtv_share).performClick();
		confirmMobileData();
		final String[] shared = new String[1];
		// Sharing a row that was never uploaded uploads it first. The wait ends once that row's
		// uid is set and the share dialog is shown. The lambda stores the uid in a one-element
		// array so it can be used afterwards.
		waitFor(() -> (shared[0] = locals().get(1)[1]) != null && shownDialog(ShareDialog.class));
		ShareDialog sheet = (ShareDialog) ShadowDialog.getLatestDialog();
		// The share URL is built from the uid of the row that was just uploaded.
		assertEquals("http://www.app.example/pt/share/video_" + shared[0] + ".html", ReflectionHelpers.getField(sheet, "url"));
		assertEquals("晨练", ReflectionHelpers.getField(sheet, "title"));

		// 分享面板：微信好友、朋友圈、QQ、QQ空间（本机都没装，分享不成功），取消关闭
		for (int id : new int[] { R.id.iv_wx_h, R.id.iv_wx_p, R.id.iv_qq_h, R.id.iv_qq_z }) {
			// No share target app is installed, so none of the four buttons closes the sheet or
			// reports success.
			sheet.findViewById(id).performClick();
		}
		Thread.sleep(200);
		idle();
		assertTrue(sheet.isShowing());
		assertNotEquals("分享成功", ShadowToast.getTextOfLatestToast());
		sheet.findViewById(R.id.tv_cancle).performClick();
		assertFalse(sheet.isShowing());
	}

	@Test
	public void cloudListPagesPlaysDownloadsAndDeletes() throws Exception {
		login();
		for (int i = 1; i <= 12; i++) {
			// Twelve uploads give a first page of 10 rows and a second page of 2, with the newest
			// upload first.
			upload("云端" + i);
		}
		Activity a = open();
		a.findViewById(R.id.nav_tv_title2).performClick();
		waitFor(() -> rows(cloud(a)).size() == 10);
		assertEquals("云端12", text(rows(cloud(a)).get(0), R.id.vtv_name_1));
		// The load-more footer is the last child of the list's container.
		View footer = container(cloud(a)).getChildAt(container(cloud(a)).getChildCount() - 1);
		assertEquals(View.VISIBLE, footer.getVisibility());

		// 加载更多：第2页接在后面，之后没有更多
		footer.performClick();
		waitFor(() -> rows(cloud(a)).size() == 12);
		// Once all 12 rows are loaded, the footer hides.
		assertEquals(View.GONE, footer.getVisibility());

		// 右拉刷新：回到第1页
		pullToRefresh(list(cloud(a)));
		waitFor(() -> rows(cloud(a)).size() == 10);

		// 播放云端录音
		String playUrl = playUrlOf(cloud(a), 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playUrl), new ShadowMediaPlayer.MediaInfo(5000, 0));
		rows(cloud(a)).get(0).findViewById(R.id.vtv_play).performClick();
		assertEquals("停止", text(rows(cloud(a)).get(0), R.id.vtv_play));
		rows(cloud(a)).get(0).findViewById(R.id.vtv_play).performClick();
		assertEquals("播放", text(rows(cloud(a)).get(0), R.id.vtv_play));

		// 下载到本地，不能重复下载
		rows(cloud(a)).get(0).findViewById(R.id.vtv_download).performClick();
		confirmMobileData();
		waitForToast("下载成功");
		String[] local = locals().get(0);
		assertEquals("云端12", local[0]);
		assertEquals(playUrl, local[2]);
		// The local copy holds exactly the bytes upload sent: "AUDIO-" plus the name.
		assertEquals("AUDIO-云端12", new String(java.nio.file.Files.readAllBytes(new File(local[3]).toPath()), "UTF-8"));
		rows(cloud(a)).get(0).findViewById(R.id.vtv_download).performClick();
		assertEquals("本地已存在，不能重复下载", ShadowToast.getTextOfLatestToast());

		// 服务器给出越出下载目录的文件名：拒绝
		rows(cloud(a)).get(1).performClick();
		// Gives the second item a file name containing "../" through reflection. Its download must
		// fail and add no local row.
		ReflectionHelpers.callInstanceMethod(list(cloud(a)).getAdapter().getItem(1), "setFileName",
				ReflectionHelpers.ClassParameter.from(String.class, "../evil.aac"));
		rows(cloud(a)).get(1).findViewById(R.id.vtv_download).performClick();
		confirmMobileData();
		waitForToast("下载失败");
		assertEquals(1, locals().size());

		// 删除云端录音：确认后服务器不再有它，本地副本解除关联
		rows(cloud(a)).get(0).performClick();
		rows(cloud(a)).get(0).findViewById(R.id.vtv_delete).performClick();
		confirm("确定删除吗?");
		waitForToast("删除成功");
		// Deleting the first of the 10 shown rows leaves 9. A refresh then shows a full first page
		// again, drawn from the 11 that are left.
		assertEquals(9, rows(cloud(a)).size());
		assertEquals("云端11", text(rows(cloud(a)).get(0), R.id.vtv_name_1));
		// The local copy of the deleted recording stays, but its uid becomes empty.
		assertEquals("", locals().get(0)[1]);
		pullToRefresh(list(cloud(a)));
		waitFor(() -> rows(cloud(a)).size() == 10 && "云端11".equals(text(rows(cloud(a)).get(0), R.id.vtv_name_1)));
	}

	// ------------------------------------------------------------ helpers

	/** 从用户中心的入口打开的界面 */
	Activity open() {
		return start(new Intent(app(), screen()));
	}

	static Fragment local(Activity a) {
		// Both fragments are read from the activity's private fields by name.
		return ReflectionHelpers.getField(a, "mRecordFragment");
	}

	static Fragment cloud(Activity a) {
		return ReflectionHelpers.getField(a, "mUploadFragment");
	}

	static HXListView list(Fragment f) {
		return (HXListView) f.getView().findViewById(R.id.hListView_1);
	}

	static ViewGroup container(Fragment f) {
		// The rows sit inside the list's first child, not in the list itself.
		return (ViewGroup) list(f).getChildAt(0);
	}

	/** 列表中除头部和尾部外的各行 */
	static List<View> rows(Fragment f) {
		// Reads row i as child headerCount + i of the container, so with one header and 3 items it
		// returns children 1 to 3. This relies on every adapter row being laid out as a child, and
		// any footer after the rows is skipped.
		HXListView list = list(f);
		ViewGroup c = container(f);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(c.getChildAt(list.getHeaderViewsCount() + i));
		}
		return rows;
	}

	static String playUrlOf(Fragment f, int position) {
		return ReflectionHelpers.callInstanceMethod(list(f).getAdapter().getItem(position), "getPlayUrl");
	}

	/** 在列表最左端向右拉并松开 */
	static void pullToRefresh(View list) {
		long t = SystemClock.uptimeMillis();
		// The drag is 200 dp converted to pixels, e.g. 300 px at density 1.5. Down, move and up
		// are 50 ms apart and keep the same y.
		float far = 200 * list.getResources().getDisplayMetrics().density;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + far, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + far, 10, 0));
	}

	static boolean isLoading() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Matches by simple class name, and only while the latest dialog is still showing.
		return d != null && d.isShowing() && d.getClass().getSimpleName().equals("NetLoadDialog");
	}

	/**
	 * Searches every dialog shown so far, not just the latest, so a dialog that has already closed
	 * still counts.
	 */
	static boolean shownDialog(Class<?> cls) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (cls.isInstance(d)) {
				return true;
			}
		}
		return false;
	}

	/** 确认对话框：核对提示并点确定 */
	static void confirm(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(message, ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
		// btn_dialog_2 is the confirming button, and idle runs the main-looper work the click
		// posts.
		d.findViewById(R.id.btn_dialog_2).performClick();
		idle();
	}

	/** 只在Wi-Fi下联网的设置开着、当前是移动网络时先要确认 */
	static void confirmMobileData() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView tv = (TextView) d.findViewById(R.id.tv_message);
		assertTrue(d.isShowing() && tv.getText().toString().startsWith("您正在使用移动网络"));
		d.findViewById(R.id.btn_dialog_2).performClick();
		idle();
	}

	File audioFile(String name) throws Exception {
		// Writes a fixed seven-byte content into the cache directory, replacing any file of the
		// same name.
		File file = new File(app().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0, 0x1F, (byte) 0xFC });
		}
		return file;
	}

	/** 用新账号登录（应用共用的cookie中留下会话） */
	void login() {
		// Builds an 11-digit number: "139" plus eight digits taken from the clock. For example,
		// nanoTime 123456789012345 gives 123456789012 microseconds, and modulo 100000000 leaves
		// 56789012, so the number is 13956789012. Smaller remainders are zero-padded, so 42 gives
		// 13900000042.
		login(String.format("139%08d", (System.nanoTime() / 1000) % 100000000L), "abc123");
	}

	/** 在云端放一段录音（内容为"AUDIO-名称"） */
	void upload(String name) throws Exception {
		// Every call rewrites the same cache file with content built from the name, which the
		// download test later compares.
		File file = new File(app().getCacheDir(), "up.aac");
		java.nio.file.Files.write(file.toPath(), ("AUDIO-" + name).getBytes("UTF-8"));
		RequestParams params = new RequestParams();
		params.put("audioName", name);
		params.put("audioLength", "5000");
		params.put("fileData", file);
		// The upload goes through sync to the subclass URL, and the answer must contain "Y" in
		// quotes.
		assertTrue(sync("POST", uploadUrl(), params).contains("\"Y\""));
	}
}
