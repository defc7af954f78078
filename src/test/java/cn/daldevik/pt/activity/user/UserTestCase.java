/*
 * Shared steps for the user-centre and vocal-range tests: reaching the practice screen with saved
 * settings, tapping views, reading note labels, handing results back and picking from horizontal
 * lists. Each step that clicks or delivers a result ends by idling the main looper, so posted work
 * has run before the caller checks anything.
 */
package cn.daldevik.pt.activity.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.daldevik.pt.AppTestCase;
import cn.daldevik.pt.R;
import cn.daldevik.pt.TestServer;
import cn.daldevik.pt.activity.sing.PracticeActivity;
import cn.daldevik.pt.utils.CommonUtils;

import it.sephiroth.android.library.widget.HListView;

/** 个人中心与音域界面测试的共用操作 */
public abstract class UserTestCase extends AppTestCase {

	/** 已选过唱法与音域时从启动图标进入练声界面 */
	protected Activity openPractice() throws Exception {
		TestServer.get();
		// These saved values are what let launch go straight to PracticeActivity, which is
		// asserted below.
		CommonUtils.saveSingMode(app(), "01");
		CommonUtils.saveLowTonality(app(), 40);
		CommonUtils.saveHigtTonality(app(), 52);
		CommonUtils.saveStartTonality(app(), 44);
		CommonUtils.saveSongChooseInfo(app(), "0", "10001", 0);
		Activity practice = next(launch());
		assertTrue(practice instanceof PracticeActivity);
		return practice;
	}

	protected Activity tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
		return activity;
	}

	/** 音名+组号，如"c1" */
	protected String note(Activity activity, int symbolId, int tonalityId, int numId) {
		return text(activity, symbolId) + text(activity, tonalityId) + text(activity, numId);
	}

	/** 把已结束的child的结果交给打开它的parent */
	protected Activity returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Passes the child's own starting intent along with its result code and result data, so
		// the parent handles them as a normal return.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
		return parent;
	}

	/** 点选界面中第一个有内容的横向列表的第一项 */
	protected void pickFirst(Activity activity) throws Exception {
		// Waits until a shown horizontal list has real items, because the list may only fill some
		// time after the screen opens.
		HListView list = waitFor(() -> findList(activity.getWindow().getDecorView()));
		int first = list.getHeaderViewsCount();
		// Position and id are both the header count, so the click lands on the first item after
		// any headers.
		list.performItemClick(null, first, first);
		idle();
	}

	/**
	 * Searches depth-first from the given view and returns the first HListView that is shown, has
	 * an adapter and has more items than headers; it returns null when no view qualifies.
	 */
	private HListView findList(View view) {
		if (view instanceof HListView && view.isShown() && ((HListView) view).getAdapter() != null
				&& ((HListView) view).getAdapter().getCount() > ((HListView) view).getHeaderViewsCount()) {
			return (HListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				HListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected String lowNote(Activity a) {
		return note(a, R.id.tv_vocal_low_text_symbol, R.id.tv_vocal_low_text_tonality, R.id.tv_vocal_low_text_num);
	}

	protected String higtNote(Activity a) {
		return note(a, R.id.tv_vocal_higt_text_symbol, R.id.tv_vocal_higt_text_tonality, R.id.tv_vocal_higt_text_num);
	}

	protected String startNote(Activity a) {
		return note(a, R.id.tv_vocal_start_text_symbol, R.id.tv_vocal_start_text_tonality, R.id.tv_vocal_start_text_num);
	}
}
