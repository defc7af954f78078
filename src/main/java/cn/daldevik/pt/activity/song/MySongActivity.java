/*
 * Hosts the song list screen as a single fragment in the fl_fragment_main container. onCreate
 * inflates the layout, then creates a fresh MySongFragment and shows it through switchFragment,
 * which hides whatever fragment was current.
 */
package cn.daldevik.pt.activity.song;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;

/**
 * 我的乐曲页面，承载乐曲fragment
 * 
 */
@NavigationConfig(isShow = true, titleValue = "练习曲目")
public class MySongActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;

	/**
	 * Tracks the fragment on screen so the next switch can hide it. It is null until the first
	 * switch.
	 */
	private Fragment mCurrentFragment;
	private MySongFragment mMySongFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复保存的fragment：initFragment每次都新建，恢复的会与新建的叠在一起
		super.onCreate(null);
		setContentView(R.layout.layout_my_song_main);
		mContext = this;
		initView();
		initFragment();
	}

	/**
	 * 初始化fragment
	 */
	public void initFragment() {
		mMySongFragment = new MySongFragment();
		switchFragment(mMySongFragment);
	}

	/**
	 * 切换Fragment
	 */
	public void switchFragment(Fragment toFragment) {
		// Hides the old fragment instead of removing it, so its state is kept. A target not yet
		// added is added, and one already added is shown again.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mCurrentFragment != null) {
			transaction.hide(mCurrentFragment);
		}

		if (toFragment != null) {
			if (!toFragment.isAdded()) {
				transaction.add(R.id.fl_fragment_main, toFragment);
			} else {
				transaction.show(toFragment);
			}
		}
		transaction.commit();
		// Recorded after commit. A null target hides the current fragment and leaves nothing
		// current.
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
	public void onDestroy() {
		super.onDestroy();
	}

	protected void initView() {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void back() {
		super.back();
	}

}
