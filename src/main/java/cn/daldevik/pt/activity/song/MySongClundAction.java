/*
 * Sends the user's practice albums and their song entries to the server, and requests them back,
 * through the post helpers inherited from PtBaseAction, with this action passed along on each
 * call.
 */
package cn.daldevik.pt.activity.song;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.entity.MidiInfoEntity;
import cn.daldevik.pt.entity.MyAlbumEntity;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;

import java.util.List;

public class MySongClundAction extends PtBaseAction {

	public MySongClundAction(HttpDataHandler httpDataHandler) {
		super(httpDataHandler);
	}

	public MySongClundAction(HttpDataHandler httpDataHandler, Context context) {
		super(httpDataHandler, context);
	}

	/** 上传曲库相关的信息 */
	public void upload(List<MyAlbumEntity> albumList, List<MidiInfoEntity> midiInfoList) {
		RequestParams params = new RequestParams();
		
		// Both lists must be non-null. Each album becomes trainingPlans[i] with its id and name,
		// and each song entry becomes trainingPlanRelations[i] with its id, its album id as tpId,
		// its mpId and its remark.
		for (int i = 0; i < albumList.size(); i++) {
			params.add("trainingPlans[" + i + "].id", albumList.get(i).getId());
			params.add("trainingPlans[" + i + "].planName", albumList.get(i).getName());
		}
		
		for (int i = 0; i < midiInfoList.size(); i++) {
			params.add("trainingPlanRelations[" + i + "].id", midiInfoList.get(i).getId());
			params.add("trainingPlanRelations[" + i + "].tpId", midiInfoList.get(i).getAlbumId());
			params.add("trainingPlanRelations[" + i + "].mpId", midiInfoList.get(i).getMpId());
			// A null remark is sent as an empty string, so every relation carries a remarkName
			// field.
			if (midiInfoList.get(i).getRemark() == null) {
				params.add("trainingPlanRelations[" + i + "].remarkName", "");
			} else {
				params.add("trainingPlanRelations[" + i + "].remarkName", midiInfoList.get(i).getRemark());
			}
		}
		
		post(RequestUrl.URL_MTP_UPLOAD, params, -1, this);

	}
	
	/** 下载相关的曲库 */
	public void download() {
		// Posts with no parameters, passing this action along as well.
		post(RequestUrl.URL_MTP_DOWNLOAD, this);
	}

}
