/*
 * Lets the user mark a lowest and a highest note on a horizontally scrolling keyboard of 25 white
 * and 17 playable black keys, with note numbers running from 28 to 69, and plays each note as it
 * is picked. onCreate builds the key lists and the view-to-note map and loads one sound per note.
 * Once layout is done, it restores any saved pair by replaying clicks through onClick. Every key
 * tap goes through onClick, which edits either the low or the high bound depending on
 * mIsSelectdHight, refuses any pick that would put low at or above high, and redraws key
 * backgrounds, note text and a marker image. Confirming passes both note numbers to
 * VocalRangeStartActivity; when that returns OK, the pair is saved if requested and this screen
 * finishes with OK.
 */
package cn.daldevik.pt.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.entity.TonalityInfoEntity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Selection state lives in two pairs of fields: mLowCurView with mLowCurKey, and mHigtCurView with
 * mHigtCurKey. Each view and its key type must change together, because the ordering checks use
 * the key type to decide which list to look the view up in.
 */
@NavigationConfig(titleValue = "请选择您的音域", isShow = false)
public class VocalRangeLowHigtActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 按键类型，白色键
	 *
	 */
	public static final int VOCAL_KEY_TYPE_WHITE = 0;
	/**
	 * 按键类型，黑色键
	 *
	 */
	public static final int VOCAL_KEY_TYPE_BLACK = 1;
	/**
	 * Key type stored while a bound has no selection; the click handlers always set it together
	 * with a null current view.
	 */
	public static final int VOCAL_KEY_TYPE_NONE = -1;
	/**
	 * 请求码
	 *
	 */
	public static final int REQCODE_OK = 1000;
	/**
	 * 是否保存
	 *
	 */
	public static final String P_SAVE = "P_SAVE";
	/**
	 * White keys, lowest to highest; their order in mWhiteKeyList makes a white key's list index
	 * its pitch order.
	 */
	private RelativeLayout rl_white_key1;
	private RelativeLayout rl_white_key2;
	private RelativeLayout rl_white_key3;
	private RelativeLayout rl_white_key4;
	private RelativeLayout rl_white_key5;
	private RelativeLayout rl_white_key6;
	private RelativeLayout rl_white_key7;
	private RelativeLayout rl_white_key8;
	private RelativeLayout rl_white_key9;
	private RelativeLayout rl_white_key10;
	private RelativeLayout rl_white_key11;
	private RelativeLayout rl_white_key12;
	private RelativeLayout rl_white_key13;
	private RelativeLayout rl_white_key14;
	private RelativeLayout rl_white_key15;
	private RelativeLayout rl_white_key16;
	private RelativeLayout rl_white_key17;
	private RelativeLayout rl_white_key18;
	private RelativeLayout rl_white_key19;
	private RelativeLayout rl_white_key20;
	private RelativeLayout rl_white_key21;
	private RelativeLayout rl_white_key22;
	private RelativeLayout rl_white_key23;
	private RelativeLayout rl_white_key24;
	private RelativeLayout rl_white_key25;

	/**
	 * Black key slots. Slot index i (0-based in mBlackKeyList) sits between white index i and
	 * white index i+1, e.g. slot 0 (note 29) lies between white 0 (note 28) and white 1 (note 30).
	 */
	private RelativeLayout ll_black_key1;
	private RelativeLayout ll_black_key2;
	private RelativeLayout ll_black_key3;
	private RelativeLayout ll_black_key4;
	private RelativeLayout ll_black_key5;
	private RelativeLayout ll_black_key6;
	private RelativeLayout ll_black_key7;
	private RelativeLayout ll_black_key8;
	private RelativeLayout ll_black_key9;
	private RelativeLayout ll_black_key10;
	private RelativeLayout ll_black_key11;
	private RelativeLayout ll_black_key12;
	private RelativeLayout ll_black_key13;
	private RelativeLayout ll_black_key14;
	private RelativeLayout ll_black_key15;
	private RelativeLayout ll_black_key16;
	private RelativeLayout ll_black_key17;
	private RelativeLayout ll_black_key18;
	private RelativeLayout ll_black_key19;
	private RelativeLayout ll_black_key20;
	private RelativeLayout ll_black_key21;
	private RelativeLayout ll_black_key22;
	private RelativeLayout ll_black_key23;
	private RelativeLayout ll_black_key24;

	/**
	 * Marker images that setImageLocation centres above the selected low and high keys; they are
	 * hidden while their bound is empty.
	 */
	private ImageView iv_vocal_low;
	private ImageView iv_vocal_higt;
	/**
	 * Low-bound label parts. Only symbol, tonality and num receive text; before and after are only
	 * recoloured when the active bound changes.
	 */
	private TextView tv_vocal_low_text_before;
	private TextView tv_vocal_low_text_after;
	private TextView tv_vocal_low_text_symbol;
	private TextView tv_vocal_low_text_tonality;
	private TextView tv_vocal_low_text_num;
	private TextView tv_vocal_higt_text_before;
	private TextView tv_vocal_higt_text_after;
	private TextView tv_vocal_higt_text_symbol;
	private TextView tv_vocal_higt_text_tonality;
	private TextView tv_vocal_higt_text_num;
	/**
	 * Scroll container of the keyboard, read only for its horizontal scroll offset when placing
	 * the markers.
	 */
	private HorizontalScrollView hListView;

	/**
	 * Spacer views from the layout, gathered into mBlackKeySpaceList in their numbered order.
	 */
	private View v_black_key_space1;
	private View v_black_key_space2;
	private View v_black_key_space3;
	private View v_black_key_space4;
	private View v_black_key_space5;
	private View v_black_key_space6;
	private View v_black_key_space7;
	private View v_black_key_space8;
	private View v_black_key_space9;
	private View v_black_key_space10;
	private View v_black_key_space11;
	private View v_black_key_space12;
	private View v_black_key_space13;
	private View v_black_key_space14;
	private View v_black_key_space15;
	private View v_black_key_space16;
	private View v_black_key_space17;
	private View v_black_key_space18;
	private View v_black_key_space19;
	private View v_black_key_space20;
	private View v_black_key_space21;
	private View v_black_key_space22;
	private View v_black_key_space23;

	/**
	 * Maps each playable key view to its note. Black slots 3, 7, 10, 14, 17, 21 and 24 have no
	 * entry, so lookups for them return null.
	 */
	private HashMap<View, TonalityInfoEntity> mToneInfoMap;
	/**
	 * Index in this list is the position that the isCanClick checks compare against mBlackKeyList
	 * indexes.
	 */
	private List<View> mWhiteKeyList;
	private List<View> mBlackKeyList;
	private List<View> mBlackKeySpaceList;

	/**
	 * Type of the currently selected low key, or VOCAL_KEY_TYPE_NONE when mLowCurView is null.
	 */
	private int mLowCurKey = VOCAL_KEY_TYPE_NONE;
	private View mLowCurView = null;

	private int mHigtCurKey = VOCAL_KEY_TYPE_NONE;
	private View mHigtCurView = null;

	/**
	 * True while taps edit the high bound, false while they edit the low bound.
	 */
	private boolean mIsSelectdHight;

	/**
	 * Once true, picking a low key no longer switches the screen to high-bound mode; it is set up
	 * front when a saved high note is restored.
	 */
	private boolean mIsFirstSelectd;

	/**
	 * False while saved notes are being replayed as clicks, so those replayed selections play no
	 * sound.
	 */
	private boolean mIsInitSelect;

	/**
	 * Key matching the saved low note, found in initSelectdView; stays null if no key matches.
	 */
	private View mLowView;

	private View mHigtView;

	private Context mContext;

	/**
	 * From the P_SAVE extra; decides whether onActivityResult persists the chosen notes.
	 */
	private boolean mIsSave;

	/**
	 * Shared player for all key sounds; it is released in onDestroy.
	 */
	private SoundPool mSoundPool;
	/**
	 * Note number (28 to 69) to the SoundPool sound id returned by load.
	 */
	private HashMap<Integer, Integer> soundIdMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_vocal_range_lowhigt);
		// mContext must be set before initTonalitySound and initSelectdView, which both use it.
		mContext = this;
		Bundle datas = getIntent().getExtras();
		if (datas != null) {
			// Bundle.getBoolean yields false when the extra is absent, so saving stays off by
			// default.
			mIsSave = datas.getBoolean(P_SAVE);
		}
		// The collections must exist before initView fills them, and initView must run before
		// initSelectdView searches mToneInfoMap.
		mToneInfoMap = new HashMap<View, TonalityInfoEntity>();
		mWhiteKeyList = new ArrayList<View>();
		mBlackKeyList = new ArrayList<View>();
		mBlackKeySpaceList = new ArrayList<View>();
		initView();
		initTonalitySound();
		initSelectdView();
	}

	/**
	 * Finds the keys whose notes equal the saved low and high values and selects them by
	 * simulating taps once the keyboard has been laid out. The low key is restored only when the
	 * high key is found.
	 */
	private void initSelectdView() {
		int lowTonality = CommonUtils.getLowTonality(mContext);
		int hightTonality = CommonUtils.getHigtTonality(mContext);
		Iterator<Map.Entry<View, TonalityInfoEntity>> iterator = mToneInfoMap
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<View, TonalityInfoEntity> next = iterator.next();
			// A single pass checks both values on each entry and stops early once both keys are
			// found. If both values name the same key, the later low click is refused by the
			// ordering check.
			if (next.getValue().getTonalityNum() == lowTonality) {
				mLowView = next.getKey();
			}
			if (next.getValue().getTonalityNum() == hightTonality) {
				mHigtView = next.getKey();
			}
			if (mLowView != null && mHigtView != null) {
				break;
			}
		}
		if (mHigtView != null) {
			// Set before the replayed low click, so that click does not flip the screen into
			// high-bound mode.
			mIsFirstSelectd = true;
			// Selection has to wait for layout, because setImageLocation reads key widths and
			// window positions that are zero before then.
			mHigtView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							// Removed first, so that later layout passes do not re-run the
							// selection.
							mHigtView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							// High is picked first, while low is still null, so every high key
							// passes the check; low is then checked against it. mIsSelectdHight is
							// set back to false between the two clicks so the second click edits
							// the low bound.
							mIsSelectdHight = true;
							onClick(mHigtView);
							mIsSelectdHight = false;
							if (mLowView != null) {
								onClick(mLowView);
							}
							// Leaves the screen in low-bound mode, with keys coloured by whether
							// they may be chosen as low.
							setLowBackground();
							mIsInitSelect = true;
						}
					});
		} else {
			// With no saved high key there is nothing to replay, so sounds are enabled at once.
			mIsInitSelect = true;
		}
	}

	/**
	 * Loads one sound per note from the assets, named by note number, and records each id in
	 * soundIdMap under that number.
	 */
	private void initTonalitySound() {
		soundIdMap = new HashMap<Integer, Integer>();
		try {
			// 初始化音频播放对象
			mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			// Covers notes 28 to 69 inclusive, 42 files, matching the note numbers given to the
			// keys in initView.
			for (int i = 28; i <= 69; i++) {
				// 打开音频文件
				AssetFileDescriptor assetFileDescritor = mContext.getAssets()
						.openFd("tonality_sound/tonality_" + i + ".mp3");
				// 加载音频
				int voiceSoundId = mSoundPool.load(assetFileDescritor, 0);
				// SoundPool.load reads from the descriptor, so the descriptor is closed only after
				// load returns.
				assetFileDescritor.close();
				// 将这个音频Id存放在hashMap中
				soundIdMap.put(i, voiceSoundId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds all key and label views, fills the ordered key lists, registers click listeners and
	 * builds the view-to-note map.
	 */
	protected void initView() {
		rl_white_key1 = (RelativeLayout) findViewById(R.id.rl_white_key1);
		rl_white_key2 = (RelativeLayout) findViewById(R.id.rl_white_key2);
		rl_white_key3 = (RelativeLayout) findViewById(R.id.rl_white_key3);
		rl_white_key4 = (RelativeLayout) findViewById(R.id.rl_white_key4);
		rl_white_key5 = (RelativeLayout) findViewById(R.id.rl_white_key5);
		rl_white_key6 = (RelativeLayout) findViewById(R.id.rl_white_key6);
		rl_white_key7 = (RelativeLayout) findViewById(R.id.rl_white_key7);
		rl_white_key8 = (RelativeLayout) findViewById(R.id.rl_white_key8);
		rl_white_key9 = (RelativeLayout) findViewById(R.id.rl_white_key9);
		rl_white_key10 = (RelativeLayout) findViewById(R.id.rl_white_key10);
		rl_white_key11 = (RelativeLayout) findViewById(R.id.rl_white_key11);
		rl_white_key12 = (RelativeLayout) findViewById(R.id.rl_white_key12);
		rl_white_key13 = (RelativeLayout) findViewById(R.id.rl_white_key13);
		rl_white_key14 = (RelativeLayout) findViewById(R.id.rl_white_key14);
		rl_white_key15 = (RelativeLayout) findViewById(R.id.rl_white_key15);
		rl_white_key16 = (RelativeLayout) findViewById(R.id.rl_white_key16);
		rl_white_key17 = (RelativeLayout) findViewById(R.id.rl_white_key17);
		rl_white_key18 = (RelativeLayout) findViewById(R.id.rl_white_key18);
		rl_white_key19 = (RelativeLayout) findViewById(R.id.rl_white_key19);
		rl_white_key20 = (RelativeLayout) findViewById(R.id.rl_white_key20);
		rl_white_key21 = (RelativeLayout) findViewById(R.id.rl_white_key21);
		rl_white_key22 = (RelativeLayout) findViewById(R.id.rl_white_key22);
		rl_white_key23 = (RelativeLayout) findViewById(R.id.rl_white_key23);
		rl_white_key24 = (RelativeLayout) findViewById(R.id.rl_white_key24);
		rl_white_key25 = (RelativeLayout) findViewById(R.id.rl_white_key25);
		// The add order defines list indexes and therefore pitch order for the range checks;
		// reordering these lines changes which keys are allowed.
		mWhiteKeyList.add(rl_white_key1);
		mWhiteKeyList.add(rl_white_key2);
		mWhiteKeyList.add(rl_white_key3);
		mWhiteKeyList.add(rl_white_key4);
		mWhiteKeyList.add(rl_white_key5);
		mWhiteKeyList.add(rl_white_key6);
		mWhiteKeyList.add(rl_white_key7);
		mWhiteKeyList.add(rl_white_key8);
		mWhiteKeyList.add(rl_white_key9);
		mWhiteKeyList.add(rl_white_key10);
		mWhiteKeyList.add(rl_white_key11);
		mWhiteKeyList.add(rl_white_key12);
		mWhiteKeyList.add(rl_white_key13);
		mWhiteKeyList.add(rl_white_key14);
		mWhiteKeyList.add(rl_white_key15);
		mWhiteKeyList.add(rl_white_key16);
		mWhiteKeyList.add(rl_white_key17);
		mWhiteKeyList.add(rl_white_key18);
		mWhiteKeyList.add(rl_white_key19);
		mWhiteKeyList.add(rl_white_key20);
		mWhiteKeyList.add(rl_white_key21);
		mWhiteKeyList.add(rl_white_key22);
		mWhiteKeyList.add(rl_white_key23);
		mWhiteKeyList.add(rl_white_key24);
		mWhiteKeyList.add(rl_white_key25);

		ll_black_key1 = (RelativeLayout) findViewById(R.id.ll_black_key1);
		ll_black_key2 = (RelativeLayout) findViewById(R.id.ll_black_key2);
		ll_black_key3 = (RelativeLayout) findViewById(R.id.ll_black_key3);
		ll_black_key4 = (RelativeLayout) findViewById(R.id.ll_black_key4);
		ll_black_key5 = (RelativeLayout) findViewById(R.id.ll_black_key5);
		ll_black_key6 = (RelativeLayout) findViewById(R.id.ll_black_key6);
		ll_black_key7 = (RelativeLayout) findViewById(R.id.ll_black_key7);
		ll_black_key8 = (RelativeLayout) findViewById(R.id.ll_black_key8);
		ll_black_key9 = (RelativeLayout) findViewById(R.id.ll_black_key9);
		ll_black_key10 = (RelativeLayout) findViewById(R.id.ll_black_key10);
		ll_black_key11 = (RelativeLayout) findViewById(R.id.ll_black_key11);
		ll_black_key12 = (RelativeLayout) findViewById(R.id.ll_black_key12);
		ll_black_key13 = (RelativeLayout) findViewById(R.id.ll_black_key13);
		ll_black_key14 = (RelativeLayout) findViewById(R.id.ll_black_key14);
		ll_black_key15 = (RelativeLayout) findViewById(R.id.ll_black_key15);
		ll_black_key16 = (RelativeLayout) findViewById(R.id.ll_black_key16);
		ll_black_key17 = (RelativeLayout) findViewById(R.id.ll_black_key17);
		ll_black_key18 = (RelativeLayout) findViewById(R.id.ll_black_key18);
		ll_black_key19 = (RelativeLayout) findViewById(R.id.ll_black_key19);
		ll_black_key20 = (RelativeLayout) findViewById(R.id.ll_black_key20);
		ll_black_key21 = (RelativeLayout) findViewById(R.id.ll_black_key21);
		ll_black_key22 = (RelativeLayout) findViewById(R.id.ll_black_key22);
		ll_black_key23 = (RelativeLayout) findViewById(R.id.ll_black_key23);
		ll_black_key24 = (RelativeLayout) findViewById(R.id.ll_black_key24);
		mBlackKeyList.add(ll_black_key1);
		mBlackKeyList.add(ll_black_key2);
		mBlackKeyList.add(ll_black_key3);
		mBlackKeyList.add(ll_black_key4);
		mBlackKeyList.add(ll_black_key5);
		mBlackKeyList.add(ll_black_key6);
		mBlackKeyList.add(ll_black_key7);
		mBlackKeyList.add(ll_black_key8);
		mBlackKeyList.add(ll_black_key9);
		mBlackKeyList.add(ll_black_key10);
		mBlackKeyList.add(ll_black_key11);
		mBlackKeyList.add(ll_black_key12);
		mBlackKeyList.add(ll_black_key13);
		mBlackKeyList.add(ll_black_key14);
		mBlackKeyList.add(ll_black_key15);
		mBlackKeyList.add(ll_black_key16);
		mBlackKeyList.add(ll_black_key17);
		mBlackKeyList.add(ll_black_key18);
		mBlackKeyList.add(ll_black_key19);
		mBlackKeyList.add(ll_black_key20);
		mBlackKeyList.add(ll_black_key21);
		mBlackKeyList.add(ll_black_key22);
		mBlackKeyList.add(ll_black_key23);
		mBlackKeyList.add(ll_black_key24);

		v_black_key_space1 = findViewById(R.id.v_black_key_space1);
		v_black_key_space2 = findViewById(R.id.v_black_key_space2);
		v_black_key_space3 = findViewById(R.id.v_black_key_space3);
		v_black_key_space4 = findViewById(R.id.v_black_key_space4);
		v_black_key_space5 = findViewById(R.id.v_black_key_space5);
		v_black_key_space6 = findViewById(R.id.v_black_key_space6);
		v_black_key_space7 = findViewById(R.id.v_black_key_space7);
		v_black_key_space8 = findViewById(R.id.v_black_key_space8);
		v_black_key_space9 = findViewById(R.id.v_black_key_space9);
		v_black_key_space10 = findViewById(R.id.v_black_key_space10);
		v_black_key_space11 = findViewById(R.id.v_black_key_space11);
		v_black_key_space12 = findViewById(R.id.v_black_key_space12);
		v_black_key_space13 = findViewById(R.id.v_black_key_space13);
		v_black_key_space14 = findViewById(R.id.v_black_key_space14);
		v_black_key_space15 = findViewById(R.id.v_black_key_space15);
		v_black_key_space16 = findViewById(R.id.v_black_key_space16);
		v_black_key_space17 = findViewById(R.id.v_black_key_space17);
		v_black_key_space18 = findViewById(R.id.v_black_key_space18);
		v_black_key_space19 = findViewById(R.id.v_black_key_space19);
		v_black_key_space20 = findViewById(R.id.v_black_key_space20);
		v_black_key_space21 = findViewById(R.id.v_black_key_space21);
		v_black_key_space22 = findViewById(R.id.v_black_key_space22);
		v_black_key_space23 = findViewById(R.id.v_black_key_space23);
		mBlackKeySpaceList.add(v_black_key_space1);
		mBlackKeySpaceList.add(v_black_key_space2);
		mBlackKeySpaceList.add(v_black_key_space3);
		mBlackKeySpaceList.add(v_black_key_space4);
		mBlackKeySpaceList.add(v_black_key_space5);
		mBlackKeySpaceList.add(v_black_key_space6);
		mBlackKeySpaceList.add(v_black_key_space7);
		mBlackKeySpaceList.add(v_black_key_space8);
		mBlackKeySpaceList.add(v_black_key_space9);
		mBlackKeySpaceList.add(v_black_key_space10);
		mBlackKeySpaceList.add(v_black_key_space11);
		mBlackKeySpaceList.add(v_black_key_space12);
		mBlackKeySpaceList.add(v_black_key_space13);
		mBlackKeySpaceList.add(v_black_key_space14);
		mBlackKeySpaceList.add(v_black_key_space15);
		mBlackKeySpaceList.add(v_black_key_space16);
		mBlackKeySpaceList.add(v_black_key_space17);
		mBlackKeySpaceList.add(v_black_key_space18);
		mBlackKeySpaceList.add(v_black_key_space19);
		mBlackKeySpaceList.add(v_black_key_space20);
		mBlackKeySpaceList.add(v_black_key_space21);
		mBlackKeySpaceList.add(v_black_key_space22);
		mBlackKeySpaceList.add(v_black_key_space23);

		// Each white key reports to onClick, where its id selects the white-key branch.
		rl_white_key1.setOnClickListener(this);
		rl_white_key2.setOnClickListener(this);
		rl_white_key3.setOnClickListener(this);
		rl_white_key4.setOnClickListener(this);
		rl_white_key5.setOnClickListener(this);
		rl_white_key6.setOnClickListener(this);
		rl_white_key7.setOnClickListener(this);
		rl_white_key8.setOnClickListener(this);
		rl_white_key9.setOnClickListener(this);
		rl_white_key10.setOnClickListener(this);
		rl_white_key11.setOnClickListener(this);
		rl_white_key12.setOnClickListener(this);
		rl_white_key13.setOnClickListener(this);
		rl_white_key14.setOnClickListener(this);
		rl_white_key15.setOnClickListener(this);
		rl_white_key16.setOnClickListener(this);
		rl_white_key17.setOnClickListener(this);
		rl_white_key18.setOnClickListener(this);
		rl_white_key19.setOnClickListener(this);
		rl_white_key20.setOnClickListener(this);
		rl_white_key21.setOnClickListener(this);
		rl_white_key22.setOnClickListener(this);
		rl_white_key23.setOnClickListener(this);
		rl_white_key24.setOnClickListener(this);
		rl_white_key25.setOnClickListener(this);

		// The skipped slots (3, 7, 10, 14, 17, 21, 24) sit after the e and b keys, where the note
		// numbers step by one (32 to 33, 39 to 40), so no black note lies there.
		ll_black_key1.setOnClickListener(this);
		ll_black_key2.setOnClickListener(this);
		ll_black_key4.setOnClickListener(this);
		ll_black_key5.setOnClickListener(this);
		ll_black_key6.setOnClickListener(this);
		ll_black_key8.setOnClickListener(this);
		ll_black_key9.setOnClickListener(this);
		ll_black_key11.setOnClickListener(this);
		ll_black_key12.setOnClickListener(this);
		ll_black_key13.setOnClickListener(this);
		ll_black_key15.setOnClickListener(this);
		ll_black_key16.setOnClickListener(this);
		ll_black_key18.setOnClickListener(this);
		ll_black_key19.setOnClickListener(this);
		ll_black_key20.setOnClickListener(this);
		ll_black_key22.setOnClickListener(this);
		ll_black_key23.setOnClickListener(this);

		// Each entry holds the note number, an optional sharp or flat sign, a letter and an
		// optional octave digit. White keys rise by 2, except e to f and b to c, which rise by 1.
		mToneInfoMap.put(rl_white_key1, new TonalityInfoEntity(28, null, "c",
				null));
		mToneInfoMap
				.put(rl_white_key2, new TonalityInfoEntity(30, null, "d", null));
		mToneInfoMap
				.put(rl_white_key3, new TonalityInfoEntity(32, null, "e", null));
		mToneInfoMap
				.put(rl_white_key4, new TonalityInfoEntity(33, null, "f", null));
		mToneInfoMap
				.put(rl_white_key5, new TonalityInfoEntity(35, null, "g", null));
		mToneInfoMap
				.put(rl_white_key6, new TonalityInfoEntity(37, null, "a", null));
		mToneInfoMap
				.put(rl_white_key7, new TonalityInfoEntity(39, null, "b", null));
		mToneInfoMap.put(rl_white_key8, new TonalityInfoEntity(40, null, "c",
				"1"));
		mToneInfoMap.put(rl_white_key9, new TonalityInfoEntity(42, null, "d",
				"1"));
		mToneInfoMap.put(rl_white_key10, new TonalityInfoEntity(44, null, "e",
				"1"));
		mToneInfoMap.put(rl_white_key11, new TonalityInfoEntity(45, null, "f",
				"1"));
		mToneInfoMap.put(rl_white_key12, new TonalityInfoEntity(47, null, "g",
				"1"));
		mToneInfoMap.put(rl_white_key13, new TonalityInfoEntity(49, null, "a",
				"1"));
		mToneInfoMap.put(rl_white_key14, new TonalityInfoEntity(51, null, "b",
				"1"));
		mToneInfoMap.put(rl_white_key15, new TonalityInfoEntity(52, null, "c",
				"2"));
		mToneInfoMap.put(rl_white_key16, new TonalityInfoEntity(54, null, "d",
				"2"));
		mToneInfoMap.put(rl_white_key17, new TonalityInfoEntity(56, null, "e",
				"2"));
		mToneInfoMap.put(rl_white_key18, new TonalityInfoEntity(57, null, "f",
				"2"));
		mToneInfoMap.put(rl_white_key19, new TonalityInfoEntity(59, null, "g",
				"2"));
		mToneInfoMap.put(rl_white_key20, new TonalityInfoEntity(61, null, "a",
				"2"));
		mToneInfoMap.put(rl_white_key21, new TonalityInfoEntity(63, null, "b",
				"2"));
		mToneInfoMap.put(rl_white_key22, new TonalityInfoEntity(64, null, "c",
				"3"));
		mToneInfoMap.put(rl_white_key23, new TonalityInfoEntity(66, null, "d",
				"3"));
		mToneInfoMap.put(rl_white_key24, new TonalityInfoEntity(68, null, "e",
				"3"));
		mToneInfoMap.put(rl_white_key25, new TonalityInfoEntity(69, null, "f",
				"3"));

		// Black notes fill the gaps left by the white numbers, e.g. 29 sits between 28 and 30 and
		// is labelled as a sharp c.
		mToneInfoMap.put(ll_black_key1, new TonalityInfoEntity(29, "♯", "c",
				null));
		mToneInfoMap
				.put(ll_black_key2, new TonalityInfoEntity(31, "♭", "e", null));
		mToneInfoMap
				.put(ll_black_key4, new TonalityInfoEntity(34, "♯", "f", null));
		mToneInfoMap
				.put(ll_black_key5, new TonalityInfoEntity(36, "♭", "a", null));
		mToneInfoMap
				.put(ll_black_key6, new TonalityInfoEntity(38, "♭", "b", null));
		mToneInfoMap.put(ll_black_key8, new TonalityInfoEntity(41, "♯", "c",
				"1"));
		mToneInfoMap.put(ll_black_key9, new TonalityInfoEntity(43, "♭", "e",
				"1"));
		mToneInfoMap.put(ll_black_key11, new TonalityInfoEntity(46, "♯", "f",
				"1"));
		mToneInfoMap.put(ll_black_key12, new TonalityInfoEntity(48, "♭", "a",
				"1"));
		mToneInfoMap.put(ll_black_key13, new TonalityInfoEntity(50, "♭", "b",
				"1"));
		mToneInfoMap.put(ll_black_key15, new TonalityInfoEntity(53, "♯", "c",
				"2"));
		mToneInfoMap.put(ll_black_key16, new TonalityInfoEntity(55, "♭", "e",
				"2"));
		mToneInfoMap.put(ll_black_key18, new TonalityInfoEntity(58, "♯", "f",
				"2"));
		mToneInfoMap.put(ll_black_key19, new TonalityInfoEntity(60, "♭", "a",
				"2"));
		mToneInfoMap.put(ll_black_key20, new TonalityInfoEntity(62, "♭", "b",
				"2"));
		mToneInfoMap.put(ll_black_key22, new TonalityInfoEntity(65, "♯", "c",
				"3"));
		mToneInfoMap.put(ll_black_key23, new TonalityInfoEntity(67, "♭", "e",
				"3"));

		hListView = (HorizontalScrollView) findViewById(R.id.hListView);

		iv_vocal_low = (ImageView) findViewById(R.id.iv_vocal_low);
		iv_vocal_higt = (ImageView) findViewById(R.id.iv_vocal_higt);
		tv_vocal_low_text_before = (TextView) findViewById(R.id.tv_vocal_low_text_before);
		tv_vocal_low_text_after = (TextView) findViewById(R.id.tv_vocal_low_text_after);
		tv_vocal_low_text_symbol = (TextView) findViewById(R.id.tv_vocal_low_text_symbol);
		tv_vocal_low_text_tonality = (TextView) findViewById(R.id.tv_vocal_low_text_tonality);
		tv_vocal_low_text_num = (TextView) findViewById(R.id.tv_vocal_low_text_num);
		tv_vocal_higt_text_before = (TextView) findViewById(R.id.tv_vocal_higt_text_before);
		tv_vocal_higt_text_after = (TextView) findViewById(R.id.tv_vocal_higt_text_after);
		tv_vocal_higt_text_symbol = (TextView) findViewById(R.id.tv_vocal_higt_text_symbol);
		tv_vocal_higt_text_tonality = (TextView) findViewById(R.id.tv_vocal_higt_text_tonality);
		tv_vocal_higt_text_num = (TextView) findViewById(R.id.tv_vocal_higt_text_num);
	}

	/**
	 * Checks whether white key index position may become the low note, given the current high key.
	 * Since black slot h lies just above white h, a white low must satisfy position <= h under a
	 * black high, or position < h under a white high. Example: with the high on black slot 5 (note
	 * 38), white index 5 (note 37) passes because 5 <= 5. With no high selected, the index stays
	 * -1 and every key passes.
	 */
	private boolean isCanClickLowWhiteKey(int position) {
		int higtPosition = -1;
		if (mHigtCurView != null && mHigtCurKey == VOCAL_KEY_TYPE_WHITE) {
			higtPosition = mWhiteKeyList.indexOf(mHigtCurView);
		} else if (mHigtCurView != null && mHigtCurKey == VOCAL_KEY_TYPE_BLACK) {
			higtPosition = mBlackKeyList.indexOf(mHigtCurView);
		}
		if ((higtPosition != -1 && mHigtCurKey == VOCAL_KEY_TYPE_WHITE && higtPosition <= position)
				|| (higtPosition != -1 && mHigtCurKey == VOCAL_KEY_TYPE_BLACK && higtPosition < position)) {
			return false;
		}
		return true;
	}

	/**
	 * A black low slot p lies between white p and p+1, so it is below white high h only when p <
	 * h, and below black high h only when p < h. Both cases therefore reject h <= p.
	 */
	private boolean isCanClickLowBlackKey(int position) {
		int higtPosition = -1;
		if (mHigtCurView != null && mHigtCurKey == VOCAL_KEY_TYPE_WHITE) {
			higtPosition = mWhiteKeyList.indexOf(mHigtCurView);
		} else if (mHigtCurView != null && mHigtCurKey == VOCAL_KEY_TYPE_BLACK) {
			higtPosition = mBlackKeyList.indexOf(mHigtCurView);
		}
		if ((higtPosition != -1 && mHigtCurKey == VOCAL_KEY_TYPE_WHITE && higtPosition <= position)
				|| (higtPosition != -1 && mHigtCurKey == VOCAL_KEY_TYPE_BLACK && higtPosition <= position)) {
			return false;
		}
		return true;
	}

	/**
	 * A white high at index position must be above the low. Against a white low l, that needs
	 * position > l; against a black low slot l, which lies below white l+1, it also needs position
	 * > l.
	 */
	private boolean isCanClickHigtWhiteKey(int position) {
		int lowPosition = -1;
		if (mLowCurView != null && mLowCurKey == VOCAL_KEY_TYPE_WHITE) {
			lowPosition = mWhiteKeyList.indexOf(mLowCurView);
		} else if (mLowCurView != null && mLowCurKey == VOCAL_KEY_TYPE_BLACK) {
			lowPosition = mBlackKeyList.indexOf(mLowCurView);
		}
		if ((lowPosition != -1 && mLowCurKey == VOCAL_KEY_TYPE_WHITE && position <= lowPosition)
				|| (lowPosition != -1 && mLowCurKey == VOCAL_KEY_TYPE_BLACK && position <= lowPosition)) {
			return false;
		}
		return true;
	}

	/**
	 * A black high slot position lies above white low l when position >= l, hence the strict
	 * position < l rejection, and above black low l only when position > l.
	 */
	private boolean isCanClickHigtBlackKey(int position) {
		int lowPosition = -1;
		if (mLowCurView != null && mLowCurKey == VOCAL_KEY_TYPE_WHITE) {
			lowPosition = mWhiteKeyList.indexOf(mLowCurView);
		} else if (mLowCurView != null && mLowCurKey == VOCAL_KEY_TYPE_BLACK) {
			lowPosition = mBlackKeyList.indexOf(mLowCurView);
		}
		if ((lowPosition != -1 && mLowCurKey == VOCAL_KEY_TYPE_WHITE && position < lowPosition)
				|| (lowPosition != -1 && mLowCurKey == VOCAL_KEY_TYPE_BLACK && position <= lowPosition)) {
			return false;
		}
		return true;
	}

	/**
	 * Recolours every key except the two selected ones: keys that pass the low check get the
	 * selectable low drawable, and all others get the plain drawable. This covers every list
	 * entry, including black slots that have no listener.
	 */
	private void setLowBackground() {
		for (int i = 0; i < mWhiteKeyList.size(); i++) {
			View view = mWhiteKeyList.get(i);
			if (mLowCurView != view && mHigtCurView != view) {
				if (isCanClickLowWhiteKey(i)) {
					view.setBackgroundResource(R.drawable.selector_vocal_white_low);
				} else {
					view.setBackgroundResource(R.drawable.vocal_range_w);
				}
			}
		}
		for (int i = 0; i < mBlackKeyList.size(); i++) {
			View view = mBlackKeyList.get(i);
			if (mLowCurView != view && mHigtCurView != view) {
				if (isCanClickLowBlackKey(i)) {
					view.setBackgroundResource(R.drawable.selector_vocal_black_low);
				} else {
					view.setBackgroundResource(R.drawable.vocal_range_b);
				}
			}
		}
	}

	/**
	 * Same as setLowBackground, but uses the high-bound checks and drawables.
	 */
	private void setHigtBackground() {
		for (int i = 0; i < mWhiteKeyList.size(); i++) {
			View view = mWhiteKeyList.get(i);
			if (mLowCurView != view && mHigtCurView != view) {
				if (isCanClickHigtWhiteKey(i)) {
					view.setBackgroundResource(R.drawable.selector_vocal_white_higt);
				} else {
					view.setBackgroundResource(R.drawable.vocal_range_w);
				}
			}
		}
		for (int i = 0; i < mBlackKeyList.size(); i++) {
			View view = mBlackKeyList.get(i);
			if (mLowCurView != view && mHigtCurView != view) {
				if (isCanClickHigtBlackKey(i)) {
					view.setBackgroundResource(R.drawable.selector_vocal_black_higt);
				} else {
					view.setBackgroundResource(R.drawable.vocal_range_b);
				}
			}
		}
	}

	/**
	 * Highlights the low label and greys the high label to show which bound taps will edit.
	 */
	private void setLowTextColor() {
		tv_vocal_low_text_before.setTextColor(getResources().getColor(
				R.color.col_06c));
		tv_vocal_low_text_after.setTextColor(getResources().getColor(
				R.color.col_06c));
		tv_vocal_low_text_symbol.setTextColor(getResources().getColor(
				R.color.col_06c));
		tv_vocal_low_text_tonality.setTextColor(getResources().getColor(
				R.color.col_06c));
		tv_vocal_low_text_num.setTextColor(getResources().getColor(
				R.color.col_06c));

		tv_vocal_higt_text_before.setTextColor(getResources().getColor(
				R.color.col_999));
		tv_vocal_higt_text_after.setTextColor(getResources().getColor(
				R.color.col_999));
		tv_vocal_higt_text_symbol.setTextColor(getResources().getColor(
				R.color.col_999));
		tv_vocal_higt_text_tonality.setTextColor(getResources().getColor(
				R.color.col_999));
		tv_vocal_higt_text_num.setTextColor(getResources().getColor(
				R.color.col_999));
	}

	/**
	 * Greys the low label and colours the high label red while the high bound is being edited.
	 */
	private void setHigtTextColor() {
		tv_vocal_low_text_before.setTextColor(getResources().getColor(
				R.color.col_999));
		tv_vocal_low_text_after.setTextColor(getResources().getColor(
				R.color.col_999));
		tv_vocal_low_text_symbol.setTextColor(getResources().getColor(
				R.color.col_999));
		tv_vocal_low_text_tonality.setTextColor(getResources().getColor(
				R.color.col_999));
		tv_vocal_low_text_num.setTextColor(getResources().getColor(
				R.color.col_999));

		tv_vocal_higt_text_before.setTextColor(getResources().getColor(
				R.color.red));
		tv_vocal_higt_text_after.setTextColor(getResources().getColor(
				R.color.red));
		tv_vocal_higt_text_symbol.setTextColor(getResources().getColor(
				R.color.red));
		tv_vocal_higt_text_tonality.setTextColor(getResources().getColor(
				R.color.red));
		tv_vocal_higt_text_num.setTextColor(getResources().getColor(R.color.red));
	}

	/**
	 * Puts the marker's left margin at the key's window x plus the current scroll offset, plus
	 * half the width difference so it is centred. Example: key at window x 100, scroll 300, key
	 * width 60, image width 20 gives 100 + 300 + 20 = 420. The image's layout params must be
	 * margin params, or the cast fails.
	 */
	private void setImageLocation(View imageView, View keyView) {
		int imageWidth = imageView.getWidth();
		int keyWidth = keyView.getWidth();
		int[] location = new int[2];
		keyView.getLocationInWindow(location);
		int scrollX = hListView.getScrollX();
		int leftMargin = location[0] + scrollX + (keyWidth - imageWidth) / 2;
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView
				.getLayoutParams();
		layoutParams.leftMargin = leftMargin;
		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * Fills the low label from the selected key's note, or clears it to empty strings when there
	 * is no selection. A selected view missing from the map leaves the text unchanged.
	 */
	private void setLowText() {
		if (mToneInfoMap != null && mLowCurView != null) {
			TonalityInfoEntity tonalityInfoEntity = mToneInfoMap
					.get(mLowCurView);
			if (tonalityInfoEntity != null) {
				tv_vocal_low_text_symbol.setText(tonalityInfoEntity.getSymbol());
				tv_vocal_low_text_tonality.setText(tonalityInfoEntity
						.getTonality());
				tv_vocal_low_text_num.setText(tonalityInfoEntity.getNum());
			}
		} else {
			tv_vocal_low_text_symbol.setText("");
			tv_vocal_low_text_tonality.setText("");
			tv_vocal_low_text_num.setText("");
		}
	}

	/**
	 * Mirror of setLowText for the high label.
	 */
	private void setHigtText() {
		if (mToneInfoMap != null && mHigtCurView != null) {
			TonalityInfoEntity tonalityInfoEntity = mToneInfoMap
					.get(mHigtCurView);
			if (tonalityInfoEntity != null) {
				tv_vocal_higt_text_symbol.setText(tonalityInfoEntity
						.getSymbol());
				tv_vocal_higt_text_tonality.setText(tonalityInfoEntity
						.getTonality());
				tv_vocal_higt_text_num.setText(tonalityInfoEntity.getNum());
			}
		} else {
			tv_vocal_higt_text_symbol.setText("");
			tv_vocal_higt_text_tonality.setText("");
			tv_vocal_higt_text_num.setText("");
		}
	}

	/**
	 * Looks up the key's note number, then its SoundPool id, and plays it at full left and right
	 * volume with priority 0, no loop and normal rate.
	 */
	private void playTonalitySound(View keyView) {
		if (soundIdMap != null && mToneInfoMap != null) {
			TonalityInfoEntity tonalityInfoEntity = mToneInfoMap.get(keyView);
			if (tonalityInfoEntity != null) {
				int soundId = soundIdMap
						.get(tonalityInfoEntity.getTonalityNum());
				if (mSoundPool != null && soundId != 0) {
					mSoundPool.play(soundId, 1f, 1f, 0, 0, 1f);
				}
			}
		}
	}

	/**
	 * Handles the return from VocalRangeStartActivity; any other request code or result is
	 * ignored, and the screen stays open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQCODE_OK && resultCode == Activity.RESULT_OK) {
			if (mIsSave) {
				// Saves the start note held in StaticVariable together with the chosen low and
				// high notes, but only when this screen was opened with P_SAVE true.
				int tonality = StaticVariable.startTonality;
				CommonUtils.saveStartTonality(mContext, tonality);
				// Both current views are non-null here, because the start screen is launched only
				// after both bounds are set, and this screen is paused while it is open.
				TonalityInfoEntity lowTonalityInfo = mToneInfoMap
						.get(mLowCurView);
				TonalityInfoEntity higtTonalityInfo = mToneInfoMap
						.get(mHigtCurView);
				CommonUtils.saveLowTonality(mContext,
						lowTonalityInfo.getTonalityNum());
				CommonUtils.saveHigtTonality(mContext,
						higtTonalityInfo.getTonalityNum());
			}
			// Passes OK back to the caller and closes this screen.
			this.setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Central handler for the navigation buttons, the two label areas and every playable key, also
	 * called directly by initSelectdView to replay saved picks.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			back();
			break;
		case R.id.nav_right:
			// Confirming with a bound missing shows a prompt and switches editing to that bound
			// instead of moving on; low is checked first.
			if (mLowCurView == null) {
				Toast.makeText(mContext, "请选择最低音", Toast.LENGTH_SHORT).show();
				mIsSelectdHight = false;
				setLowTextColor();
				setLowBackground();
			} else if (mHigtCurView == null) {
				Toast.makeText(mContext, "请选择最高音", Toast.LENGTH_SHORT).show();
				mIsSelectdHight = true;
				setHigtTextColor();
				setHigtBackground();
			} else {
				TonalityInfoEntity lowTonalityInfo = mToneInfoMap
						.get(mLowCurView);
				TonalityInfoEntity higtTonalityInfo = mToneInfoMap
						.get(mHigtCurView);
				// The pair is kept in StaticVariable and also sent as extras. REQCODE_OK ties the
				// result back to onActivityResult.
				StaticVariable.lowTonality = lowTonalityInfo.getTonalityNum();
				StaticVariable.higiTonality = higtTonalityInfo.getTonalityNum();
				Intent intent = new Intent(mContext,
						VocalRangeStartActivity.class);
				intent.putExtra(VocalRangeStartActivity.P_VOCAL_LOW_TONALITY,
						lowTonalityInfo.getTonalityNum());
				intent.putExtra(VocalRangeStartActivity.P_VOCAL_HIGT_TONALITY,
						higtTonalityInfo.getTonalityNum());
				startActivityForResult(intent, REQCODE_OK);
			}
			break;
		// Tapping a label switches which bound later key taps edit, and recolours labels and keys
		// to match.
		case R.id.ll_vocal_low_text:
			mIsSelectdHight = false;
			setLowTextColor();
			setLowBackground();
			break;
		case R.id.ll_vocal_higt_text:
			mIsSelectdHight = true;
			setHigtTextColor();
			setHigtBackground();
			break;
		case R.id.rl_white_key1:
		case R.id.rl_white_key2:
		case R.id.rl_white_key3:
		case R.id.rl_white_key4:
		case R.id.rl_white_key5:
		case R.id.rl_white_key6:
		case R.id.rl_white_key7:
		case R.id.rl_white_key8:
		case R.id.rl_white_key9:
		case R.id.rl_white_key10:
		case R.id.rl_white_key11:
		case R.id.rl_white_key12:
		case R.id.rl_white_key13:
		case R.id.rl_white_key14:
		case R.id.rl_white_key15:
		case R.id.rl_white_key16:
		case R.id.rl_white_key17:
		case R.id.rl_white_key18:
		case R.id.rl_white_key19:
		case R.id.rl_white_key20:
		case R.id.rl_white_key21:
		case R.id.rl_white_key22:
		case R.id.rl_white_key23:
		case R.id.rl_white_key24:
		case R.id.rl_white_key25:
			// position is this key's index in the white list; a tap that fails the check does
			// nothing, which also ignores taps on the current low key while editing high.
			if (mIsSelectdHight) {
				int position = mWhiteKeyList.indexOf(v);
				if (isCanClickHigtWhiteKey(position)) {
					if (mIsInitSelect) {
						playTonalitySound(v);
					}
					// Tapping the selected high key again clears the high bound and hides its
					// marker.
					if (mHigtCurView == v) {
						mHigtCurView
								.setBackgroundResource(R.drawable.selector_vocal_white_higt);
						mHigtCurView = null;
						mHigtCurKey = VOCAL_KEY_TYPE_NONE;
						setHigtText();
						iv_vocal_higt.setVisibility(View.INVISIBLE);
					} else {
						// The old high key's drawable depends on its type, so mHigtCurKey must
						// still describe the old key at this point.
						if (mHigtCurView != null
								&& mHigtCurKey == VOCAL_KEY_TYPE_WHITE) {
							mHigtCurView
									.setBackgroundResource(R.drawable.selector_vocal_white_higt);
						} else if (mHigtCurView != null
								&& mHigtCurKey == VOCAL_KEY_TYPE_BLACK) {
							mHigtCurView
									.setBackgroundResource(R.drawable.selector_vocal_black_higt);
						}
						// The view, its drawable, the key type, the label and the marker are
						// updated together for the new high key.
						mHigtCurView = v;
						mHigtCurView.setBackgroundResource(R.drawable.vocal_range_w_higt);
						mHigtCurKey = VOCAL_KEY_TYPE_WHITE;
						setHigtText();
						iv_vocal_higt.setVisibility(View.VISIBLE);
						setImageLocation(iv_vocal_higt, mHigtCurView);
					}
				}
			} else {
				int position = mWhiteKeyList.indexOf(v);
				if (isCanClickLowWhiteKey(position)) {
					if (mIsInitSelect) {
						playTonalitySound(v);
					}
					if (mLowCurView == v) {
						mLowCurView
								.setBackgroundResource(R.drawable.selector_vocal_white_low);
						mLowCurView = null;
						mLowCurKey = VOCAL_KEY_TYPE_NONE;
						setLowText();
						iv_vocal_low.setVisibility(View.INVISIBLE);
					} else {
						if (mLowCurView != null
								&& mLowCurKey == VOCAL_KEY_TYPE_WHITE) {
							mLowCurView
									.setBackgroundResource(R.drawable.selector_vocal_white_low);
						} else if (mLowCurView != null
								&& mLowCurKey == VOCAL_KEY_TYPE_BLACK) {
							mLowCurView
									.setBackgroundResource(R.drawable.selector_vocal_black_low);
						}
						mLowCurView = v;
						mLowCurView.setBackgroundResource(R.drawable.vocal_range_w_low);
						mLowCurKey = VOCAL_KEY_TYPE_WHITE;
						setLowText();
						iv_vocal_low.setVisibility(View.VISIBLE);
						setImageLocation(iv_vocal_low, mLowCurView);

						// After the very first low pick, editing moves to the high bound
						// automatically; when mIsFirstSelectd is already true, editing stays on
						// the low bound.
						if (!mIsFirstSelectd) {
							mIsFirstSelectd = true;
							mIsSelectdHight = true;
							setHigtTextColor();
							setHigtBackground();
						}
					}
				}
			}
			break;
		// Only the 17 black slots that have a note reach this branch; position is the slot's index
		// in mBlackKeyList.
		case R.id.ll_black_key1:
		case R.id.ll_black_key2:
		case R.id.ll_black_key4:
		case R.id.ll_black_key5:
		case R.id.ll_black_key6:
		case R.id.ll_black_key8:
		case R.id.ll_black_key9:
		case R.id.ll_black_key11:
		case R.id.ll_black_key12:
		case R.id.ll_black_key13:
		case R.id.ll_black_key15:
		case R.id.ll_black_key16:
		case R.id.ll_black_key18:
		case R.id.ll_black_key19:
		case R.id.ll_black_key20:
		case R.id.ll_black_key22:
		case R.id.ll_black_key23:
			if (mIsSelectdHight) {
				int position = mBlackKeyList.indexOf(v);
				if (isCanClickHigtBlackKey(position)) {
					if (mIsInitSelect) {
						playTonalitySound(v);
					}
					// Same toggle and replace steps as the white branch, but sets the black
					// selected drawable and VOCAL_KEY_TYPE_BLACK.
					if (mHigtCurView == v) {
						mHigtCurView.setBackgroundResource(R.drawable.selector_vocal_black_higt);
						mHigtCurView = null;
						mHigtCurKey = VOCAL_KEY_TYPE_NONE;
						setHigtText();
						iv_vocal_higt.setVisibility(View.INVISIBLE);
					} else {
						if (mHigtCurView != null
								&& mHigtCurKey == VOCAL_KEY_TYPE_WHITE) {
							mHigtCurView
									.setBackgroundResource(R.drawable.selector_vocal_white_higt);
						} else if (mHigtCurView != null
								&& mHigtCurKey == VOCAL_KEY_TYPE_BLACK) {
							mHigtCurView
									.setBackgroundResource(R.drawable.selector_vocal_black_higt);
						}
						mHigtCurView = v;
						mHigtCurView.setBackgroundResource(R.drawable.vocal_range_b_higt);
						mHigtCurKey = VOCAL_KEY_TYPE_BLACK;
						setHigtText();
						iv_vocal_higt.setVisibility(View.VISIBLE);
						setImageLocation(iv_vocal_higt, mHigtCurView);
					}
				}
			} else {
				// Low-bound black pick; it uses the black ordering check and shares the first-pick
				// switch to high mode with the white branch.
				int position = mBlackKeyList.indexOf(v);
				if (isCanClickLowBlackKey(position)) {
					if (mIsInitSelect) {
						playTonalitySound(v);
					}
					if (mLowCurView == v) {
						mLowCurView.setBackgroundResource(R.drawable.selector_vocal_black_low);
						mLowCurView = null;
						mLowCurKey = VOCAL_KEY_TYPE_NONE;
						setLowText();
						iv_vocal_low.setVisibility(View.INVISIBLE);
					} else {
						if (mLowCurView != null
								&& mLowCurKey == VOCAL_KEY_TYPE_WHITE) {
							mLowCurView
									.setBackgroundResource(R.drawable.selector_vocal_white_low);
						} else if (mLowCurView != null
								&& mLowCurKey == VOCAL_KEY_TYPE_BLACK) {
							mLowCurView
									.setBackgroundResource(R.drawable.selector_vocal_black_low);
						}
						mLowCurView = v;
						mLowCurView.setBackgroundResource(R.drawable.vocal_range_b_low);
						mLowCurKey = VOCAL_KEY_TYPE_BLACK;
						setLowText();
						iv_vocal_low.setVisibility(View.VISIBLE);
						setImageLocation(iv_vocal_low, mLowCurView);
						if (!mIsFirstSelectd) {
							mIsFirstSelectd = true;
							mIsSelectdHight = true;
							setHigtTextColor();
							setHigtBackground();
						}
					}
				}
			}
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

	/**
	 * Frees the loaded sounds and the pool before the base class tears down; both must exist,
	 * since initTonalitySound may have failed before creating them.
	 */
	@Override
	public void onDestroy() {
		// soundPool加载的音频资源别忘了释放
		if (soundIdMap != null && mSoundPool != null) {
			Iterator<Map.Entry<Integer, Integer>> iterator = soundIdMap.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Integer> next = iterator.next();
				// Each id recorded in soundIdMap is unloaded; notes that failed to load were never
				// recorded.
				mSoundPool.unload(next.getValue());
			}
			mSoundPool.release();
		}
		super.onDestroy();
	}
}
