/*
 * Requests the user info URL by GET through the base class, passing along the caller's connection
 * id and this action.
 */
package cn.daldevik.pt.activity.record;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;

public class ClassroomRecordAction extends PtBaseAction {
	
	public ClassroomRecordAction(HttpDataHandler hdh) {
		super(hdh);
	}

	public ClassroomRecordAction(HttpDataHandler hdh, Context context) {
		super(hdh, context);
	}
	
	public void loadUserInfo(int connectionId){
		String url = RequestUrl.URL_USERINFO_LOAD;
		get(url,connectionId,this);
	}

}
