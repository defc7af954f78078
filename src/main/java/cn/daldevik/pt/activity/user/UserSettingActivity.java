/*
 * Lets the user open password change or feedback, log in or out, and flip two stored switches,
 * each shown as "是" or "否". initView reads both switches from storage into fields, and each click
 * flips a field, writes it back through CommonUtils and updates its text, so field, stored value
 * and label stay in step. Password change and logout depend on the global login flag and fall back
 * to opening login when it is false.
 */
package cn.daldevik.pt.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;

/**
 * <p>
 * Title: UserSettingActivity
 * </p>
 * <p>
 * Function: 用户设置
 * </p>
 */
@NavigationConfig(isShow = true, titleValue = "用户设置")
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;

	// 修改密码
	private RelativeLayout rl_modify_password;
	private RelativeLayout rl_feedback;
	private TextView vtv_logout;
	private TextView tv_only_wifi;
	private TextView tv_save_speed;
	/**
	 * Mirrors the stored switch values; set in initView and changed only together with the stored
	 * value in onClick.
	 */
	private boolean mIsOnlyWifi;
	private boolean mIsSaveSpeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_setting);
		mContext = this;
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void initView() {
		rl_modify_password = (RelativeLayout) findViewById(R.id.rl_modify_password);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		vtv_logout = (TextView) findViewById(R.id.vtv_logout);

		tv_only_wifi = (TextView) findViewById(R.id.tv_only_wifi);
		tv_save_speed = (TextView) findViewById(R.id.tv_save_speed);

		rl_modify_password.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		vtv_logout.setOnClickListener(this);
		tv_only_wifi.setOnClickListener(this);
		tv_save_speed.setOnClickListener(this);

		// Reading the stored values here gives the labels the saved state each time the screen is
		// created, not a fixed default.
		mIsOnlyWifi = CommonUtils.getSwitchOnlyWifi(mContext);
		mIsSaveSpeed = CommonUtils.getSwitchSaveSpeed(mContext);
		tv_only_wifi.setText(mIsOnlyWifi ? "是" : "否");
		tv_save_speed.setText(mIsSaveSpeed ? "是" : "否");
	}

	@Override
	public void back() {
		super.back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_modify_password:
			// Password change needs a logged-in user; otherwise the login flow is opened instead.
			if (StaticVariable.mIsLogin) {
				Intent intent = new Intent(mContext, ModifyPasswordActivity.class);
				startActivity(intent);
			} else {
				CommonUtils.login(mContext);
			}
			break;
		case R.id.rl_feedback:
			Intent intent = new Intent(mContext, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.vtv_logout:
			// 已登录时退出登录并回到个人中心，未登录时打开登录
			if (StaticVariable.mIsLogin) {
				CommonUtils.loginOut(mContext);
				finish();
			} else {
				CommonUtils.login(mContext);
			}
			break;
		case R.id.tv_only_wifi:
			// Each toggle writes the new value to storage before changing the label, so leaving
			// the screen right after a click keeps the choice.
			if (mIsOnlyWifi) {
				mIsOnlyWifi = false;
				CommonUtils.setSwitchOnlyWifi(mContext, mIsOnlyWifi);
				tv_only_wifi.setText("否");
			} else {
				mIsOnlyWifi = true;
				CommonUtils.setSwitchOnlyWifi(mContext, mIsOnlyWifi);
				tv_only_wifi.setText("是");
			}
			break;
		case R.id.tv_save_speed:
			if (mIsSaveSpeed) {
				mIsSaveSpeed = false;
				CommonUtils.setSwitchSaveSpeed(mContext, mIsSaveSpeed);
				tv_save_speed.setText("否");
			} else {
				mIsSaveSpeed = true;
				CommonUtils.setSwitchSaveSpeed(mContext, mIsSaveSpeed);
				tv_save_speed.setText("是");
			}
			break;
		}
	}
}
