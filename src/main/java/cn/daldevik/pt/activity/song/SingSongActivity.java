/*
 * Hosts SongAllFragment, SongFragment and MySongFragment in one container and switches between
 * them with the three titles of the top navigation bar. The second title is labelled from the sing
 * mode, read through CommonUtils with StaticVariable.singMode as the fallback. initFragment
 * creates the fragments once, and afterwards they are only hidden and shown, so each keeps its
 * state across tab switches.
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
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;
import cn.daldevik.pt.utils.Tools;

@NavigationConfig(isShow = true, titleValue = "全部", title2Value = "美声", title3Value = "我的")
public class SingSongActivity extends BaseActivity implements View.OnClickListener{

    private Context mContext;
    private SongAllFragment mSongAllFragment;
	private SongFragment mSongFragment;
	private MySongFragment mMySongFragment;
	private Fragment mCurrentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: initFragment always adds new ones, and restored ones would
		// stay on screen beside them.
		super.onCreate(null);
		this.setContentView(R.layout.layout_song_main);
        // Each title switches only when its fragment is not already current, so tapping the active
        // tab commits no transaction.
        getTopNavigation().setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentFragment != mSongAllFragment) {
                    switchFragment(mSongAllFragment);
                }
            }
        });
		getTopNavigation().setOnTitle2ClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mCurrentFragment!=mSongFragment){
					switchFragment(mSongFragment);
				}
			}
			
		});
		getTopNavigation().setOnTitle3ClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mCurrentFragment!=mMySongFragment){
					switchFragment(mMySongFragment);
				}
			}
			
		});
        mContext = this;
        // Mode codes "01", "02" and "03" select the labels 美声, 民族 and 流行. Any other code, or an
        // empty mode from both sources, falls back to 美声.
        String singMode = CommonUtils.getSingMode(mContext);
        if (Tools.isEmpty(singMode)) {
            singMode = StaticVariable.singMode;
        }
        if (!Tools.isEmpty(singMode)) {
            if (singMode.equals("01")) {
                getTopNavigation().setTitle2("美声");
            } else if (singMode.equals("02")) {
                getTopNavigation().setTitle2("民族");
            } else if (singMode.equals("03")) {
                getTopNavigation().setTitle2("流行");
            } else {
                getTopNavigation().setTitle2("美声");
            }
        } else {
            getTopNavigation().setTitle2("美声");
        }
		initView();
		initFragment();
	}
	
	/**
	 * Creates the three fragments and shows the first; later switches reuse these same instances.
	 */
	public void initFragment(){
         mSongAllFragment = new SongAllFragment();
		 mSongFragment = new SongFragment();
		 mMySongFragment = new MySongFragment();
		 switchFragment(mSongAllFragment);
	}
	
	/**
	 * Hides the current fragment, then adds the target on first use or shows it again later, all
	 * in one committed transaction, and records it as current. A null target leaves nothing shown
	 * and sets current to null. For example, going from all to mine adds MySongFragment, which
	 * then creates its view and loads its albums; going back to all and then to mine again only
	 * hides and shows.
	 */
	public void switchFragment(Fragment toFragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (mCurrentFragment != null) {
			transaction.hide(mCurrentFragment);
		}
		if(toFragment!=null){
			if (!toFragment.isAdded()) {
				transaction.add(R.id.fl_fragment_main, toFragment);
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
