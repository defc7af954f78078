/*
 * Sends the upload screen's two cloud requests as POSTs through the base class, with this action
 * passed as the handler argument.
 */
package cn.daldevik.pt.activity.record;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;

public class ClassroomRecordClundAction extends PtBaseAction {
	
	public ClassroomRecordClundAction(HttpDataHandler hdh) {
		super(hdh);
	}

	public ClassroomRecordClundAction(HttpDataHandler hdh, Context context) {
		super(hdh, context);
	}
	
	public void getCloudData(int currentpage,int pagesize){
		RequestParams params = new RequestParams();
		params.add("currentPageNum", String.valueOf(currentpage));
		params.add("recordsPerPage", String.valueOf(pagesize));
		String url = RequestUrl.CLASSAUDIO_CLOUD_DATA;
		// Page loads send -1 as the id, so their reply names no row.
		post(url,params,-1,this);
	}
	
	public void removeAudio(String id,int position){
		RequestParams params = new RequestParams();
		params.add("id", id);
		String url = RequestUrl.CLASSAUDIO_REMOVE;
		// The row position is sent as the id; the fragment's response uses its location argument
		// as the row index to remove.
		post(url,params,position,this);
	}
	

}
