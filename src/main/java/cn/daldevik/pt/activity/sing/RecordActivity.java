/*
 * Records the user singing along with a MIDI accompaniment and shows score page images in step
 * with playback. onCreate loads a song list from the launch extras and the song databases, and
 * initData picks one song with its MIDI, config and image paths, applying any saved tempo. The
 * Start button drives recording and MIDI playback together through two state fields, mRecordState
 * and mPlayState, which also decide which buttons are enabled. Finishing asks for a name, stops
 * the recorder, and the WHAT_DONE message on mHandler moves the file and stores a record. Sharing
 * needs that stored record; one without a server id is uploaded first through the user-info
 * response path.
 */
package cn.daldevik.pt.activity.sing;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.record.MyRecordAction;
import cn.daldevik.pt.activity.record.MyRecordActivity;
import cn.daldevik.pt.db.MidiBaseManagerDB;
import cn.daldevik.pt.db.MyMidiManagerDB;
import cn.daldevik.pt.db.MyRecordManagerDB;
import cn.daldevik.pt.db.SongAlbumMidiManagerDB;
import cn.daldevik.pt.db.SongMidiManagerDB;
import cn.daldevik.pt.entity.MidiEntity;
import cn.daldevik.pt.entity.MidiInfoEntity;
import cn.daldevik.pt.entity.MyRecordEntity;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.TextHttpResponseHandler;
import cn.daldevik.pt.http.common.AsynHttpClientHandler;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.media.AudioTrackPlayer;
import cn.daldevik.pt.media.MidiPlayer;
import cn.daldevik.pt.media.midi.model.MidiArrayModel;
import cn.daldevik.pt.media.midi.model.MidiInfoModel;
import cn.daldevik.pt.media.midi.util.MidiFileUtils;
import cn.daldevik.pt.share.ShareUtils;
import cn.daldevik.pt.utils.AudioRecordUtils;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.FileUtils;
import cn.daldevik.pt.utils.JsonUtil;
import cn.daldevik.pt.utils.SLog;
import cn.daldevik.pt.utils.StaticVariable;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.wheelview.adapter.NumericWheelAdapter;
import cn.daldevik.pt.widget.WheelSelectPopupWindow;
import cn.daldevik.pt.widget.dialog.EdittextDialog;
import cn.daldevik.pt.widget.dialog.RoundProgressBarDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 功能：唱歌点播乐谱录制的界面
 */
@NavigationConfig(isShow = false, titleValue = "录音")
public class RecordActivity extends BaseActivity implements View.OnClickListener, HttpDataHandler {
	
	/**
	 * Keys for the launch extras; onCreate reads the same literal strings rather than these
	 * constants.
	 */
	public static final String P_MIDI_TYPE = "P_MIDI_TYPE";
	public static final String P_MIDI_ALBUM = "P_MIDI_ALBUM";
	public static final String P_MIDI_POSITION = "P_MIDI_POSITION";
	
	/**歌曲分类ID*/
	private String mMidiType;
	/**专辑id*/
	private String mMidiAlbum;
	/**从0开始*/
	private int mMidiPosition = -1;
	/**歌曲列表*/
	private List<MidiInfoEntity> mInfoList;
	/**歌曲列表*/
	private List<MidiEntity> mList;
	
	/**
	 * Set to this activity in onCreate and used for every database, preference and toast call.
	 */
	private Context mContext;
	/**midi音频文件位置*/
	private static final String MIDI_FILE_LOCATION = FileUtils.getAppSdcardDir() + "/midi/";
	/**录音音频文件位置*/
	private static final String AUDIO_FILE_LOCATION = FileUtils.getAppSdcardDir() + "/audio/myrecord/";
	/**midi播放器*/
	private MidiPlayer mMidiPlayer;
	private MidiPlayer mPlayer;
	/**录音工具类*/
	private AudioRecordUtils mRecordUtils;
	/**轨道播放器*/
	private AudioTrackPlayer mAudioTrackPlayer ;
	/**midi文件id*/
	private String midId;
	/**midi文件路径*/
	private String midPath;
	/**midi原始文件路径*/
	private String midPathOriginal;
	/**midi曲谱文件路径*/
	private String midPhotoPath;
	/**joson配置文件路径*/
	private String midConfigPath;
	/**midi名字*/
	private String midName;
	/**曲谱速度*/
	private int midSpeed;
	/**修改速度后的文件路径*/
	private String midFilePathNew;
	
	/**未开始录音状态*/
	private static final int STATE_RECORD_IDLE = 0;
	/**录音中状态*/
	private static final int STATE_RECORD_ING = 1;
	/**录音暂停状态*/
	private static final int STATE_RECORD_PAUSED = 2;
	/**录音状态*/
	private int mRecordState;
	
	/**
	 * Playback states for mPlayState, kept separate from the recording states even though both use
	 * the values 0, 1 and 2.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSED = 2;
	/**音频播放状态*/
	private int mPlayState;
	/**
	 * Fraction of the MIDI already played, set by the playback callback; resuming multiplies it
	 * back by mDuration, for example 0.25 × 120000 ms seeks to 30000 ms.
	 */
	private double mTime;
	/**
	 * Milliseconds reported by the player after prepare; while it is 0 the callback leaves mTime
	 * unchanged.
	 */
	private double mDuration;
	/**
	 * Latest playback position in milliseconds, from the callback or from the resume calculation.
	 */
	private int mCurrentPosition;
	
	/**
	 * Parsed song data whose page arrays carry the show flags the playback callback sets; it is
	 * rebuilt whenever the MIDI file or tempo changes.
	 */
	private MidiInfoModel mMidiInfoModel;
	
	/**
	 * Page image currently shown; it is recycled before the next page is loaded and again in
	 * onDestroy.
	 */
	private Bitmap mTopBitmap;
	
	private LinearLayout nav_left;
	/**标题*/
	private TextView nav_tv_title;
	/**返回到我的录音*/
	private TextView nav_right_1;
	private LinearLayout ll_top_bg;
	private ImageView iv_sing_top;
	/**开始*/
	private TextView tv_sing_start;
	/**跳过*/
	private TextView tv_sing_jump;
	/**预听*/
	private TextView tv_preview_record;
	
	private TextView tv_record_ok;
	/**重新开始*/
	private TextView tv_sing_record;
	private TextView tv_sing_speed;
	private TextView tv_sing_speed_set;
	private TextView tv_music_name;
	/**分享*/
	private TextView tv_record_share;
	
	/**
	 * Elapsed recording time in milliseconds, advanced by 1000 on each timer tick and saved as the
	 * audio length.
	 */
	private long mCurRecorderTime;
	/**录音文件url*/
	private String mRecordAudioFileUrl;
	/**录音文件临时url*/
	private String mRecordAudioFileTmpUrl;
	/**录音文件名称，以时间戳生成*/
	private String audioRecordFileName;
	
	/**
	 * Tempo picker, kept in a field so its confirm listener can read the selected item.
	 */
	private WheelSelectPopupWindow mSelectPopupWindow;
	
	/**
	 * Ticks once per second while recording; a new Timer is created on each start because a
	 * cancelled Timer cannot be scheduled again.
	 */
	private Timer mTimer;
	
	/**已保存的录音记录id*/
	private long mAudioRecordID = -1;
	
	private MyRecordAction cRecordAction;
	
	/**
	 * Chosen to differ from the AudioRecordUtils WHAT_ values 0, 1 and 2. This class never sends
	 * those three; they arrive through the handler given to AudioRecordUtils.
	 */
	public static final int HANDLER_STATE_TIME = 888;
	/**
	 * Carries the page cursor in msg.obj; the handler loads that page's image.
	 */
	public static final int HANDLER_STATE_IMAGE = 889;
	
	/**
	 * Name typed in the naming dialog; the WHAT_DONE handler stores it as the audio name.
	 */
	private String mContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_sing_record);
		
		mContext = RecordActivity.this;
		
		// Without extras no list is loaded, and mMidiPosition keeps its initial -1.
		Bundle datas = getIntent().getExtras();
		if (datas != null) {
			mMidiType = datas.getString("P_MIDI_TYPE");
			mMidiAlbum = datas.getString("P_MIDI_ALBUM");
			mMidiPosition = datas.getInt("P_MIDI_POSITION");
			if (!Tools.isEmpty(mMidiType)) {
				// Type "1000" with an album reads from the user's own MIDI table; other types with
				// an album use the album table, and types without one list the whole category.
				if (!Tools.isEmpty(mMidiAlbum) && mMidiType.equals("1000")) {
					mInfoList = MyMidiManagerDB.getInstance(mContext).getByTypeIdAndAlbumId(mMidiType,mMidiAlbum);
				}else if (!Tools.isEmpty(mMidiAlbum)) {
					mInfoList = SongAlbumMidiManagerDB.getInstance(mContext).getByTypeIdAndAlbumId(mMidiType,mMidiAlbum);
				}else {
					mInfoList = SongMidiManagerDB.getInstance(mContext).getByTypeId(mMidiType);
				}
			}
		}
		// Turns the info rows into playable MIDI entities in the same order, so mMidiPosition
		// indexes this list.
		mList = MidiBaseManagerDB.getInstance(mContext).getByInfo(mInfoList);
		
		initView();
		initData();
		
		// mRecordUtils and mAudioTrackPlayer are still null here, so this call mainly deletes
		// leftover files in the recording directory and resets the UI and timer.
		resetRecorder();// 清理
		
		mRecordState = STATE_RECORD_IDLE;
		// The timestamp names the temporary recording. The WHAT_DONE handler and startRecorder derive
		// paths from the same value, so it must not change between recording and saving.
		audioRecordFileName = String.valueOf(System.currentTimeMillis());
		// The recorder reports through mHandler with its WHAT_ codes, which are handled next to
		// the activity's own messages.
		mRecordUtils = new AudioRecordUtils(mContext,audioRecordFileName,mHandler);
		
		// Created with no source; the preview button sets the temporary PCM path before each play.
		mAudioTrackPlayer = new AudioTrackPlayer(null);
		
		cRecordAction = new MyRecordAction(RecordActivity.this);
	}
	
	/**
	 * Chooses the song and resolves where its MIDI comes from: the asset file, an already
	 * converted tempo file, or a new conversion.
	 */
	private void initData() {
		
		if (mList != null && mList.size() > 0) {
			// An out-of-range position falls back to the first song; with 3 songs and position 5
			// the first entry is used.
			if (mMidiPosition >= mList.size()) {
				mMidiPosition = 0;
			}
			MidiEntity midi = mList.get(mMidiPosition);
			midId = midi.getId();
			midPath = midi.getLocalUrl();
			midPathOriginal = midi.getLocalUrl();
			midConfigPath = midi.getConfigPath();
			midPhotoPath = midi.getPhotoPath();
			midName = midi.getName();
			midSpeed = midi.getSpeed();
			// Path of the tempo-converted copy; an id of "12" gives MIDI_FILE_LOCATION +
			// "12_new.mid".
			midFilePathNew = MIDI_FILE_LOCATION + midId + "_new.mid";
		}
		
		// With the save-speed switch on and a stored speed, the converted file is reused if
		// present, otherwise setSpeed creates it; mPlayState is still idle here, so setSpeed only
		// converts and reloads.
		if (CommonUtils.getSwitchSaveSpeed(mContext) && midSpeed != 0) {
			if (new File(midFilePathNew).exists()) {
				midPath = midFilePathNew;
				mMidiInfoModel = MidiFileUtils.getMidiInfo(mContext,midConfigPath,midPath);
			}else {
				setSpeed(midSpeed);
			}
		}else {
			// midPath still equals midPathOriginal in this branch; later code compares the two to
			// decide between the asset loader and the file loader.
			mMidiInfoModel = MidiFileUtils.getAssetsMidiInfo(mContext,midConfigPath,midPath);
		}
		
		if (mMidiInfoModel != null) {
			// Shows the tempo read from the loaded song, which the speed picker then uses as its
			// start value.
			tv_sing_speed.setText(mMidiInfoModel.speed+"");
		}
		if (midName != null) {
			tv_music_name.setText(midName);
		}else {
			tv_music_name.setText("");
		}
		iv_sing_top.setImageBitmap(null);
	}
	
	/**
	 * 功能：初始化控件
	 */
	protected void initView() {
		
		nav_left = (LinearLayout) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		nav_right_1 = (TextView) findViewById(R.id.nav_right_1);
		nav_right_1.setOnClickListener(this);
		nav_tv_title = (TextView) findViewById(R.id.nav_tv_title);
		
		ll_top_bg = (LinearLayout) findViewById(R.id.ll_top_bg);
		iv_sing_top = (ImageView) findViewById(R.id.iv_sing_top);
		tv_sing_start = (TextView) findViewById(R.id.tv_sing_start);
		tv_sing_jump = (TextView) findViewById(R.id.tv_sing_jump);
		tv_preview_record = (TextView) findViewById(R.id.tv_preview_record);
		tv_record_ok = (TextView) findViewById(R.id.tv_record_ok);
		tv_sing_record = (TextView) findViewById(R.id.tv_sing_record);
		tv_sing_speed = (TextView) findViewById(R.id.tv_sing_speed);
		tv_sing_speed_set =  (TextView) findViewById(R.id.tv_sing_speed_set);
		tv_music_name = (TextView) findViewById(R.id.tv_music_name);
		tv_record_share = (TextView) findViewById(R.id.tv_record_share);
		
		tv_sing_start.setOnClickListener(this);
		tv_sing_jump.setOnClickListener(this);
		tv_preview_record.setOnClickListener(this);
		tv_record_ok.setOnClickListener(this);
		tv_sing_record.setOnClickListener(this);
		tv_sing_speed.setOnClickListener(this);
		tv_sing_speed_set.setOnClickListener(this);
		tv_record_share.setOnClickListener(this);
		
		tv_sing_jump.setTextColor(getResources().getColor(R.color.col_ccc));
		tv_sing_speed.setTextColor(getResources().getColor(R.color.col_ccc));
		tv_sing_speed_set.setTextColor(getResources().getColor(R.color.col_ccc));
		tv_record_share.setTextColor(getResources().getColor(R.color.col_ccc));
		
		// Sing mode "01", "02" and "03" pick the three backgrounds; any other or empty value falls
		// back to the first.
		String singMode = CommonUtils.getSingMode(mContext);
		if (!Tools.isEmpty(singMode)) {
			if (singMode.equals("01")) {
				ll_top_bg.setBackgroundResource(R.drawable.sing_bel_bg);
			}else if (singMode.equals("02")) {// 民谣
				ll_top_bg.setBackgroundResource(R.drawable.sing_folk_bg);
			}else if (singMode.equals("03")) {// 流行
				ll_top_bg.setBackgroundResource(R.drawable.sing_popular);
			}else {
				ll_top_bg.setBackgroundResource(R.drawable.sing_bel_bg);
			}
		}else {
			ll_top_bg.setBackgroundResource(R.drawable.sing_bel_bg);
		}
	}
	
	/**
	 * Acts as a three-way toggle: pauses a playing MIDI, resumes a paused one, or builds and
	 * starts a new player from idle.
	 */
	private void startPlayMidi() {
		if (mPlayState == STATE_PLAYING) {
			mMidiPlayer.pause();
			mPlayState = STATE_PAUSED;
			tv_sing_start.setText("开始");
			tv_sing_jump.setTextColor(getResources().getColor(R.color.col_ccc));
		}else if (mPlayState == STATE_PAUSED){
			// mTime is a fraction, so the seek target is rebuilt from it; for 0.5 of 90000 ms
			// playback resumes at 45000 ms.
			mCurrentPosition = (int) (mTime * mDuration);
			mMidiPlayer.seekTo(mCurrentPosition);
			mMidiPlayer.start();
			mPlayState = STATE_PLAYING;
			tv_sing_start.setText("暂停");
			ColorStateList csl = getResources().getColorStateList(R.color.selector_text_color_1);
			tv_sing_jump.setTextColor(csl);
		}else {
			iv_sing_top.setImageBitmap(null);
			// A path equal to the original means the asset copy; otherwise the tempo-converted
			// file on storage is read.
			if (midPath.equals(midPathOriginal)) {
				mMidiInfoModel = MidiFileUtils.getAssetsMidiInfo(mContext,midConfigPath,midPath);
			}else {
				mMidiInfoModel = MidiFileUtils.getMidiInfo(mContext,midConfigPath,midPath);
			}
			if (mMidiInfoModel != null) {
				// The previous player is released before a new one is created, so only one MIDI
				// player plays at a time.
				if (mMidiPlayer != null) mMidiPlayer.release();
				mDuration = 0;
				mCurrentPosition = 0;
				mTime = 0.0;
				// The final argument tells the player whether midPath is an asset or a file on
				// storage.
				mMidiPlayer = new MidiPlayer(this,midPath,mMidiInfoModel.midiArrayModels,callBack,midPath.equals(midPathOriginal));
				// Start, low and high tonality come from saved settings and are applied before
				// playback starts.
				mMidiPlayer.seekStart(CommonUtils.getStartTonality(mContext));
				mMidiPlayer.seekLow(CommonUtils.getLowTonality(mContext));
				mMidiPlayer.seekHigt(CommonUtils.getHigtTonality(mContext));
				mMidiPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Completion returns playback to idle, so resuming a recording afterwards
						// does not restart the MIDI; the view change is posted through
						// runOnUiThread.
						mPlayState = STATE_IDLE;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_sing_jump.setTextColor(getResources().getColor(R.color.col_ccc));
							}
						});
					}
				});
				// If prepare or start throws, mPlayState stays idle and only a toast is shown.
				try {
					mMidiPlayer.prepareAndStart();
					mDuration = mMidiPlayer.getDuration();
					mPlayState = STATE_PLAYING;
					tv_sing_start.setText("暂停");
					ColorStateList csl = getResources().getColorStateList(R.color.selector_text_color_1);
					tv_sing_jump.setTextColor(csl);
				} catch (Exception e) {
					Toast.makeText(RecordActivity.this, "音频播放失败!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Releases the player and marks playback idle; mMidiPlayer keeps its reference, which
	 * startPlayMidi replaces from idle.
	 */
	private void stopPlayMidi() {
		if (mMidiPlayer != null) mMidiPlayer.release();
		mPlayState = STATE_IDLE;
		tv_sing_jump.setTextColor(getResources().getColor(R.color.col_ccc));
	}
	
	/**
	 * Rewrites the original MIDI at the new tempo into midFilePathNew and switches midPath to it,
	 * then reloads the song data.
	 */
	private void setSpeed(final int speed) {
		// Playback is paused first so the player can be rebuilt on the new file.
		if (mPlayState == STATE_PLAYING) {
			mPlayState = STATE_PAUSED;
			mMidiPlayer.pause();
			tv_sing_start.setText("开始");
		}
		MidiFileUtils.updataSpeedForAssets(this,midPathOriginal,speed,midFilePathNew);
		midPath =  midFilePathNew;
		mMidiInfoModel = MidiFileUtils.getMidiInfo(this,midConfigPath,midPath);
		
		// A paused player is replaced by one prepared on the new file but not started, keeping its
		// repeat flag, so the next Start resumes at the saved fraction of the new duration.
		if (mPlayState == STATE_PAUSED) {
			boolean isRepeat = mMidiPlayer.isRepeat();
			if (mMidiPlayer != null) {
				mMidiPlayer.release();
				mMidiPlayer = null;
			}
			mMidiPlayer = new MidiPlayer(this,midPath,mMidiInfoModel.midiArrayModels,callBack,false);
			mMidiPlayer.seekStart(CommonUtils.getStartTonality(mContext));
			mMidiPlayer.seekLow(CommonUtils.getLowTonality(mContext));
			mMidiPlayer.seekHigt(CommonUtils.getHigtTonality(mContext));
			mMidiPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mPlayState = STATE_IDLE;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_sing_jump.setTextColor(getResources().getColor(R.color.col_ccc));
						}
					});
				}
			});
			try {
				mMidiPlayer.prepare();
				mMidiPlayer.setRepeat(isRepeat);
				mDuration = mMidiPlayer.getDuration();
			} catch (Exception e) {
				// The paused player cannot be resumed, so playback ends and the failure is shown.
				stopPlayMidi();
				Toast.makeText(RecordActivity.this, "音频播放失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void stopPlayAudio() {
		if (mPlayer != null) mPlayer.release();
	}
	
	/**
	 * Numbers the default name from existing files; a count of 3 suggests "录音3" and saves to
	 * classroom_audio_3.aac.
	 */
	private void showInputNameDialog() {
		final int fileNum = FileUtils.getRecordAudioFileUrlNum(AUDIO_FILE_LOCATION,"classroom_audio_",1);
		final EdittextDialog edDialog = new EdittextDialog(mContext);
		edDialog.setTitle("录音名称");
		edDialog.setHint("请输入名称");
		edDialog.setText("录音" + fileNum);
		edDialog.setBtn2ClickListener(new EdittextDialog.OnEdittextClickListener() {
			@Override
			public void onClick(View view, String content) {
				// Both fields are set before stopRecord because the WHAT_DONE handler reads them when
				// moving and saving the file.
				mContent = content;
				mRecordAudioFileUrl = AUDIO_FILE_LOCATION + "classroom_audio_" + fileNum + ".aac";
				mRecordUtils.stopRecord();
				audioTrackStop();// 停止轨道播放器
			}
		}, "名称");
		edDialog.show();
	}
	
	/**
	 * Runs on the main thread and handles recorder results from AudioRecordUtils, timer ticks and
	 * page changes from the playback callback.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    switch (msg.what) {
			case AudioRecordUtils.WHAT_DONE:
				// WHAT_DONE moves the finished AAC to its named location and stores a record.
				// resetRecorder must come after the move, since it deletes the recording
				// directory.
				boolean result = FileUtils.moveFile(FileUtils.getAAcFilePath(audioRecordFileName),mRecordAudioFileUrl);
				// If the move fails, nothing is stored and the recorder is not reset, so the
				// paused take stays in place.
				if (result) {
					MyRecordEntity info = new MyRecordEntity();
					info.setAudioName(mContent);
					File file = new File(mRecordAudioFileUrl);
					info.setFileName(file.getName());
					info.setAudioLength(String.valueOf(mCurRecorderTime));
					info.setCreatedDate(String.valueOf(System.currentTimeMillis()));
					info.setLocalUrl(mRecordAudioFileUrl);
					// The returned row id enables the Share button through mAudioRecordID.
					mAudioRecordID = MyRecordManagerDB.getInstance(mContext).insert(info);
					
					resetRecorder();
					
					ColorStateList csl = getResources().getColorStateList(R.color.selector_text_color_1);
					tv_record_share.setTextColor(csl);
				}
				break;
			case HANDLER_STATE_TIME:
				nav_tv_title.setText(CommonUtils.getFormatTime(mCurRecorderTime));
				break;
			case HANDLER_STATE_IMAGE:
				// A cursor of 4 loads midPhotoPath + "/4.png" from assets.
				int index =Integer.parseInt(msg.obj.toString());
				if (mTopBitmap != null && !mTopBitmap.isRecycled()) {
					mTopBitmap.recycle();
				}
				mTopBitmap = FileUtils.getAssetsBitmap(mContext,midPhotoPath +"/"+index + ".png");
				iv_sing_top.setImageBitmap(mTopBitmap);
				break;
			// Both failure codes show a toast and reset, which also stops the MIDI and any
			// preview.
			case AudioRecordUtils.WHAT_START_FAILED:
				Toast.makeText(mContext, "启动录音失败!", Toast.LENGTH_SHORT).show();
                resetRecorder();
				break;
			case AudioRecordUtils.WHAT_RECORD_FAILED:
				Toast.makeText(mContext, "录音失败!", Toast.LENGTH_SHORT).show();
                resetRecorder();
				break;
			}
		}  
	};
	
	/**
	 * The first tick comes after one second; the task runs on the timer thread and updates the
	 * title only through mHandler.
	 */
	private void recorderTime() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mCurRecorderTime = mCurRecorderTime + 1000;
				mHandler.sendEmptyMessage(HANDLER_STATE_TIME);
			}
		};
		// An earlier timer is cancelled so only one adds time to mCurRecorderTime.
		if (mTimer != null) mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(task, 1000, 1000);
	}
	
	private void stopRecorderTime() {
		if (mTimer != null) mTimer.cancel();
	}
	
	/**
	 * Used for a first start and for resuming; the temporary PCM path it sets lets the preview and
	 * Done buttons work.
	 */
	private void startRecorder() {
		mRecordAudioFileTmpUrl = FileUtils.getPcmFilePath(audioRecordFileName);
		mRecordUtils.startRecord();
		updateUiForStartRecorder();
		mRecordState = STATE_RECORD_ING;
		// A new or resumed take is unsaved, so sharing stays off until WHAT_DONE stores it.
		mAudioRecordID = -1;
		recorderTime();
	}
	
	/**
	 * 功能：还原操作
	 */
	private void resetRecorder() {
		stopRecorder();
		updateUiForResetRecorder();
		// Clearing the temporary path makes preview and Done do nothing until recording starts
		// again.
		mRecordAudioFileTmpUrl = null;
		mCurRecorderTime = 0;
		mHandler.sendEmptyMessage(HANDLER_STATE_TIME);
		stopRecorderTime();
		
		mRecordState = STATE_RECORD_IDLE;
		stopPlayMidi();
		stopPlayAudio();
		audioTrackStop();// 停止轨道播放器
	}
	
	/**
	 * 功能：停止录音操作
	 */
	private void stopRecorder() {
		if (mRecordUtils != null) {
			mRecordUtils.releaseRecord();
		}
		// 删除录音的文件
        FileUtils.deleteChildDirFile(FileUtils.getAudioRecordFilePath());
	}
	
	/**
	 * 功能：暂停录音操作
	 */
	private void pauseRecorder() {
		mRecordUtils.pauseRecord();
		updateUiForPauseRecorder();
		mRecordState = STATE_RECORD_PAUSED;
		stopRecorderTime();
		if (mPlayState == STATE_PLAYING) {
			mPlayState = STATE_PAUSED;
			mMidiPlayer.pause();
		}
		
		tv_sing_jump.setTextColor(getResources().getColor(R.color.col_ccc));
	}
	
	/**
	 * 功能：停止轨道播放器
	 * @return
	 */
	private boolean audioTrackStop() {
		return mAudioTrackPlayer == null ? false : mAudioTrackPlayer.audioStop();
	}
	
	/**
	 * While recording, restart, preview, Done, speed and share are disabled or greyed and the
	 * title timer turns red.
	 */
	private void updateUiForStartRecorder() {
		tv_sing_start.setText("暂停");
		tv_sing_start.setTextColor(getResources().getColor(R.color.red));
		// 重新开始
		tv_sing_record.setEnabled(false);
		tv_sing_record.setTextColor(getResources().getColor(R.color.col_ccc));
		// 预听
		tv_preview_record.setEnabled(false);
		tv_preview_record.setTextColor(getResources().getColor(R.color.col_ccc));
		// 完成
		tv_record_ok.setEnabled(false);
		tv_record_ok.setTextColor(getResources().getColor(R.color.col_ccc));
		// 语速
		tv_sing_speed.setTextColor(getResources().getColor(R.color.col_ccc));
		tv_sing_speed_set.setTextColor(getResources().getColor(R.color.col_ccc));
		// 分享
		tv_record_share.setTextColor(getResources().getColor(R.color.col_ccc));
		
		nav_tv_title.setTextColor(getResources().getColor(R.color.red));
	}
	
	/**
	 * Enables only Start and the speed controls; restart, preview and Done stay disabled until the
	 * first pause.
	 */
	private void updateUiForResetRecorder() {
		ColorStateList csl = getResources().getColorStateList(R.color.selector_text_color_1);
		tv_sing_start.setText("开始");
		tv_sing_start.setTextColor(csl);
		// 重新开始
		tv_sing_record.setEnabled(false);
		tv_sing_record.setTextColor(getResources().getColor(R.color.col_ccc));
		// 预听
		tv_preview_record.setEnabled(false);
		tv_preview_record.setTextColor(getResources().getColor(R.color.col_ccc));
		// 完成
		tv_record_ok.setEnabled(false);
		tv_record_ok.setTextColor(getResources().getColor(R.color.col_ccc));
		// 语速
		tv_sing_speed.setTextColor(csl);
		tv_sing_speed_set.setTextColor(csl);
		
		nav_tv_title.setTextColor(getResources().getColor(R.color.col_ccc));
	}
	
	/**
	 * A paused take can be restarted, previewed or finished, so those three buttons are enabled.
	 */
	private void updateUiForPauseRecorder() {
		ColorStateList csl = getResources().getColorStateList(R.color.selector_text_color_1);
		tv_sing_start.setText("开始");
		tv_sing_start.setTextColor(csl);
		// 重新开始
		tv_sing_record.setEnabled(true);
		tv_sing_record.setTextColor(csl);
		// 预听
		tv_preview_record.setEnabled(true);
		tv_preview_record.setTextColor(csl);
		// 完成
		tv_record_ok.setEnabled(true);
		tv_record_ok.setTextColor(csl);
		
		nav_tv_title.setTextColor(getResources().getColor(R.color.red));
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_sing_start:
			// From idle the previous take's files are cleared, then recording and MIDI start
			// together.
			if (mRecordState == STATE_RECORD_IDLE) {
				mCurRecorderTime = 0;
				FileUtils.deleteChildDirFile(FileUtils.getAudioRecordFilePath());
				startRecorder();
				startPlayMidi();
			}else if (mRecordState == STATE_RECORD_PAUSED) {
				// A running preview is stopped before recording resumes; the MIDI resumes only if
				// it was paused, not if it had finished.
				audioTrackStop();// 停止轨道播放器
				startRecorder();
				if (mPlayState == STATE_PAUSED) {
					startPlayMidi();
				}
			}else if (mRecordState == STATE_RECORD_ING) {
				pauseRecorder();
			}
			break;
		case R.id.tv_sing_jump:
			// Seeks within the page array being played; it works only while the MIDI is playing.
			if (mMidiPlayer != null && mPlayState == STATE_PLAYING) {
				MidiArrayModel m = mMidiPlayer.getCurrentMidiArray();
				mMidiPlayer.seek(m);
			}
			break;
		case R.id.tv_sing_record:
			// Abandoning asks for confirmation first and then resets everything.
			if (mRecordState != STATE_RECORD_IDLE) {
				CommonUtils.showAlertDialog(mContext, false,null,"是否放弃录音",null,"放弃",null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							resetRecorder();
						}
					});
			}
			break;
		case R.id.tv_sing_speed:
		case R.id.tv_sing_speed_set:
			// Tempo changes are allowed only while nothing is recorded; the wheel offers 30 to
			// 240.
			if (mRecordState == STATE_RECORD_IDLE && mMidiInfoModel != null) {
				final NumericWheelAdapter speedWheelAdapter =new NumericWheelAdapter(this, 30,240);
				mSelectPopupWindow = new WheelSelectPopupWindow(this,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String selectValue = speedWheelAdapter.getItemText(mSelectPopupWindow.getCurrentItem()).toString();
						tv_sing_speed.setText(selectValue);
						int speed = Integer.parseInt(selectValue);
						setSpeed(speed);
					}
				},speedWheelAdapter);
				mSelectPopupWindow.showAtLocation(getWindow().getDecorView() , Gravity.BOTTOM, 0, 0);
				// The wheel index is the tempo minus 30, so a tempo of 90 selects item 60.
				mSelectPopupWindow.setCurrentItem(mMidiInfoModel.speed - 30);
			}
			break;
		case R.id.nav_left:
			back();
			break;
		case R.id.nav_right_1:
			// With a take in progress, opening My Recordings first confirms and resets, which
			// deletes the unsaved take.
			if (mRecordState != STATE_RECORD_IDLE) {
				CommonUtils.showAlertDialog(this, false,null,"是否放弃录音",null,"放弃",null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							resetRecorder();
							Intent intent = new Intent(mContext,MyRecordActivity.class);
							startActivity(intent);
						}
					});
			}else {
				Intent intent = new Intent(mContext,MyRecordActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_preview_record:
			// Preview plays the temporary PCM file and is available only while paused.
			if (mRecordState == STATE_RECORD_PAUSED) {
				if (mRecordAudioFileTmpUrl == null) {
					break;
				}
				if (!audioTrackStop()) {
					mAudioTrackPlayer.setDataSource(mRecordAudioFileTmpUrl);
					mAudioTrackPlayer.prepare();
					mAudioTrackPlayer.audioPlay();
				}
			}
			break;
		case R.id.tv_record_ok:
			// 输入文件名
			if (mRecordAudioFileTmpUrl == null) {
				break;
			}
		    showInputNameDialog();
			break;
		case R.id.tv_record_share:
			// A record without a server id must be uploaded before sharing; on a mobile network
			// with the Wi-Fi-only switch on, the user confirms first.
			if (mAudioRecordID > 0) {
				if (StaticVariable.mIsLogin) {
					MyRecordEntity entity = MyRecordManagerDB.getInstance(mContext).getById(String.valueOf(mAudioRecordID));
					if (Tools.isEmpty(entity.getUid())) {
						if (CommonUtils.getSwitchOnlyWifi(mContext) && !CommonUtils.isWifi(mContext)) {
							CommonUtils.showAlertDialog(mContext, false,null,"您正在使用移动网络，需要先上传才能分享，继续可能会产生流量费用",null,"继续",null,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										cRecordAction.loadUserInfo(2);
									}
								});
						}else {
							cRecordAction.loadUserInfo(2);
						}
					}else {
						// An already uploaded record is shared by its server id with no new
						// upload.
						share(entity.getUid(),entity.getAudioName());
					}
				}else {
					CommonUtils.login(mContext);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void back() {
		if (mRecordState != STATE_RECORD_IDLE) {
			CommonUtils.showAlertDialog(this, false,null,"是否放弃录音",null,"放弃",null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RecordActivity.super.back();
						mRecordState = STATE_RECORD_IDLE;
					}
				});
		}else {
			super.back();
			mRecordState = STATE_RECORD_IDLE;
		}
	}
	
	/**
	 * 回收图片
	 */
	private void recycledImage() {
		iv_sing_top.setImageBitmap(null);
		if(mTopBitmap != null && !mTopBitmap.isRecycled())
		{
			mTopBitmap.recycle(); //回收图片所占的内存
			mTopBitmap = null;
		}
	}
	
	/**
	 * Builds the share page address from the server id and opens the share dialog with a fixed
	 * logo image.
	 */
	public void share(String id,String title) {
		String url = "http://www.app.example/pt/share/video_"+ id + ".html";
		String imageUrl = "http://static.app.example/logo/pt-logo.jpg";
		ShareUtils.getInstance(mContext).createDialog(title, url, "唱好歌的第一步",imageUrl,new String[]{imageUrl});
	}
	
	/**
	 * Type 2 shares the uploaded record right after a successful upload; any other type only shows
	 * a toast.
	 */
	public TextHttpResponseHandler getResponseHandler(final int type) {
		return new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				RoundProgressBarDialog.dismiss(mContext);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				RoundProgressBarDialog.dismiss(mContext);
				try {
					JsonUtil json = new JsonUtil(responseString);
					String isOk = json.getString("result");
					if ("Y".equals(isOk)) {
						// Copies the server id, play address and update time onto the local
						// record, so later shares skip the upload.
						MyRecordEntity clundRecord =  (MyRecordEntity) json.getObject("object", MyRecordEntity.class);
						MyRecordEntity entity = MyRecordManagerDB.getInstance(mContext).getById(String.valueOf(mAudioRecordID));
						entity.setUid(clundRecord.getId());
						entity.setPlayUrl(clundRecord.getPlayUrl());
						entity.setUpdatedDate(clundRecord.getUpdatedDate());
						MyRecordManagerDB.getInstance(mContext).update(entity);
						
						if (type == 2) {
							share(clundRecord.getId(),clundRecord.getAudioName());
						}else {
							Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Progress is shown as a whole percentage; 512000 of 1024000 bytes gives 50.
				RoundProgressBarDialog.setProgress((bytesWritten * 100 / totalSize));
			}
		};
	}
	
	@Override
	public void response(int state, Object data,String url, int type) {
		if (url.equals("http://pt.app.example/pt/userinfo/load.do")) {
			try {
				if (mAudioRecordID > 0) {
					MyRecordEntity entity = MyRecordManagerDB.getInstance(mContext).getById(String.valueOf(mAudioRecordID));
					RequestParams params = new RequestParams();
					params.put("audioName", entity.getAudioName());
					// Passing the file can throw FileNotFoundException, which ends in the failure
					// toast.
					params.put("fileData",new File(entity.getLocalUrl()));
					params.put("audioLength", entity.getAudioLength());
					RoundProgressBarDialog.show(mContext);
					RoundProgressBarDialog.setProgress(0);
					AsynHttpClientHandler phttp = new AsynHttpClientHandler(mContext);
					phttp.post("http://pt.app.example/pt/myaudio/upload.do",params,getResponseHandler(type));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void error(int state, Object data,String url, int connectionId) {
		if (url.equals("http://pt.app.example/pt/userinfo/load.do")) {
			
		}
	}
	
	//MidiPlayer提供播放时候的回调，用于按播放进度显示曲谱图片
	MidiPlayer.MidiPlayerCallBack callBack = new MidiPlayer.MidiPlayerCallBack() {
        @Override
        public void currentPosition(int position) {
            mCurrentPosition = position;
            if (mDuration != 0) mTime = mCurrentPosition / mDuration;
            for (int i = 0; i < mMidiInfoModel.midiArrayModels.size(); i++) {
                MidiArrayModel midInfo = mMidiInfoModel.midiArrayModels.get(i);
                int startTime = midInfo.getStart_time();
                if (!midInfo.isShow()) {
                	if ((position >= startTime - 50)) {
                		midInfo.setShow(true);
                		SLog.d("MainActivity", "MainActivity index>>>>>>>" + midInfo.getCursor());
                		SLog.e("MainActivity", "MainActivity test>>startTime: " + startTime);
                		mHandler.sendMessage(Message.obtain(mHandler,HANDLER_STATE_IMAGE,midInfo.getCursor()));
                	}
                }
            }
        }
    };

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public void onDestroy() {
		// Stops playback, preview, recording and its timer, deletes unsaved recording files, and
		// recycles the page bitmap before the activity is destroyed.
		stopPlayMidi();
		stopPlayAudio();
		audioTrackStop();
		stopRecorder();
		stopRecorderTime();
		recycledImage();
		super.onDestroy();
	}
	
}
