/*
 * Base fragment that also handles view clicks; back finishes the hosting activity.
 */
package cn.daldevik.pt.activity.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	public void back() {
		getActivity().finish();
	}
}
