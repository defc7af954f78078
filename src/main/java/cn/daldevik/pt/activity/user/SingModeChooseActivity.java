/*
 * Lets the user pick a singing style, then hands off to VocalRangeLowHigtActivity to measure the
 * vocal range. A style tap stores the choice in mSingMode and StaticVariable.singMode and starts
 * that activity for a result with REQCODE_OK. On RESULT_OK, the three tonality values that
 * activity left in StaticVariable are saved, together with the chosen mode, through CommonUtils.
 * Whether a mode was already saved decides the next step: the first time, PracticeActivity is
 * opened; otherwise RESULT_OK goes back to the caller. mShowPage records which of three panels is
 * visible, and back() uses it to return to the style panel before closing.
 */
package cn.daldevik.pt.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.sing.PracticeActivity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.KeyConstants;
import cn.daldevik.pt.utils.StaticVariable;

/***
 * 唱法选择
 */
@NavigationConfig(isShow = true, titleValue = "唱法选择")
public class SingModeChooseActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_top_tip;
	private LinearLayout ll_sing_choose, ll_voice_choose_1, ll_voice_choose_2;
	private RelativeLayout rl_sing_bel, rl_sing_folk, rl_sing_popular,
			rl_voice_1, rl_voice_2, rl_voice_3, rl_voice_4, rl_voice_5,
			rl_voice_6, rl_voice_7;
	private TextView tv_save;

	private Context mContext;
	/** 选择页面 */
	private int mShowPage;
	/** 唱法 01=美声，02=民族，03=流行 */
	private String mSingMode;
	/** 请求码 */
	public static final int REQCODE_OK = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sing_mode_choose);
		mContext = SingModeChooseActivity.this;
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

	/** 初始化 */
	protected void initView() {
		tv_top_tip = (TextView) findViewById(R.id.tv_top_tip);
		ll_sing_choose = (LinearLayout) findViewById(R.id.ll_sing_choose);
		ll_voice_choose_1 = (LinearLayout) findViewById(R.id.ll_voice_choose_1);
		ll_voice_choose_2 = (LinearLayout) findViewById(R.id.ll_voice_choose_2);

		rl_sing_bel = (RelativeLayout) findViewById(R.id.rl_sing_bel);
		rl_sing_folk = (RelativeLayout) findViewById(R.id.rl_sing_folk);
		rl_sing_popular = (RelativeLayout) findViewById(R.id.rl_sing_popular);
		rl_voice_1 = (RelativeLayout) findViewById(R.id.rl_voice_1);
		rl_voice_2 = (RelativeLayout) findViewById(R.id.rl_voice_2);
		rl_voice_3 = (RelativeLayout) findViewById(R.id.rl_voice_3);
		rl_voice_4 = (RelativeLayout) findViewById(R.id.rl_voice_4);
		rl_voice_5 = (RelativeLayout) findViewById(R.id.rl_voice_5);
		rl_voice_6 = (RelativeLayout) findViewById(R.id.rl_voice_6);
		rl_voice_7 = (RelativeLayout) findViewById(R.id.rl_voice_7);

		tv_save = (TextView) findViewById(R.id.tv_save);

		rl_sing_bel.setOnClickListener(this);
		rl_sing_folk.setOnClickListener(this);
		rl_sing_popular.setOnClickListener(this);

		rl_voice_1.setOnClickListener(this);
		rl_voice_2.setOnClickListener(this);
		rl_voice_3.setOnClickListener(this);
		rl_voice_4.setOnClickListener(this);
		rl_voice_5.setOnClickListener(this);
		rl_voice_6.setOnClickListener(this);
		rl_voice_7.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void back() {
		// From either voice panel, back returns to the style panel; only from the style panel does
		// it close the activity.
		if (mShowPage != 0) {
			showSingChoose();
		} else {
			finish();
		}
	}

	// ///////// 以下为选择相关 ////////
	/** 唱法选择页面 */
	private void showSingChoose() {
		// Each show method sets mShowPage and makes exactly one of the three panels visible. The
		// save button stays hidden in all three.
		mShowPage = 0;
		ll_sing_choose.setVisibility(View.VISIBLE);
		ll_voice_choose_1.setVisibility(View.GONE);
		ll_voice_choose_2.setVisibility(View.GONE);
		tv_save.setVisibility(View.GONE);
		tv_top_tip.setText(getString(R.string.sing_mode_tip));
	}

	/** 声声选择一页面 */
	private void showVoiceChoose1() {
		mShowPage = 1;
		ll_sing_choose.setVisibility(View.GONE);
		ll_voice_choose_1.setVisibility(View.VISIBLE);
		ll_voice_choose_2.setVisibility(View.GONE);
		tv_save.setVisibility(View.GONE);
		tv_top_tip.setText(getString(R.string.sing_voice_tip));
	}

	/** 声声选择二页面 */
	private void showVoiceChoose2() {
		mShowPage = 2;
		ll_sing_choose.setVisibility(View.GONE);
		ll_voice_choose_1.setVisibility(View.GONE);
		ll_voice_choose_2.setVisibility(View.VISIBLE);
		tv_save.setVisibility(View.GONE);
		tv_top_tip.setText(getString(R.string.sing_voice_tip));
	}

	// ////////// 以下为响应归属相关 ////////

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the range activity started by a style tap reaches the
		// saving below.
		if (requestCode == REQCODE_OK && resultCode == RESULT_OK) {
			// 保存
			int startTonality = StaticVariable.startTonality;
			CommonUtils.saveStartTonality(mContext, startTonality);
			int lowTonality = StaticVariable.lowTonality;
			CommonUtils.saveLowTonality(mContext, lowTonality);
			int higiTonality = StaticVariable.higiTonality;
			CommonUtils.saveHigtTonality(mContext, higiTonality);
			// The stored mode must be checked before saveSingMode runs, since saving first would
			// make this always non-null and skip the first-time path.
			if (CommonUtils.getSingMode(mContext) == null) { // 唱法为null则为初次选择归属
				CommonUtils.saveSingMode(mContext, mSingMode);
				Intent pIntent = new Intent(mContext, PracticeActivity.class);
				// CLEAR_TOP removes every activity above an existing PracticeActivity in the task;
				// this activity is not finished itself on this path.
				pIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(pIntent);
			} else {
				CommonUtils.saveSingMode(mContext, mSingMode);
				// On a later change, the caller learns through RESULT_OK that the mode and range
				// were updated.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_sing_bel: // 美声
			// mSingMode must be set before starting the range activity, because onActivityResult
			// saves this value when the result comes back.
			mSingMode = KeyConstants.SING_MODE_BEL;
			StaticVariable.singMode = mSingMode;
			intent = new Intent(this, VocalRangeLowHigtActivity.class);
			startActivityForResult(intent, REQCODE_OK);
			break;
		case R.id.rl_sing_folk: // 民族
			mSingMode = KeyConstants.SING_MODE_FOLK;
			StaticVariable.singMode = mSingMode;
			intent = new Intent(this, VocalRangeLowHigtActivity.class);
			startActivityForResult(intent, REQCODE_OK);
			break;
		case R.id.rl_sing_popular: // 流行
			mSingMode = KeyConstants.SING_MODE_POPULAR;
			StaticVariable.singMode = mSingMode;
			intent = new Intent(this, VocalRangeLowHigtActivity.class);
			startActivityForResult(intent, REQCODE_OK);
			break;
		// The seven voice items have no code of their own and fall through to the tv_save branch.
		case R.id.rl_voice_1:
		case R.id.rl_voice_2:
		case R.id.rl_voice_3:
		case R.id.rl_voice_4:

		case R.id.rl_voice_5:
		case R.id.rl_voice_6:
		case R.id.rl_voice_7:

		case R.id.tv_save: // 选择好了，进入音域
			// This branch starts the range activity without asking for a result and then finishes.
			// onActivityResult is therefore never reached from these views, and nothing is saved
			// here.
			intent = new Intent(this, VocalRangeLowHigtActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
