/*
 * Plays practice MIDI tracks from a stored list and records how long the user trains on each.
 * onCreate picks the track list from one of three database managers based on the saved type and
 * album, and initData loads the entry at the saved position and builds its MidiInfoModel. The
 * buttons drive a three-state player (idle, playing, paused) through startPlayMidi, pausePlayMidi,
 * stopPlayMidi and setSpeed, which share mPlayState, mMidiPlayer and the timing fields. Played
 * time builds up in mTrainingTime across pauses; insertTrainingCount stores it when a run ends and
 * uploads it when logged in. During playback the player callback posts note indexes to mHandler,
 * which swaps the top image.
 */
package cn.daldevik.pt.activity.sing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.daldevik.pt.activity.song.SingSongActivity;
import cn.daldevik.pt.activity.user.UserCenterActivity;
import cn.daldevik.pt.activity.user.VocalRangeActivity;
import cn.daldevik.pt.db.HighPitchRecordManagerDB;
import cn.daldevik.pt.db.MidiBaseManagerDB;
import cn.daldevik.pt.db.MyMidiAlbumManagerDB;
import cn.daldevik.pt.db.MyMidiManagerDB;
import cn.daldevik.pt.db.SongAlbumMidiManagerDB;
import cn.daldevik.pt.db.SongMidiManagerDB;
import cn.daldevik.pt.db.TrainingCountManagerDB;
import cn.daldevik.pt.db.TrajectoryManagerDB;
import cn.daldevik.pt.entity.HighPitchRecordEntity;
import cn.daldevik.pt.entity.MidiEntity;
import cn.daldevik.pt.entity.MidiInfoEntity;
import cn.daldevik.pt.entity.MyAlbumEntity;
import cn.daldevik.pt.entity.TrainingCountEntity;
import cn.daldevik.pt.entity.TrajectoryEntity;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.media.MidiPlayer;
import cn.daldevik.pt.media.midi.model.MidiArrayModel;
import cn.daldevik.pt.media.midi.model.MidiInfoModel;
import cn.daldevik.pt.media.midi.util.MidiFileUtils;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.FileUtils;
import cn.daldevik.pt.utils.KeyConstants;
import cn.daldevik.pt.utils.SLog;
import cn.daldevik.pt.utils.StaticVariable;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.utils.TrajectoryUtil;
import cn.daldevik.pt.wheelview.adapter.ArrayWheelAdapter;
import cn.daldevik.pt.wheelview.adapter.NumericWheelAdapter;
import cn.daldevik.pt.widget.WheelSelectPopupWindow;
import cn.daldevik.pt.widget.dialog.PlayDialog;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NavigationConfig(isShow = false, titleValue = "声音练习")
public class PracticeActivity extends BaseActivity implements View.OnClickListener, HttpDataHandler {
	/**
	 * Directory for speed-adjusted copies, written as "<midId>_new.mid" by setSpeed and reused by
	 * initData when the file already exists.
	 */
	private static final String MIDI_FILE_LOCATION = FileUtils.getAppSdcardDir() + "/midi/";
	private static final int STATE_IDLE = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSED = 2;
	private ImageView iv_authenticate;
	private LinearLayout nav_left;
	private LinearLayout ll_top_bg;
	private TextView nav_right_1;
	private ImageView iv_sing_top;
	private TextView tv_top_text;
	private TextView tv_music_name;
	private TextView tv_sing_start;
	private TextView tv_sing_jump;
	private TextView tv_sing_stop;
	private TextView tv_sing_example;
	private TextView tv_sing_record;
	private TextView tv_sing_speed;
	private TextView tv_sing_speed_set;
	private TextView tv_sing_next;
	private TextView tv_sing_collect;
	private TextView tv_sing_more;
	/**
	 * Holds one of the STATE_* values and decides what the start button does: pause when playing,
	 * resume when paused, build a new player when idle.
	 */
	private int mPlayState;
	/**
	 * midPath is the file actually played. midPathOriginal keeps the entry's local URL, so the two
	 * differ only when a speed-adjusted copy is in use; that test picks asset loading or file
	 * loading.
	 */
	private String midPath;
	private String midPathOriginal;
	private String midConfigPath;
	private String midPhotoPath;
	private String midName;
	private String exampleUrl;
	private int midSpeed;
	private WheelSelectPopupWindow mSelectPopupWindow;
	private MidiPlayer mMidiPlayer;
	/**
	 * mTime is playback progress as a fraction of mDuration, so a resume seeks to mTime *
	 * mDuration: 0.25 of a 60000 ms track resumes at 15000.
	 */
	private double mDuration;
	private double mTime;
	private int mCurrentPosition;
	private MidiInfoModel mMidiInfoModel;
	private PracticAction mPracticAction;
	private Context mContext;
	private long mExitTime = 0;
	/**
	 * mStartTime marks the start of the current played segment. mTrainingTime sums segments in
	 * milliseconds until insertTrainingCount resets it to zero.
	 */
	private long mStartTime;
	private long mTrainingTime;
	private String midMpId;
	private String midId;
	private Bitmap mTopBitmap;
	/**
	 * Last sing mode applied to the header background, so setTopBg only redraws when the saved
	 * mode changes.
	 */
	private String mSingMode;
	private String mMidiType;
	private String mMidiAlbum;
	/**
	 * Index into mList, saved through CommonUtils.saveSongPosition so the same track is picked up
	 * next time.
	 */
	private int mMidiPosition;
	private List<MidiInfoEntity> mInfoList;
	private List<MidiEntity> mList;
	private String midFilePathNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sing_practice);
		mContext = this;
		mPracticAction = new PracticAction(this);
		mMidiType = CommonUtils.getSongType(mContext);
		mMidiAlbum = CommonUtils.getSongAlbum(mContext);
		mMidiPosition = CommonUtils.getSongPosition(mContext);
		// If no type is saved, mInfoList stays null and is passed as is to getByInfo.
		if (!Tools.isEmpty(mMidiType)) {
			// Type "1000" with an album reads from MyMidiManagerDB, the same store collect()
			// writes under that type id.
			if (!Tools.isEmpty(mMidiAlbum) && mMidiType.equals("1000")) {
				mInfoList = MyMidiManagerDB.getInstance(mContext).getByTypeIdAndAlbumId(mMidiType, mMidiAlbum);
			} else if (!Tools.isEmpty(mMidiAlbum)) {
				mInfoList = SongAlbumMidiManagerDB.getInstance(mContext)
						.getByTypeIdAndAlbumId(mMidiType, mMidiAlbum);
			} else {
				mInfoList = SongMidiManagerDB.getInstance(mContext).getByTypeId(mMidiType);
			}
		}
		// mList must be built before initData, and initView must run before it, because initData
		// indexes the list and writes to the text views.
		mList = MidiBaseManagerDB.getInstance(mContext).getByInfo(mInfoList);
		initView();
		initData();
		// The receiver registered here is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
		registerReceiver(receiver, filter);
		showAmount();
	}

	/**
	 * Shows the badge when any trajectory record has status "N"; the broadcast receiver can also
	 * show it later.
	 */
	private void showAmount() {
		List<TrajectoryEntity> trajectoryEntities = TrajectoryManagerDB.getInstance(mContext)
				.queryAllByStatus("N");
		if (trajectoryEntities != null && trajectoryEntities.size() > 0) {
			iv_authenticate.setVisibility(View.VISIBLE);
		}
	}


	private void initData() {
		if (mList != null && mList.size() > 0) {
			// A saved position past the end wraps to the first entry: with 3 entries, a saved 5
			// becomes 0. With an empty list the fields keep their previous values.
			if (mMidiPosition>=mList.size()) {
				mMidiPosition = 0;
			}
			MidiEntity midi = mList.get(mMidiPosition);
			midId = midi.getId();
			midMpId = midi.getMpId();
			midPath = midi.getLocalUrl();
			midPathOriginal = midi.getLocalUrl();
			midConfigPath = midi.getConfigPath();
			midPhotoPath = midi.getPhotoPath();
			midName = midi.getName();
			exampleUrl = midi.getExampleUrl();
			midSpeed = midi.getSpeed();
			midFilePathNew = MIDI_FILE_LOCATION + midId + "_new.mid";
		}
		// With the save-speed switch on and a nonzero stored speed, an existing adjusted file is
		// loaded directly. Otherwise setSpeed regenerates it, which also sets midPath and the
		// model. In every other case the original file is read from assets.
		if (CommonUtils.getSwitchSaveSpeed(mContext) && midSpeed!=0) {
			if (new File(midFilePathNew).exists()) {
				midPath = midFilePathNew;
				mMidiInfoModel = MidiFileUtils.getMidiInfo(mContext, midConfigPath, midPath);
			}else {
				setSpeed(midSpeed);
			}
		}else {
			mMidiInfoModel = MidiFileUtils.getAssetsMidiInfo(mContext, midConfigPath, midPath);
		}
		if (mMidiInfoModel!=null) {
			tv_sing_speed.setText(mMidiInfoModel.speed+"");
		}
		if (midName != null) {
			tv_music_name.setText(midName);
		} else {
			tv_music_name.setText("");
		}
		// Clears the previous track's note image.
		recycledImage();
	}

	/**
	 * Jump and stop start grey because nothing is playing yet, and the top text is shown in place
	 * of the note image.
	 */
	protected void initView() {
		nav_left = (LinearLayout) findViewById(R.id.nav_left);
		iv_authenticate = (ImageView) findViewById(R.id.authenticate);
		nav_left.setOnClickListener(this);
		nav_right_1 = (TextView) findViewById(R.id.nav_right_1);
		nav_right_1.setOnClickListener(this);
		ll_top_bg = (LinearLayout) findViewById(R.id.ll_top_bg);
		iv_sing_top = (ImageView) findViewById(R.id.iv_sing_top);
		tv_top_text = (TextView) findViewById(R.id.tv_top_text);
		tv_music_name = (TextView) findViewById(R.id.tv_music_name);
		tv_sing_start = (TextView) findViewById(R.id.tv_sing_start);
		tv_sing_jump = (TextView) findViewById(R.id.tv_sing_jump);
		tv_sing_stop = (TextView) findViewById(R.id.tv_sing_stop);
		tv_sing_example = (TextView) findViewById(R.id.tv_sing_example);
		tv_sing_record = (TextView) findViewById(R.id.tv_sing_record);
		tv_sing_speed = (TextView) findViewById(R.id.tv_sing_speed);
		tv_sing_speed_set = (TextView) findViewById(R.id.tv_sing_speed_set);
		tv_sing_next = (TextView) findViewById(R.id.tv_sing_next);
		tv_sing_collect = (TextView) findViewById(R.id.tv_sing_collect);
		tv_sing_more = (TextView) findViewById(R.id.tv_sing_more);
		tv_sing_start.setOnClickListener(this);
		tv_sing_jump.setOnClickListener(this);
		tv_sing_stop.setOnClickListener(this);
		tv_sing_example.setOnClickListener(this);
		tv_sing_record.setOnClickListener(this);
		tv_sing_speed.setOnClickListener(this);
		tv_sing_speed_set.setOnClickListener(this);
		tv_sing_next.setOnClickListener(this);
		tv_sing_collect.setOnClickListener(this);
		tv_sing_more.setOnClickListener(this);
		tv_sing_jump.setTextColor(getResources().getColor(R.color.col_ccc));
		tv_sing_stop.setTextColor(getResources().getColor(R.color.col_ccc));
		iv_sing_top.setVisibility(View.GONE);
		tv_top_text.setVisibility(View.VISIBLE);
	}

	@Override
	public void back() {
		exit();
	}

	/**
	 * Two presses within 2000 ms close the program. A press at 0 shows the toast, a press at 1500
	 * finishes, a press at 2500 shows the toast again.
	 */
	private void exit() {
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(mContext, "再按一次退出练声", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			CommonUtils.finishProgram(mContext);
		}
	}

	/**
	 * Only acts while playing. It adds the elapsed segment to mTrainingTime so paused time is not
	 * counted.
	 */
	private void pausePlayMidi() {
		if (mMidiPlayer != null && mPlayState == STATE_PLAYING) {
			mPlayState = STATE_PAUSED;
			mMidiPlayer.pause();
			tv_sing_start.setText("开始");
			mTrainingTime += (System.currentTimeMillis() - mStartTime);
			tv_sing_jump.setTextColor(getResources().getColor(R.color.col_ccc));
		}
	}

	private void startPlayMidi() {
		if (mPlayState == STATE_PLAYING) {
			pausePlayMidi();
		} else if (mPlayState == STATE_PAUSED) {
			// Resumes from the stored fraction: a paused run at 0.4 of a 90000 ms track seeks to
			// 36000.
			mCurrentPosition = (int) (mTime * mDuration);
			mMidiPlayer.seekTo(mCurrentPosition);
			mMidiPlayer.start();
			mPlayState = STATE_PLAYING;
			tv_sing_start.setText("暂停");
			mStartTime = System.currentTimeMillis();
			ColorStateList csl=getResources().getColorStateList(R.color.selector_text_color_1); 
			tv_sing_jump.setTextColor(csl);
			tv_sing_stop.setTextColor(csl);
		} else {
			iv_sing_top.setImageBitmap(null);
			// When idle, the model is reloaded from assets for the original file or from storage
			// for the adjusted copy. The last MidiPlayer argument gives the player the same
			// choice.
			if (midPath.equals(midPathOriginal)) {
				mMidiInfoModel = MidiFileUtils.getAssetsMidiInfo(mContext, midConfigPath, midPath);
			}else {
				mMidiInfoModel = MidiFileUtils.getMidiInfo(mContext, midConfigPath, midPath);
			}
			if (mMidiInfoModel!=null) {
				if (mMidiPlayer!=null) {
					mMidiPlayer.release();
					mMidiPlayer = null;
				}
				// Progress is reset so the callback and later resumes start from zero on the new
				// player.
				mDuration = 0;
				mCurrentPosition = 0;
				mTime = 0;
				mMidiPlayer = new MidiPlayer(mContext, midPath, mMidiInfoModel.midiArrayModels, callBack,midPath.equals(midPathOriginal));
				// Start, low and high tonality settings are applied before preparing.
				mMidiPlayer.seekStart(CommonUtils.getStartTonality(mContext));
				mMidiPlayer.seekLow(CommonUtils.getLowTonality(mContext));
				mMidiPlayer.seekHigt(CommonUtils.getHigtTonality(mContext));
				mMidiPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Completion sets the state right away, then updates the views and records
						// the run on the UI thread through runOnUiThread.
						mPlayState = STATE_IDLE;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_sing_start.setText("开始");
								mTrainingTime += (System.currentTimeMillis() - mStartTime);
								insertTrainingCount();
								tv_sing_jump.setTextColor(getResources().getColor(R.color.col_ccc));
								tv_sing_stop.setTextColor(getResources().getColor(R.color.col_ccc));
							}
						});
					}
				});
				try {
					mMidiPlayer.prepareAndStart();
					mDuration = mMidiPlayer.getDuration();
					mPlayState = STATE_PLAYING;
					tv_sing_start.setText("暂停");
					mStartTime = System.currentTimeMillis();
					ColorStateList csl=getResources().getColorStateList(R.color.selector_text_color_1); 
					tv_sing_jump.setTextColor(csl);
					tv_sing_stop.setTextColor(csl);
					iv_sing_top.setVisibility(View.VISIBLE);
					tv_top_text.setVisibility(View.GONE);
				} catch (Exception e) {
					Toast.makeText(mContext, "音频播放失败!", Toast.LENGTH_SHORT).show();
				}
			}
			}
	}

	/**
	 * A run is recorded only if something was playing or paused. Paused time is already counted,
	 * so only a playing state adds its open segment.
	 */
	private void stopPlayMidi() {
		if (mMidiPlayer != null) {
			mMidiPlayer.release();
		}
		if (mPlayState != STATE_IDLE) {
			if (mPlayState == STATE_PLAYING) {
				mTrainingTime += (System.currentTimeMillis() - mStartTime);
			}
			insertTrainingCount();
		}
		mPlayState = STATE_IDLE;
		tv_sing_start.setText("开始");
		tv_sing_jump.setTextColor(getResources().getColor(R.color.col_ccc));
		tv_sing_stop.setTextColor(getResources().getColor(R.color.col_ccc));
	}

	/**
	 * Stores the new speed on the entry and pauses a running player so its segment is counted. It
	 * then rewrites the original file at that speed into midFilePathNew and switches midPath to
	 * it.
	 */
	private void setSpeed(int speed) {
		MidiEntity midi = MidiBaseManagerDB.getInstance(mContext).getById(midId);
		midi.setSpeed(speed);
		MidiBaseManagerDB.getInstance(mContext).update(midi);
		if (mPlayState==STATE_PLAYING) {
			pausePlayMidi();
		}
		MidiFileUtils.updataSpeedForAssets(mContext, midPathOriginal, speed, midFilePathNew);
		midPath = midFilePathNew;
		mMidiInfoModel = MidiFileUtils.getMidiInfo(mContext, midConfigPath, midPath);
		// A paused player is rebuilt on the new file and only prepared, not started, with its
		// repeat flag kept. The next start resumes at mTime times the new duration, so the same
		// fraction of the piece is kept at the new tempo.
		if (mPlayState==STATE_PAUSED) {
			boolean isRepeat = mMidiPlayer.isRepeat();
			if (mMidiPlayer!=null) {
				mMidiPlayer.release();
				mMidiPlayer = null;
			}
			mMidiPlayer = new MidiPlayer(mContext, midPath, mMidiInfoModel.midiArrayModels, callBack,false);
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
							tv_sing_start.setText("开始");
							mTrainingTime += (System.currentTimeMillis() - mStartTime);
							insertTrainingCount();
							tv_sing_jump.setTextColor(getResources().getColor(R.color.col_ccc));
							tv_sing_stop.setTextColor(getResources().getColor(R.color.col_ccc));
						}
					});
				}
			});
			try {
				mMidiPlayer.prepare();
				mMidiPlayer.setRepeat(isRepeat);
				mDuration = mMidiPlayer.getDuration();
			} catch (Exception e) {
				// The paused player cannot be resumed, so the session ends and the failure is shown.
				stopPlayMidi();
				Toast.makeText(mContext, "音频播放失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 插入训练次数
	 */
	private void insertTrainingCount() {
		// Converts milliseconds to seconds, e.g. 95000 becomes 95.0. It inserts a count row, keeps
		// the returned id for upload, and adds one run and the seconds to the entry's totals.
		double curTrainingTime = mTrainingTime / 1000.0;
		TrainingCountEntity trainingCount = new TrainingCountEntity();
		trainingCount.setMpId(midMpId);
		trainingCount.setTrainingTimes(curTrainingTime);
		long id = TrainingCountManagerDB.getInstance(mContext).insert(trainingCount);
		trainingCount.setId(id + "");
		MidiEntity midi = MidiBaseManagerDB.getInstance(mContext).getById(midId);
		midi.setTrainingCount(midi.getTrainingCount() + 1);
		midi.setTrainingTimes(midi.getTrainingTimes()+curTrainingTime);
		MidiBaseManagerDB.getInstance(mContext).update(midi);
		// TrajectoryUtil gets the raw milliseconds before the total is reset, so the next run
		// starts from zero.
		TrajectoryUtil.setDataByMinute(mContext, mTrainingTime);
		mTrainingTime = 0;
		if (StaticVariable.mIsLogin) {
			List<TrainingCountEntity> trainingList = new ArrayList<TrainingCountEntity>();
			trainingList.add(trainingCount);
			mPracticAction.uploadTrainingCount(trainingList);
		}
	}

	/**
	 * 收藏
	 */
	private void collect() {
		// Album names and ids are built as parallel arrays, so the selected wheel index maps
		// straight to an album id.
		List<MyAlbumEntity> myAlbumList = MyMidiAlbumManagerDB.getInstance(this).getByTypeId("1000");
		String[] albumNames = new String[myAlbumList.size()];
		final String[] albumIds = new String[myAlbumList.size()];
		for (int i = 0; i < myAlbumList.size(); i++) {
			albumNames[i] = myAlbumList.get(i).getName();
			albumIds[i] = myAlbumList.get(i).getId();
		}
		if (myAlbumList!=null && myAlbumList.size()>0) {
			ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(this, albumNames);
			mSelectPopupWindow = new WheelSelectPopupWindow(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String albumId = albumIds[mSelectPopupWindow.getCurrentItem()];
					// A duplicate is refused only when midMpId is non-empty and already stored
					// under that album. Otherwise a new entry is inserted under type "1000".
					if (!Tools.isEmpty(midMpId) && MyMidiManagerDB.getInstance(mContext).getByMpId("1000",albumId,midMpId) != null) {
						Toast.makeText(mContext, "不能重复加入练习", Toast.LENGTH_SHORT).show();
					} else {
						MidiInfoEntity myMidiInfo = new MidiInfoEntity();
						myMidiInfo.setMpId(midMpId);
						myMidiInfo.setName(midName);
						myMidiInfo.setTypeId("1000");
						myMidiInfo.setAlbumId(albumId);
						MyMidiManagerDB.getInstance(mContext).insert(myMidiInfo);
						Toast.makeText(mContext, "加入练习成功", Toast.LENGTH_SHORT).show();
					}
				}
			}, arrayWheelAdapter);
			mSelectPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_sing_start:
			startPlayMidi();
			break;
		case R.id.tv_sing_jump:
			// Only works while playing. A successful seek to the current note group records its
			// tonality both as a trajectory cut and as a high-pitch row, and uploads the row when
			// logged in.
			if (mMidiPlayer != null && mPlayState == STATE_PLAYING) {
				MidiArrayModel m = mMidiPlayer.getCurrentMidiArray();
				boolean isSeek = mMidiPlayer.seek(m);
				if (isSeek) {
					TrajectoryUtil.setCutting(mContext, m.getTonality());
					HighPitchRecordEntity highPitch = new HighPitchRecordEntity();
					highPitch.setMpId(midMpId);
					highPitch.setHighPitchFlag(m.getTonality());
					long id = HighPitchRecordManagerDB.getInstance(mContext).insert(highPitch);
					highPitch.setId(id+"");
					if (StaticVariable.mIsLogin) {
						List<HighPitchRecordEntity> highPitchList = new ArrayList<HighPitchRecordEntity>();
						highPitchList.add(highPitch);
						mPracticAction.uploadHighPitchRecord(highPitchList);
					}
				}
			}
			break;
		case R.id.tv_sing_stop:
			stopPlayMidi();
			break;
		case R.id.tv_sing_next:
			// Stops first so the current run is recorded under the current midId before initData
			// replaces it. The position wraps from the last entry back to 0.
			stopPlayMidi();
			if (mList != null) {
				mMidiPosition++;
				if (mMidiPosition>=mList.size()) {
					mMidiPosition = 0;
				}
				CommonUtils.saveSongPosition(mContext, mMidiPosition);
				initData();
				iv_sing_top.setVisibility(View.GONE);
				tv_top_text.setVisibility(View.VISIBLE);
				tv_top_text.setText(tv_music_name.getText());
			}
			break;
		case R.id.tv_sing_example:
			// Needs an internet connection. With the Wi-Fi-only switch on and no Wi-Fi, a
			// confirmation dialog is shown before playing.
			if(CommonUtils.validateInternet(mContext)){
				if(CommonUtils.getSwitchOnlyWifi(mContext) && !CommonUtils.isWifi(mContext)){
					CommonUtils.showAlertDialog(mContext, false, null, "您正在使用移动网络，继续播放可能会产生流量费用", null, "继续播放", null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showPalyDialog();
						}
					});
				}else{
					showPalyDialog();
				}
			}
			break;
		case R.id.tv_sing_record:
			// Stops the player, then passes type, album and position so RecordActivity can open
			// the same track.
			stopPlayMidi();
			Intent intent = new Intent(mContext, RecordActivity.class);
			intent.putExtra(PracticeActivity.P_MIDI_TYPE, mMidiType);
			intent.putExtra("P_MIDI_ALBUM", mMidiAlbum);
			intent.putExtra(PracticeActivity.P_MIDI_POSITION, mMidiPosition);
			startActivity(intent);
			break;
		case R.id.tv_sing_speed:
		case R.id.tv_sing_speed_set:
			if (mMidiInfoModel!=null) {
				// The wheel covers speeds 30 to 240, so item index equals speed minus 30: speed
				// 120 selects item 90, and the chosen item text is parsed back to an int.
				final NumericWheelAdapter speedWheelAdapter = new NumericWheelAdapter(mContext, 30, 240);
				mSelectPopupWindow = new WheelSelectPopupWindow(this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String selectValue = speedWheelAdapter.getItemText(mSelectPopupWindow.getCurrentItem()).toString();
						tv_sing_speed.setText(selectValue);
						int speed = Integer.parseInt(selectValue);
						setSpeed(speed);
					}
				}, speedWheelAdapter);
				mSelectPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				mSelectPopupWindow.setCurrentItem(mMidiInfoModel.speed-30);
			}
			break;
		case R.id.tv_sing_collect:
			collect();
			break;
		case R.id.tv_sing_more:
			// Each navigation away stops playback first, so the run in progress is recorded.
			stopPlayMidi();
			Intent intent1 = new Intent(mContext, SingSongActivity.class);
			startActivity(intent1);
			break;
		case R.id.nav_left:
			stopPlayMidi();
			// Hides the badge that showAmount or the receiver made visible.
			iv_authenticate.setVisibility(View.INVISIBLE);
			Intent intent2 = new Intent(mContext, UserCenterActivity.class);
			startActivity(intent2);
			break;
		case R.id.nav_right_1:
			stopPlayMidi();
			Intent intent3 = new Intent(this,VocalRangeActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing without an example URL. Otherwise it stops the MIDI so it does not play under
	 * the example.
	 */
	private void showPalyDialog(){
		if (!Tools.isEmpty(exampleUrl)) {
			stopPlayMidi();
			PlayDialog pd = new PlayDialog(mContext,exampleUrl);
			pd.show();
		}
	}

	@SuppressWarnings("deprecation")
	private void setTopBg() {
		String singMode = CommonUtils.getSingMode(mContext);
		if (Tools.isEmpty(mSingMode) || !mSingMode.equals(singMode)) {
			if (!Tools.isEmpty(singMode)) {
				if (singMode.equals("01")) {
					ll_top_bg.setBackgroundResource(R.drawable.sing_bel_bg);
				} else if (singMode.equals("02")) {
					ll_top_bg.setBackgroundResource(R.drawable.sing_folk_bg);
				} else if (singMode.equals("03")) {
					ll_top_bg.setBackgroundResource(R.drawable.sing_popular);
				} else {
					ll_top_bg.setBackgroundResource(R.drawable.sing_bel_bg);
				}
			} else {
				ll_top_bg.setBackgroundResource(R.drawable.sing_bel_bg);
			}
			mSingMode = singMode;
		}
	}
	
	/**
	 * The bitmap is detached from the view before it is recycled, so the view never draws a
	 * recycled bitmap.
	 */
	private void recycledImage() {
		iv_sing_top.setImageBitmap(null);
		if (mTopBitmap != null && !mTopBitmap.isRecycled()) {
			mTopBitmap.recycle();
			mTopBitmap = null;
		}
	}

	/**
	 * Receives playback positions in the same units as getDuration. The zero check keeps mTime
	 * unchanged until a duration is known.
	 */
	MidiPlayer.MidiPlayerCallBack callBack = new MidiPlayer.MidiPlayerCallBack() {

		@Override
		public void currentPosition(int position) {
			mCurrentPosition = position;
			if (mDuration != 0) {
				mTime = mCurrentPosition / mDuration;
			}
			// show each note's image once, shortly before the note starts
			for (int i = 0; i < mMidiInfoModel.midiArrayModels.size(); i++) {
				MidiArrayModel midInfo = mMidiInfoModel.midiArrayModels.get(i);
				int startTime = midInfo.getStart_time();
				// Each note's image is requested 50 ms before it starts and only once per run:
				// start_time 2000 fires once position passes 1950.
				if (!midInfo.isShow() && position > startTime - 50) {
					midInfo.setShow(true);
					SLog.d("PracticeAct", "PracticeAct index>>>>>>>" + midInfo.getCursor());
					SLog.e("PracticeAct", "PracticeAct test>>startTime: " + startTime);
					// The note cursor is posted as message 3 to mHandler, which was created with
					// the activity and does the image loading.
					mHandler.sendMessage(Message.obtain(mHandler, 3, midInfo.getCursor()));
				}
			}
		}
	};

	/**
	 * Message 3 parses the note cursor, recycles the previous bitmap and loads
	 * "<midPhotoPath>/<index>.png" from assets into the top image.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				int index = Integer.parseInt(msg.obj.toString());
				if (mTopBitmap!=null && !mTopBitmap.isRecycled()) {
					mTopBitmap.recycle();
				}
				mTopBitmap = FileUtils.getAssetsBitmap(mContext, midPhotoPath+"/"+index+".png");
				iv_sing_top.setImageBitmap(mTopBitmap);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void response(int state, Object data, String url, int where) {
		if (RequestUrl.URL_UPLOAD_TRAINING_COUNT.equals(url)) {
			try {
				String isOk = new JSONObject(data.toString()).getString("result");
				boolean isYes = "Y".equals(isOk);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void error(int state, Object data, String url, int where) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		setTopBg();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onDestroy() {
		stopPlayMidi();
		recycledImage();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	/**
	 * A TRAJECTORY_SHOW_MESSAGE broadcast shows the badge. Opening the user center through
	 * nav_left hides it again.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			iv_authenticate.setVisibility(View.VISIBLE);
		}
	};


	/**
	 * Extra keys used to pass the track type and position to RecordActivity.
	 */
	public static final String P_MIDI_POSITION = "P_MIDI_POSITION";
	public static final String P_MIDI_TYPE = "P_MIDI_TYPE";

}
