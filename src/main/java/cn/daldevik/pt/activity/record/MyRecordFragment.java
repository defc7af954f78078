/*
 * Records audio from the microphone into a temporary file, lets the user preview, name and save
 * it, and lists saved recordings from a local database with play, upload, share and delete
 * actions. The record button moves mRecordState from idle to recording; Save stops the take, marks
 * it complete and opens a name dialog. Confirming the name moves the temp file into the record
 * folder, inserts a MyRecordEntity and reloads the list through initData and getData. Upload and
 * share first call cRecordAction.loadUserInfo, and its reply in response posts the file of the row
 * at mUploadPosition. On success the handler from getResponseHandler stores the cloud id in the
 * database and, for type 2, opens sharing.
 */
package cn.daldevik.pt.activity.record;

import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.fragment.BaseFragment;
import cn.daldevik.pt.adapter.MyRecordAdapter;
import cn.daldevik.pt.adapter.MyRecordAdapter.OnAudioClickListener;
import cn.daldevik.pt.db.MyRecordManagerDB;
import cn.daldevik.pt.entity.MyRecordEntity;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.TextHttpResponseHandler;
import cn.daldevik.pt.http.common.AsynHttpClientHandler;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.media.MidiPlayer;
import cn.daldevik.pt.media.MidiPlayer.MidiPlayerCallBack;
import cn.daldevik.pt.share.ShareUtils;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.FileUtils;
import cn.daldevik.pt.utils.JsonUtil;
import cn.daldevik.pt.utils.SLog;
import cn.daldevik.pt.utils.StaticVariable;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.widget.HXListView;
import cn.daldevik.pt.widget.HXListView.IXListViewListener;
import cn.daldevik.pt.widget.dialog.EdittextDialog;
import cn.daldevik.pt.widget.dialog.EdittextDialog.OnEdittextClickListener;
import cn.daldevik.pt.widget.dialog.MessageDialog;
import cn.daldevik.pt.widget.dialog.RoundProgressBarDialog;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.AdapterView.OnItemClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class MyRecordFragment extends BaseFragment implements
		OnClickListener, IXListViewListener, HttpDataHandler {

	/**
	 * mRecordState holds one of these four values; onClick, back and stopRecorder branch on it.
	 */
	private static final int STATE_RECORD_IDLE = 0; // 录音空闲，未开始
	private static final int STATE_RECORD_ING = 1; // 录音中
	private static final int STATE_RECORD_COMPLETE = 2; // 录音结束
	private static final int STATE_RECORD_PAUSED = 3;// 录音暂停

	/**
	 * Saved clips live here as classroom_audio_N.aac; a take is written into the tmp subfolder
	 * first and moved here only when it is named and saved.
	 */
	private static final String AUDIO_FILE_LOCATION = FileUtils
			.getAppSdcardDir() + "/audio1/myrecord/";
	private static final String AUDIO_FILE_TEMP_LOCATION = AUDIO_FILE_LOCATION
			+ "tmp/";

	/**
	 * Created for each take by initRecorder and set to null by stopRecorder, so null means no
	 * recorder is held.
	 */
	private MediaRecorder mRecorder; // 录音
	/**
	 * One player at a time: playAudio releases any earlier one before building a new one.
	 */
	private MidiPlayer mPlayer;// 播放
	/**
	 * A new Timer is made for each take, since a cancelled Timer cannot be scheduled again.
	 */
	private Timer mTimer;// 录音计时

	private TextView tv_record; // 开始录音
	private TextView tv_preview; // 试听
	private TextView tv_ok; // 保存
	private TextView tv_time; // 录音计时

	private String mRecordAudioFileTmpUrl; // 临时路径
	private String mRecordAudioFileUrl;// 录音完成路径
	/**
	 * Milliseconds, advanced by 1000 on each timer tick, so it only holds whole seconds; it is
	 * saved as the record's audio length.
	 */
	private long mCurRecorderTime = 0; // 当前录音时间

	private MyRecordAdapter mAdapter; // 历史录音列表适配器
	private HXListView listView;
	private MyRecordAction cRecordAction;
	/**
	 * Both are set by getData from the strings that getPagingData returns.
	 */
	private int mPtotal;// 总页数
	private int mCurrentNum; // 当前页数

	private int mRecordState; // 录音状态：0未录 1录制 2完成 3暂停
	private List<MyRecordEntity> mList;
	private List<MyRecordEntity> mAllRecords;

	/**
	 * Index into mList of the row waiting for the user-info reply before its upload; -1 means none
	 * is pending.
	 */
	private int mUploadPosition = -1;

	// 显示录音时间
	private Handler mHandler = new Handler() {
		// The timer task runs on the Timer thread, so it only bumps mCurRecorderTime and posts
		// HANDLER_STATE_TIME; the TextView is updated here on the thread that owns the handler.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ClassroomRecordFragment.HANDLER_STATE_TIME:
				tv_time.setText(CommonUtils.getFormatTime(mCurRecorderTime));
				break;

			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.layout_my_record, container, false);
		view.setBackgroundDrawable(null);

		// Order matters: getData needs listView, mAdapter, mList and mAllRecords, which initView and
		// initData create.
		initView(view);
		initData();
		getData(1, 10);
		// cRecordAction is used only by the upload and share clicks.
		cRecordAction = new MyRecordAction(this, getActivity());
		mRecordState = STATE_RECORD_IDLE;
		return view;
	}

	/**
	 * Re-reads every record from the database and starts mList empty; each caller follows it with
	 * getData(1, 10) to fill the first page.
	 */
	private void initData() {
		if (mAllRecords != null) {
			mAllRecords.clear();
		}
		// mAllRecords holds every saved record from the DB; mList holds only the rows that have been
		// paged in for display.
		mAllRecords = MyRecordManagerDB.getInstance(getActivity()).queryAll();
		if (mList != null) {
			mList.clear();
		}
		mList = new ArrayList<MyRecordEntity>();
	}

	public void initView(View v) {
		mAdapter = new MyRecordAdapter(getActivity());
		listView = (HXListView) v.findViewById(R.id.hListView_1);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count header views; subtracting them gives the mList index, and
				// taps on a header (negative index) are ignored.
				if (position - listView.getHeaderViewsCount() >= 0) {
					mAdapter.setCurPosition(position
							- listView.getHeaderViewsCount());
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// 播放
		mAdapter.setPlayClickListener(new OnAudioClickListener() {

			@Override
			public void onClick(View view, int position) {
				MyRecordEntity entity = mList.get(position);
				// The row is marked as playing only if playback started; otherwise no row is
				// marked.
				if (playAudio(entity.getLocalUrl())) {
					mAdapter.setCurPlayPosition(position);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.setCurPlayPosition(-1);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// 停止播放
		mAdapter.setStopPlayClickListener(new OnAudioClickListener() {

			@Override
			public void onClick(View view, int position) {
				stopPlayAudio();
				mAdapter.setCurPlayPosition(-1);
				mAdapter.notifyDataSetChanged();
			}
		});

		// 上传
		mAdapter.setUploadClickListener(new OnAudioClickListener() {

			@Override
			public void onClick(View view, final int position) {
				// Upload needs a signed-in user; otherwise CommonUtils.login is called instead.
				if (StaticVariable.mIsLogin) {
					MyRecordEntity entity = mList.get(position);
					// An empty uid means the record has never been uploaded; a record that already
					// has a uid is refused with a toast.
					if (Tools.isEmpty(entity.getUid())) {
						// With the Wi-Fi-only switch on and no Wi-Fi, the upload waits for the
						// user to confirm mobile data; mUploadPosition is set only on confirm, so
						// cancelling leaves nothing pending.
						if (CommonUtils.getSwitchOnlyWifi(getActivity())
								&& !CommonUtils.isWifi(getActivity())) {
							CommonUtils
									.showAlertDialog(
											getActivity(),
											false,
											null,
											"您正在使用移动网络，继续操作可能会产生流量费用",
											null, "继续", null,
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													mUploadPosition = position;
													// Argument 1 marks a plain upload; the share click
													// passes 2.
													cRecordAction
															.loadUserInfo(1);
												}
											});
						} else {
							mUploadPosition = position;
							cRecordAction.loadUserInfo(1);
						}
					} else {
						Toast.makeText(getActivity(), "云端已存在，不能重复上传",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					CommonUtils.login(getActivity());
				}
			}
		});

		// 分享
		mAdapter.setShareClickListener(new OnAudioClickListener() {

			@Override
			public void onClick(View view, final int position) {
				if (StaticVariable.mIsLogin) {
					MyRecordEntity entity = mList.get(position);
					// A record without a uid is uploaded first with type 2, so the upload reply
					// opens sharing; an uploaded one is shared at once with its cloud uid.
					if (Tools.isEmpty(entity.getUid())) {
						if (CommonUtils.getSwitchOnlyWifi(getActivity())
								&& !CommonUtils.isWifi(getActivity())) {
							CommonUtils
									.showAlertDialog(
											getActivity(),
											false,
											null,
											"您正在使用移动网络，需要先上传才能分享，继续可能会产生流量费用",
											null, "继续", null,
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													mUploadPosition = position;
													cRecordAction
															.loadUserInfo(2);
												}
											});
						} else {
							mUploadPosition = position;
							cRecordAction.loadUserInfo(2);
						}
					} else {
						share(entity.getUid(), entity.getAudioName());
					}
				} else {
					CommonUtils.login(getActivity());
				}
			}
		});

		// 删除
		mAdapter.setDeleteClickListener(new OnAudioClickListener() {

			@Override
			public void onClick(View view, int position) {
				showDeleteDialog(position);
			}
		});

		tv_record = (TextView) v.findViewById(R.id.tv_record);
		tv_preview = (TextView) v.findViewById(R.id.tv_preview);
		tv_ok = (TextView) v.findViewById(R.id.tv_ok);
		tv_time = (TextView) v.findViewById(R.id.tv_time);

		tv_record.setOnClickListener(this);
		tv_preview.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_time.setOnClickListener(this);
	}

	// 删除dialog
	public void showDeleteDialog(final int position) {
		MessageDialog msgDialog = new MessageDialog(getActivity());
		msgDialog.setMessage("确定删除吗?");
		msgDialog.setBtn2ClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row leaves the screen only if the database delete succeeds; its local file
				// is deleted after that.
				final MyRecordEntity entity = mList.get(position);
				boolean isDeleteSuccess = MyRecordManagerDB.getInstance(
						getActivity()).delete(entity.getId());
				if (isDeleteSuccess) {
					// Playback stops only if the deleted row was the one playing, so the player is
					// not left on a removed file.
					if (mAdapter.getCurPlayPosition() == position) {
						stopPlayAudio();
						mAdapter.setCurPlayPosition(-1);
					}
					FileUtils.deleteFile(entity.getLocalUrl());
					mList.remove(position);
					// Selection moves to the first row, since the rows after the removed one have
					// shifted down.
					mAdapter.setCurPosition(0);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		msgDialog.show();
	}

	// 获取历史录音列表
	private void getData(int pageNum, int pageSize) {
		// getPagingData reads the in-memory mAllRecords, so paging does not touch the database.
		HashMap<String, Object> map = getPagingData(pageNum, pageSize);
		// Ends any pull-to-refresh or load-more animation before the list changes.
		onLoad();
		ArrayList<?> pageList = (ArrayList<?>) map.get("data");
		String currentPageNum = (String) map.get("currentPageNum");
		String pageTotal = (String) map.get("pageTotal");
		mPtotal = Integer.parseInt(pageTotal);
		mCurrentNum = Integer.parseInt(currentPageNum);
		// Page 1 replaces the list; later pages are appended to it.
		if (mCurrentNum == 1) {
			mList.clear();
		}
		if (pageList.size() > 0) {
			for (int i = 0; i < pageList.size(); i++) {
				MyRecordEntity record = (MyRecordEntity) pageList.get(i);
				mList.add(record);
			}
		}
		// Load-more is turned off once the last page is shown. Example: 0 records give a page
		// total of 0, so page 1 already turns it off.
		if (mCurrentNum >= mPtotal) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		mAdapter.setList(mList);
	}

	private HashMap<String, Object> getPagingData(int pageNum, int pageSize) {
		// With more records than a page holds, the page grows to the whole list, so everything
		// lands on page 1. Example: 25 records and pageSize 10 give pageSize 25; page 1 holds
		// indices 0 to 24, and page 2 starts at 25 and is empty.
		if (mAllRecords.size() > pageSize) {
			pageSize = mAllRecords.size();
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		ArrayList<MyRecordEntity> pageList = new ArrayList<MyRecordEntity>();
		// Stops at the end of mAllRecords, so a short or out-of-range page returns fewer rows or
		// none.
		for (int i = 0, startIndex = (pageNum - 1) * pageSize; i < pageSize; i++) {
			if ((startIndex + i) >= mAllRecords.size()) {
				break;
			}
			MyRecordEntity record = mAllRecords.get((startIndex + i));
			pageList.add(record);
		}

		data.put("data", pageList);
		// Page numbers are stored as strings and parsed back to int by getData.
		data.put("currentPageNum", pageNum + "");
		// Example: 7 records give (7 + 9) / 10 = 1; 25 records give (25 + 9) / 25 = 1.
		data.put("pageTotal",
				String.valueOf((mAllRecords.size() + 9) / pageSize));
		return data;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_record:
			// The record button starts a take when idle; while recording or after completion it
			// asks before the take is discarded.
			if (mRecordState == STATE_RECORD_IDLE) {
				startRecorder();
			} else if (mRecordState == STATE_RECORD_PAUSED) {
				// 暂停状态下不做处理
			} else if (mRecordState == STATE_RECORD_ING) {
				CommonUtils.showAlertDialog(getActivity(), false, null, "是否放弃录音",
						null, "放弃", null, new OnClickListener() {

							@Override
							public void onClick(View v) {
								resetRecorder();
							}
						});
			} else if (mRecordState == STATE_RECORD_COMPLETE) {
				CommonUtils.showAlertDialog(getActivity(), false, null, "是否放弃录音",
						null, "放弃", null, new OnClickListener() {

							@Override
							public void onClick(View v) {
								resetRecorder();
							}
						});
			}
			break;

		case R.id.tv_preview:// 试听
			// Preview plays the temp file and needs a completed take; playAudio also drives the
			// list's progress bar through mAdapter.
			if (mRecordState == STATE_RECORD_COMPLETE
					&& mRecordAudioFileTmpUrl != null) {
				playAudio(mRecordAudioFileTmpUrl);
			}
			break;

		// Pressed again after completion, stopRecorder finds no recorder and reports success, so
		// the name dialog opens again for the same temp file.
		case R.id.tv_ok:
			// Only possible after a recording has started. Recording stops before the name dialog
			// opens; a clip that fails to stop opens none.
			if (mRecordAudioFileTmpUrl != null && completeRecorder()) {
				showInputNameDialog();
			}
			break;
		}
	}

	/**
	 * Releases the player but keeps the reference; playAudio builds a new player on each call.
	 */
	private void stopPlayAudio() {
		if (mPlayer != null) {
			mPlayer.release();
		}
	}

	// 播放
	private boolean playAudio(String path) {
		// Returns true only if prepareAndStart did not throw; the play click uses the result to
		// set or clear the playing row.
		boolean success = false;

		if (mPlayer != null) {
			mPlayer.release();
		}

		mPlayer = new MidiPlayer(getActivity(), path,
				new MidiPlayerCallBack() {

					@Override
					public void currentPosition(int currentPosition) {
						int progress = 0;
						// The guard avoids dividing by zero before the duration is known.
						if (mPlayer.getDuration() != 0) {
							// Example: at 15000 of 60000 the bar shows 15000 * 100 / 60000 = 25.
							progress = (currentPosition * 100)
									/ mPlayer.getDuration();
						}
						mAdapter.setProgress(progress);
					}
				});

		// When playback ends, the list goes back to having no playing row.
		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mAdapter.setCurPlayPosition(-1);
				mAdapter.notifyDataSetChanged();
			}
		});

		try {
			mPlayer.prepareAndStart();
			success = true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), "音频播放失败!", Toast.LENGTH_SHORT).show();
		}

		return success;
	}

	// 输入名字
	private void showInputNameDialog() {
		// fileNum is fixed when the dialog opens, so the suggested name and the file name
		// classroom_audio_N.aac share one N.
		final int fileNum = FileUtils.getRecordAudioFileUrlNum(
				AUDIO_FILE_LOCATION, "classroom_audio_", 1);
		EdittextDialog edDialog = new EdittextDialog(getActivity());
		edDialog.setTitle("录音名称");
		edDialog.setHint("请输入名称");
		edDialog.setText("录音" + fileNum);
		edDialog.setBtn2ClickListener(new OnEdittextClickListener() {

			@Override
			public void onClick(View view, String content) {
				Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT)
						.show();
				mRecordAudioFileUrl = AUDIO_FILE_LOCATION + "classroom_audio_"
						+ fileNum + ".aac";
				boolean result = FileUtils.moveFile(mRecordAudioFileTmpUrl,
						mRecordAudioFileUrl);
				// If the move fails, nothing is stored and the take stays complete, so Save can be
				// tried again.
				if (result) {
					MyRecordEntity info = new MyRecordEntity();
					info.setAudioName(content);
					File file = new File(mRecordAudioFileUrl);
					info.setFileName(file.getName());
					// The length is the timer count in milliseconds, stored as a string.
					info.setAudioLength(String.valueOf(mCurRecorderTime));
					info.setCreatedDate(String.valueOf(System
							.currentTimeMillis()));
					info.setLocalUrl(mRecordAudioFileUrl);
					MyRecordManagerDB.getInstance(getActivity()).insert(info);

					// Re-reads the database and shows page 1 so the new record appears;
					// resetRecorder then returns to idle and clears the temp path.
					initData();
					getData(1, 10);
					resetRecorder();
				}

			}
		}, "名称");
		edDialog.show();
	}

	// 录音计时
	private void recorderTime() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread; the text is set through mHandler.
				mCurRecorderTime += 1000;
				mHandler.sendEmptyMessage(ClassroomRecordFragment.HANDLER_STATE_TIME);
			}
		};

		if (mTimer != null) {
			// The old Timer is cancelled and replaced rather than reused, since a cancelled Timer
			// accepts no new tasks.
			mTimer.cancel();
		}

		// Restarts the count from 0 and shows it now. Each tick after that adds 1000 ms.
		mCurRecorderTime = 0;
		mHandler.sendEmptyMessage(ClassroomRecordFragment.HANDLER_STATE_TIME);
		mTimer = new Timer();
		// The first tick comes after one second, then one every second: after 3 ticks the count is
		// 3000 ms.
		mTimer.schedule(task, 1000, 1000);
	}

	private void stopRecorderTime() {
		// Cancels the ticks but leaves mCurRecorderTime as it is, so a completed take keeps its
		// length for saving.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	private boolean initRecorder(String fileName) {
		boolean initResult = true;
		// MediaRecorder needs the source set before the output format and the format before the
		// encoder; prepare comes last.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mRecorder.setOutputFile(fileName);
		// Stereo at 44100 Hz, encoded as AAC.
		mRecorder.setAudioChannels(2);
		mRecorder.setAudioSamplingRate(44100);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			// On a failed prepare, resetRecorder releases the recorder and clears the temp path,
			// and the false result makes startRecorder show a retry toast.
			resetRecorder();
			initResult = false;
			SLog.e("ClassroomRecordFragment", "prepare() failed");
		}

		return initResult;
	}

	// 开始录音
	private void startRecorder() {
		// Each take gets its temp file path from FileUtils inside the tmp folder.
		mRecordAudioFileTmpUrl = FileUtils
				.getClassroomRecordAudioTmpFileUrl(AUDIO_FILE_TEMP_LOCATION);
		boolean isPrepared = initRecorder(mRecordAudioFileTmpUrl);

		if (isPrepared) {
			if (mRecorder != null) {
				try {
					// The state changes to recording only after start succeeds; if start throws, a
					// toast shows and the state is left as it was.
					mRecorder.start();
					updateUiForStartRecorder();
					mRecordState = STATE_RECORD_ING;
					recorderTime();
				} catch (Exception e) {
					Toast.makeText(getActivity(), "启动录音失败!", Toast.LENGTH_SHORT)
							.show();
				}

			}
		} else {
			Toast.makeText(getActivity(), "启动录音失败，请重试", Toast.LENGTH_SHORT)
					.show();
		}

	}

	// 重置录音
	private void resetRecorder() {
		// stopRecorder runs while mRecordState still says recording, so stop() is called; setting
		// idle first would skip it.
		stopRecorder();
		updateUiForResetRecorder();
		mRecordAudioFileTmpUrl = null;
		mCurRecorderTime = 0;
		// Shows the zeroed time right away.
		mHandler.sendEmptyMessage(ClassroomRecordFragment.HANDLER_STATE_TIME);
		stopRecorderTime();
		mRecordState = STATE_RECORD_IDLE;
	}

	// 录制完成
	private boolean completeRecorder() {
		if (!stopRecorder()) {
			// stop() fails when nothing valid was recorded (e.g. stopped right after the start):
			// the clip is unusable, so it is dropped instead of being named and saved.
			Toast.makeText(getActivity(), "录音失败!", Toast.LENGTH_SHORT).show();
			resetRecorder();
			return false;
		}
		updateUiForCompleteRecorder();
		stopRecorderTime();
		// The temp path is kept, so preview and the name dialog can use the finished clip.
		mRecordState = STATE_RECORD_COMPLETE;
		return true;
	}

	private boolean stopRecorder() {
		// Returns false only if stop() threw; with no recorder, or one that is not recording, it
		// returns true.
		boolean stopped = false;
		try {
			if (mRecorder != null) {
				// stop() is only valid on a recorder that is running. An exception from stop is
				// swallowed so cleanup keeps going; the recorder is released in every case.
				if (mRecordState == STATE_RECORD_ING) {
					mRecorder.stop();
				}
			}
			stopped = true;
		} catch (Exception e) {
		} finally {
			if (mRecorder != null) {
				mRecorder.release();
			}
		}

		// Set to null so later calls see no recorder.
		mRecorder = null;
		return stopped;
	}

	private void pauseRecorder() {
		// Stops a running recorder without releasing it and marks the take paused; the record
		// button ignores taps in that state.
		if (mRecorder != null) {
			if (mRecordState == STATE_RECORD_ING) {
				mRecorder.stop();
			}
			updateUiForPauseRecorder();
			mRecordState = STATE_RECORD_PAUSED;
		}
	}

	/**
	 * Recording: preview off and grey, save on, timer red.
	 */
	private void updateUiForStartRecorder() {
		tv_record.setText("重新录制");
		tv_preview.setEnabled(false);
		tv_preview.setTextColor(getResources().getColor(R.color.col_ccc));
		tv_ok.setEnabled(true);
		ColorStateList csl = getResources().getColorStateList(
				R.color.selector_text_color_1);
		tv_ok.setTextColor(csl);
		tv_time.setTextColor(getResources().getColor(R.color.red));
	}

	/**
	 * Idle: preview and save off and grey, timer grey.
	 */
	private void updateUiForResetRecorder() {
		tv_record.setText("开始录音");
		tv_preview.setEnabled(false);
		tv_preview.setTextColor(getResources().getColor(R.color.col_ccc));
		tv_ok.setEnabled(false);
		tv_ok.setTextColor(getResources().getColor(R.color.col_ccc));
		tv_time.setTextColor(getResources().getColor(R.color.col_ccc));
	}

	/**
	 * Complete: preview and save both on, timer red.
	 */
	private void updateUiForCompleteRecorder() {
		tv_record.setText("重新录制");
		tv_preview.setEnabled(true);
		ColorStateList csl = getResources().getColorStateList(
				R.color.selector_text_color_1);
		tv_preview.setTextColor(csl);
		tv_ok.setEnabled(true);
		tv_ok.setTextColor(csl);
		tv_time.setTextColor(getResources().getColor(R.color.red));
	}

	private void updateUiForPauseRecorder() {
		tv_record.setText("继续录音");
		tv_preview.setEnabled(true);
		ColorStateList csl = getResources().getColorStateList(
				R.color.selector_text_color_1);
		tv_preview.setTextColor(csl);
		tv_ok.setEnabled(true);
		tv_ok.setTextColor(csl);
		tv_time.setTextColor(getResources().getColor(R.color.red));
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Waits a second on mHandler, then re-reads the database and shows page 1.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				initData();
				getData(1, 10);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Asks for the page after the last one loaded, from the mAllRecords already in
				// memory.
				getData(mCurrentNum + 1, 10);
			}
		}, 1000);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (getActivity() instanceof MyRecordActivity) {
				boolean isDownload = ((MyRecordActivity) getActivity()).isRefreshFragment1;
				// A set isRefreshFragment1 flag on the activity makes this fragment reload when
				// shown; the flag is cleared first so each request reloads once.
				if (isDownload) {
					((MyRecordActivity) getActivity()).isRefreshFragment1 = false;
					// 刷新
					initData();
					getData(1, 10);
				}
			}
		}
	}

	@Override
	public void back() {
		// Leaving while recording or with an unsaved take asks first; confirming calls the base
		// back() directly and skips this check.
		if (mRecordState == STATE_RECORD_COMPLETE
				|| mRecordState == STATE_RECORD_ING) {
			CommonUtils.showAlertDialog(getActivity(), false, null, "是否放弃录音",
					null, "放弃", null, new OnClickListener() {

						@Override
						public void onClick(View v) {
							MyRecordFragment.super.back();
						}
					});
		} else {
			super.back();
		}
	}

	@Override
	public void onDestroy() {
		// Release the player and recorder and stop the record timer so none keeps the file, the
		// microphone or its thread after the fragment goes away.
		stopPlayAudio();
		stopRecorder();
		stopRecorderTime();
		super.onDestroy();
	}

	@Override
	public void response(int state, Object data, String url, int type) {
		// Only the user-info reply is handled; it is the second step after loadUserInfo in the
		// upload and share clicks.
		if (url.equals(RequestUrl.URL_USERINFO_LOAD)) {
			try {
				// -1 means no upload is pending, so a user-info reply with nothing pending does
				// nothing.
				if (mUploadPosition != -1) {
					// The reply is applied to this entity, not looked up by position again, since
					// the list may be refreshed or shortened while the upload runs.
					MyRecordEntity entity = mList.get(mUploadPosition);
					final RequestParams params = new RequestParams();
					params.put("audioName", entity.getAudioName());
					params.put("fileData", new File(entity.getLocalUrl()));
					params.put("audioLength", entity.getAudioLength());
					// The progress dialog starts at 0, is moved by onProgress and is closed by
					// onSuccess or onFailure.
					RoundProgressBarDialog.show(getActivity());
					RoundProgressBarDialog.setProgress(0);
					// type is handed to the upload handler, where 2 opens sharing after the upload
					// and any other value shows a success toast.
					new AsynHttpClientHandler(getActivity()).post(
							RequestUrl.MY_AUDIO_UPLOAD, params,
							getResponseHandler(type, entity));

				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// The local file is gone: the upload fails visibly and nothing stays pending.
				mUploadPosition = -1;
				Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void error(int state, Object data, String url, int connectionId) {
		if (url.equals(RequestUrl.URL_USERINFO_LOAD)) {
			// A failed user-info request clears the pending row so a later reply cannot upload it.
			mUploadPosition = -1;
		}
	}

	public void share(String id, String title) {
		// The share page address is built from the cloud id, with a fixed logo image.
		String url = "http://www.app.example/pt/share/video_" + id + ".html";
		String imageUrl = "http://static.app.example/logo/pt-logo.jpg";
		ShareUtils.getInstance(getActivity()).createDialog(title, url,
				"唱好歌的第一步", imageUrl, new String[] { imageUrl });
	}

	public TextHttpResponseHandler getResponseHandler(final int type, final MyRecordEntity entity) {
		return new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Failure only closes the dialog; the record keeps an empty uid and can be
				// uploaded again.
				RoundProgressBarDialog.dismiss(getActivity());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				RoundProgressBarDialog.dismiss(getActivity());
				try {
					JsonUtil json = new JsonUtil(responseString);
					String isOk = json.getString("result");
					// "Y" in result means success; the returned object supplies the cloud id, play
					// address and update date.
					if ("Y".equals(isOk)) {
						MyRecordEntity clundRecord = (MyRecordEntity) json
								.getObject("object", MyRecordEntity.class);
						// The cloud id goes into uid, which the upload and share clicks check, so
						// the record is not uploaded twice.
						entity.setUid(clundRecord.getId());
						entity.setPlayUrl(clundRecord.getPlayUrl());
						entity.setUpdatedDate(clundRecord.getUpdatedDate());
						MyRecordManagerDB.getInstance(getActivity()).update(
								entity);
						// Raises the activity's isRefreshFragment2 flag; this fragment reads only
						// isRefreshFragment1.
						if (getActivity() instanceof MyRecordActivity) {
							((MyRecordActivity) getActivity()).isRefreshFragment2 = true;
						}
						
						if (type == 2) {
							share(clundRecord.getId(),
									clundRecord.getAudioName());
						} else {
							Toast.makeText(getActivity(), "上传成功",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "上传失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A reply that cannot be parsed counts as a failed upload.
					Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// 100L makes the product a long: 30,000,000 bytes * 100 would pass the int range,
				// while 30,000,000 of 60,000,000 gives 50.
				RoundProgressBarDialog.setProgress((int) (bytesWritten * 100L
						/ totalSize));
			}
		};
	}
}
