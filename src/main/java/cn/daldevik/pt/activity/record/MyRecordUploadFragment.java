/*
 * Shows the user's cloud recordings in a paged pull-to-refresh list and lets each row be played,
 * downloaded, shared or deleted. getData starts a request through MyRecordClundAction. Replies
 * come back into response, which dispatches by URL either to showClundData for list pages or to
 * the delete handling. A download goes to a temp file first, is moved into the download folder
 * under the server file name, and is then recorded in MyRecordManagerDB; a uid lookup there stops
 * repeat downloads. Downloads and cloud deletes set the activity's local-tab refresh flag.
 */
package cn.daldevik.pt.activity.record;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.fragment.BaseFragment;
import cn.daldevik.pt.adapter.MyRecordClundUploadAdapter;
import cn.daldevik.pt.db.MyRecordManagerDB;
import cn.daldevik.pt.entity.MyRecordEntity;
import cn.daldevik.pt.http.FileAsyncHttpResponseHandler;
import cn.daldevik.pt.http.common.AsynHttpClientHandler;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.media.MidiPlayer;
import cn.daldevik.pt.share.ShareUtils;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.FileUtils;
import cn.daldevik.pt.utils.JsonUtil;
import cn.daldevik.pt.widget.HXListView;
import cn.daldevik.pt.widget.dialog.MessageDialog;
import cn.daldevik.pt.widget.dialog.NetLoadDialog;
import cn.daldevik.pt.widget.dialog.RoundProgressBarDialog;

import it.sephiroth.android.library.widget.AdapterView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecordUploadFragment extends BaseFragment implements View.OnClickListener, HXListView.IXListViewListener,
		HttpDataHandler {

	private MyRecordClundUploadAdapter mAdapter;
	private Handler mHandler;
	private List<MyRecordEntity> mList;
	/**
	 * Page number and total page count from the last list reply; load-more asks for mCurrentNum +
	 * 1, and paging stops once mCurrentNum reaches mPtotal.
	 */
	private int mCurrentNum;
	private int mPtotal;
	private HXListView listView;
	private MyRecordClundAction mClundAction;
	private MidiPlayer mPlayer;
	/** 本地录音文件保存地址 **/
	private static final String AUDIO_FILE_LOCATION = FileUtils.getAppSdcardDir() + "/audio/myrecord/download/";
	private static final String AUDIO_FILE_TEMP_LOCATION = AUDIO_FILE_LOCATION + "tmp/";
	/**
	 * mRecordAudioFileTmpUrl is set when a download starts and read by its success callback, which
	 * moves that file to mRecordAudioFileUrl inside the download folder.
	 */
	private String mRecordAudioFileUrl;
	private String mRecordAudioFileTmpUrl;

	public MyRecordUploadFragment() {
		// The handler only delays refresh and load-more requests through postDelayed; it handles
		// no messages.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

			}

		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_my_record_upload, container, false);
		view.setBackgroundDrawable(null);
		// 初始化view的各控件
		initView(view);
		// The action must exist before getData, which calls it; the first page of ten rows is
		// requested as soon as the view is built.
		mClundAction = new MyRecordClundAction(this, getActivity());
		getData(1, 10);
		return view;
	}

	/**
	 * 初始化view的各控件
	 * 
	 * @param v
	 */
	public void initView(View v) {
		mAdapter = new MyRecordClundUploadAdapter(getActivity());
		listView = (HXListView) v.findViewById(R.id.hListView_1);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count header rows, so these are subtracted to get the adapter index; a
				// click on a header gives a negative index and is ignored.
				if ((position - listView.getHeaderViewsCount()) >= 0) {
					mAdapter.setCurPosition(position - listView.getHeaderViewsCount());
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		mAdapter.setPlayClickListener(new MyRecordClundUploadAdapter.OnAudioClickListener() {
			@Override
			public void onClick(View view, int position) {
				MyRecordEntity entity = mList.get(position);
				// playAudio returns false when starting fails, and -1 then marks no row as
				// playing.
				if (playAudio(entity.getPlayUrl())) {
					mAdapter.setCurPlayPosition(position);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.setCurPlayPosition(-1);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mAdapter.setStopPlayClickListener(new MyRecordClundUploadAdapter.OnAudioClickListener() {
			@Override
			public void onClick(View view, int position) {
				stopPlayAudio();
				mAdapter.setCurPlayPosition(-1);
				mAdapter.notifyDataSetChanged();
			}
		});
		mAdapter.setDownloadClickListener(new MyRecordClundUploadAdapter.OnAudioClickListener() {
			@Override
			public void onClick(View view, final int position) {
				final MyRecordEntity entity = mList.get(position);
				String uid = entity.getId();
				// A local record whose uid equals the cloud id means the file is already
				// downloaded, because onSuccess stores the cloud id as uid.
				MyRecordEntity info = MyRecordManagerDB.getInstance(getActivity()).getByUid(uid);
				if (info == null) {
					// With the Wi-Fi-only switch on and no Wi-Fi, the same download steps run only
					// after the user confirms the mobile data warning; otherwise they run at once.
					if (CommonUtils.getSwitchOnlyWifi(getActivity()) && !CommonUtils.isWifi(getActivity())) {
						CommonUtils
								.showAlertDialog(getActivity(), false, null, "您正在使用移动网络，继续可能会产生流量费用", null, "继续", null,
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String netUrl = entity.getPlayUrl();
												RoundProgressBarDialog.show(getActivity());
												RoundProgressBarDialog.setProgress(0);
												// Each download gets a new temp path; the file is
												// moved to its final name only in onSuccess.
												mRecordAudioFileTmpUrl = FileUtils
														.getClassroomRecordAudioTmpFileUrl(AUDIO_FILE_TEMP_LOCATION);
												AsynHttpClientHandler httpClientHandler = new AsynHttpClientHandler(
														getActivity(), false);
												httpClientHandler.get(netUrl, getDownloadResponseHandler(
														FileUtils.getFile(mRecordAudioFileTmpUrl), position));
											}
										});

					} else {
						String netUrl = entity.getPlayUrl();
						RoundProgressBarDialog.show(getActivity());
						RoundProgressBarDialog.setProgress(0);
						mRecordAudioFileTmpUrl = FileUtils.getClassroomRecordAudioTmpFileUrl(AUDIO_FILE_TEMP_LOCATION);
						AsynHttpClientHandler httpClientHandler = new AsynHttpClientHandler(getActivity(), false);
						httpClientHandler.get(netUrl,
								getDownloadResponseHandler(FileUtils.getFile(mRecordAudioFileTmpUrl), position));
					}
				} else {
					Toast.makeText(getActivity(), "本地已存在，不能重复下载", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mAdapter.setShareClickListener(new MyRecordClundUploadAdapter.OnAudioClickListener() {
			@Override
			public void onClick(View view, int position) {
				MyRecordEntity entity = mList.get(position);
				share(entity.getId(), entity.getAudioName());
			}
		});
		mAdapter.setDeleteClickListener(new MyRecordClundUploadAdapter.OnAudioClickListener() {
			@Override
			public void onClick(View view, int position) {
				showDeleteDialog(position);
			}
		});
	}

	public void share(String id, String title) {
		// The share link is built from the cloud id, and the logo URL is passed both as the image
		// and as the one-item image array.
		String url = "http://www.app.example/pt/share/video_" + id + ".html";
		String imageUrl = "http://static.app.example/logo/pt-logo.jpg";
		ShareUtils.getInstance(getActivity()).createDialog(title, url, "唱好歌的第一步", imageUrl, new String[] { imageUrl });
	}

	public FileAsyncHttpResponseHandler getDownloadResponseHandler(File file, final int position) {
		// The row is taken now: the list may be refreshed or shortened while the download runs.
		final MyRecordEntity clundEntity = mList.get(position);
		return new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				RoundProgressBarDialog.dismiss(getActivity());
				// A 400 status closes the progress dialog without the failure toast.
				if (statusCode != 400) {
					Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				RoundProgressBarDialog.dismiss(getActivity());
				String fileName = clundEntity.getFileName();
				String targetUrl = AUDIO_FILE_LOCATION + fileName;
				// The file name from the server must resolve inside the download folder. A null
				// name, or one such as "../x" that leaves the folder, deletes the temp file and
				// reports the download as failed.
				if (fileName == null || !isInsideDir(AUDIO_FILE_LOCATION, targetUrl)) {
					new File(mRecordAudioFileTmpUrl).delete();
					Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				mRecordAudioFileUrl = targetUrl;
				// If the move fails, nothing is stored and no toast is shown.
				boolean result = FileUtils.moveFile(mRecordAudioFileTmpUrl, mRecordAudioFileUrl);
				if (result) {
					MyRecordEntity info = new MyRecordEntity();
					info.setAudioName(clundEntity.getAudioName());
					File localFile = new File(mRecordAudioFileUrl);
					info.setUid(clundEntity.getId());
					info.setFileName(localFile.getName());
					info.setAudioLength(clundEntity.getAudioLength());
					info.setCreatedDate(clundEntity.getCreatedDate());
					info.setUpdatedDate(clundEntity.getUpdatedDate());
					info.setLocalUrl(mRecordAudioFileUrl);
					info.setPlayUrl(clundEntity.getPlayUrl());
					// The stored record keeps the cloud id as uid, which later download clicks and
					// cloud deletes look up.
					MyRecordManagerDB.getInstance(getActivity()).insert(info);
					if (getActivity() instanceof MyRecordActivity) {
						((MyRecordActivity) getActivity()).isRefreshFragment1 = true;
					}
					Toast.makeText(getActivity(), "下载成功", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Counted in long so that large files do not overflow, and left alone while the
				// length is unknown.
				if (totalSize > 0) {
					// For example, 1,500,000 of 3,000,000 bytes gives 150,000,000 / 3,000,000 =
					// 50. At 30,000,000 bytes the product 3,000,000,000 would not fit in an int.
					RoundProgressBarDialog.setProgress((int) ((bytesWritten * 100L) / totalSize));
				}
			}
		};
	}

	/**
	 * Compares canonical paths, which resolve ".." and links. Adding the separator stops a sibling
	 * such as download2 from passing for download, and it also rejects the base folder itself. Any
	 * IOException gives false.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The row position is captured now and sent as the request location, so the reply removes the
	 * same index.
	 */
	public void showDeleteDialog(final int position) {
		MessageDialog msgDialog = new MessageDialog(getActivity());
		msgDialog.setMessage("确定删除吗?");
		msgDialog.setBtn2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyRecordEntity entity = mList.get(position);
				NetLoadDialog.show(getActivity());
				mClundAction.removeAudio(entity.getId(), position);
			}
		});
		msgDialog.show();
	}

	private void showClundData(String data) {
		// The loading dialog and the list's refresh and load-more states are closed before
		// parsing, so they end even when the reply is not accepted.
		NetLoadDialog.dismiss(getActivity());
		onLoad();
		// Any exception ends the update silently; the JSON fields and page numbers are all read
		// before the list is changed.
		try {
			JSONObject json = new JSONObject(data);
			String isOk = json.getString("result");
			if ("Y".equals(isOk)) {
				JSONObject object = json.getJSONObject("object");
				JsonUtil util = new JsonUtil(object.toString());
				List<Object> oblist = util.getList("data", MyRecordEntity.class);
				String currentPageNum = util.getString("currentPageNum");
				String pageTotal = util.getString("pageTotal");
				mPtotal = Integer.parseInt(pageTotal);
				mCurrentNum = Integer.parseInt(currentPageNum);
				// Page 1 comes from a refresh and replaces the list; later pages are appended.
				if (mCurrentNum == 1) {
					mList.clear();
				}
				if (oblist.size() > 0) {
					for (int i = 0; i < oblist.size(); i++) {
						MyRecordEntity entity = (MyRecordEntity) oblist.get(i);
						mList.add(entity);
					}
				}
				// Load-more stays on only while pages remain: page 2 of 3 keeps it on, and page 3
				// of 3 turns it off.
				if (mCurrentNum >= mPtotal) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				mAdapter.setList(mList);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The list is created once and then reused, so later pages append to the same list that is
	 * handed to the adapter.
	 */
	private void getData(int pageNum, int pageSize) {
		NetLoadDialog.show(getActivity());
		if (mList == null) {
			mList = new ArrayList<MyRecordEntity>();
		}
		mClundAction.getCloudData(pageNum, pageSize);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View arg0) {

	}

	private void stopPlayAudio() {
		if (mPlayer != null) {
			mPlayer.release();
		}
	}

	/**
	 * Releases any previous player first; returns true once prepareAndStart succeeds, and false
	 * after a failure toast.
	 */
	private boolean playAudio(String path) {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MidiPlayer(getActivity(), path, new MidiPlayer.MidiPlayerCallBack() {
			@Override
			public void currentPosition(int currentPosition) {
				int duration = mPlayer.getDuration();
				int time = 0;
				if (duration != 0) {
					// Progress is in percent: for example, 30,000 of 120,000 ms gives 25. A zero
					// duration gives 0 instead of dividing by zero.
					time = (currentPosition * 100) / duration;
				}
				mAdapter.setProgress(time);
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mAdapter.setCurPlayPosition(-1);
				mAdapter.notifyDataSetChanged();
			}
		});
		try {
			mPlayer.prepareAndStart();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), "音频播放失败!", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(1, 10);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Asks for the page after the last one received.
				getData(mCurrentNum + 1, 10);
			}
		}, 1000);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the tab is shown and the activity's upload-tab flag is set, the flag is cleared
		// before the reload so that it runs once.
		if (!hidden && getActivity() instanceof MyRecordActivity) {
			boolean isUpload = ((MyRecordActivity) getActivity()).isRefreshFragment2;
			if (isUpload) {
				((MyRecordActivity) getActivity()).isRefreshFragment2 = false;
				getData(1, 10);
			}
		}
	}

	@Override
	public void back() {
		super.back();
	}

	@Override
	public void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void response(int state, Object data, String url, int location) {
		// Both checks run on the URL. List pages go to showClundData, and delete replies are
		// handled below, with location as the row index.
		if (url.equals(RequestUrl.MY_AUDIO_CLOUD_DATA)) {
			showClundData((String) data);
		}
		if (url.equals(RequestUrl.MY_AUDIO_REMOVE)) {
			NetLoadDialog.dismiss(getActivity());
			try {
				String isOk = new JSONObject(data.toString()).getString("result");
				if ("Y".equals(isOk)) {
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
					MyRecordEntity info = mList.get(location);
					// If the deleted recording was downloaded, its local record is kept, but its
					// uid, updated date and play URL are blanked so it no longer matches a cloud
					// row. The local tab is then flagged for reload.
					MyRecordEntity newInfo = MyRecordManagerDB.getInstance(getActivity()).getByUid(info.getId());
					if (newInfo != null) {
						newInfo.setUid("");
						newInfo.setUpdatedDate("");
						newInfo.setPlayUrl("");
						MyRecordManagerDB.getInstance(getActivity()).update(newInfo);
						if (getActivity() instanceof MyRecordActivity) {
							((MyRecordActivity) getActivity()).isRefreshFragment1 = true;
						}
					}
					// The row is removed only after a Y result, and the selection returns to the
					// first row.
					mList.remove(location);
					mAdapter.setCurPosition(0);
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void error(int state, Object data, String url, int connectionId) {
		// On error the dialog and list states are closed as they are for a reply; load-more is
		// turned off only if the last page received was already the final one.
		NetLoadDialog.dismiss(getActivity());
		onLoad();
		if (mCurrentNum >= mPtotal) {
			listView.setPullLoadEnable(false);
		}
	}
}
