/*
 * Builds the user-info request: loadUserInfo passes the caller's location and this action to the
 * inherited get helper, and both constructors hand the HttpDataHandler to PtBaseAction.
 */
package cn.daldevik.pt.activity.record;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;

public class MyRecordAction extends PtBaseAction {

    public MyRecordAction(HttpDataHandler handler) {
        super(handler);
    }

    public MyRecordAction(HttpDataHandler handler, Context context) {
        super(handler, context);
    }

    public void loadUserInfo(int location) {
        get(RequestUrl.URL_USERINFO_LOAD, location, this);
    }

}
