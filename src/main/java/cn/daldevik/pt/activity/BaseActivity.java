/*
 * Base for every screen. setContentView builds the shared top bar from the subclass's
 * NavigationConfig annotation and stacks the inflated layout beneath it, and getTopNavigation then
 * gives the subclass that bar. onCreate registers the activity with CommonUtils and onDestroy
 * removes it, so the registry holds only live screens. The system back key and the bar's left
 * button both go to back(), which subclasses may override; by default it just finishes.
 */
package cn.daldevik.pt.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.utils.CommonUtils;

/**
 * 所有界面的基类：按@NavigationConfig生成共用顶部导航栏，返回键交给back()处理，
 * 并登记到CommonUtils的界面列表中，以便退出程序时统一关闭。
 */
public abstract class BaseActivity extends FragmentActivity {

	/** 布局中由子类onClick处理、但子类自己不设置监听的公共控件 */
	private static final int[] CLICK_IDS = { R.id.nav_left, R.id.nav_right, R.id.nav_right_1,
			R.id.ll_vocal_low_text, R.id.ll_vocal_higt_text };

	/**
	 * Set only when setContentView shows the bar, so it stays null on screens whose annotation
	 * sets isShow to false.
	 */
	private TopNavigation mTopNavigation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.add(this);
	}

	@Override
	protected void onDestroy() {
		CommonUtils.remove(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		NavigationConfig config = getClass().getAnnotation(NavigationConfig.class);
		// Inflated with no parent so it can go either under the bar or straight in as the content
		// view.
		View content = LayoutInflater.from(this).inflate(layoutResID, null);
		// A screen without the annotation still gets the bar, keeping the titles the layout
		// defines.
		if (config == null || config.isShow()) {
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			View bar = LayoutInflater.from(this).inflate(R.layout.layout_top_navigation, root, false);
			root.addView(bar);
			// Zero height with weight 1 makes the content fill all the space the bar leaves.
			root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			super.setContentView(root);
			mTopNavigation = new TopNavigation(bar, config);
		} else {
			super.setContentView(content);
		}
		// Only the subclass layout is searched, so the bar's own buttons are not wired here, and
		// ids a layout lacks are skipped.
		if (this instanceof View.OnClickListener) {
			for (int id : CLICK_IDS) {
				View v = content.findViewById(id);
				if (v != null) {
					v.setOnClickListener((View.OnClickListener) this);
				}
			}
		}
	}

	public TopNavigation getTopNavigation() {
		return mTopNavigation;
	}

	public void setBackgroundResource(int resId) {
		getWindow().getDecorView().setBackgroundResource(resId);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/** 返回，默认关闭当前界面 */
	public void back() {
		finish();
	}

	/**
	 * 共用顶部导航栏：左边返回图标，标题1至3（有标题2时作为选项卡）
	 */
	public class TopNavigation {
		private TextView[] mTitles;
		private View.OnClickListener[] mListeners = new View.OnClickListener[3];

		TopNavigation(View bar, NavigationConfig config) {
			mTitles = new TextView[] { (TextView) bar.findViewById(R.id.nav_tv_title),
					(TextView) bar.findViewById(R.id.nav_tv_title2), (TextView) bar.findViewById(R.id.nav_tv_title3) };
			if (config != null) {
				// A positive resource id wins over the literal value; an empty result hides that
				// title.
				setText(0, config.titleId() > 0 ? getString(config.titleId()) : config.titleValue());
				setText(1, config.title2Id() > 0 ? getString(config.title2Id()) : config.title2Value());
				setText(2, config.title3Id() > 0 ? getString(config.title3Id()) : config.title3Value());
				if (config.leftIconId() != -1) {
					((ImageView) bar.findViewById(R.id.nav_left_img)).setImageResource(config.leftIconId());
				}
			}
			// A visible second title turns the bar into tabs: a tapped title selects itself, then
			// calls the listener stored for its slot, and the first title starts selected.
			if (mTitles[1].getVisibility() == View.VISIBLE) {
				for (int i = 0; i < 3; i++) {
					final int index = i;
					mTitles[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							select(index);
							if (mListeners[index] != null) {
								mListeners[index].onClick(v);
							}
						}
					});
				}
				select(0);
			}
			bar.findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
		}

		private void setText(int index, String text) {
			mTitles[index].setText(text);
			// Null or empty text hides the title with GONE, so it takes no space.
			mTitles[index].setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		}

		private void select(int index) {
			for (int i = 0; i < 3; i++) {
				mTitles[i].setSelected(i == index);
			}
		}

		public void setOnTitleClickListener(View.OnClickListener listener) {
			mListeners[0] = listener;
		}

		public void setOnTitle2ClickListener(View.OnClickListener listener) {
			mListeners[1] = listener;
		}

		public void setOnTitle3ClickListener(View.OnClickListener listener) {
			mListeners[2] = listener;
		}

		public void setSelectTitle1() {
			select(0);
		}

		public void setTitle(String title) {
			setText(0, title);
		}

		public void setTitle2(String title) {
			setText(1, title);
		}
	}
}
