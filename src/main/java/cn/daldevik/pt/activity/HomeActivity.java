/*
 * Screen that closes at once when an existing instance is brought to the front, and otherwise
 * shows layout_feedback without a window title. The NavigationConfig annotation marks the shared
 * top bar as shown, with a fixed title. Clicks on the vtv_test views change the text, single-line
 * mode or visibility of vtv_test1.
 */
package cn.daldevik.pt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.widget.VerticalTextView;

@NavigationConfig(isShow = true, titleValue = "修改密码")
public class HomeActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private VerticalTextView vtv_test1, vtv_test2, vtv_test3, vtv_test4, vtv_test5, vtv_test6;
	private HorizontalScrollView hsv_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Masks out the brought-to-front bit so other flags on the intent do not affect the test;
		// requestWindowFeature has to run before setContentView.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
			finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_feedback);
			mContext = this;
			init();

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

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void init() {
	}

	@Override
	public void back() {
		super.back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vtv_test6:
			vtv_test1.setSingleLine();
			vtv_test1.setVisibility(View.GONE);
			;
			break;
		case R.id.vtv_test5:
			vtv_test1.setSingleLine(false);
			;
			break;
		case R.id.vtv_test4:
			vtv_test1.setText("fdfd奋斗奋斗1235485奋斗反垄断发送到发送到发送到发大水范德萨范德萨fdfdfdfdfdf");
			;
			break;
		case R.id.vtv_test3:
			vtv_test1.setText("fdfd奋斗奋斗1");
			break;
		case R.id.vtv_test2:
			vtv_test1.setText("fdfd奋斗奋斗1235485奋斗反垄断发送到发送到发");
			break;

		default:
			break;
		}
	}
}
