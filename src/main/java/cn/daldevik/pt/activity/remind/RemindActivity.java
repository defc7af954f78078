/*
 * Shows the stored alarms as a list and opens the editor for a new one. onCreate inflates the
 * layout, binds views in initView, then builds the list in setAdapter, which gets a cursor from
 * Alarms and hands it to AlarmAdapter. The activity keeps that cursor and closes it in onDestroy.
 */
package cn.daldevik.pt.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.adapter.AlarmAdapter;
import cn.daldevik.pt.alarm.Alarms;

/**
 * 提醒
 */
@NavigationConfig(isShow = true, titleValue = "提醒设置")
public class RemindActivity extends BaseActivity implements View.OnClickListener {

    public static final String PREFERENCES = "AlarmClock";

    private Context mContext;
    private TextView tv_add;
    private ListView listView;
    private AlarmAdapter alarmAdapter;
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_remind);
        mContext = this;
        // initView must run before setAdapter, because setAdapter uses listView, which initView
        // looks up.
        initView();
        setAdapter();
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
        // The adapter reads rows from this cursor for the whole life of the screen, so it is
        // released only here, before the base teardown.
        mCursor.close();
        super.onDestroy();
    }

    protected void initView() {
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
    }

    private void setAdapter() {
        mCursor = Alarms.getAlarmsCursor(getContentResolver());
        alarmAdapter = new AlarmAdapter(mContext, mCursor);
        listView.setAdapter(alarmAdapter);
    }

    public void back() {
        super.back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                // No "alarm_id" extra is added, so the editor reads its default of -1 and creates
                // a new alarm instead of loading one.
                Intent intent = new Intent(this, RemindEditActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
