/*
 * Shows the user's stored starting tone, lowest and highest tone, and singing mode, and opens
 * editor screens for each. onCreate builds a map from integer tone values to note descriptions,
 * binds the views, then setViewData reads the three stored tone values and the mode through
 * CommonUtils and fills the text fields from the map. Each editor is started with REQCODE_REFRESH,
 * and onActivityResult calls setViewData again only when that request returns RESULT_OK, so stored
 * changes show up without recreating the screen.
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
import cn.daldevik.pt.entity.TonalityInfoEntity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.KeyConstants;
import cn.daldevik.pt.widget.VerticalTextView;

import java.util.HashMap;

@NavigationConfig(isShow = true, titleValue = "唱法音域")
public class VocalRangeActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;

	private VerticalTextView vtv_sing_mode_value;

	private RelativeLayout rl_vocal_range_start;
	private TextView tv_vocal_start_text_symbol;
	private TextView tv_vocal_start_text_tonality;
	private TextView tv_vocal_start_text_num;

	private RelativeLayout rl_vtv_vocal_range;
	private TextView tv_vocal_low_text_symbol;
	private TextView tv_vocal_low_text_tonality;
	private TextView tv_vocal_low_text_num;
	private TextView tv_vocal_higt_text_symbol;
	private TextView tv_vocal_higt_text_tonality;
	private TextView tv_vocal_higt_text_num;

	private RelativeLayout rl_vtv_sing_mode;

	// 音调、音名、唱谱、频率对应关系
	private HashMap<Integer, TonalityInfoEntity> mToneInfoMap;

	/** 修改唱法音域 */
	public static final int REQCODE_REFRESH = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_vocal_range);
		mContext = this;
		// The order matters: setViewData looks values up in the map and writes to the views, so
		// both must exist before it runs.
		initToneInfo();
		initView();
		setViewData();
	}

	/**
	 * Reads fresh stored values on every call, which is why onActivityResult can reuse it to
	 * refresh the screen.
	 */
	private void setViewData() {
		// 起唱音调
		int startTonality = CommonUtils.getStartTonality(mContext);

		// 最低音调
		int lowTonality = CommonUtils.getLowTonality(mContext);

		// 最高音调
		int higtTonality = CommonUtils.getHigtTonality(mContext);

		// For example, a stored start value of 41 finds the entry built as (41, "♯", "c", "1") and
		// fills the three start fields from it; a value outside 28 to 69 finds nothing and the
		// fields are cleared.
		TonalityInfoEntity tInfo = mToneInfoMap.get(startTonality);
		if (tInfo == null) {
			tv_vocal_start_text_symbol.setText("");
			tv_vocal_start_text_tonality.setText("");
			tv_vocal_start_text_num.setText("");
		} else {
			tv_vocal_start_text_symbol.setText(tInfo.getSymbol());
			tv_vocal_start_text_tonality.setText(tInfo.getTonality());
			tv_vocal_start_text_num.setText(tInfo.getNum());
		}

		tInfo = mToneInfoMap.get(lowTonality);
		if (tInfo == null) {
			tv_vocal_low_text_symbol.setText("");
			tv_vocal_low_text_tonality.setText("");
			tv_vocal_low_text_num.setText("");
		} else {
			tv_vocal_low_text_symbol.setText(tInfo.getSymbol());
			tv_vocal_low_text_tonality.setText(tInfo.getTonality());
			tv_vocal_low_text_num.setText(tInfo.getNum());
		}
		tInfo = mToneInfoMap.get(higtTonality);
		if (tInfo == null) {
			tv_vocal_higt_text_symbol.setText("");
			tv_vocal_higt_text_tonality.setText("");
			tv_vocal_higt_text_num.setText("");
		} else {
			tv_vocal_higt_text_symbol.setText(tInfo.getSymbol());
			tv_vocal_higt_text_tonality.setText(tInfo.getTonality());
			tv_vocal_higt_text_num.setText(tInfo.getNum());
		}

		// 演唱模式
		String singMode = CommonUtils.getSingMode(mContext);
		// The three checks are independent; a stored mode matching none of the constants leaves
		// the text as it was, the layout's text on first run or the previous value after a
		// refresh.
		if (KeyConstants.SING_MODE_BEL.equals(singMode)) {
			vtv_sing_mode_value.setText("美声");
		}
		if (KeyConstants.SING_MODE_FOLK.equals(singMode)) {
			vtv_sing_mode_value.setText("民族");
		}
		if (KeyConstants.SING_MODE_POPULAR.equals(singMode)) {
			vtv_sing_mode_value.setText("流行");
		}
	}

	/**
	 * 
	 * <p>
	 * Method Name: initToneInfo
	 * </p>
	 * <p>
	 * Description: 音调、音名、唱谱、频率 初始化对应关系
	 * </p>
	 */
	private void initToneInfo() {
		// The map holds 42 entries, one for each integer from 28 to 69: four groups of twelve
		// interleaved white and black entries, the last group stopping at 69. A lookup of any
		// other key returns null, which setViewData turns into blank fields.
		mToneInfoMap = new HashMap<Integer, TonalityInfoEntity>();

		// 白键
		// 小字组
		mToneInfoMap.put(28, new TonalityInfoEntity(28, null, "c", null));
		mToneInfoMap.put(30, new TonalityInfoEntity(30, null, "d", null));
		mToneInfoMap.put(32, new TonalityInfoEntity(32, null, "e", null));
		mToneInfoMap.put(33, new TonalityInfoEntity(33, null, "f", null));
		mToneInfoMap.put(35, new TonalityInfoEntity(35, null, "g", null));
		mToneInfoMap.put(37, new TonalityInfoEntity(37, null, "a", null));
		mToneInfoMap.put(39, new TonalityInfoEntity(39, null, "b", null));

		// 小字一组
		mToneInfoMap.put(40, new TonalityInfoEntity(40, null, "c", "1"));
		mToneInfoMap.put(42, new TonalityInfoEntity(42, null, "d", "1"));
		mToneInfoMap.put(44, new TonalityInfoEntity(44, null, "e", "1"));
		mToneInfoMap.put(45, new TonalityInfoEntity(45, null, "f", "1"));
		mToneInfoMap.put(47, new TonalityInfoEntity(47, null, "g", "1"));
		mToneInfoMap.put(49, new TonalityInfoEntity(49, null, "a", "1"));
		mToneInfoMap.put(51, new TonalityInfoEntity(51, null, "b", "1"));

		// 小字二组
		mToneInfoMap.put(52, new TonalityInfoEntity(52, null, "c", "2"));
		mToneInfoMap.put(54, new TonalityInfoEntity(54, null, "d", "2"));
		mToneInfoMap.put(56, new TonalityInfoEntity(56, null, "e", "2"));
		mToneInfoMap.put(57, new TonalityInfoEntity(57, null, "f", "2"));
		mToneInfoMap.put(59, new TonalityInfoEntity(59, null, "g", "2"));
		mToneInfoMap.put(61, new TonalityInfoEntity(61, null, "a", "2"));
		mToneInfoMap.put(63, new TonalityInfoEntity(63, null, "b", "2"));

		// 小字三组
		mToneInfoMap.put(64, new TonalityInfoEntity(64, null, "c", "3"));
		mToneInfoMap.put(66, new TonalityInfoEntity(66, null, "d", "3"));
		mToneInfoMap.put(68, new TonalityInfoEntity(68, null, "e", "3"));
		mToneInfoMap.put(69, new TonalityInfoEntity(69, null, "f", "3"));

		// 黑键
		// 小字组
		mToneInfoMap.put(29, new TonalityInfoEntity(29, "♯", "c", null));
		mToneInfoMap.put(31, new TonalityInfoEntity(31, "♭", "e", null));
		mToneInfoMap.put(34, new TonalityInfoEntity(34, "♯", "f", null));
		mToneInfoMap.put(36, new TonalityInfoEntity(36, "♭", "a", null));
		mToneInfoMap.put(38, new TonalityInfoEntity(38, "♭", "b", null));

		// 小字一组
		mToneInfoMap.put(41, new TonalityInfoEntity(41, "♯", "c", "1"));
		mToneInfoMap.put(43, new TonalityInfoEntity(43, "♭", "e", "1"));
		mToneInfoMap.put(46, new TonalityInfoEntity(46, "♯", "f", "1"));
		mToneInfoMap.put(48, new TonalityInfoEntity(48, "♭", "a", "1"));
		mToneInfoMap.put(50, new TonalityInfoEntity(50, "♭", "b", "1"));

		// 小字二组
		mToneInfoMap.put(53, new TonalityInfoEntity(53, "♯", "c", "2"));
		mToneInfoMap.put(55, new TonalityInfoEntity(55, "♭", "e", "2"));
		mToneInfoMap.put(58, new TonalityInfoEntity(58, "♯", "f", "2"));
		mToneInfoMap.put(60, new TonalityInfoEntity(60, "♭", "a", "2"));
		mToneInfoMap.put(62, new TonalityInfoEntity(62, "♭", "b", "2"));

		// 小字三组
		mToneInfoMap.put(65, new TonalityInfoEntity(65, "♯", "c", "3"));
		mToneInfoMap.put(67, new TonalityInfoEntity(67, "♭", "e", "3"));
	}

	protected void initView() {
		rl_vocal_range_start = (RelativeLayout) findViewById(R.id.rl_vocal_range_start);
		rl_vtv_vocal_range = (RelativeLayout) findViewById(R.id.rl_vtv_vocal_range);
		rl_vtv_sing_mode = (RelativeLayout) findViewById(R.id.rl_vtv_sing_mode);

		tv_vocal_start_text_symbol = (VerticalTextView) findViewById(R.id.tv_vocal_start_text_symbol);
		tv_vocal_start_text_tonality = (VerticalTextView) findViewById(R.id.tv_vocal_start_text_tonality);
		tv_vocal_start_text_num = (VerticalTextView) findViewById(R.id.tv_vocal_start_text_num);

		tv_vocal_low_text_symbol = (VerticalTextView) findViewById(R.id.tv_vocal_low_text_symbol);
		tv_vocal_low_text_tonality = (VerticalTextView) findViewById(R.id.tv_vocal_low_text_tonality);
		tv_vocal_low_text_num = (VerticalTextView) findViewById(R.id.tv_vocal_low_text_num);

		tv_vocal_higt_text_symbol = (VerticalTextView) findViewById(R.id.tv_vocal_higt_text_symbol);
		tv_vocal_higt_text_tonality = (VerticalTextView) findViewById(R.id.tv_vocal_higt_text_tonality);
		tv_vocal_higt_text_num = (VerticalTextView) findViewById(R.id.tv_vocal_higt_text_num);

		vtv_sing_mode_value = (VerticalTextView) findViewById(R.id.vtv_sing_mode_value);

		rl_vocal_range_start.setOnClickListener(this);
		rl_vtv_vocal_range.setOnClickListener(this);
		rl_vtv_sing_mode.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 编辑结果更新【重新加载数据】
		if (requestCode == REQCODE_REFRESH) {
			if (resultCode == RESULT_OK) {
				setViewData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_vocal_range_start:
			Intent intent = new Intent(this, VocalRangeStartActivity.class);
			// Both range editors receive P_SAVE as true; the singing mode editor below is started
			// without extras.
			intent.putExtra(VocalRangeStartActivity.P_SAVE, true);
			startActivityForResult(intent, REQCODE_REFRESH);
			break;
		case R.id.rl_vtv_vocal_range:
			intent = new Intent(this, VocalRangeLowHigtActivity.class);
			intent.putExtra(VocalRangeLowHigtActivity.P_SAVE, true);
			startActivityForResult(intent, REQCODE_REFRESH);
			break;
		case R.id.rl_vtv_sing_mode:
			intent = new Intent(this, SingModeChooseActivity.class);
			startActivityForResult(intent, REQCODE_REFRESH);
			break;
		}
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
}
