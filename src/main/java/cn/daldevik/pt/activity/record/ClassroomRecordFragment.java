/*
 * Records classroom audio with pause and resume, saves each take as a named file plus a database
 * row, and lists the saved takes for playback, upload, sharing and deletion. A recording session
 * moves through idle, recording and paused states held in mRecordState. A one-second Timer and the
 * recorder both post to mHandler, and mHandler does all UI updates for them. When the recorder
 * reports it is done, the temp file is moved, a row is inserted and the list is reloaded from the
 * database. Upload and share first ask ClassroomRecordAction for user info; the answer arrives at
 * response(), which posts the file.
 */
package cn.daldevik.pt.activity.record;

import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.fragment.BaseFragment;
import cn.daldevik.pt.adapter.ClassroomRecordAdapter;
import cn.daldevik.pt.db.ClassroomRecordManagerDB;
import cn.daldevik.pt.entity.ClassroomRecordEntity;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.TextHttpResponseHandler;
import cn.daldevik.pt.http.common.AsynHttpClientHandler;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.media.AudioTrackPlayer;
import cn.daldevik.pt.media.MidiPlayer;
import cn.daldevik.pt.share.ShareUtils;
import cn.daldevik.pt.utils.AudioRecordUtils;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.FileUtils;
import cn.daldevik.pt.utils.JsonUtil;
import cn.daldevik.pt.utils.StaticVariable;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.widget.HXListView;
import cn.daldevik.pt.widget.dialog.EdittextDialog;
import cn.daldevik.pt.widget.dialog.MessageDialog;
import cn.daldevik.pt.widget.dialog.RoundProgressBarDialog;

import it.sephiroth.android.library.widget.AdapterView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Acts as its own click listener for the recorder buttons, pull-to-refresh listener for the list,
 * and HttpDataHandler receiving the user-info result.
 */
public class ClassroomRecordFragment extends BaseFragment implements View.OnClickListener, HXListView.IXListViewListener, HttpDataHandler {
    
    /**
     * Sent by the timer every tick and once by resetRecorder so tv_time shows the value in
     * mCurRecorderTime.
     */
    public static final int HANDLER_STATE_TIME = 888;
    /**
     * The record button cycles through these: idle goes to recording, recording goes to paused,
     * and paused goes back to recording.
     */
    private static final int STATE_RECORD_IDLE = 0;
    private static final int STATE_RECORD_ING = 1;
    private static final int STATE_RECORD_PAUSED = 2;
    /**
     * Folder for finished recordings, built once when the class loads; the temp PCM/AAC files live
     * elsewhere and are moved here.
     */
    private static final String AUDIO_FILE_LOCATION = FileUtils.getAppSdcardDir() + "/audio/classroom/";

    /**
     * Rows shown in the list, filled page by page from mAllRecords; adapter positions index this
     * list.
     */
    private List<ClassroomRecordEntity> mList;
    /**
     * Snapshot of every saved row read from the database by initData; getPagingData slices it.
     */
    private List<ClassroomRecordEntity> mAllRecords;
    private int mRecordState;
    /**
     * Page last loaded and total page count, both parsed back from the strings getPagingData
     * returns; onLoadMore asks for mCurrentNum + 1.
     */
    private int mCurrentNum;
    private int mPtotal;
    /**
     * Row in mList waiting for upload or share; -1 means none. Set when the user confirms, read
     * when user info arrives.
     */
    private int mUploadPosition = -1;
    private HXListView listView;
    private ClassroomRecordAdapter mAdapter;
    private TextView tv_record, tv_preview, tv_ok;
    private TextView tv_time;
    /**
     * Path of the PCM temp file of the current session; null means nothing is recorded yet, which
     * blocks preview and save.
     */
    private String mRecordAudioFileTmpUrl;
    private AudioRecordUtils mRecordUtils;
    /**
     * Timestamp taken at view creation; every session in this fragment reuses it for both the PCM
     * and AAC temp paths.
     */
    private String audioRecordFileName;
    private AudioTrackPlayer mAudioTrackPlayer;
    private String mContent;
    /**
     * Destination path chosen in the name dialog and used when the recorder reports it is done.
     */
    private String mRecordAudioFileUrl;
    /**
     * Player for saved rows; playAudio releases the previous one before making a new one.
     */
    private MidiPlayer mPlayer;
    
    private ClassroomRecordAction cRecordAction;
    
    /**
     * 录音时间
     */
    private long mCurRecorderTime;
    /**
     * Ticks once per second while recording; cancelled on pause, reset and destroy.
     */
    private Timer mTimer;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView creates listView and mAdapter and initData loads mAllRecords,
        // and getData needs all three.
        View view = inflater.inflate(R.layout.layout_classroom_record, container, false);
        view.setBackgroundDrawable(null);
        initView(view);
        initData();
        getData(1, 10);
        
        cRecordAction = new ClassroomRecordAction(this, getActivity());
        
        mRecordState = STATE_RECORD_IDLE;

        audioRecordFileName = String.valueOf(System.currentTimeMillis());
        // mHandler is a field initialized before this method runs, so the recorder gets a live
        // handler for its done and failure messages.
        mRecordUtils = new AudioRecordUtils(getActivity(), audioRecordFileName, mHandler);
        mAudioTrackPlayer = new AudioTrackPlayer(null);
        return view;
    }
    
    /**
     * Reloads the full snapshot and gives mList a fresh empty list; getData then fills it and
     * passes it to the adapter through setList.
     */
    private void initData() {
        if(mAllRecords != null) {
            mAllRecords.clear();
        }
        mAllRecords = ClassroomRecordManagerDB.getInstance(getActivity()).queryAll();
        
        if(mList != null) {
            mList.clear();
        }
        mList = new ArrayList<ClassroomRecordEntity>();   
    }

    public void initView(View v) {
        mAdapter = new ClassroomRecordAdapter(getActivity());
        listView = (HXListView) v.findViewById(R.id.hListView_1);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts header rows, so it is shifted to a data index; clicks
                // on headers give a negative value and are ignored.
                if (position - listView.getHeaderViewsCount() >= 0) {//不通知HeaderViews
                    mAdapter.setCurPosition(position - listView.getHeaderViewsCount());
                    mAdapter.notifyDataSetChanged();                                               
                }
            }
            
        });
        
        mAdapter.setPlayClickListener(new ClassroomRecordAdapter.OnAudioClickListener() {
            @Override
            public void onClick(View view, int position) {
                ClassroomRecordEntity entity = mList.get(position);
                // If playback fails to start, the playing marker is cleared so no row shows the
                // stop button.
                boolean result = playAudio(entity.getLocalUrl());
                if(result) {// 点击播放之后更新为播放按钮状态
                    mAdapter.setCurPlayPosition(position);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setCurPlayPosition(-1);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        
        mAdapter.setStopPlayClickListener(new ClassroomRecordAdapter.OnAudioClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Releases the player; the row goes back to the play button even if nothing was
                // playing.
                stopPlayAudio();
                mAdapter.setCurPlayPosition(-1);
                mAdapter.notifyDataSetChanged();
            }
        });
        
        mAdapter.setUploadClickListener(new ClassroomRecordAdapter.OnAudioClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Upload needs a login; otherwise the login screen opens and nothing is queued.
                if(StaticVariable.mIsLogin) {
                    ClassroomRecordEntity entity = mList.get(position);
                    // An empty cloud id means the row was never uploaded, so a second upload of
                    // the same row is refused.
                    if(Tools.isEmpty(entity.getUid())) {
                        // With the wifi-only setting on and the device off wifi, the position is
                        // stored only after the user taps continue; 1 here and 2 in the share
                        // listener tell the two flows apart.
                        if(CommonUtils.getSwitchOnlyWifi(getActivity()) && !CommonUtils.isWifi(getActivity())) {
                            CommonUtils.showAlertDialog(getActivity(), false, null, "您正在使用移动网络，继续操作可能会产生流量费用", null, "继续", null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mUploadPosition = position;
                                    cRecordAction.loadUserInfo(1);
                                }
                            });
                        } else {
                            mUploadPosition = position;
                            cRecordAction.loadUserInfo(1);
                        }
                    } else {
                        Toast.makeText(getActivity(), "云端已存在，不能重复上传", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CommonUtils.login(getActivity());
                }
            }
        });
        
        mAdapter.setShareClickListener(new ClassroomRecordAdapter.OnAudioClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if(StaticVariable.mIsLogin) {
                    ClassroomRecordEntity entity = mList.get(position);
                    // A row with no cloud id must be uploaded before it can be shared, so this
                    // takes the upload path with the share flag.
                    if(Tools.isEmpty(entity.getUid())) {
                        if(CommonUtils.getSwitchOnlyWifi(getActivity()) && !CommonUtils.isWifi(getActivity())) {
                            CommonUtils.showAlertDialog(getActivity(), false, null, "您正在使用移动网络，需要先上传才能分享，继续可能会产生流量费用", null, "继续", null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mUploadPosition = position;
                                    cRecordAction.loadUserInfo(2);
                                }
                            });
                        } else {
                            mUploadPosition = position;
                            cRecordAction.loadUserInfo(2);
                        }
                    } else {
                        // Already uploaded: share straight away with the cloud id and no network
                        // call.
                        share(entity.getUid(), entity.getAudioName());
                    }
                } else {
                    CommonUtils.login(getActivity());
                }
            }
        });
        
        mAdapter.setDeleteClickListener(new ClassroomRecordAdapter.OnAudioClickListener() {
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

    /**
     * Removes the database row first; only if that succeeds does it stop playback of that row,
     * delete the file and drop the list item.
     */
    public void showDeleteDialog(final int position) {
        MessageDialog msgDialog = new MessageDialog(getActivity());
        msgDialog.setMessage("确定删除吗?");
        msgDialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassroomRecordEntity entity = mList.get(position);
                boolean isOk = ClassroomRecordManagerDB.getInstance(getActivity()).delete(entity.getId());
                if(isOk) {
                    // Checked before the removal, because afterwards the later rows shift down by
                    // one and the position would name another row.
                    if(mAdapter.getCurPlayPosition() == position) {// 删除正在播放的音频,应该关闭该文件，并改变按钮状态
                        stopPlayAudio();
                        mAdapter.setCurPlayPosition(-1);
                    }
                    FileUtils.deleteFile(entity.getLocalUrl());
                    mList.remove(position);// 处理删除选中项后，索引异常问题
                    // Selection jumps to the first row after any delete.
                    mAdapter.setCurPosition(0);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        msgDialog.show();
    }
    
    /**
     * Works in memory on mAllRecords; onLoad stops the refresh and load-more indicators first.
     * Page 1 clears mList, later pages append, and pull-up loading turns off once the current page
     * reaches the total.
     */
    private void getData(int pageNum, int pageSize) {
        HashMap<String, Object> map = getPagingData(pageNum, pageSize);
        
        onLoad();
        
        ArrayList<?> pageList = (ArrayList<?>) map.get("data");
        String currentPageNum = (String) map.get("currentPageNum");
        String pageTotal = (String) map.get("pageTotal");
        mPtotal = Integer.parseInt(pageTotal);
        mCurrentNum = Integer.parseInt(currentPageNum);
        // A refresh (page 1) replaces the list, while load-more appends to it.
        if(mCurrentNum == 1) {
            mList.clear();
        }
        if (pageList.size() > 0) {
            for (int i = 0; i < pageList.size(); i++) {
                ClassroomRecordEntity record = (ClassroomRecordEntity) pageList.get(i);
                mList.add(record);
            }
        }
        if (mCurrentNum >= mPtotal) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        mAdapter.setList(mList);

    }
    
    /**
     * Returns the page rows plus page number and total as strings. When there are more records
     * than pageSize, pageSize grows to the record count, so page 1 holds every record.
     */
    private HashMap<String, Object> getPagingData(int pageNum, int pageSize) {
        if(mAllRecords.size() > pageSize){
            pageSize = mAllRecords.size();
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        ArrayList<ClassroomRecordEntity> pageList = new ArrayList<ClassroomRecordEntity>();
        int startIndex = (pageNum - 1) * pageSize;
        // Stops at pageSize items or at the end of the snapshot, whichever comes first; a start
        // past the end gives an empty page.
        for (int i = 0; i < pageSize && (((startIndex) + i) < mAllRecords.size()); i++) {
            int index = startIndex + i;
            ClassroomRecordEntity record = mAllRecords.get(index);
            pageList.add(record);
        }
        data.put("data", pageList);
        data.put("currentPageNum", pageNum + "");
        // With 25 records pageSize became 25, so the total is (25 + 9) / 25 = 1; with 7 records it
        // is 16 / 10 = 1; with 0 records it is 0, and page 1 ≥ 0 disables load-more.
        data.put("pageTotal", String.valueOf((mAllRecords.size() + 9) / pageSize));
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
                // From idle, a new session starts: the timer is zeroed and old temp files are
                // cleared. From paused, the preview stops and recording resumes on the kept temp
                // files without clearing them.
                if(mRecordState == STATE_RECORD_IDLE) {
                    mCurRecorderTime = 0;
                    FileUtils.deleteChildDirFile(FileUtils.getAudioRecordFilePath());// 删除录音文件目录下的所有录音文件
                    startRecorder();
                } else if(mRecordState == STATE_RECORD_PAUSED) {
                    audioTrackStop();// 停止预览
                    startRecorder();//  继续录音
                } else if(mRecordState == STATE_RECORD_ING){
                    pauseRecorder();
                }
                
                break;
            case R.id.tv_preview:
                // Preview works only while paused with a temp file. audioTrackStop returning true
                // means a preview was playing and is now stopped, so the button toggles.
                if (mRecordState == STATE_RECORD_PAUSED && mRecordAudioFileTmpUrl != null) {
                    if(audioTrackStop()) {
                        // 预览 停止
                    } else {
                        // 预览 开始
                        mAudioTrackPlayer.setDataSource(mRecordAudioFileTmpUrl);
                        mAudioTrackPlayer.prepare();
                        mAudioTrackPlayer.audioPlay();
                    }
                }
                break;
            case R.id.tv_ok:
                // Saving needs a recorded temp file; the dialog ends the recording and names it.
                if(mRecordAudioFileTmpUrl != null) {
                    showInputNameDialog();
                    
                }
                break;
        }
    }

    /**
     * Releases the player but keeps the reference; playAudio releases it again before making a new
     * one.
     */
    private void stopPlayAudio() {
        if(mPlayer != null) {
            mPlayer.release();   
        }
    }
    
    /**
     * Returns true only if prepareAndStart does not throw; the caller uses this to mark the
     * playing row.
     */
    private boolean playAudio(String path) {
        boolean result = false;
        if(mPlayer != null) {
            mPlayer.release();   
        }
        mPlayer = new MidiPlayer(getActivity(), path, new MidiPlayer.MidiPlayerCallBack() {
            @Override
            public void currentPosition(int currentPosition) {
                // Progress in percent, e.g. 1500 ms of 6000 ms gives 1500 * 100 / 6000 = 25; a
                // zero duration leaves it at 0.
                int duration = mPlayer.getDuration();
                int time = 0;
                if(duration != 0) {
                    time = currentPosition * 100 / duration;
                }
                mAdapter.setProgress(time);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When a track ends by itself, no row shows as playing.
                mAdapter.setCurPlayPosition(-1);
                mAdapter.notifyDataSetChanged();
            }
        });

        try {
            mPlayer.prepareAndStart();
            result = true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "音频播放失败!", Toast.LENGTH_SHORT).show();
        }
        return result;
    }
    
    /**
     * 输入录音名称Dialog
     */
    private void showInputNameDialog() {
        // fileNum is captured once so the suggested name and the final file path use the same
        // number.
        final int fileNum = FileUtils.getRecordAudioFileUrlNum(AUDIO_FILE_LOCATION, "classroom_audio_", 1);
        EdittextDialog edDialog = new EdittextDialog(getActivity());
        edDialog.setTitle("录音名称");
        edDialog.setHint("请输入名称");
        edDialog.setText("录音" + fileNum);
        edDialog.setBtn2ClickListener(new EdittextDialog.OnEdittextClickListener() {
            @Override
            public void onClick(View view, String content) {
                // mContent and mRecordAudioFileUrl must be set before stopRecord, because the done
                // message that reads them comes after it.
                mContent = content;//保存文件名
                mRecordAudioFileUrl = AUDIO_FILE_LOCATION + "classroom_audio_" + fileNum + ".aac";
                mRecordUtils.stopRecord();
                // Stops any preview of the PCM file being closed.
                audioTrackStop();// 停止预览
            }
         }, "名称");
        edDialog.show();
    }
    
    
    /**
     * 录音时间
     */
    @SuppressWarnings("deprecation")
    private void recorderTime() {
        // Adds 1000 ms per tick on the timer thread and leaves display to mHandler on the UI
        // thread; the first tick comes one second after start.
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mCurRecorderTime = mCurRecorderTime + 1000;
                mHandler.sendEmptyMessage(HANDLER_STATE_TIME);
            }
        };
        // Cancels a previous timer so a resume never leaves two timers counting.
        if(mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(task, 1000, 1000);
    }
    /**
     * Keeps mCurRecorderTime so a resume continues from the paused total.
     */
    private void stopRecorderTime() {
        if(mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 开始录音
     */
    private void startRecorder() {
        // The temp path comes from the same base name every time, so resume keeps the same file
        // path.
        mRecordAudioFileTmpUrl = FileUtils.getPcmFilePath(audioRecordFileName);
        mRecordUtils.startRecord();
        updateUiForStartRecorder();
        mRecordState = STATE_RECORD_ING;
        recorderTime();
    }
    
    /**
     * 录音重置
     */
    private void resetRecorder() {
        // Releases the recorder, deletes the temp files and zeroes the clock, then sends one time
        // message so tv_time shows zero.
        stopRecorder();
        updateUiForResetRecorder();
        mRecordAudioFileTmpUrl = null;
        mCurRecorderTime = 0;
        mHandler.sendEmptyMessage(HANDLER_STATE_TIME);
        stopRecorderTime();
        mRecordState = STATE_RECORD_IDLE;
    }
    
    /**
     * 停止录音
     */
    private void stopRecorder() {
        // Null-checked because onDestroy also calls this.
        if(mRecordUtils != null) {
            mRecordUtils.releaseRecord();
        }
        FileUtils.deleteChildDirFile(FileUtils.getAudioRecordFilePath());// 删除录音文件目录下的所有录音文件
    }
    
    /**
     * 暂停录音
     */
    private void pauseRecorder() {
        // Stops the clock along with the recorder so paused time is not counted.
        mRecordUtils.pauseRecord();
        updateUiForPauseRecorder();
        mRecordState = STATE_RECORD_PAUSED;
        stopRecorderTime();
    }
    
    /**
     * Returns false when no player exists, otherwise whatever audioStop reports, which onClick
     * reads as "a preview was playing".
     */
    private boolean audioTrackStop() {
        if(mAudioTrackPlayer == null) {
            return false;
        }
        return mAudioTrackPlayer.audioStop();
    }
    
    /**
     * 开始录音 修改UI
     */
    private void updateUiForStartRecorder() {
        // While recording, preview and save are disabled so the temp file is not read during
        // writing.
        tv_record.setText("暂停录音");
        tv_record.setTextColor(getResources().getColor(R.color.red));
        
        tv_preview.setEnabled(false);
        tv_preview.setTextColor(getResources().getColor(R.color.col_ccc));
        
        tv_ok.setEnabled(false);
        tv_ok.setTextColor(getResources().getColor(R.color.col_ccc));
        
        tv_time.setTextColor(getResources().getColor(R.color.red));
    }
    
    
    /**
     * 录音重置 修改UI
     */
    private void updateUiForResetRecorder() {
        // After a reset, the preview and save buttons are grey and disabled again until the next
        // pause.
        ColorStateList csl = getResources().getColorStateList(R.color.selector_text_color_1);
        tv_record.setText("开始录音");
        tv_record.setTextColor(csl);
        
        tv_preview.setEnabled(false);
        tv_preview.setTextColor(getResources().getColor(R.color.col_ccc));
        
        tv_ok.setEnabled(false);
        tv_ok.setTextColor(getResources().getColor(R.color.col_ccc));
        
        tv_time.setTextColor(getResources().getColor(R.color.col_ccc));
    }
    
    private void updateUiForPauseRecorder() {
        ColorStateList csl = getResources().getColorStateList(R.color.selector_text_color_1);
        tv_record.setText("开始录音");
        tv_record.setTextColor(csl);
        
        // Pausing is the only state that enables preview and save.
        tv_preview.setEnabled(true);
        tv_preview.setTextColor(csl);
        
        tv_ok.setEnabled(true);
        tv_ok.setTextColor(csl);
        
        tv_time.setTextColor(getResources().getColor(R.color.red));
    }
    
    /**
     * 用来接收处理工作线程传来的消息，在这里我们会进行UI操作
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_STATE_TIME:
                    // Shows the elapsed milliseconds counted by the timer.
                    tv_time.setText(CommonUtils.getFormatTime(mCurRecorderTime));
                    break;
                case AudioRecordUtils.WHAT_DONE:// 录音结束
                    // 移动文件
                    boolean result = FileUtils.moveFile(FileUtils.getAAcFilePath(audioRecordFileName), mRecordAudioFileUrl);
                    if (result) {
                        ClassroomRecordEntity info = new ClassroomRecordEntity();
                        info.setAudioName(mContent);
                        File file = new File(mRecordAudioFileUrl);
                        info.setFileName(file.getName());
                        // Length is the timer total in milliseconds, so it is rounded down to
                        // whole seconds of recording.
                        info.setAudioLength(String.valueOf(mCurRecorderTime));
                        info.setCreatedDate(String.valueOf(System.currentTimeMillis()));
                        info.setLocalUrl(mRecordAudioFileUrl);
                        ClassroomRecordManagerDB.getInstance(getActivity()).insert(info);
                        // 刷新录音列表 update
                        initData();
                        getData(1, 10);
                        mAdapter.setCurPosition(0);
                        mAdapter.notifyDataSetChanged();
                        // 录音重置
                        resetRecorder();
                    }
                    // Cleared in both branches so a later save cannot reuse the old name.
                    mContent = null;
                    break;
                case AudioRecordUtils.WHAT_START_FAILED:// 录音启动失败
                    // Start and record failures both drop the session back to idle and delete temp
                    // files.
                    Toast.makeText(getActivity(), "启动录音失败!", Toast.LENGTH_SHORT).show();
                    // 录音重置
                    resetRecorder();
                    break;
                case AudioRecordUtils.WHAT_RECORD_FAILED:// 录音失败
                    Toast.makeText(getActivity(), "录音失败!", Toast.LENGTH_SHORT).show();
                    // 录音重置
                    resetRecorder();
                    break;
            }
        }
    };

    /**
     * Ends both list indicators and stamps the refresh time text.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Waits one second before reloading from the database, so new or deleted rows from
        // elsewhere appear.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
                getData(1, 10);
            }
        }, 1000);
    }
    
    @Override
    public void onLoadMore() {
        // 加载更多
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Does not reload the database; it reads the next page of the existing snapshot.
                getData(mCurrentNum + 1, 10);
            }
        }, 1000);
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, reloads only if the activity flagged a change, then clears the flag
        // so it reloads once.
        if(!hidden) {
            if(getActivity() instanceof ClassroomRecordActivity) {
                boolean isDownload = ((ClassroomRecordActivity)getActivity()).isRefreshFragment1;
                if(isDownload) {
                    ((ClassroomRecordActivity)getActivity()).isRefreshFragment1 = false;
                    // 刷新录音列表 update
                    initData();
                    getData(1, 10);
                }
            }
        }
    }
    
    @Override
    public void back() {
        // While recording or paused, leaving needs confirmation; the session data itself is
        // cleared in onDestroy.
        if(mRecordState != STATE_RECORD_IDLE) {
            CommonUtils.showAlertDialog(getActivity(), false, null, "是否放弃录音", null, "放弃", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassroomRecordFragment.super.back();
                    mRecordState = STATE_RECORD_IDLE;
                }
            });
        } else {
            super.back();
            mRecordState = STATE_RECORD_IDLE;
        }
    }
    
    /**
     * Builds the share page address from the cloud id and opens the share dialog with the title, a
     * fixed subtitle and the logo image.
     */
    public void share(String id, String title) {
        String url = "http://www.app.example/pt/share/video_" + id + ".html";
        String imageUrl = "http://static.app.example/logo/pt-logo.jpg";
        ShareUtils.getInstance(getActivity()).createDialog(title, url, "唱好歌的第一步", imageUrl, new String[]{imageUrl});
    }
    
    /**
     * Closes the progress dialog on both success and failure. On a "Y" result it copies the cloud
     * id, play URL and update date into the local row, saves it and flags the other fragment to
     * refresh; type 2 then shares.
     */
    public TextHttpResponseHandler getResponseHandler(final int type, final ClassroomRecordEntity entity) {
        return new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                RoundProgressBarDialog.dismiss(getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RoundProgressBarDialog.dismiss(getActivity());
                try {
                    JsonUtil json = new JsonUtil(responseString);
                    String isOk = json.getString("result");
                    if("Y".equals(isOk)) {
                        // The cloud id is stored as the row's uid, which later marks it as
                        // uploaded in the upload and share listeners.
                        ClassroomRecordEntity clundRecord = (ClassroomRecordEntity) json.getObject("object", ClassroomRecordEntity.class);
                        entity.setUid(clundRecord.getId());
                        entity.setPlayUrl(clundRecord.getPlayUrl());
                        entity.setUpdatedDate(clundRecord.getUpdatedDate());
                        ClassroomRecordManagerDB.getInstance(getActivity()).update(entity);
                        if(getActivity() instanceof ClassroomRecordActivity) {
                            ((ClassroomRecordActivity)getActivity()).isRefreshFragment2 = true;
                        }
                        if(type == 2) {
                            share(clundRecord.getId(), clundRecord.getAudioName());
                        } else {
                            Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
                }
                
            }
            
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // Uses long math so a large byte count times 100 cannot overflow int, e.g. 512000
                // of 2048000 bytes gives 25.
                RoundProgressBarDialog.setProgress((int) (bytesWritten * 100L / totalSize));
            }
        };
    }

    @Override
    public void response(int state, Object data, String url, int type) {
        // Only the user-info answer is handled; it means the user is logged in and the queued row
        // can be posted.
        if(url.equals(RequestUrl.URL_USERINFO_LOAD)) {
            // 用户信息加载成功，开始上传文件
            try {
                if(mUploadPosition != -1) {
                    // 上传期间列表可能删除或刷新，结果记到这条录音上，不按位置再取
                    ClassroomRecordEntity entity = mList.get(mUploadPosition);
                    RequestParams params = new RequestParams();
                    params.put("audioName", entity.getAudioName());
                    // Adding the File throws FileNotFoundException when the recording is gone,
                    // which the catch below handles.
                    params.put("fileData", new File(entity.getLocalUrl()));
                    params.put("audioLength", entity.getAudioLength());
                    RoundProgressBarDialog.show(getActivity());
                    RoundProgressBarDialog.setProgress(0);
                    AsynHttpClientHandler clientHandler = new AsynHttpClientHandler(getActivity());
                    // The row object itself is passed to the handler, so the result is written to
                    // that row even if the list changes during upload.
                    clientHandler.post(RequestUrl.CLASSAUDIO_UPLOAD, params, getResponseHandler(type, entity));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // 本地录音文件不在了：提示上传失败，不再留着待上传的位置
                mUploadPosition = -1;
                Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void error(int state, Object data, String url, int connectionId) {
        // A failed user-info load drops the queued upload so a later answer cannot post it.
        if(url.equals(RequestUrl.URL_USERINFO_LOAD)) {
            mUploadPosition = -1;
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Warns when the screen leaves while recording; recording is not paused here.
        if(mRecordState == STATE_RECORD_ING) {
            Toast.makeText(getActivity(), "正在录音中", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    
    @Override
    public void onDestroy() {
        // 停止播放
        stopPlayAudio();
        audioTrackStop();
        // 停止对象，清空数据
        stopRecorder();
        // 停止录音计时
        stopRecorderTime();
        super.onDestroy();
    }

}
