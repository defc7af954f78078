/*
 * Tests the user centre and settings screens, which are reached from the practice screen through
 * the left navigation button. opened() taps a view and reports which activity the click started,
 * so each entry point is checked by its target class. The login part goes through the quick login
 * screen, then restarts the centre from its own intent to check the logged-in header.
 */
package cn.daldevik.pt.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.login.QuickLoginActivity;
import cn.daldevik.pt.activity.record.ClassroomRecordActivity;
import cn.daldevik.pt.activity.record.MyRecordActivity;
import cn.daldevik.pt.activity.remind.RemindActivity;
import cn.daldevik.pt.activity.song.MySongActivity;
import cn.daldevik.pt.db.TrajectoryManagerDB;
import cn.daldevik.pt.entity.TrajectoryEntity;
import cn.daldevik.pt.utils.StaticVariable;

import org.junit.Test;

public class UserCenterTest extends UserTestCase {

	private String opened(Activity activity, int id) {
		tap(activity, id);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** 个人中心：提示列表新的在前、打开即标为已读；头部各入口；登录状态显示用户名和头像 */
	@Test
	public void userCentreListsTipsAndOpensEntries() throws Exception {
		TrajectoryManagerDB db = TrajectoryManagerDB.getInstance(app());
		// Timestamps are stored as strings, and the later one must be listed first.
		db.insert(new TrajectoryEntity("旧提示", "1500000000000", "t1", "N"));
		db.insert(new TrajectoryEntity("新提示", "1600000000000", "t2", "N"));
		Activity center = next(tap(openPractice(), R.id.nav_left));
		assertTrue(center instanceof UserCenterActivity);
		ListView list = (ListView) center.findViewById(R.id.listView);
		// There is one header view, so the tips start at position 1.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("新提示", ((TrajectoryEntity) list.getItemAtPosition(1)).getContent());
		assertEquals("旧提示", ((TrajectoryEntity) list.getItemAtPosition(2)).getContent());
		// Opening the centre marks the unread tips as read, leaving none with status N.
		assertEquals(0, db.queryAllByStatus("N").size());

		assertEquals(UserSettingActivity.class.getName(), opened(center, R.id.vtv_setting));
		assertEquals(MyRecordActivity.class.getName(), opened(center, R.id.vtv_my_record));
		assertEquals(MySongActivity.class.getName(), opened(center, R.id.vtv_my_song));
		assertEquals(VocalRangeActivity.class.getName(), opened(center, R.id.vtv_sing_mode));
		assertEquals(RemindActivity.class.getName(), opened(center, R.id.vtv_remind));
		assertEquals(ClassroomRecordActivity.class.getName(), opened(center, R.id.vtv_classroom_record));
		assertEquals("【登录】", text(center, R.id.vtv_login));
		assertEquals(QuickLoginActivity.class.getName(), opened(center, R.id.vtv_login));

		// QQ登录后：显示用户名，账号自己的头像经图片加载器从服务器取得
		tap(start(new Intent(app(), QuickLoginActivity.class)), R.id.iv_qq);
		waitForToast("登录成功");
		// The centre is restarted from its original intent so that it reads the new login state.
		Activity logged = start(center.getIntent());
		assertEquals("QQ替身用户", text(logged, R.id.nav_right_1));
		assertEquals("【退出登录】", text(logged, R.id.vtv_login));
		ImageView avatar = (ImageView) logged.findViewById(R.id.nav_right_img);
		Drawable placeholder = avatar.getDrawable();
		// Waits until the image loader replaces the placeholder drawable.
		waitFor(() -> avatar.getDrawable() != placeholder);
		assertNotSame(placeholder, avatar.getDrawable());
		// Logging out updates the same screen in place, without restarting it.
		tap(logged, R.id.vtv_login);
		assertEquals("【登录】", text(logged, R.id.vtv_login));
		assertEquals("个人中心", text(logged, R.id.nav_right_1));
	}

	/** 设置：两个开关切换并保存；修改密码（未登录去登录）和意见反馈 */
	@Test
	public void settingsToggleAndOpen() throws Exception {
		Activity center = next(tap(openPractice(), R.id.nav_left));
		Activity settings = next(tap(center, R.id.vtv_setting));
		assertEquals("是", text(settings, R.id.tv_only_wifi));
		assertEquals("否", text(settings, R.id.tv_save_speed));
		tap(settings, R.id.tv_only_wifi);
		tap(settings, R.id.tv_save_speed);
		assertEquals("否", text(settings, R.id.tv_only_wifi));
		assertEquals("是", text(settings, R.id.tv_save_speed));
		// A fresh instance must show the toggled values, which proves they were saved.
		Activity again = start(settings.getIntent());
		assertEquals("否", text(again, R.id.tv_only_wifi));
		assertEquals("是", text(again, R.id.tv_save_speed));

		assertEquals(FeedbackActivity.class.getName(), opened(again, R.id.rl_feedback));
		assertEquals(QuickLoginActivity.class.getName(), opened(again, R.id.rl_modify_password));
		// Setting the login flag directly makes the same row open the password screen instead of
		// the login screen.
		StaticVariable.mIsLogin = true;
		assertEquals(ModifyPasswordActivity.class.getName(), opened(again, R.id.rl_modify_password));
	}
}
