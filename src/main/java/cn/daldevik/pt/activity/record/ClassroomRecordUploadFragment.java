/*
 * Shows the user's cloud-stored classroom recordings in a pull-to-refresh list, 10 per page, and
 * lets each row play, download, share or delete its recording. Page loads and deletes go through
 * ClassroomRecordClundAction, whose replies arrive in response or error and are told apart by URL.
 * Downloads write to a temp file first and, on success, move it into the download folder and
 * insert a local database record. A download or delete sets the activity's isRefreshFragment1
 * flag, and showing this fragment again reloads page 1 when isRefreshFragment2 is set.
 */
package cn.daldevik.pt.activity.record;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.fragment.BaseFragment;
import cn.daldevik.pt.adapter.ClassroomClundUploadAdapter;
import cn.daldevik.pt.db.ClassroomRecordManagerDB;
import cn.daldevik.pt.entity.ClassroomRecordEntity;
import cn.daldevik.pt.http.FileAsyncHttpResponseHandler;
import cn.daldevik.pt.http.common.AsynHttpClientHandler;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.media.MidiPlayer;
import cn.daldevik.pt.media.MidiPlayer.MidiPlayerCallBack;
import cn.daldevik.pt.share.ShareUtils;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.FileUtils;
import cn.daldevik.pt.utils.JsonUtil;
import cn.daldevik.pt.widget.HXListView;
import cn.daldevik.pt.widget.HXListView.IXListViewListener;
import cn.daldevik.pt.widget.dialog.MessageDialog;
import cn.daldevik.pt.widget.dialog.NetLoadDialog;
import cn.daldevik.pt.widget.dialog.RoundProgressBarDialog;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.AdapterView.OnItemClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassroomRecordUploadFragment extends BaseFragment implements OnClickListener ,IXListViewListener,HttpDataHandler{
	/**
	 * Finished downloads end up here; the tmp subfolder below holds a download until it succeeds
	 * and is moved.
	 */
	private static final String AUDIO_FILE_LOCATION = FileUtils.getAppSdcardDir()+"/audio/classroom/download/";
	private static final String AUDIO_FILE_TEMP_LOCATION = AUDIO_FILE_LOCATION+"tmp/";
	
	/**
	 * Page number of the last accepted reply; onLoadMore asks for the one after it.
	 */
	private int mCurrentNum;
	/**
	 * Page count from the last accepted reply; it is 0 until one arrives, so an early error turns
	 * pull-to-load off because 0 >= 0.
	 */
	private int mPtotal;
	private HXListView listView;
	private ClassroomClundUploadAdapter mAdapter;
	/**
	 * Backing rows for the adapter, created in getData and indexed by the positions the adapter
	 * passes to its listeners.
	 */
	private List<ClassroomRecordEntity> mList;
	private ClassroomRecordClundAction mClundAction;
	private MidiPlayer mPlayer;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_classroom_record_upload, container, false);
		view.setBackgroundDrawable(null);
		initView(view);
		// The action must exist before getData, which calls it; page 1 is requested as soon as the
		// view is built.
		mClundAction = new ClassroomRecordClundAction(this,getActivity());
		getData(1,10);
		return view;
	}
	
	public void initView(View v){
		mAdapter = new ClassroomClundUploadAdapter(getActivity());
		
		listView = (HXListView) v.findViewById(R.id.hListView_1);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// Positions include header rows, so subtracting the header count gives the list
				// index; a header click gives a negative index and is ignored.
				if(position-listView.getHeaderViewsCount()<0) return;
				mAdapter.setCurPosition(position-listView.getHeaderViewsCount());
				mAdapter.notifyDataSetChanged();
			}
		});
		
		
		mAdapter.setPlayClickListener(new ClassroomClundUploadAdapter.OnAudioClickListener() {
			@Override
			public void onClick(View v, int position) {
				ClassroomRecordEntity entity = mList.get(position);
				// The row is marked as playing only when playback started; on failure -1 clears
				// the playing mark.
				if (playAudio(entity.getPlayUrl())) {
					mAdapter.setCurPlayPosition(position);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.setCurPlayPosition(-1);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		mAdapter.setStopPlayClickListener(new ClassroomClundUploadAdapter.OnAudioClickListener() {
			@Override
			public void onClick(View v, int position) {
				stopPlayAudio();
				mAdapter.setCurPlayPosition(-1);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		mAdapter.setDownloadClickListener(new ClassroomClundUploadAdapter.OnAudioClickListener() {
			@Override
			public void onClick(View v, final int position) {
				final ClassroomRecordEntity entity = mList.get(position);
				String uid = entity.getId();
				// A local database record with this row's id means the file is already downloaded,
				// so the download is refused.
				ClassroomRecordEntity info = ClassroomRecordManagerDB.getInstance(getActivity()).getByUid(uid);
				if(info == null){
					// The user must confirm first only when the Wi-Fi-only setting is on and the
					// network is not Wi-Fi; both branches then start the same download.
					if (CommonUtils.getSwitchOnlyWifi(getActivity())&&!CommonUtils.isWifi(getActivity())) {
						CommonUtils.showAlertDialog(getActivity(), false, null, "您正在使用移动网络，"
								+ "继续可能会产生流量费用", null, "继续", null, new OnClickListener() {
							@Override
							public void onClick(View v) {
								String netUrl = entity.getPlayUrl();
								RoundProgressBarDialog.show(getActivity());
								RoundProgressBarDialog.setProgress(0);
								// The temp path is kept in a field because the success handler
								// reads it to find the file to move.
								mRecordAudioFileTmpUrl = FileUtils.getClassroomRecordAudioTmpFileUrl(AUDIO_FILE_TEMP_LOCATION);
								new AsynHttpClientHandler(getActivity(), false).get(netUrl, getDownloadResponseHandler(FileUtils.getFile(mRecordAudioFileTmpUrl), position));
							}
						});
					} else {
						String netUrl = entity.getPlayUrl();
						RoundProgressBarDialog.show(getActivity());
						RoundProgressBarDialog.setProgress(0);
						mRecordAudioFileTmpUrl = FileUtils.getClassroomRecordAudioTmpFileUrl(AUDIO_FILE_TEMP_LOCATION);
						new AsynHttpClientHandler(getActivity(), false).get(netUrl, getDownloadResponseHandler(FileUtils.getFile(mRecordAudioFileTmpUrl), position));
					}
				}else{
					Toast.makeText(getActivity(), "本地已存在，不能重复下载", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mAdapter.setShareClickListener(new ClassroomClundUploadAdapter.OnAudioClickListener() {
			@Override
			public void onClick(View v, int position) {
				ClassroomRecordEntity entity = mList.get(position);
				share(entity.getId(), entity.getAudioName());
			}
		});
		
		mAdapter.setDeleteClickListener(new ClassroomClundUploadAdapter.OnAudioClickListener() {
			@Override
			public void onClick(View v, int position) {
				showDeleteDialog(position);
			}
		});
	}
	
	/**
	 * 下载文件
	 */
	private String mRecordAudioFileTmpUrl;
	private String mRecordAudioFileUrl;

	
	/**
	 * Builds a share page link from the recording id and passes it with a fixed logo image to the
	 * share dialog, titled with the recording's name.
	 */
	public void share(String id,String title){
		String url = "http://www.app.example/pt/share/video_"+id+".html";
		String imageUrl = "http://static.app.example/logo/pt-logo.jpg";
		String[] images = {imageUrl};
		ShareUtils.getInstance(getActivity()).createDialog(title, url, "唱好歌的第一步", imageUrl, images);
	}
	
	
	
	
	public FileAsyncHttpResponseHandler getDownloadResponseHandler(File file, final int position) {
		// The row is taken now: the list may be refreshed or shortened while the download runs.
		final ClassroomRecordEntity clundEntity = mList.get(position);
		return new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, File file) {
				RoundProgressBarDialog.dismiss(getActivity());
				if (statusCode != 400) {
					Toast.makeText(getActivity(),"下载失败",Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				RoundProgressBarDialog.dismiss(getActivity());
				String fileName = clundEntity.getFileName();
				// The server-given file name must resolve inside the download folder; a null name,
				// or one like ../x that leaves it, deletes the temp file and reports failure.
				if (fileName == null || !isInsideDir(new File(AUDIO_FILE_LOCATION), new File(AUDIO_FILE_LOCATION+fileName))) {
					new File(mRecordAudioFileTmpUrl).delete();
					Toast.makeText(getActivity(),"下载失败",Toast.LENGTH_SHORT).show();
					return;
				}
				mRecordAudioFileUrl = AUDIO_FILE_LOCATION+fileName;
				// If the move fails, nothing is recorded and no message is shown.
				boolean result = FileUtils.moveFile(mRecordAudioFileTmpUrl, mRecordAudioFileUrl);
				if(result){
					ClassroomRecordEntity info = new ClassroomRecordEntity();
					info.setAudioName(clundEntity.getAudioName());
					File localFile = new File(mRecordAudioFileUrl);
					// The cloud id is stored as uid, the key the download listener checks with
					// getByUid to refuse a second download.
					info.setUid(clundEntity.getId());
					info.setFileName(localFile.getName());
					info.setAudioLength(clundEntity.getAudioLength());
					info.setCreatedDate(clundEntity.getCreatedDate());
					info.setUpdatedDate(clundEntity.getUpdatedDate());
					info.setLocalUrl(mRecordAudioFileUrl);
					info.setPlayUrl(clundEntity.getPlayUrl());
					ClassroomRecordManagerDB.getInstance(getActivity()).insert(info);
					// Sets the activity's flag that local records changed.
					if(getActivity() instanceof ClassroomRecordActivity){
						((ClassroomRecordActivity) getActivity()).isRefreshFragment1 = true;
					}
					Toast.makeText(getActivity(),"下载成功",Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Counted in long so that large files do not overflow, and left alone while the
				// length is unknown.
				if (totalSize > 0) {
					// Example: 5,000,000 of 10,000,000 bytes gives 50, whereas 5,000,000 * 100 in
					// int would exceed the int range.
					RoundProgressBarDialog.setProgress((int) (bytesWritten * 100L / totalSize));
				}
			}
		};
	}
	
	/**
	 * Compares canonical paths so that .. parts and symbolic links are resolved first; the
	 * separator is appended so a sibling such as download2 does not count as inside download. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void showDeleteDialog(final int position){
		MessageDialog msgDialog = new MessageDialog(getActivity());
		msgDialog.setMessage("确定删除吗?");
		msgDialog.setBtn2ClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is read when the user confirms, and its position goes with the request
				// so response can remove that index.
				ClassroomRecordEntity entity = mList.get(position);
				NetLoadDialog.show(getActivity());
				mClundAction.removeAudio(entity.getId(), position);
			}
		});
		msgDialog.show();
	}
	
	/**
	 * Parses one page reply; only result Y changes the list. Page 1 replaces the list, later pages
	 * append. Pull-to-load stays on while the current page is below pageTotal.
	 * Parse errors leave the list as it was.
	 */
	private void showClundData(String data){
		// The dialog and pull indicators are cleared before parsing so they stop even when the
		// reply is rejected.
		NetLoadDialog.dismiss(getActivity());
		onLoad();
		try {
			JSONObject json = new JSONObject(data);
			String isOk = json.getString("result");
			if("Y".equals(isOk)){
				JSONObject object = json.getJSONObject("object");
				JsonUtil util = new JsonUtil(object.toString());
				List<Object> oblist = util.getList("data",ClassroomRecordEntity.class);
				String currentPageNum = util.getString("currentPageNum");
				String pageTotal = util.getString("pageTotal");
				mPtotal = Integer.parseInt(pageTotal);
				mCurrentNum = Integer.parseInt(currentPageNum);
				if(mCurrentNum == 1){
					mList.clear();
				}
				if(oblist.size() > 0){
					for(int i=0;i<oblist.size();i++){
						ClassroomRecordEntity entity = (ClassroomRecordEntity) oblist.get(i);
						mList.add(entity);
					}
				}
				// With page 3 of 3, pull-to-load turns off; with page 2 of 3 it stays on, and
				// onLoadMore then asks for page 3.
				if(mCurrentNum >= mPtotal){
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true);
				}
				// Hands mList, the list the click listeners index, to the adapter.
				mAdapter.setList(mList);
			}
		} catch (Exception e) {

		}
	}
	
	
	
	
	private void getData(int currentpage,int pagesize){
		NetLoadDialog.show(getActivity());
		// The list is created on first use only; later pages append to it and page 1 clears it in
		// showClundData.
		if(mList == null){
			mList = new ArrayList<ClassroomRecordEntity>();
		}
		mClundAction.getCloudData(currentpage,pagesize);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * onClick.
	 * @param arg0
	 *            v
	 */
	@Override
	public void onClick(View arg0) {
	}
	
	private void stopPlayAudio() {
		if (mPlayer != null) {
			mPlayer.release();
		}
	}
	
	/**
	 * Any previous player is released first, so only one recording plays at a time; a failed start
	 * shows a toast and returns false.
	 */
	private boolean playAudio(String path) {
		boolean isPlaySuccess = false;
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MidiPlayer(getActivity(), path, new MidiPlayerCallBack() {
			@Override
			public void currentPosition(int currentPosition) {
				int duration = mPlayer.getDuration();
				int progress = 0;
				if (duration != 0) {
					// Example: 30000 of 120000 ms gives 25; a zero duration leaves progress at 0.
					progress = (currentPosition * 100) / duration;
				}
				mAdapter.setProgress(progress);
			}
		});
		
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When playback ends on its own, the playing mark is cleared the same way the stop
				// button clears it.
				mAdapter.setCurPlayPosition(-1);
				mAdapter.notifyDataSetChanged();
			}
		});
		try {
			mPlayer.prepareAndStart();
			isPlaySuccess = true;
		} catch (Exception e) {
			isPlaySuccess = false;
			Toast.makeText(getActivity(), "音频播放失败!", Toast.LENGTH_SHORT).show();
		}
		return isPlaySuccess;
	}
	
	//XlistView
	private Handler mHandler  = new Handler(){
		public void handleMessage(Message msg) {
		};
	};
	
	/**
	 * Ends both pull indicators and sets the shown refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Reloads page 1 after a one-second delay.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(1,10);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Asks, one second later, for the page after the last accepted one.
				getData(mCurrentNum+1,10);
			}
		}, 1000);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads only if the activity flagged it, and clears the flag first so the reload happens
		// once.
		if(!hidden){
			if(getActivity() instanceof ClassroomRecordActivity){
				boolean isUpload = ((ClassroomRecordActivity) getActivity()).isRefreshFragment2;
				if(isUpload){
					((ClassroomRecordActivity) getActivity()).isRefreshFragment2 = false;
					getData(1,10);
				}
			}
		}
	}

	/*******
	 * back
	 ******/
	@Override
	public void back() {
		super.back();
	}
	
	@Override
	public void onDestroy() {
		// Releases the player so playback does not outlive the fragment.
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void response(int state, Object data, String url, int location) {
		// Replies are routed by request URL; location is the id given to the action, -1 for page
		// loads and the row position for deletes.
		if(url.equals(RequestUrl.CLASSAUDIO_CLOUD_DATA)){
			showClundData((String)data);
		}
		if(url.equals(RequestUrl.CLASSAUDIO_REMOVE)){
			NetLoadDialog.dismiss(getActivity());
			JSONObject json;
			try {
				json = new JSONObject(data.toString());
				String isOk = json.getString("result");
				if("Y".equals(isOk)){
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
					// location is the row position that was sent with removeAudio.
					ClassroomRecordEntity info = mList.get(location);
					ClassroomRecordEntity newInfo = ClassroomRecordManagerDB.getInstance(getActivity()).getByUid(info.getId());
					// If the recording was downloaded, its local record is kept but unlinked from
					// the cloud by clearing uid, updated date and play URL, and the activity is
					// flagged.
					if(newInfo != null){
						newInfo.setUid("");
						newInfo.setUpdatedDate("");
						newInfo.setPlayUrl("");
						ClassroomRecordManagerDB.getInstance(getActivity()).update(newInfo);
						if(getActivity() instanceof ClassroomRecordActivity){
							((ClassroomRecordActivity) getActivity()).isRefreshFragment1 = true;
						}
					}
					mList.remove(location);
					// The selection moves back to the first row after the removal.
					mAdapter.setCurPosition(0);
					mAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	public void error(int state, Object data, String url,int connectionId) {
		NetLoadDialog.dismiss(getActivity());
		onLoad();
		// After a failed request, pull-to-load turns off only when the last accepted page was the
		// final one.
		if(mCurrentNum >= mPtotal){
			listView.setPullLoadEnable(false);
		}
	}
	

}
