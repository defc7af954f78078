/*
 * Common setup for the practice and recording tests. It starts the stub server and captures each
 * new MediaPlayer shadow. It gives every data source a 70000 ms duration and stores a chosen song
 * and tonality range. It also supplies helpers to open the practice screen, verify the first seek,
 * read private fields and confirm dialogs or wheel popups.
 */
package cn.daldevik.pt.activity.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import cn.daldevik.pt.AppTestCase;
import cn.daldevik.pt.R;
import cn.daldevik.pt.TestServer;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.widget.WheelSelectPopupWindow;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * 练声、录音测试的共同准备：后台替代服务、每个数据源的MediaInfo、已选的唱法音域和练习曲
 */
public abstract class SingTestCase extends AppTestCase {

	/** 最近创建的MediaPlayer的影子 */
	protected static ShadowMediaPlayer sPlayer;

	@Before
	public void prepareSing() {
		TestServer.get();
		// Each new MediaPlayer replaces sPlayer, so later checks see the most recently created
		// one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sPlayer = shadow);
		// 练习曲1：每小节1800ms，第1小节从1800ms开始，共35小节
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(70000, 0));
		CommonUtils.saveSongChooseInfo(app(), "0", "", 0);
		CommonUtils.saveStartTonality(app(), 40); // 第7小节
		CommonUtils.saveHigtTonality(app(), 48); // 第11小节，转到第26小节
		CommonUtils.saveLowTonality(app(), 36); // 停在第31小节末
	}

	/** 已选唱法时从启动图标进入练声界面 */
	protected PracticeActivity openPractice() throws Exception {
		CommonUtils.saveSingMode(app(), "01");
		return (PracticeActivity) next(launch());
	}

	/**
	 * 伴奏从起始小节开始：应用在prepare后seekTo，再start()/pause()/start()；真机保留这次定位，
	 * 影子在pause时丢掉它，所以这里核对请求的位置后替影子完成定位
	 */
	protected static void startsAt(int position) {
		// The seek the shadow holds must equal the requested start, and it is then applied by
		// hand.
		assertEquals(position, sPlayer.getPendingSeek());
		sPlayer.setCurrentPosition(position);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object target, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so fields declared in a superclass
		// throw NoSuchFieldException.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(target);
	}

	/** 点对话框的第二个按钮（确定） */
	protected static void confirmDialog() {
		View button = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_2);
		assertNotNull(button);
		button.performClick();
	}

	/** 滚轮弹框选第index项后点确定 */
	protected static void chooseInWheel(Activity activity, int index) throws Exception {
		// The popup is the one the activity keeps in mSelectPopupWindow, so the matching wheel
		// must have been opened by an earlier click.
		WheelSelectPopupWindow popup = field(activity, "mSelectPopupWindow");
		popup.setCurrentItem(index);
		popup.getContentView().findViewById(R.id.tv_wheel_ok).performClick();
	}
}
