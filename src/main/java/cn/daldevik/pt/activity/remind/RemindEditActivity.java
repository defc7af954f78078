/*
 * Lets the user create or change one alarm: its label, a time picked on three wheels (half-day,
 * hour 0 to 11, minute 0 to 59) and its repeat days. initData reads an "alarm_id" extra, then
 * either loads that alarm through Alarms or starts from a new Alarm, and updateView copies it into
 * the fields and wheels. Wheel scrolls keep mHour (0 to 23) and mMinutes current. Repeat days live
 * in RemindRepeatActivity's static state, which updateView seeds and which is read back when the
 * repeat screen returns and when saving. OK checks the label, then saveAlarm writes through
 * Alarms.addAlarm or Alarms.setAlarm.
 */
package cn.daldevik.pt.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.alarm.Alarm;
import cn.daldevik.pt.alarm.Alarms;
import cn.daldevik.pt.common.TextWatcherImpl;
import cn.daldevik.pt.utils.ValidateUtil;
import cn.daldevik.pt.wheelview.OnWheelScrollListener;
import cn.daldevik.pt.wheelview.WheelView;
import cn.daldevik.pt.wheelview.adapter.ArrayWheelAdapter;
import cn.daldevik.pt.wheelview.adapter.NumericWheelAdapter;

/**
 * 添加和修改提醒
 */
@NavigationConfig(isShow = true, titleValue = "添加新提醒")
public class RemindEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_alarm_name;
    private ImageView iv_clear_name;
    private WheelView wv_apm;
    private WheelView wv_hour;
    private WheelView wv_min;
    private TextView tv_repeat;
    private LinearLayout ll_remind_repeat;
    private TextView tv_ok;
    private Context context;
    /**
     * Alert sound taken from the loaded alarm and written back by saveAlarm; no code in this class
     * assigns it anywhere else.
     */
    private Uri alert;
    private Alarm alarm;
    /**
     * Id of the alarm being edited, which is also passed to the repeat screen; after an insert it
     * holds the id that addAlarm wrote back.
     */
    private int alarm_id;

    /**
     * True when the half-day wheel is on its first item; it decides whether the hour wheel's index
     * is used as is or plus 12.
     */
    private boolean mIsAm = false;
    /**
     * 24-hour value saved as the alarm hour. It starts from the loaded alarm and is rebuilt after
     * each scroll; for example, the second half-day with hour item 3 gives 15.
     */
    private int mHour;
    private int mMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_remind_edit);
        context = this;
        initView();
        initData();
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
        et_alarm_name = (EditText) findViewById(R.id.et_alarm_name);
        iv_clear_name = (ImageView) findViewById(R.id.iv_clear_name);
        et_alarm_name.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear icon shows only while the name has text; INVISIBLE keeps its space in
                // the layout.
                if (TextUtils.isEmpty(s.toString())) {
                    iv_clear_name.setVisibility(View.INVISIBLE);
                } else {
                    iv_clear_name.setVisibility(View.VISIBLE);
                }
            }
        });
        iv_clear_name.setOnClickListener(this);
        tv_repeat = (TextView) findViewById(R.id.tv_repeat);
        wv_apm = (WheelView) findViewById(R.id.wv_apm);
        // The two-item half-day wheel does not wrap, while the hour and minute wheels wrap, so 11
        // scrolls on to 00 and 59 to 00.
        wv_apm.setCyclic(false);
        wv_apm.addScrollingListener(mWheelScrollListener);
        ArrayWheelAdapter<String> adapterAMpm = new ArrayWheelAdapter<String>(
                this, new String[]{"上午", "下午"});
        wv_apm.setViewAdapter(adapterAMpm);
        wv_hour = (WheelView) findViewById(R.id.wv_hour);
        wv_hour.setCyclic(true);
        wv_hour.addScrollingListener(mWheelScrollListener);
        // Hour items run from 0 to 11 as two digits, so the item index equals the hour within the
        // half-day.
        NumericWheelAdapter houradapter = new NumericWheelAdapter(this, 0, 11,
                "%02d");
        wv_hour.setViewAdapter(houradapter);
        wv_min = (WheelView) findViewById(R.id.wv_min);
        wv_min.setCyclic(true);
        wv_min.addScrollingListener(mWheelScrollListener);
        NumericWheelAdapter minadapter = new NumericWheelAdapter(this, 0, 59,
                "%02d");
        wv_min.setViewAdapter(minadapter);
        wv_apm.setVisibleItems(7);
        wv_hour.setVisibleItems(7);
        wv_min.setVisibleItems(7);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        ll_remind_repeat = (LinearLayout) findViewById(R.id.ll_remind_repeat);
        ll_remind_repeat.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void initData() {
        // -1 is the default when the caller passes no id, as the list screen does for a new alarm.
        alarm_id = getIntent().getIntExtra("alarm_id", -1);
        if (alarm_id == -1) {
            alarm = new Alarm();
        } else {
            alarm = Alarms.getAlarm(getContentResolver(), alarm_id);
            // Bad alarm, bail to avoid a NPE.
            if (alarm == null) {
                finish();
                return;
            }
        }
        updateView(alarm);
    }

    /**
     * 显示数据
     */
    private void updateView(Alarm alarm) {

        // Label, time fields and alert are kept here for saveAlarm. The repeat days go into
        // RemindRepeatActivity's shared state, so both its confirmed set and its draft set start
        // from this alarm.
        alarm_id = alarm.id;
        et_alarm_name.setText(alarm.label);
        mHour = alarm.hour;
        mMinutes = alarm.minutes;
        alert = alarm.alert;
        RemindRepeatActivity.setDaysOfWeek(alarm.daysOfWeek);
        tv_repeat.setText(alarm.daysOfWeek.toString(context, true));

        // Select AM or PM based on the hour.
        if (alarm.hour >= 12) {
            wv_apm.setCurrentItem(1);
        } else {
            wv_apm.setCurrentItem(0);
        }
        // Setting the wheels here fires no scroll, so mIsAm is synced by hand. Otherwise the
        // first hour scroll would use a stale half-day.
        mIsAm = wv_apm.getCurrentItem() == 0;
        // Example: hour 15 puts the half-day wheel on item 1 above and the hour wheel on item 3;
        // hour 0 gives item 0 on both.
        wv_hour.setCurrentItem(alarm.hour % 12);
        wv_min.setCurrentItem(alarm.minutes);

    }

    private long saveAlarm() {

        // A fresh Alarm is built instead of editing the loaded one. It is always saved enabled and
        // vibrating, with the days confirmed on the repeat screen.
        Alarm alm = new Alarm();
        alm.id = alarm_id;
        alm.enabled = true;
        alm.hour = mHour;
        alm.minutes = mMinutes;
        alm.daysOfWeek = RemindRepeatActivity.getDaysOfWeek();
        alm.vibrate = true;
        alm.label = et_alarm_name.getText().toString();
        alm.alert = alert;

        long time = 0;
        // An id of -1 means insert; any other id updates the stored alarm.
        if (alm.id == -1) {
            time = Alarms.addAlarm(this, alm);
            // addAlarm populates the alarm with the ID as well.
            alarm_id = alm.id;
        } else {
            time = Alarms.setAlarm(this, alm);
        }
        return time;
    }

    // 时间改变监听
    OnWheelScrollListener mWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            switch (wheel.getId()) {
                case R.id.wv_apm:
                    // Changing the half-day re-applies the offset to the hour wheel's current
                    // item; for example, switching hour item 7 to the second half-day gives mHour
                    // 19.
                    mIsAm = wheel.getCurrentItem() == 0;
                    if (mIsAm) {
                        mHour = wv_hour.getCurrentItem();
                    } else {
                        mHour = wv_hour.getCurrentItem() + 12;
                    }
                    break;
                case R.id.wv_hour:
                    if (mIsAm) {
                        mHour = wheel.getCurrentItem();
                    } else {
                        mHour = wheel.getCurrentItem() + 12;
                    }
                    break;
                case R.id.wv_min:
                    // Minute items run from 0 to 59, so the index is the minute.
                    mMinutes = wheel.getCurrentItem();
                    break;
                default:
                    break;
            }
        }
    };

    public void back() {
        super.back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                if (checkData()) {
                    // The alarm is saved and the screen closed only when the label check passes;
                    // the returned time is not used here.
                    saveAlarm();
                    finish();
                }

                break;
            case R.id.iv_clear_name:
                et_alarm_name.setText("");
                break;
            case R.id.ll_remind_repeat:
                Intent intent = new Intent(this, RemindRepeatActivity.class);
                intent.putExtra("alarm_id", alarm_id);
                // Request code 1 is matched in onActivityResult; the repeat screen answers with
                // result 1 only from its OK button.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    private boolean checkData() {
        // 标题校验
        if (ValidateUtil.isEmpty(et_alarm_name, "标题")) {
            return false;
        }

        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 1 && resultCode == 1) {
            // Only the summary text is refreshed here; the chosen days already sit in
            // RemindRepeatActivity's confirmed set, which saveAlarm reads.
            tv_repeat.setText(RemindRepeatActivity.getDaysOfWeek().toString(
                    context, true));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Uri getRingtone() {
        // Get the default alarm ringtone
        return RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_ALARM);
    }

    public String getRingtoneName(Uri pickedUri) {
        // Get the RingtoneName
        String ringtoneName = null;
        // Returns null when no URI is given or RingtoneManager cannot resolve a ringtone;
        // otherwise returns that ringtone's title.
        if (pickedUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, pickedUri);
            if (ringtone != null) {
                ringtoneName = ringtone.getTitle(context).toString();
            }
        }
        return ringtoneName;
    }
}
