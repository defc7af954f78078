/*
 * Hosts two tabs, local recordings and upload management, and switches between them from the top
 * navigation titles by hiding one fragment and showing or adding the other. initFragment reuses
 * fragments the fragment manager has restored, found by their class-name tags, and always opens on
 * the local tab. Clicking the second title opens the upload tab only when logged in; otherwise the
 * first title is selected again and login starts. The two refresh flags are shared with the
 * fragments, which set them or read and clear them.
 */
package cn.daldevik.pt.activity.record;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.fragment.BaseFragment;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;

@NavigationConfig(isShow = true, title2Value = "上传管理", titleValue = "本地录音")
public class MyRecordActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private MyRecordFragment mRecordFragment;
    private MyRecordUploadFragment mUploadFragment;
    private Fragment mCurrentFragment;
    /**
     * Reload requests for the local tab (1) and the upload tab (2); the upload fragment sets the
     * first after a download or cloud delete, and when it is shown it clears the second and
     * reloads.
     */
    boolean isRefreshFragment1, isRefreshFragment2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_record_main);
        getTopNavigation().setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mCurrentFragment != mRecordFragment) {
                    switchFragment(mRecordFragment);
                }
            }
        });
        getTopNavigation().setOnTitle2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mCurrentFragment != mUploadFragment) {
                    if (StaticVariable.mIsLogin) {
                        switchFragment(mUploadFragment);
                    } else {
                        // Puts the selection back on the first title, since this click did not
                        // switch tabs.
                        getTopNavigation().setSelectTitle1();
                        CommonUtils.login(mContext);
                    }
                }
            }
        });
        // Assigned after the listeners are registered; they read it only when clicked, by which
        // time it is set.
        mContext = MyRecordActivity.this;
        initView();
        initFragment();
    }

    public void initFragment() {
        // After a rotation or a process restore the fragment manager has re-added the fragments;
        // they are reused, so no second copy is stacked on them.
        FragmentManager fm = getSupportFragmentManager();
        mRecordFragment = (MyRecordFragment) fm.findFragmentByTag(MyRecordFragment.class.getName());
        mUploadFragment = (MyRecordUploadFragment) fm.findFragmentByTag(MyRecordUploadFragment.class.getName());
        if (mRecordFragment == null) {
            mRecordFragment = new MyRecordFragment();
        }
        if (mUploadFragment == null) {
            mUploadFragment = new MyRecordUploadFragment();
        } else {
            // The navigation starts on title 1 again, so a restored upload tab is hidden.
            mCurrentFragment = mUploadFragment;
        }
        switchFragment(mRecordFragment);
    }

    /**
     * Hides the current fragment, then adds the target on first use or shows it if already added.
     * It is tagged with its class name so initFragment can find it again. Passing null only hides
     * the current fragment and leaves mCurrentFragment null.
     */
    public void switchFragment(Fragment toFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        if (toFragment != null) {
            if (!toFragment.isAdded()) {
                transaction.add(R.id.fl_fragment_main, toFragment, toFragment.getClass().getName());
            } else {
                transaction.show(toFragment);
            }
        }
        transaction.commit();
        mCurrentFragment = toFragment;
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
    public void onClick(View v) {
    }

    protected void initView() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void back() {
        // Gives the back press to a BaseFragment tab; if there is no current fragment, or it is
        // another kind, the activity closes.
        if (mCurrentFragment instanceof BaseFragment) {
            ((BaseFragment) mCurrentFragment).back();
        } else {
            finish();
        }
    }
}
