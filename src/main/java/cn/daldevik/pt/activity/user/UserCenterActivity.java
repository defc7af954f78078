/*
 * Shows the user's centre screen: a list of practice trajectory records loaded from the local
 * database, with a header of login and menu entries above it. onCreate prepares the shared image
 * loader, then initView calls initData, which reads every trajectory row and flips any row with
 * status "N" to "Y" before the list is bound to the adapter. Clicks on the header entries either
 * toggle login state or open the matching screen. onResume redraws the login text, user name and
 * avatar from the global login state, so returning from another screen refreshes the header.
 */
package cn.daldevik.pt.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.record.ClassroomRecordActivity;
import cn.daldevik.pt.activity.record.MyRecordActivity;
import cn.daldevik.pt.activity.remind.RemindActivity;
import cn.daldevik.pt.activity.song.MySongActivity;
import cn.daldevik.pt.adapter.PracticeTrajectoryAdapter;
import cn.daldevik.pt.db.TrajectoryManagerDB;
import cn.daldevik.pt.entity.TrajectoryEntity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.widget.XListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

@NavigationConfig(isShow = false, titleValue = "个人中心")
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;

	private TextView vtv_login;
	private TextView vtv_setting;
	private TextView vtv_my_record;
	private TextView vtv_my_song;
	private TextView vtv_sing_mode;
	private TextView vtv_remind;
	private TextView vtv_classroom_record;

	private TextView nav_right_1;
	private ImageView nav_right_img;

	// 用户练习轨迹数据
	private XListView listView;
	private PracticeTrajectoryAdapter adapter;
	/**
	 * Starts empty but is replaced by initData with the database rows before the adapter is
	 * created, so the adapter is always given the queried list, not this initial instance.
	 */
	private List<TrajectoryEntity> list = new ArrayList<TrajectoryEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_center);
		mContext = this;
		// 头像用的图片加载器，全应用只初始化一次
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// mContext must be set before this call because initData passes it to the database
		// manager.
		initView();
	}

	protected void initView() {
		// Runs before the adapter is built so that list already holds the database rows when
		// setList is called below.
		initData();
		nav_right_1 = (TextView) findViewById(R.id.nav_right_1);
		nav_right_img = (ImageView) findViewById(R.id.nav_right_img);
		nav_right_img.setVisibility(View.VISIBLE);

		listView = (XListView) findViewById(R.id.listView);
		// With both pull gestures off, the list is a fixed snapshot read once per creation of the
		// activity.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		adapter = new PracticeTrajectoryAdapter(this);
		listView.setAdapter(adapter);
		adapter.setList(list);

		// 添加 header
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The login and menu entries live inside this inflated header, so they are looked up on it
		// rather than on the activity layout.
		View view = inflater.inflate(R.layout.layout_user_center_head, null);
		listView.addHeaderView(view);
		// holder
		vtv_login = (TextView) view.findViewById(R.id.vtv_login);
		vtv_setting = (TextView) view.findViewById(R.id.vtv_setting);
		vtv_my_record = (TextView) view.findViewById(R.id.vtv_my_record);
		vtv_my_song = (TextView) view.findViewById(R.id.vtv_my_song);
		vtv_sing_mode = (TextView) view.findViewById(R.id.vtv_sing_mode);
		vtv_remind = (TextView) view.findViewById(R.id.vtv_remind);
		vtv_classroom_record = (TextView) view.findViewById(R.id.vtv_classroom_record);

		vtv_login.setOnClickListener(this);
		vtv_setting.setOnClickListener(this);
		vtv_my_record.setOnClickListener(this);
		vtv_my_song.setOnClickListener(this);
		vtv_sing_mode.setOnClickListener(this);
		vtv_remind.setOnClickListener(this);
		vtv_classroom_record.setOnClickListener(this);
	}

	private void initData() {
		TrajectoryManagerDB manageDB = TrajectoryManagerDB.getInstance(mContext);
		// The full list is read before the status update below, so it is taken as the rows stood
		// at that moment.
		list = manageDB.queryAll();

		// 修改状态【N--Y】
		List<TrajectoryEntity> trajectoryEntities = manageDB.queryAllByStatus("N");
		// A null or empty result skips the loop; otherwise every "N" row is saved as "Y" with one
		// update call per row.
		if (trajectoryEntities != null && trajectoryEntities.size() > 0) {
			for (TrajectoryEntity trajectoryEntity : trajectoryEntities) {
				trajectoryEntity.setStatus("Y");
				manageDB.update(trajectoryEntity);
			}
		}
	}

	@Override
	public void back() {
		super.back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			finish();
			break;
		case R.id.vtv_login:
			// Logging out redraws the header here because no resume happens while the user stays
			// on this screen; logging in leaves the redraw to onResume when this activity comes
			// back.
			if (StaticVariable.mIsLogin) {
				CommonUtils.loginOut(mContext);
				vtv_login.setText("【登录】");
				nav_right_1.setText("个人中心");
				nav_right_img.setVisibility(View.GONE);
			} else {
				CommonUtils.login(mContext);
			}
			break;
		case R.id.vtv_setting:
			Intent intent = new Intent(this, UserSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.vtv_my_record:
			intent = new Intent(this, MyRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.vtv_my_song:
			intent = new Intent(this, MySongActivity.class);
			startActivity(intent);
			break;
		case R.id.vtv_sing_mode:
			intent = new Intent(this, VocalRangeActivity.class);
			startActivity(intent);
			break;
		case R.id.vtv_remind:
			intent = new Intent(this, RemindActivity.class);
			startActivity(intent);
			break;
		case R.id.vtv_classroom_record:
			intent = new Intent(this, ClassroomRecordActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private DisplayImageOptions getUserIconOptions() {
		// Caches the avatar in memory, decodes it scaled down by a whole-number factor, uses
		// RGB_565 (2 bytes per pixel instead of 4, no alpha) and rounds its corners with a
		// 360-pixel radius.
		return new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(360)).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on each return to this screen, so it is the place where the
		// header follows the current login state.
		if (StaticVariable.mIsLogin) {
			vtv_login.setText("【退出登录】");
			nav_right_1.setText(StaticVariable.userInfo.getUserName());
			nav_right_img.setVisibility(View.VISIBLE);
			String userIcon = StaticVariable.userInfo.getIcon();
			// An empty icon name or "default.png" leaves the image view visible without starting a
			// load.
			if (!Tools.isEmpty(userIcon)) {
				if (!userIcon.equals("default.png")) {
					String iconUrl = "http://icons.example/logo/" + StaticVariable.userInfo.getIcon();
					ImageLoader.getInstance().displayImage(iconUrl, nav_right_img, getUserIconOptions());
				}
			}
		} else {
			vtv_login.setText("【登录】");
			nav_right_1.setText("个人中心");
			nav_right_img.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
