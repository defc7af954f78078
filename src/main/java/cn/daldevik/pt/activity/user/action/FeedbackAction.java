/*
 * Posts user feedback: opinionfeedback puts the phone number and feedback text into one parameter
 * set and sends it through the inherited post call.
 */
package cn.daldevik.pt.activity.user.action;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;

public class FeedbackAction extends PtBaseAction {

	public FeedbackAction(HttpDataHandler handler) {
		super(handler);
	}

	public FeedbackAction(HttpDataHandler handler, Context mContext) {
		super(handler, mContext);
	}
	/**
	 * 意见反馈
	 */
	public void opinionfeedback(String telNo,String opinionContent) {
		RequestParams param = new RequestParams();
		// Both values are added as given, with no null or empty check here.
		param.add("telNo", telNo);
		param.add("opinionContent", opinionContent);

		post(RequestUrl.URL_FEEDBACK, param, -1, this);
	}
	
	

}
