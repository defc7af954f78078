/*
 * Lets the user pick the weekdays an alarm repeats on, using seven rows that each toggle a check
 * mark. Two static DaysOfWeek sets are shared with RemindEditActivity: mDaysOfWeek holds the
 * confirmed days and mNewDaysOfWeek holds the draft that taps change. The editor seeds both
 * through setDaysOfWeek. onCreate resets the draft from the confirmed set and draws the marks, and
 * each tap flips a mark and writes its new state into the draft. OK copies the draft into the
 * confirmed set and returns result 1, after which the editor reads the confirmed set through
 * getDaysOfWeek.
 */
package cn.daldevik.pt.activity.remind;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.alarm.Alarm;

/**
 * 重复
 */
@NavigationConfig(isShow = true, titleValue = "重复日")
public class RemindRepeatActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_ok;
    /**
     * Rows and check marks pair by suffix: rows _1 to _6 map to day indices 0 to 5, and the
     * unsuffixed row maps to index 6.
     */
    private RelativeLayout rl_remind_repeat_item;
    private RelativeLayout rl_remind_repeat_item_1;
    private RelativeLayout rl_remind_repeat_item_2;
    private RelativeLayout rl_remind_repeat_item_3;
    private RelativeLayout rl_remind_repeat_item_4;
    private RelativeLayout rl_remind_repeat_item_5;
    private RelativeLayout rl_remind_repeat_item_6;

    private ImageView iv_hook;
    private ImageView iv_hook_1;
    private ImageView iv_hook_2;
    private ImageView iv_hook_3;
    private ImageView iv_hook_4;
    private ImageView iv_hook_5;
    private ImageView iv_hook_6;

    /**
     * Static, so the sets outlive this activity and the editor can read them after this screen
     * finishes; there is one pair for the whole process, not one per alarm.
     */
    private static Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
    /**
     * Draft of the days, changed by each tap and copied into mDaysOfWeek only on OK.
     */
    private static Alarm.DaysOfWeek mNewDaysOfWeek = new Alarm.DaysOfWeek(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_remind_repeat);
        initView();
        updateView();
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

    /**
     * 初始化View
     */
    protected void initView() {
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        rl_remind_repeat_item = (RelativeLayout) findViewById(R.id.rl_remind_repeat_item);
        rl_remind_repeat_item_1 = (RelativeLayout) findViewById(R.id.rl_remind_repeat_item_1);
        rl_remind_repeat_item_2 = (RelativeLayout) findViewById(R.id.rl_remind_repeat_item_2);
        rl_remind_repeat_item_3 = (RelativeLayout) findViewById(R.id.rl_remind_repeat_item_3);
        rl_remind_repeat_item_4 = (RelativeLayout) findViewById(R.id.rl_remind_repeat_item_4);
        rl_remind_repeat_item_5 = (RelativeLayout) findViewById(R.id.rl_remind_repeat_item_5);
        rl_remind_repeat_item_6 = (RelativeLayout) findViewById(R.id.rl_remind_repeat_item_6);
        rl_remind_repeat_item.setOnClickListener(this);
        rl_remind_repeat_item_1.setOnClickListener(this);
        rl_remind_repeat_item_2.setOnClickListener(this);
        rl_remind_repeat_item_3.setOnClickListener(this);
        rl_remind_repeat_item_4.setOnClickListener(this);
        rl_remind_repeat_item_5.setOnClickListener(this);
        rl_remind_repeat_item_6.setOnClickListener(this);

        iv_hook = (ImageView) findViewById(R.id.iv_hook);
        iv_hook_1 = (ImageView) findViewById(R.id.iv_hook_1);
        iv_hook_2 = (ImageView) findViewById(R.id.iv_hook_2);
        iv_hook_3 = (ImageView) findViewById(R.id.iv_hook_3);
        iv_hook_4 = (ImageView) findViewById(R.id.iv_hook_4);
        iv_hook_5 = (ImageView) findViewById(R.id.iv_hook_5);
        iv_hook_6 = (ImageView) findViewById(R.id.iv_hook_6);
    }

    /**
     * Drops toggles left by an earlier visit that ended without OK, then draws the hooks from the
     * confirmed days.
     */
    private void updateView() {
        mNewDaysOfWeek.set(mDaysOfWeek);

        // Marks are drawn from the confirmed set, which at this point equals the draft.
        for (int i = 0; i < mDaysOfWeek.getBooleanArray().length; i++) {
            updateView(i);
        }

    }

    /**
     * Sets one mark from day index week: indices 0 to 5 go to marks _1 to _6, index 6 goes to the
     * unsuffixed mark, and any other index is ignored.
     */
    private void updateView(int week) {
        switch (week) {
            case 0:
                iv_hook_1
                        .setVisibility(mDaysOfWeek.getBooleanArray()[week] ? View.VISIBLE
                                : View.INVISIBLE);
                break;
            case 1:
                iv_hook_2
                        .setVisibility(mDaysOfWeek.getBooleanArray()[week] ? View.VISIBLE
                                : View.INVISIBLE);
                break;
            case 2:
                iv_hook_3
                        .setVisibility(mDaysOfWeek.getBooleanArray()[week] ? View.VISIBLE
                                : View.INVISIBLE);
                break;
            case 3:
                iv_hook_4
                        .setVisibility(mDaysOfWeek.getBooleanArray()[week] ? View.VISIBLE
                                : View.INVISIBLE);
                break;
            case 4:
                iv_hook_5
                        .setVisibility(mDaysOfWeek.getBooleanArray()[week] ? View.VISIBLE
                                : View.INVISIBLE);
                break;
            case 5:
                iv_hook_6
                        .setVisibility(mDaysOfWeek.getBooleanArray()[week] ? View.VISIBLE
                                : View.INVISIBLE);
                break;
            case 6:
                iv_hook.setVisibility(mDaysOfWeek.getBooleanArray()[week] ? View.VISIBLE
                        : View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    public void back() {
        super.back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // Commits the draft; result 1 is what the editor checks before refreshing its
                // summary text.
                mDaysOfWeek.set(mNewDaysOfWeek);
                setResult(1);
                finish();
                break;
            case R.id.rl_remind_repeat_item:
                // The mark's visibility is the toggle state. It is flipped first, and its new
                // visibility is written as the draft value for index 6, so the mark and the draft
                // stay in step.
                iv_hook.setVisibility(iv_hook.getVisibility() == View.VISIBLE ? View.INVISIBLE
                        : View.VISIBLE);
                mNewDaysOfWeek.set(6,
                        iv_hook.getVisibility() == View.VISIBLE);
                break;
            case R.id.rl_remind_repeat_item_1:
                // Same toggle for day index 0; each row below repeats it for its own index.
                iv_hook_1
                        .setVisibility(iv_hook_1.getVisibility() == View.VISIBLE ? View.INVISIBLE
                                : View.VISIBLE);
                mNewDaysOfWeek.set(0,
                        iv_hook_1.getVisibility() == View.VISIBLE);
                break;
            case R.id.rl_remind_repeat_item_2:
                iv_hook_2
                        .setVisibility(iv_hook_2.getVisibility() == View.VISIBLE ? View.INVISIBLE
                                : View.VISIBLE);
                mNewDaysOfWeek.set(1,
                        iv_hook_2.getVisibility() == View.VISIBLE);
                break;
            case R.id.rl_remind_repeat_item_3:
                iv_hook_3
                        .setVisibility(iv_hook_3.getVisibility() == View.VISIBLE ? View.INVISIBLE
                                : View.VISIBLE);
                mNewDaysOfWeek.set(2,
                        iv_hook_3.getVisibility() == View.VISIBLE);
                break;
            case R.id.rl_remind_repeat_item_4:
                iv_hook_4
                        .setVisibility(iv_hook_4.getVisibility() == View.VISIBLE ? View.INVISIBLE
                                : View.VISIBLE);
                mNewDaysOfWeek.set(3,
                        iv_hook_4.getVisibility() == View.VISIBLE);
                break;
            case R.id.rl_remind_repeat_item_5:
                iv_hook_5.setVisibility(iv_hook_5.getVisibility() == View.VISIBLE ? View.INVISIBLE
                        : View.VISIBLE);
                mNewDaysOfWeek.set(4,
                        iv_hook_5.getVisibility() == View.VISIBLE);
                break;
            case R.id.rl_remind_repeat_item_6:
                iv_hook_6
                        .setVisibility(iv_hook_6.getVisibility() == View.VISIBLE ? View.INVISIBLE
                                : View.VISIBLE);
                mNewDaysOfWeek.set(5,
                        iv_hook_6.getVisibility() == View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Sets both the confirmed and the draft sets to the given days, so an OK with no taps keeps
     * them unchanged. The editor calls this when it shows an alarm.
     */
    public static void setDaysOfWeek(Alarm.DaysOfWeek dow) {
        mDaysOfWeek.set(dow);
        mNewDaysOfWeek.set(dow);
    }

    /**
     * Returns the shared confirmed object itself, so a later setDaysOfWeek or OK changes what any
     * holder of this reference sees.
     */
    public static Alarm.DaysOfWeek getDaysOfWeek() {
        return mDaysOfWeek;
    }
}
