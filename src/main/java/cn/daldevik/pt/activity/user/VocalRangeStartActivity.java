/*
 * Lets the user pick a starting note on an on-screen keyboard that has been trimmed to their vocal
 * range, then either opens the singing screen or returns a result. onCreate builds three lists in
 * left-to-right order: white keys, black-key slots and black-row spacers. It also builds a map
 * from each selectable key to its note. initSelectdView hides everything outside the low and high
 * notes and, after the first layout, makes an initial selection by calling onClick directly.
 * onClick keeps one selected key in mCurView and mCurKey, swaps backgrounds, moves the marker
 * image and fills the note labels. Confirming stores the note in StaticVariable.startTonality, and
 * also persists it through CommonUtils when P_SAVE was true.
 */
package cn.daldevik.pt.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import cn.daldevik.pt.activity.song.SingSongActivity;
import cn.daldevik.pt.entity.TonalityInfoEntity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NavigationConfig(isShow = false, titleValue = "请选择您的音域")
public class VocalRangeStartActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Key-type codes stored in mLowKey, mHigtKey and mCurKey. NONE marks either no current
     * selection or a range bound whose note matched no key.
     */
    public static final int VOCAL_KEY_TYPE_NONE = -1;
    public static final int VOCAL_KEY_TYPE_WHITE = 0;
    public static final int VOCAL_KEY_TYPE_BLACK = 1;

    /**
     * Request code used when launching SingSongActivity. onActivityResult acts only on this code
     * combined with RESULT_OK.
     */
    public static final int REQCODE_OK = 1000;
    /**
     * Boolean extra. When true, the confirmed note is also written with
     * CommonUtils.saveStartTonality. Otherwise it only reaches StaticVariable and the caller.
     */
    public static final String P_SAVE = "P_SAVE";

    /**
     * Int extras giving the range bounds as note numbers. If either one is absent (read as -1),
     * both are replaced by the values stored through CommonUtils.
     */
    public static final String P_VOCAL_LOW_TONALITY = "P_VOCAL_LOW_TONALITY";
    public static final String P_VOCAL_HIGT_TONALITY = "P_VOCAL_HIGT_TONALITY";

    /**
     * White keys 1 to 25 from left to right. Each one gets a click listener and an entry in
     * mToneInfoMap.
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
     * Scroll container for the keyboard. Its horizontal offset is added when positioning the
     * marker.
     */
    private HorizontalScrollView hListView;

    /**
     * Black-key slots 1 to 24. By note number, slot k falls between white keys k and k+1, and the
     * trimming loops index this list alongside the white list on that basis. Slots 3, 7, 10, 14,
     * 17, 21 and 24 sit where there is no semitone between the white keys, for example between e
     * and f. They get no listener and no note entry, so they can never be selected.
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
     * Edge padding for both rows. initSelectdView sets the view matching the bounding key's row to
     * GONE and the other to INVISIBLE, so the latter still takes up its space.
     */
    private View v_white_key_before;
    private View v_white_key_after;
    private View v_black_key_before;
    private View v_black_key_after;

    /**
     * Marker shown over the selected key and positioned by setImageLocation. The three labels are
     * filled by setStartText.
     */
    private ImageView iv_vocal_start;
    private TextView tv_vocal_start_text_symbol;
    private TextView tv_vocal_start_text_tonality;
    private TextView tv_vocal_start_text_num;

    /**
     * 23 spacers in the black-key row. They are hidden alongside the keys, using the same index
     * positions.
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
     * Note info for each selectable key. Unselectable black slots and spacers have no entry, so a
     * lookup for them returns null.
     */
    private HashMap<View, TonalityInfoEntity> mToneInfoMap;// 标记键位

    private List<View> mWhiteKeyList;// 标记键位
    private List<View> mBlackKeyList;// 标记键位
    private List<View> mBlackKeySpaceList;// 标记键位

    /**
     * Note number of the stored start note. It stays -1 until initSelectdView reads it.
     */
    private int mStartTonality = -1;

    /**
     * Range bounds as note numbers, from the extras or from CommonUtils. -1 means not yet read.
     */
    private int mLowTonality = -1;

    private int mHigtTonality = -1;

    /**
     * Row of the key holding each bound. If a bound's note is not on the keyboard this stays -1,
     * and every trimming step for that side is skipped.
     */
    private int mLowKey = -1;

    private int mHigtKey = -1;

    /**
     * Row of mCurView. It decides which normal background to put back when the selection moves to
     * another key.
     */
    private int mCurKey = -1;

    private Context mContext;

    /**
     * Copied from the P_SAVE extra. It stays false when there are no extras at all.
     */
    private boolean mIsSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_vocal_range_start);

        mContext = this;

        // Extras can be null when the activity is started without any, which leaves mIsSave false.
        Bundle datas = getIntent().getExtras();
        if (datas != null) {
            mIsSave = datas.getBoolean(P_SAVE);
        }

        // The collections must exist before initView fills them and before initSelectdView reads
        // them, which is why they are created here, between the two calls.
        mToneInfoMap = new HashMap<View, TonalityInfoEntity>();
        mWhiteKeyList = new ArrayList<View>();
        mBlackKeyList = new ArrayList<View>();
        mBlackKeySpaceList = new ArrayList<View>();

        initView();
        initSelectdView();
    }

    /**
     * Key views found for the start, low and high notes. Each is null when its note number belongs
     * to no key.
     */
    private View mStartView;
    private View mLowView;
    private View mHigtView;
    /**
     * The single selected key, or null when nothing is selected.
     */
    private View mCurView = null;

    /**
     * Reads the three note numbers, maps them to key views, hides every key outside the range and
     * schedules the initial selection. It relies on initView having already filled the lists and
     * the map.
     */
    private void initSelectdView() {
        mStartTonality = CommonUtils.getStartTonality(mContext);
        Bundle datas = getIntent().getExtras();
        if (datas != null) {
            mLowTonality = datas.getInt(P_VOCAL_LOW_TONALITY, -1);
            mHigtTonality = datas.getInt(P_VOCAL_HIGT_TONALITY, -1);
        }

        // The extras are only used as a pair. For example, low 40 with no high value causes both
        // bounds to come from the stored settings.
        if (mLowTonality == -1 || mHigtTonality == -1) {
            mLowTonality = CommonUtils.getLowTonality(mContext);
            mHigtTonality = CommonUtils.getHigtTonality(mContext);
        }

        // Every number from 28 to 69 belongs to exactly one key, so each search finds at most one
        // view and the HashMap's iteration order does not change the result. The loop stops early
        // once all three views are found.
        for (Map.Entry<View, TonalityInfoEntity> entry : mToneInfoMap.entrySet()) {
            if (entry.getValue().getTonalityNum() == mStartTonality) {
                mStartView = entry.getKey();
            }

            if (entry.getValue().getTonalityNum() == mLowTonality) {
                mLowView = entry.getKey();
            }

            if (entry.getValue().getTonalityNum() == mHigtTonality) {
                mHigtView = entry.getKey();
            }

            if (mStartView != null && mLowView != null && mHigtView != null) {
                break;
            }
        }

        // Finds the row and index of the low key, checking the white row first. A null or
        // unmatched view leaves mLowKey at -1.
        int lowIndex = mWhiteKeyList.indexOf(mLowView);
        if (lowIndex != -1) {
            mLowKey = VOCAL_KEY_TYPE_WHITE;
        } else {
            lowIndex = mBlackKeyList.indexOf(mLowView);
            if (lowIndex != -1) {
                mLowKey = VOCAL_KEY_TYPE_BLACK;
            }
        }

        // Same lookup for the high key. The index is the key's position within its own row.
        int higtIndex = mWhiteKeyList.indexOf(mHigtView);
        if (higtIndex != -1) {
            mHigtKey = VOCAL_KEY_TYPE_WHITE;
        } else {
            higtIndex = mBlackKeyList.indexOf(mHigtView);
            if (higtIndex != -1) {
                mHigtKey = VOCAL_KEY_TYPE_BLACK;
            }
        }

        // Low bound on white index i hides entries 0 to i-1 in all three lists. Example: low 40 is
        // white index 7, so white keys 1 to 7, black slots 1 to 7 and spacers 1 to 7 are hidden.
        if (mLowKey == VOCAL_KEY_TYPE_WHITE) {
            for (int i = 0; i < mWhiteKeyList.size()&&i<lowIndex; i++) {
                mWhiteKeyList.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < mBlackKeyList.size()&&i<lowIndex; i++) {
                mBlackKeyList.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < mBlackKeySpaceList.size()&&i<lowIndex; i++) {
                mBlackKeySpaceList.get(i).setVisibility(View.GONE);
            }
        }
        // Low bound on black index j also hides white index j, because that white key lies just
        // below the black key. Example: low 41 is black index 7, so white keys 1 to 8 (up to note
        // 40) and black slots 1 to 7 are hidden.
        if (mLowKey == VOCAL_KEY_TYPE_BLACK) {
            for (int i = 0; i < mWhiteKeyList.size() && i <= lowIndex; i++) {
                mWhiteKeyList.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < mBlackKeyList.size() && i < lowIndex; i++) {
                mBlackKeyList.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < mBlackKeySpaceList.size() && i < lowIndex; i++) {
                mBlackKeySpaceList.get(i).setVisibility(View.GONE);
            }
        }
        // High bound on white index h keeps white keys 0 to h. It hides black slots from h upward
        // (the slot to the right of the top white key) and spacers from h-1 upward. Example: high
        // 64 is white index 21, so white keys 23 to 25, black slots 22 to 24 and spacers 21 to 23
        // are hidden.
        if (mHigtKey == VOCAL_KEY_TYPE_WHITE) {
            for (int i = mWhiteKeyList.size() - 1; i >= 0 && i > higtIndex; i--) {
                mWhiteKeyList.get(i).setVisibility(View.GONE);
            }
            for (int i = mBlackKeyList.size() - 1; i >= 0 && i >= higtIndex; i--) {
                mBlackKeyList.get(i).setVisibility(View.GONE);
            }
            for (int i = mBlackKeySpaceList.size() - 1; i >= 0
                    && i >= higtIndex - 1; i--) {
                mBlackKeySpaceList.get(i).setVisibility(View.GONE);
            }
        }
        // High bound on black index h hides white keys after h, since white index h+1 lies above
        // that black key. It also hides black slots after h and spacers from h upward. Example:
        // high 65 is black index 21, so white keys 23 to 25 and black slots 23 and 24 are hidden.
        if (mHigtKey == VOCAL_KEY_TYPE_BLACK) {
            for (int i = mWhiteKeyList.size() - 1; i >= 0 && i > higtIndex; i--) {
                mWhiteKeyList.get(i).setVisibility(View.GONE);
            }
            for (int i = mBlackKeyList.size() - 1; i >= 0 && i > higtIndex; i--) {
                mBlackKeyList.get(i).setVisibility(View.GONE);
            }
            for (int i = mBlackKeySpaceList.size() - 1; i >= 0 && i >= higtIndex; i--) {
                mBlackKeySpaceList.get(i).setVisibility(View.GONE);
            }
        }

        // Neither branch runs when mLowKey is -1, and the padding then keeps whatever visibility
        // the layout gives it.
        if (mLowKey == VOCAL_KEY_TYPE_WHITE) {
            v_white_key_before.setVisibility(View.GONE);
            v_black_key_before.setVisibility(View.INVISIBLE);
        } else if (mLowKey == VOCAL_KEY_TYPE_BLACK) {
            v_white_key_before.setVisibility(View.INVISIBLE);
            v_black_key_before.setVisibility(View.GONE);
        }

        if (mHigtKey == VOCAL_KEY_TYPE_WHITE) {
            v_white_key_after.setVisibility(View.GONE);
            v_black_key_after.setVisibility(View.INVISIBLE);
        } else if (mHigtKey == VOCAL_KEY_TYPE_BLACK) {
            v_white_key_after.setVisibility(View.INVISIBLE);
            v_black_key_after.setVisibility(View.GONE);
        }

        // The marker needs real widths and window positions, and these exist only after layout. So
        // the initial selection waits for the low key's first layout pass. If the low note is not
        // on the keyboard, nothing is selected at start.
        if (mLowView != null) {
            mLowView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removes the listener straight away, so the initial selection runs
                            // once rather than on every later layout.
                            mLowView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);

                            // Clamps the stored start note into the range. It selects the low key
                            // when the start is not on the keyboard or is at or below low, and the
                            // high key when the start is above high. Example: with low 40 and high
                            // 60, start 63 selects the high key, start 50 selects its own key, and
                            // start 35 selects the low key.
                            if (mStartView != null
                                    && (mStartTonality > mLowTonality)) {
                                if (mHigtView != null
                                        && (mStartTonality > mHigtTonality)) {
                                    onClick(mHigtView);// 选中高音
                                } else {
                                    onClick(mStartView);// 选中起始音
                                }
                            } else {
                                onClick(mLowView);// 选中低音
                            }
                        }

                    });
        }
    }

    /**
     * Looks up every key view, fills the three lists, wires the click listeners and assigns note
     * numbers. The trimming logic depends on each list being in left-to-right order.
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

        // Order matters here: index i in this list is white key i+1, and indexOf results are
        // reused as positions across all three lists.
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

        // Unselectable slots are still added to the list, so that black index k stays aligned with
        // white index k.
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

        // Every white key is selectable. Clicks reach onClick, which sorts them by view id.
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

        // Only slots that carry a note get a listener. The rest never reach onClick.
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

        // Note numbers rise by one per semitone from 28 to 69 across both rows, so white keys skip
        // the numbers held by black keys. Example: 28, 30 and 32, then 33, because no black key
        // sits between e and f. The fourth argument groups the white keys in sevens: null, then
        // "1", "2" and "3".
        mToneInfoMap.put(rl_white_key1, new TonalityInfoEntity(28, null, "c",
                null));
        mToneInfoMap.put(rl_white_key2, new TonalityInfoEntity(30, null, "d",
                null));
        mToneInfoMap.put(rl_white_key3, new TonalityInfoEntity(32, null, "e",
                null));
        mToneInfoMap.put(rl_white_key4, new TonalityInfoEntity(33, null, "f",
                null));
        mToneInfoMap.put(rl_white_key5, new TonalityInfoEntity(35, null, "g",
                null));
        mToneInfoMap.put(rl_white_key6, new TonalityInfoEntity(37, null, "a",
                null));
        mToneInfoMap.put(rl_white_key7, new TonalityInfoEntity(39, null, "b",
                null));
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

        // Black keys carry a sharp or flat sign plus a letter, and their numbers fill the gaps
        // between white keys. For example, 29 sits between 28 and 30, and 31 between 30 and 32.
        mToneInfoMap.put(ll_black_key1, new TonalityInfoEntity(29, "♯", "c",
                null));
        mToneInfoMap.put(ll_black_key2, new TonalityInfoEntity(31, "♭", "e",
                null));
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

        // Scroll container read by setImageLocation for its current horizontal offset.
        hListView = (HorizontalScrollView) findViewById(R.id.hListView);

        // Edge padding views whose visibility depends on the row of each bounding key.
        v_white_key_before = findViewById(R.id.v_white_key_before);
        v_white_key_after = findViewById(R.id.v_white_key_after);
        v_black_key_before = findViewById(R.id.v_black_key_before);
        v_black_key_after = findViewById(R.id.v_black_key_after);

        // Marker and labels updated whenever the selection changes.
        iv_vocal_start = (ImageView) findViewById(R.id.iv_vocal_start);
        tv_vocal_start_text_symbol = (TextView) findViewById(R.id.tv_vocal_start_text_symbol);
        tv_vocal_start_text_tonality = (TextView) findViewById(R.id.tv_vocal_start_text_tonality);
        tv_vocal_start_text_num = (TextView) findViewById(R.id.tv_vocal_start_text_num);
    }

    /**
     * Centres the marker over a key by setting its left margin. It only works once both views are
     * laid out, because widths and window positions are 0 before that. The marker's layout params
     * must be MarginLayoutParams, or the cast throws. Example: a key at window x 120 with scroll
     * 300, key width 80 and marker width 40 gives 120 + 300 + (80 - 40) / 2 = 440.
     */
    private void setImageLocation(View imageView, View view) {
        int ivWidth = imageView.getWidth();// 获取图片宽度
        int curViewWidth = view.getWidth();// 获取当前键宽度
        int tempLocation[] = new int[2];
        view.getLocationInWindow(tempLocation);
        // 滚动条位置x坐标
        int sx = hListView.getScrollX();
        // 新图片坐标x
        int leftMargin = tempLocation[0] + sx + (curViewWidth - ivWidth)
                / 2;
        // 布局设置坐标
        ViewGroup.MarginLayoutParams ivMarginParams = (ViewGroup.MarginLayoutParams) imageView
                .getLayoutParams();
        // Setting the params back makes the view lay out again using the new margin.
        ivMarginParams.leftMargin = leftMargin;
        imageView.setLayoutParams(ivMarginParams);
    }

    // 设置当前音调
    private void setStartText() {
        // Fills the three labels from the selected key's entry. A selected view with no map entry
        // leaves the labels unchanged.
        if (mToneInfoMap != null && mCurView != null) {
            TonalityInfoEntity curTonalityInfo = mToneInfoMap.get(mCurView);
            if (curTonalityInfo != null) {
                tv_vocal_start_text_symbol.setText(curTonalityInfo.getSymbol());
                tv_vocal_start_text_tonality.setText(curTonalityInfo.getTonality());
                tv_vocal_start_text_num.setText(curTonalityInfo.getNum());
            }
        } else {
            // Empties the labels when nothing is selected, for example after a key is tapped
            // twice.
            tv_vocal_start_text_symbol.setText("");
            tv_vocal_start_text_tonality.setText("");
            tv_vocal_start_text_num.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles only a successful return from the singing screen that was started with
        // REQCODE_OK. This screen then closes with RESULT_OK as well.
        if (requestCode == REQCODE_OK && resultCode == Activity.RESULT_OK) {
            if (mIsSave) {
                // Reads the key that is still selected, the same one whose note was put into
                // StaticVariable when confirming.
                TonalityInfoEntity tonalityInfo = mToneInfoMap.get(mCurView);
                CommonUtils.saveStartTonality(mContext,
                        tonalityInfo.getTonalityNum());
            }

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Single handler for the navigation buttons and every selectable key. The first-layout
     * callback also calls it directly to make the initial selection.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The left navigation button leaves through back().
            case R.id.nav_left:
                back();
                break;
            case R.id.nav_right:
                // Confirming requires a selection. Without one, a short toast is shown and nothing
                // else happens.
                if (mCurView == null) {
                    Toast.makeText(mContext, "请选择起始音", Toast.LENGTH_SHORT).show();
                } else {
                    TonalityInfoEntity tonalityInfo = mToneInfoMap.get(mCurView);
                    // Publishes the note before either branch, so the singing screen can read it
                    // once launched.
                    StaticVariable.startTonality = tonalityInfo
                            .getTonalityNum();

                    // With no stored sing mode, the singing screen runs first and finishing
                    // happens later in onActivityResult. Otherwise the result is returned at once,
                    // after the optional save.
                    if (CommonUtils.getSingMode(mContext) == null) {
                        Intent intent = new Intent(mContext,
                                SingSongActivity.class);
                        startActivityForResult(intent, REQCODE_OK);
                    } else {
                        if (mIsSave) {
                            CommonUtils.saveStartTonality(mContext,
                                    tonalityInfo.getTonalityNum());
                        }
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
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
                // Tapping the selected key again deselects it. The normal white background comes
                // back, the selection state is cleared, the labels are emptied and the marker is
                // hidden.
                if (mCurView == view) {
                    mCurView.setBackgroundResource(R.drawable.selector_vocal_white_low);
                    mCurView = null;
                    mCurKey = VOCAL_KEY_TYPE_NONE;
                    setStartText();
                    iv_vocal_start.setVisibility(View.INVISIBLE);
                } else {
                        // Restores the previous key's normal background according to its recorded
                        // row before switching, so only one key ever shows the highlight.
                        if (mCurView != null
                                && mCurKey == VOCAL_KEY_TYPE_WHITE) {
                            mCurView.setBackgroundResource(R.drawable.selector_vocal_white_low);
                        } else if (mCurView != null
                                && mCurKey == VOCAL_KEY_TYPE_BLACK) {
                            mCurView.setBackgroundResource(R.drawable.selector_vocal_black_low);
                        }

                        mCurView = view;
                        // The highlight drawable differs per row, and mCurKey records which one is
                        // shown so the next switch can restore the right normal background.
                        mCurView.setBackgroundResource(R.drawable.vocal_range_w_low);
                        mCurKey = VOCAL_KEY_TYPE_WHITE;
                        setStartText();

                        iv_vocal_start.setVisibility(View.VISIBLE);
                        // Positions the marker from the key's current window location plus the
                        // scroll offset, so it still lands correctly when the keyboard has been
                        // scrolled.
                        setImageLocation(iv_vocal_start, mCurView);
                }

                break;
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
                // Same toggle as for white keys, but using the black-key drawables.
                if (mCurView == view) {
                    mCurView.setBackgroundResource(R.drawable.selector_vocal_black_low);
                    mCurView = null;
                    mCurKey = VOCAL_KEY_TYPE_NONE;
                    setStartText();
                    iv_vocal_start.setVisibility(View.INVISIBLE);
                } else {
                        if (mCurView != null
                                && mCurKey == VOCAL_KEY_TYPE_WHITE) {
                            mCurView.setBackgroundResource(R.drawable.selector_vocal_white_low);
                        } else if (mCurView != null
                                && mCurKey == VOCAL_KEY_TYPE_BLACK) {
                            mCurView.setBackgroundResource(R.drawable.selector_vocal_black_low);
                        }

                        // Switches the selection to the tapped black key and records its row for
                        // the next switch.
                        mCurView = view;
                        mCurView.setBackgroundResource(R.drawable.vocal_range_b_low);
                        mCurKey = VOCAL_KEY_TYPE_BLACK;
                        setStartText();

                        iv_vocal_start.setVisibility(View.VISIBLE);
                        setImageLocation(iv_vocal_start, mCurView);
                }
                break;
        }
    }

    /**
     * These lifecycle overrides only delegate to the base activity.
     */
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
