/*
 * Hosts two fragments in one container, the record list and the upload manager, and switches
 * between them from the two title buttons of the top navigation. Switching hides the shown
 * fragment and adds or shows the target under its class name as tag, so after recreation
 * initFragment reuses the restored instances instead of adding duplicates. The upload title
 * switches only for a logged-in user; otherwise title 1 stays selected and login starts. Back is
 * forwarded to the shown fragment when it is a BaseFragment, else the activity finishes.
 */
package cn.daldevik.pt.activity.record;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.fragment.BaseFragment;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;

/**
 * 课堂录音主界面.
 */
@NavigationConfig(isShow = true, titleValue = "课堂录音", title2Value = "上传管理")
public class ClassroomRecordActivity extends BaseActivity implements OnClickListener{
	/**
	 * Used by the title listener to start login.
	 */
	private Context mContext;
	
	private ClassroomRecordFragment mRecordFragment;
	private ClassroomRecordUploadFragment mUploadFragment;
	
	/**
	 * Holds the fragment now shown. It is null until the first switch (after a
	 * recreation it holds the restored upload fragment, so that switch hides it), and the title
	 * listeners compare it by identity.
	 */
	private Fragment mCurrentFragment;
	
	/**
	 * Set to true by the upload fragment after a download, or after a cloud delete that touched a
	 * local record; this class never reads it.
	 */
	boolean isRefreshFragment1 = false;
	/**
	 * Read and cleared by the upload fragment when it is shown again; while it is true, that
	 * fragment reloads page 1.
	 */
	boolean isRefreshFragment2 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_classroom_main);
		getTopNavigation().setOnTitleClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurrentFragment != mRecordFragment){ 
					switchFragment(mRecordFragment);
				}
			}
		});
		getTopNavigation().setOnTitle2ClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurrentFragment != mUploadFragment){ 
					if(StaticVariable.mIsLogin){
						switchFragment(mUploadFragment);
					}else{
						// Reselects title 1 so the bar matches the record fragment, which stays
						// visible.
						getTopNavigation().setSelectTitle1();
						CommonUtils.login(mContext);
					}
				}
			}
		});
		// Assigned after the listeners are set, which is enough because they read it only on a
		// later click.
		mContext = this;
		initView();
		initFragment();
	}
	/**
	 * 初始化Fragment.
	 */
	public void initFragment() {
		// 界面重建（旋转屏幕、进程恢复）时沿用系统已恢复的Fragment，不再叠加新的
		FragmentManager fm = getSupportFragmentManager();
		// Both lookups use the class-name tags that switchFragment adds under.
		mRecordFragment = (ClassroomRecordFragment) fm.findFragmentByTag(ClassroomRecordFragment.class.getName());
		mUploadFragment = (ClassroomRecordUploadFragment) fm.findFragmentByTag(ClassroomRecordUploadFragment.class.getName());
		if (mRecordFragment == null) {
			mRecordFragment = new ClassroomRecordFragment();
		}
		if (mUploadFragment == null) {
			mUploadFragment = new ClassroomRecordUploadFragment();
		} else {
			// 重建后选中的是标题1，恢复的上传管理要隐藏
			mCurrentFragment = mUploadFragment;
		}
		switchFragment(mRecordFragment);
	}
	/**
	 * 切换Fragment
	 */
	public void switchFragment(Fragment to) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Null on a first start, when nothing is shown yet.
		if (mCurrentFragment != null) {
			transaction.hide(mCurrentFragment);
		}
		if (to != null) {
			if (!to.isAdded()) {
				// Tagging with the class name is what lets initFragment find this fragment after
				// recreation.
				transaction.add(R.id.fl_fragment_main, to, to.getClass().getName());
			} else {
				transaction.show(to);
			}
		}
		transaction.commit();
		mCurrentFragment = to;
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
	 * onDestroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * onClick.
	 * 
	 * @param arg0
	 *            v
	 */
	@Override
	public void onClick(View arg0) {
		
	}
	/**
	 * 初始化组件
	 */
	protected void initView() {
		
	}

	
	/*******
	 * back
	 ******/
	@Override
	public void back() {
		if(mCurrentFragment instanceof BaseFragment){
			((BaseFragment) mCurrentFragment).back();
		}else {
			finish();
		}
	}

}
