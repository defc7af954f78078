/*
 * Sends the cloud recording requests: a paged list fetch and a delete by id, each posted with
 * RequestParams through the inherited post helper.
 */
package cn.daldevik.pt.activity.record;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;

public class MyRecordClundAction extends PtBaseAction {

    public MyRecordClundAction(HttpDataHandler handler) {
        super(handler);
    }

    public MyRecordClundAction(HttpDataHandler handler, Context context) {
        super(handler, context);
    }

    public void getCloudData(int pageNum, int pageSize) {
        RequestParams params = new RequestParams();
        params.add("currentPageNum", String.valueOf(pageNum));
        params.add("recordsPerPage", String.valueOf(pageSize));
        // Location -1 marks a list load; removeAudio instead passes the row position, which the
        // upload fragment uses on reply to drop that row.
        post(RequestUrl.MY_AUDIO_CLOUD_DATA, params, -1, this);
    }

    public void removeAudio(String id, int location) {
        RequestParams params = new RequestParams();
        params.add("id", id);
        post(RequestUrl.MY_AUDIO_REMOVE, params, location, this);
    }
}
