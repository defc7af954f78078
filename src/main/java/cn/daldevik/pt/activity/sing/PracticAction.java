/*
 * Syncs local practice data with the server through HTTP posts. Training counts and high-pitch
 * records are sent as indexed form fields. The local database rows are deleted only after the
 * server replies with result "Y", so a failed upload leaves them for a later try. A successful
 * training-count upload and an explicit download both return per-piece totals in an "object"
 * array, which syncMidiInfo writes into the local MIDI table. Every callback logs failures and
 * drops parse errors.
 */
package cn.daldevik.pt.activity.sing;

import android.content.Context;

import cn.daldevik.pt.db.HighPitchRecordManagerDB;
import cn.daldevik.pt.db.MidiBaseManagerDB;
import cn.daldevik.pt.db.TrainingCountManagerDB;
import cn.daldevik.pt.entity.HighPitchRecordEntity;
import cn.daldevik.pt.entity.MidiEntity;
import cn.daldevik.pt.entity.TrainingCountEntity;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.TextHttpResponseHandler;
import cn.daldevik.pt.http.common.AsynHttpClientHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.utils.SLog;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PracticAction {
	public PracticAction(Context context) {
		mContext = context;
	}

	/**
	 * Used to build each HTTP client and to look up every database manager, including inside the
	 * callbacks after a request completes.
	 */
	private Context mContext;

	public void uploadTrainingCount(final List<TrainingCountEntity> trainingList) {

		// A null or empty list sends no request at all.
		if (trainingList != null && trainingList.size() > 0) {
			RequestParams params = new RequestParams();
			for (int i = 0; i < trainingList.size(); i++) {
				// Each entity becomes a pair of fields that share index i, e.g.
				// paperTrainingSerials[0].mpId and paperTrainingSerials[0].trainingTimes. For the
				// count, adding 0.99 and truncating turns 2.3 into 3 and leaves 2.0 at 2.
				params.add("paperTrainingSerials[" + i + "].mpId", trainingList.get(i).getMpId());
				// 训练次数向上取整后上传
				params.add("paperTrainingSerials[" + i + "].trainingTimes", (int) (trainingList.get(i).getTrainingTimes() + 0.99) + "");
			}

			// The outcome is handled in the callbacks below rather than returned to the caller.
			new AsynHttpClientHandler(mContext, false).post(
					RequestUrl.URL_UPLOAD_TRAINING_COUNT, params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							SLog.d("PracticAction", "uploadTrainingCount onFailure statusCode:" + statusCode);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							try {
								JSONObject json = new JSONObject(responseString);
								String isOk = json.getString("result");
								// Any other result, a missing key or malformed JSON leaves the
								// local rows in place, because the exception is caught and
								// dropped.
								if ("Y".equals(isOk)) {
									for (int i = 0; i < trainingList.size(); i++) {
										// Deletes by the ids in the list captured when the request
										// was built, so rows saved after that are kept.
										TrainingCountManagerDB.getInstance(mContext).delete(trainingList.get(i).getId());
									}
									// Runs after the deletes. If "object" is missing, getJSONArray
									// throws and the sync is skipped, but the deletes already done
									// remain.
									JSONArray object = json.getJSONArray("object");
									syncMidiInfo(object);
								}
							} catch (Exception e) {
							}
						}
					});
		}
	}
	
	public void downloadTrainingCount() {
		// Posts with no parameters. The reply has the same result/object shape as the upload
		// reply.
		new AsynHttpClientHandler(mContext, false).post(
				RequestUrl.URL_DOWNLOAD_TRAINING_COUNT, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						SLog.d("PracticAction", "downloadTrainingCount onFailure statusCode:" + statusCode);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject json = new JSONObject(responseString);
							String isOk = json.getString("result");
							if ("Y".equals(isOk)) {
								JSONArray object = json.getJSONArray("object");
								syncMidiInfo(object);
							}
						} catch (Exception e) {
						}
					}
				});
	}
	
	/**
	 * For each entry, looks up the local MIDI row by mpId and overwrites its training count with
	 * the server's value.
	 */
	private void syncMidiInfo(JSONArray object) {
		try {
			for (int i = 0; i < object.length(); i++) {
				String mpId = object.getJSONObject(i).optString("mpId");
				String trainingCount = object.getJSONObject(i).optString("trainingCount");
				MidiEntity midi = MidiBaseManagerDB.getInstance(mContext).getByMpId(mpId);
				try {
					// A non-numeric count, or any failure while setting or updating, is caught
					// here, so only that entry is skipped and the loop continues. A failure
					// reading an entry itself is caught by the outer catch and ends the loop.
					int tCount = Integer.parseInt(trainingCount);
					midi.setTrainingCount(tCount);
					MidiBaseManagerDB.getInstance(mContext).update(midi);
				}catch (Exception e) {}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Follows the same flow as uploadTrainingCount, sending mpId and highPitchFlag for each index.
	 * No count sync follows the deletes.
	 */
	public void uploadHighPitchRecord(final List<HighPitchRecordEntity> highPitchList) {
		if (highPitchList != null && highPitchList.size() > 0) {
			RequestParams params = new RequestParams();
			for (int i = 0; i < highPitchList.size(); i++) {
				params.add("trainingHighPitchs[" + i + "].mpId", highPitchList.get(i).getMpId());
				params.add("trainingHighPitchs[" + i + "].highPitchFlag", highPitchList.get(i).getHighPitchFlag() + "");
			}
			
			new AsynHttpClientHandler(mContext, false).post(
					RequestUrl.URL_HIGH_PITCH_RECORD, params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							SLog.d("PracticAction", "uploadHighPitchRecord onFailure statusCode:" + statusCode);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							try {
								JSONObject json = new JSONObject(responseString);
								String isOk = json.getString("result");
								if ("Y".equals(isOk)) {
									for (int i = 0; i < highPitchList.size(); i++) {
										HighPitchRecordManagerDB.getInstance(mContext).delete(highPitchList.get(i).getId());
									}
								}
							} catch (Exception e) {
							}
						}
					});
		}
	}
	
}
