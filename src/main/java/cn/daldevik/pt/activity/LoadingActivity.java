/*
 * Runs the startup splash screen: it asks the server whether an app update is needed, fills the
 * local MIDI and album tables when the stored MIDI database version is below 11, and then opens
 * either the practice screen or the mode chooser. onCreate records the start time and calls init,
 * which sends the update request. The request's response or error then leads to checkAppUpdata or
 * straight to initHandle. initHandle seeds the tables on a worker thread when needed and always
 * ends in toMain, which uses mStartTime to keep the splash up for at least two seconds before
 * posting the navigation on mHandler.
 */
package cn.daldevik.pt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.daldevik.pt.R;
import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.activity.sing.PracticeActivity;
import cn.daldevik.pt.activity.user.SingModeChooseActivity;
import cn.daldevik.pt.alarm.AlarmRestartService;
import cn.daldevik.pt.db.MidiBaseManagerDB;
import cn.daldevik.pt.db.MyMidiAlbumManagerDB;
import cn.daldevik.pt.db.SongAlbumManagerDB;
import cn.daldevik.pt.db.SongAlbumMidiManagerDB;
import cn.daldevik.pt.db.SongMidiManagerDB;
import cn.daldevik.pt.entity.MidiEntity;
import cn.daldevik.pt.entity.MidiInfoEntity;
import cn.daldevik.pt.entity.MyAlbumEntity;
import cn.daldevik.pt.entity.SongAlbumEntity;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.KeyConstants;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.utils.UpdataUtils;
import cn.daldevik.pt.widget.dialog.NetLoadDialog;

import java.util.List;

/**
 * The activity is its own HttpDataHandler, so the update request made through LoadingAction
 * reports back to response and error below, and startup continues from there.
 */
@NavigationConfig(isShow = false)
public class LoadingActivity extends BaseActivity implements View.OnClickListener,HttpDataHandler {

	/**
	 * Created with the activity on the main thread, so its Looper is the main one; Runnables
	 * posted to it from the seeding worker thread still run on the main thread, where
	 * startActivity and finish are called.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Wall-clock time set in onCreate; toMain subtracts it from the current time to work out how
	 * much of the two-second splash is still left.
	 */
	private long mStartTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system brings an existing task forward, the intent carries
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT; the activity then closes at once, so the update check,
		// seeding and navigation do not run a second time.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)  {
			finish();
		} else {
			setContentView(R.layout.layout_loading);
			// Taken before init, so the update request round trip and any seeding count toward the
			// two-second minimum instead of adding to it.
			mStartTime = System.currentTimeMillis();
			init();
		}

	}

	/**
	 * Starts the update check, resets tracking values and starts AlarmRestartService; the rest of
	 * startup continues only when response or error comes back for the update URL.
	 */
	protected void init() {
		// The loading dialog stays up until response or error dismisses it.
		NetLoadDialog.show(this);
		LoadingAction myAction = new LoadingAction(this, false);
		myAction.getUpdateInfo();
		// TRAJECTORY_DAY is written only when nothing is stored yet, so it keeps the time of the
		// first launch that found it empty, while the two count keys below are overwritten with
		// null on every launch.
		if (Tools.isEmpty(CommonUtils.getSysMap(this, KeyConstants.TRAJECTORY_DAY, null))) {
			CommonUtils.putSysMap(this, KeyConstants.TRAJECTORY_DAY, String.valueOf(System.currentTimeMillis()));
		}
		CommonUtils.putSysMap(this, KeyConstants.TRAJECTORY_SINGLE_COUNT, null);
		CommonUtils.putSysMap(this, KeyConstants.TRAJECTORY_SINGLE_PRE_COUNT, null);

		// Started on every launch that reaches init, whatever the update check later returns.
		Intent localIntent = new Intent(this, AlarmRestartService.class);
		startService(localIntent);

	}
	//初始化内置midi及专辑数据
	private void insertMidiData(){
		// The 42 names come in pairs: each even index is the piano version and the next odd index
		// the band version of the same exercise, and the pianoNumber rule and the album index
		// lists below depend on this order.
		String[] MidiNames={"弹唇 五度音阶练习1（钢琴版）","弹唇 五度音阶练习1（乐队版）","弹唇 五度音阶练习2（钢琴版）","弹唇 五度音阶练习2（乐队版）","弹唇 五度音阶练习3（钢琴版）","弹唇 五度音阶练习3（乐队版）","弹唇 八度音阶练习（钢琴版）","弹唇 八度音阶练习（乐队版）","哼鸣 三度音阶练习（钢琴版）","哼鸣 三度音阶练习（乐队版）","哼鸣 五度和弦分解练习1（钢琴版）","哼鸣 五度和弦分解练习1（乐队版）","哼鸣 五度和弦分解练习2（钢琴版）","哼鸣 五度和弦分解练习2（乐队版）","哼鸣 六度和弦分解练习（钢琴版）","哼鸣 六度和弦分解练习（乐队版）","U母音 五度音阶练习（钢琴版）","U母音 五度音阶练习（乐队版）","U母音 六度和弦分解练习（钢琴版）","U母音 六度和弦分解练习（乐队版）","U母音 八度音阶练习1（钢琴版）","U母音 八度音阶练习1（乐队版）","U母音 八度大跳练习（钢琴版）","U母音 八度大跳练习（乐队版）","U母音 八度音阶练习2（钢琴版）","U母音 八度音阶练习2（乐队版）","母音交替 六度和弦分解练习（钢琴版）","母音交替 六度和弦分解练习（乐队版）","母音交替 八度和弦分解练习（钢琴版）","母音交替 八度和弦分解练习（乐队版）","母音交替 三度模进练习1（钢琴版）","母音交替 三度模进练习1（乐队版）","母音交替 三度模进练习2（钢琴版）","母音交替 三度模进练习2（乐队版）","母音交替 六度音阶练习（钢琴版）","母音交替 六度音阶练习（乐队版）","跳音 五度和弦分解练习（钢琴版）","跳音 五度和弦分解练习（乐队版）","跳音 八度和弦分解练习（钢琴版）","跳音 八度和弦分解练习（乐队版）","跳音 十度和弦分解练习（钢琴版）","跳音 十度和弦分解练习（乐队版）"};
		// number always equals i+1 and becomes the entity's first constructor argument, running
		// from 1 to 42.
		int number=1;
		// The bound 42 matches the length of MidiNames; a larger bound would index past the array.
		for(int i=0;i<42;i++){
			int pianoNumber;
			// pianoNumber is the 1-based position of the piano entry in each pair: i=0 and i=1
			// both give 1, and i=2 and i=3 both give 3, so a band version shares the scores folder
			// and mp3 of its piano twin.
			if((i+1)%2==0){
				pianoNumber=i;
			}
			else{
				pianoNumber=i+1;
			}
			// Per-entry files are keyed by i+1 and shared files by pianoNumber; for i=5 this gives
			// "6.mid", "6/6.mid", "6/6.json", the folder "5/scores" and an mp3 named "5.mp3".
			MidiEntity midiEntity=new MidiEntity(""+number,MidiNames[i],""+(i+1)+".mid",(i+1)+"/"+(i+1)+".mid",(i+1)+"/"+(i+1)+".json",pianoNumber+"/"+"scores","http://media.example/ptref/"+pianoNumber+".mp3");
			MidiBaseManagerDB.getInstance(getApplicationContext()).insert(midiEntity);
			number+=1;
		}
		// Read back to obtain the stored mpId values; every get(i) below assumes the list holds at
		// least 42 entries in insertion order, so that index i matches MidiNames[i].
		List<MidiEntity> midiEntityList = MidiBaseManagerDB.getInstance(getApplicationContext()).queryAll();
		//添加所有midi
		for(int i=0;i<42;i++){
			// Type "0" lists all 42 entries; the next three loops list prefixes of the same
			// ordered list: the first 17 for type "01", the first 10 for "02" and the first 24 for
			// "03".
			MidiInfoEntity midiInfoEntity=new MidiInfoEntity();
			midiInfoEntity.setMpId(midiEntityList.get(i).getMpId());
			midiInfoEntity.setName(midiEntityList.get(i).getName());
			midiInfoEntity.setTypeId("0");
			SongMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity);
		}
		//添加美声midi
		for(int i=0;i<17;i++){
			// Same mpId and name as the type "0" rows with only the type code changed, so one MIDI
			// entry can appear under several types.
			MidiInfoEntity midiInfoEntity=new MidiInfoEntity();
			midiInfoEntity.setMpId(midiEntityList.get(i).getMpId());
			midiInfoEntity.setName(midiEntityList.get(i).getName());
			midiInfoEntity.setTypeId("01");
			SongMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity);
		}
		//添加民族midi
		for(int i=0;i<10;i++){
			// Takes indices 0 to 9.
			MidiInfoEntity midiInfoEntity=new MidiInfoEntity();
			midiInfoEntity.setMpId(midiEntityList.get(i).getMpId());
			midiInfoEntity.setName(midiEntityList.get(i).getName());
			midiInfoEntity.setTypeId("02");
			SongMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity);
		}
		//添加流行midi
		for(int i=0;i<24;i++){
			// Takes indices 0 to 23.
			MidiInfoEntity midiInfoEntity=new MidiInfoEntity();
			midiInfoEntity.setMpId(midiEntityList.get(i).getMpId());
			midiInfoEntity.setName(midiEntityList.get(i).getName());
			midiInfoEntity.setTypeId("03");
			SongMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity);
		}

		//添加默认专辑
		MyAlbumEntity myAlbumEntity=new MyAlbumEntity();
		// Type "1000" is not among the song-album type codes "0" to "03" used below, and this row
		// goes to MyMidiAlbumManagerDB rather than SongAlbumManagerDB.
		myAlbumEntity.setName("默认专辑");
		myAlbumEntity.setTypeId("1000");
		MyMidiAlbumManagerDB.getInstance(getApplicationContext()).insert(myAlbumEntity);



		//设置练声相关专辑
		SongAlbumEntity songAlbumEntity1=new SongAlbumEntity();
		// The five type "0" albums 10001 to 10005 are the exercise groups by name prefix; their
		// IDs must match the albumId values set in the loops that fill SongAlbumMidiManagerDB
		// further down.
		songAlbumEntity1.setTypeId("0");
		songAlbumEntity1.setAlbumId("10001");
		songAlbumEntity1.setName("弹唇 练习");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity1);

		SongAlbumEntity songAlbumEntity2=new SongAlbumEntity();
		songAlbumEntity2.setTypeId("0");
		songAlbumEntity2.setAlbumId("10002");
		songAlbumEntity2.setName("哼鸣 练习");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity2);

		SongAlbumEntity songAlbumEntity3=new SongAlbumEntity();
		songAlbumEntity3.setTypeId("0");
		songAlbumEntity3.setAlbumId("10003");
		songAlbumEntity3.setName("U母音 练习");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity3);

		SongAlbumEntity songAlbumEntity4=new SongAlbumEntity();
		songAlbumEntity4.setTypeId("0");
		songAlbumEntity4.setAlbumId("10004");
		songAlbumEntity4.setName("母音交替 练习");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity4);

		SongAlbumEntity songAlbumEntity5=new SongAlbumEntity();
		songAlbumEntity5.setTypeId("0");
		songAlbumEntity5.setAlbumId("10005");
		songAlbumEntity5.setName("跳音 练习");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity5);

		//美声相关专辑
		SongAlbumEntity songAlbumEntity6=new SongAlbumEntity();
		// Type codes pair with album ID ranges: "01" with 2000x, "02" with 3000x and "03" with
		// 4000x. The first two types get three albums each, "03" only two, and unlike the type "0"
		// albums these also carry a photo path and a description.
		songAlbumEntity6.setTypeId("01");
		songAlbumEntity6.setAlbumId("20001");
		songAlbumEntity6.setName("美声初级练声曲");
		songAlbumEntity6.setPhotoPath("photo_album/bel_1.jpg");
		songAlbumEntity6.setDescription("适合声乐（美声）初学者和美声唱法爱好者，使用者可以根据旋律自由组合搭配母音演唱");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity6);

		SongAlbumEntity songAlbumEntity7=new SongAlbumEntity();
		songAlbumEntity7.setTypeId("01");
		songAlbumEntity7.setAlbumId("20002");
		songAlbumEntity7.setName("美声中级练声曲");
		songAlbumEntity7.setPhotoPath("photo_album/bel_2.jpg");
		songAlbumEntity7.setDescription("适合有一定声乐（美声）基础和美声唱法爱好者，使用者可以根据旋律自由组合搭配母音演唱");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity7);

		SongAlbumEntity songAlbumEntity8=new SongAlbumEntity();
		songAlbumEntity8.setTypeId("01");
		songAlbumEntity8.setAlbumId("20003");
		songAlbumEntity8.setName("美声高级练声曲");
		songAlbumEntity8.setPhotoPath("photo_album/bel_3.jpg");
		songAlbumEntity8.setDescription("适合有扎实的声乐（美声）演唱基础和美声唱法爱好者，使用者可以根据旋律自由组合搭配母音演唱");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity8);

		//民族相关专辑
		SongAlbumEntity songAlbumEntity15=new SongAlbumEntity();
		songAlbumEntity15.setTypeId("02");
		songAlbumEntity15.setAlbumId("30001");
		songAlbumEntity15.setName("民族初级练声曲");
		songAlbumEntity15.setPhotoPath("photo_album/folk_1.jpg");
		songAlbumEntity15.setDescription("适合声乐(民族)初学者和民族声乐爱好者，使用者可以根据旋律自由组合搭配母音演唱");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity15);

		SongAlbumEntity songAlbumEntity16=new SongAlbumEntity();
		songAlbumEntity16.setTypeId("02");
		songAlbumEntity16.setAlbumId("30002");
		songAlbumEntity16.setName("民族中级练声曲");
		songAlbumEntity16.setPhotoPath("photo_album/folk_2.jpg");
		songAlbumEntity16.setDescription("适合有一定声乐(民族)基础和民族声乐爱好者，使用者可以根据旋律自由组合搭配母音演唱");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity16);

		SongAlbumEntity songAlbumEntity17=new SongAlbumEntity();
		songAlbumEntity17.setTypeId("02");
		songAlbumEntity17.setAlbumId("30003");
		songAlbumEntity17.setName("民族高级练声曲");
		songAlbumEntity17.setPhotoPath("photo_album/folk_3.jpg");
		songAlbumEntity17.setDescription("适合有扎实的声乐(民族)演唱基础和民族声乐爱好者，使用者可以根据旋律自由组合搭配母音演唱");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity17);

		//流行相关专辑
		SongAlbumEntity songAlbumEntity18=new SongAlbumEntity();
		songAlbumEntity18.setTypeId("03");
		songAlbumEntity18.setAlbumId("40001");
		songAlbumEntity18.setName("流行初级练声曲");
		songAlbumEntity18.setPhotoPath("photo_album/popular_1.jpg");
		songAlbumEntity18.setDescription("适合声乐（流行）初学者和流行唱法爱好者，使用者可以根据旋律自由组合搭配母音演唱");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity18);

		SongAlbumEntity songAlbumEntity19=new SongAlbumEntity();
		songAlbumEntity19.setTypeId("03");
		songAlbumEntity19.setAlbumId("40002");
		songAlbumEntity19.setName("流行中级练声曲");
		songAlbumEntity19.setPhotoPath("photo_album/popular_2.jpg");
		songAlbumEntity19.setDescription("适合有一定声乐（流行）基础和流行唱法爱好者，使用者可以根据旋律自由组合搭配母音演唱");
		SongAlbumManagerDB.getInstance(getApplicationContext()).insert(songAlbumEntity19);

		//练声专辑相关midi
		for(int i=0;i<8;i++){
			// The index ranges follow the name prefixes: 0-7 go to album 10001, 8-15 to 10002,
			// 16-25 to 10003, 26-35 to 10004 and 36-41 to 10005, so together the five loops cover
			// all 42 entries exactly once (8+8+10+10+6).
			MidiInfoEntity midiInfoEntity=new MidiInfoEntity();
			midiInfoEntity.setMpId(midiEntityList.get(i).getMpId());
			midiInfoEntity.setName(midiEntityList.get(i).getName());
			midiInfoEntity.setTypeId("0");
			midiInfoEntity.setAlbumId("10001");
			SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity);
		}
		// The type code stays "0" for every group; only the album ID changes between the loops.
		for(int i=8;i<16;i++){
			MidiInfoEntity midiInfoEntity=new MidiInfoEntity();
			midiInfoEntity.setMpId(midiEntityList.get(i).getMpId());
			midiInfoEntity.setName(midiEntityList.get(i).getName());
			midiInfoEntity.setTypeId("0");
			midiInfoEntity.setAlbumId("10002");
			SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity);
		}
		for(int i=16;i<26;i++){
			MidiInfoEntity midiInfoEntity=new MidiInfoEntity();
			midiInfoEntity.setMpId(midiEntityList.get(i).getMpId());
			midiInfoEntity.setName(midiEntityList.get(i).getName());
			midiInfoEntity.setTypeId("0");
			midiInfoEntity.setAlbumId("10003");
			SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity);
		}
		for(int i=26;i<36;i++){
			MidiInfoEntity midiInfoEntity=new MidiInfoEntity();
			midiInfoEntity.setMpId(midiEntityList.get(i).getMpId());
			midiInfoEntity.setName(midiEntityList.get(i).getName());
			midiInfoEntity.setTypeId("0");
			midiInfoEntity.setAlbumId("10004");
			SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity);
		}
		for(int i=36;i<42;i++){
			MidiInfoEntity midiInfoEntity=new MidiInfoEntity();
			midiInfoEntity.setMpId(midiEntityList.get(i).getMpId());
			midiInfoEntity.setName(midiEntityList.get(i).getName());
			midiInfoEntity.setTypeId("0");
			midiInfoEntity.setAlbumId("10005");
			SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity);
		}

		//美声相关midi
		MidiInfoEntity midiInfoEntity1=new MidiInfoEntity(midiEntityList.get(0).getMpId(),midiEntityList.get(0).getName(),"01","20001");
		// Each typed album gets ten rows, always both members of a pair (2k and 2k+1); album 20001
		// takes the pairs starting at 0, 8, 16, 30 and 36. The constructor receives the entry's
		// mpId and name followed by the type and album codes.
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity1);
		MidiInfoEntity midiInfoEntity2=new MidiInfoEntity(midiEntityList.get(1).getMpId(),midiEntityList.get(1).getName(),"01","20001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity2);
		MidiInfoEntity midiInfoEntity3=new MidiInfoEntity(midiEntityList.get(8).getMpId(),midiEntityList.get(8).getName(),"01","20001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity3);
		MidiInfoEntity midiInfoEntity4=new MidiInfoEntity(midiEntityList.get(9).getMpId(),midiEntityList.get(9).getName(),"01","20001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity4);
		MidiInfoEntity midiInfoEntity5=new MidiInfoEntity(midiEntityList.get(16).getMpId(),midiEntityList.get(16).getName(),"01","20001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity5);
		MidiInfoEntity midiInfoEntity6=new MidiInfoEntity(midiEntityList.get(17).getMpId(),midiEntityList.get(17).getName(),"01","20001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity6);
		MidiInfoEntity midiInfoEntity7=new MidiInfoEntity(midiEntityList.get(30).getMpId(),midiEntityList.get(30).getName(),"01","20001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity7);
		MidiInfoEntity midiInfoEntity8=new MidiInfoEntity(midiEntityList.get(31).getMpId(),midiEntityList.get(31).getName(),"01","20001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity8);
		MidiInfoEntity midiInfoEntity9=new MidiInfoEntity(midiEntityList.get(36).getMpId(),midiEntityList.get(36).getName(),"01","20001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity9);
		MidiInfoEntity midiInfoEntity10=new MidiInfoEntity(midiEntityList.get(37).getMpId(),midiEntityList.get(37).getName(),"01","20001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity10);

		// Album 20002 takes the pairs starting at 2, 10, 18, 34 and 38.
		MidiInfoEntity midiInfoEntity11=new MidiInfoEntity(midiEntityList.get(2).getMpId(),midiEntityList.get(2).getName(),"01","20002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity11);
		MidiInfoEntity midiInfoEntity12=new MidiInfoEntity(midiEntityList.get(3).getMpId(),midiEntityList.get(3).getName(),"01","20002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity12);
		MidiInfoEntity midiInfoEntity13=new MidiInfoEntity(midiEntityList.get(10).getMpId(),midiEntityList.get(10).getName(),"01","20002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity13);
		MidiInfoEntity midiInfoEntity14=new MidiInfoEntity(midiEntityList.get(11).getMpId(),midiEntityList.get(11).getName(),"01","20002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity14);
		MidiInfoEntity midiInfoEntity15=new MidiInfoEntity(midiEntityList.get(18).getMpId(),midiEntityList.get(18).getName(),"01","20002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity15);
		MidiInfoEntity midiInfoEntity16=new MidiInfoEntity(midiEntityList.get(19).getMpId(),midiEntityList.get(19).getName(),"01","20002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity16);
		MidiInfoEntity midiInfoEntity17=new MidiInfoEntity(midiEntityList.get(34).getMpId(),midiEntityList.get(34).getName(),"01","20002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity17);
		MidiInfoEntity midiInfoEntity18=new MidiInfoEntity(midiEntityList.get(35).getMpId(),midiEntityList.get(35).getName(),"01","20002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity18);
		MidiInfoEntity midiInfoEntity19=new MidiInfoEntity(midiEntityList.get(38).getMpId(),midiEntityList.get(38).getName(),"01","20002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity19);
		MidiInfoEntity midiInfoEntity20=new MidiInfoEntity(midiEntityList.get(39).getMpId(),midiEntityList.get(39).getName(),"01","20002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity20);

		// Album 20003 takes the pairs starting at 6, 14, 24, 28 and 40.
		MidiInfoEntity midiInfoEntity21=new MidiInfoEntity(midiEntityList.get(6).getMpId(),midiEntityList.get(6).getName(),"01","20003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity21);
		MidiInfoEntity midiInfoEntity22=new MidiInfoEntity(midiEntityList.get(7).getMpId(),midiEntityList.get(7).getName(),"01","20003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity22);
		MidiInfoEntity midiInfoEntity23=new MidiInfoEntity(midiEntityList.get(14).getMpId(),midiEntityList.get(14).getName(),"01","20003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity23);
		MidiInfoEntity midiInfoEntity24=new MidiInfoEntity(midiEntityList.get(15).getMpId(),midiEntityList.get(15).getName(),"01","20003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity24);
		MidiInfoEntity midiInfoEntity25=new MidiInfoEntity(midiEntityList.get(24).getMpId(),midiEntityList.get(24).getName(),"01","20003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity25);
		MidiInfoEntity midiInfoEntity26=new MidiInfoEntity(midiEntityList.get(25).getMpId(),midiEntityList.get(25).getName(),"01","20003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity26);
		MidiInfoEntity midiInfoEntity27=new MidiInfoEntity(midiEntityList.get(28).getMpId(),midiEntityList.get(28).getName(),"01","20003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity27);
		MidiInfoEntity midiInfoEntity28=new MidiInfoEntity(midiEntityList.get(29).getMpId(),midiEntityList.get(29).getName(),"01","20003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity28);
		MidiInfoEntity midiInfoEntity29=new MidiInfoEntity(midiEntityList.get(40).getMpId(),midiEntityList.get(40).getName(),"01","20003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity29);
		MidiInfoEntity midiInfoEntity30=new MidiInfoEntity(midiEntityList.get(41).getMpId(),midiEntityList.get(41).getName(),"01","20003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity30);

		//民族相关midi
		MidiInfoEntity midiInfoEntity31=new MidiInfoEntity(midiEntityList.get(0).getMpId(),midiEntityList.get(0).getName(),"02","30001");
		// The "02" albums follow the "01" selection with some pairs swapped: 30001 takes 10-11
		// where 20001 has 8-9, 30002 takes 12-13 and 20-21 where 20002 has 10-11 and 18-19, and
		// 30003 takes 34-35 where 20003 has 28-29.
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity31);
		MidiInfoEntity midiInfoEntity32=new MidiInfoEntity(midiEntityList.get(1).getMpId(),midiEntityList.get(1).getName(),"02","30001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity32);
		MidiInfoEntity midiInfoEntity33=new MidiInfoEntity(midiEntityList.get(10).getMpId(),midiEntityList.get(10).getName(),"02","30001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity33);
		MidiInfoEntity midiInfoEntity34=new MidiInfoEntity(midiEntityList.get(11).getMpId(),midiEntityList.get(11).getName(),"02","30001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity34);
		MidiInfoEntity midiInfoEntity35=new MidiInfoEntity(midiEntityList.get(16).getMpId(),midiEntityList.get(16).getName(),"02","30001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity35);
		MidiInfoEntity midiInfoEntity36=new MidiInfoEntity(midiEntityList.get(17).getMpId(),midiEntityList.get(17).getName(),"02","30001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity36);
		MidiInfoEntity midiInfoEntity37=new MidiInfoEntity(midiEntityList.get(30).getMpId(),midiEntityList.get(30).getName(),"02","30001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity37);
		MidiInfoEntity midiInfoEntity38=new MidiInfoEntity(midiEntityList.get(31).getMpId(),midiEntityList.get(31).getName(),"02","30001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity38);
		MidiInfoEntity midiInfoEntity39=new MidiInfoEntity(midiEntityList.get(36).getMpId(),midiEntityList.get(36).getName(),"02","30001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity39);
		MidiInfoEntity midiInfoEntity40=new MidiInfoEntity(midiEntityList.get(37).getMpId(),midiEntityList.get(37).getName(),"02","30001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity40);

		MidiInfoEntity midiInfoEntity41=new MidiInfoEntity(midiEntityList.get(2).getMpId(),midiEntityList.get(2).getName(),"02","30002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity41);
		MidiInfoEntity midiInfoEntity42=new MidiInfoEntity(midiEntityList.get(3).getMpId(),midiEntityList.get(3).getName(),"02","30002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity42);
		MidiInfoEntity midiInfoEntity43=new MidiInfoEntity(midiEntityList.get(12).getMpId(),midiEntityList.get(12).getName(),"02","30002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity43);
		MidiInfoEntity midiInfoEntity44=new MidiInfoEntity(midiEntityList.get(13).getMpId(),midiEntityList.get(13).getName(),"02","30002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity44);
		MidiInfoEntity midiInfoEntity45=new MidiInfoEntity(midiEntityList.get(20).getMpId(),midiEntityList.get(20).getName(),"02","30002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity45);
		MidiInfoEntity midiInfoEntity46=new MidiInfoEntity(midiEntityList.get(21).getMpId(),midiEntityList.get(21).getName(),"02","30002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity46);
		MidiInfoEntity midiInfoEntity47=new MidiInfoEntity(midiEntityList.get(34).getMpId(),midiEntityList.get(34).getName(),"02","30002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity47);
		MidiInfoEntity midiInfoEntity48=new MidiInfoEntity(midiEntityList.get(35).getMpId(),midiEntityList.get(35).getName(),"02","30002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity48);
		MidiInfoEntity midiInfoEntity49=new MidiInfoEntity(midiEntityList.get(38).getMpId(),midiEntityList.get(38).getName(),"02","30002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity49);
		MidiInfoEntity midiInfoEntity50=new MidiInfoEntity(midiEntityList.get(39).getMpId(),midiEntityList.get(39).getName(),"02","30002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity50);

		MidiInfoEntity midiInfoEntity51=new MidiInfoEntity(midiEntityList.get(6).getMpId(),midiEntityList.get(6).getName(),"02","30003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity51);
		MidiInfoEntity midiInfoEntity52=new MidiInfoEntity(midiEntityList.get(7).getMpId(),midiEntityList.get(7).getName(),"02","30003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity52);
		MidiInfoEntity midiInfoEntity53=new MidiInfoEntity(midiEntityList.get(14).getMpId(),midiEntityList.get(14).getName(),"02","30003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity53);
		MidiInfoEntity midiInfoEntity54=new MidiInfoEntity(midiEntityList.get(15).getMpId(),midiEntityList.get(15).getName(),"02","30003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity54);
		MidiInfoEntity midiInfoEntity55=new MidiInfoEntity(midiEntityList.get(24).getMpId(),midiEntityList.get(24).getName(),"02","30003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity55);
		MidiInfoEntity midiInfoEntity56=new MidiInfoEntity(midiEntityList.get(25).getMpId(),midiEntityList.get(25).getName(),"02","30003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity56);
		MidiInfoEntity midiInfoEntity57=new MidiInfoEntity(midiEntityList.get(34).getMpId(),midiEntityList.get(34).getName(),"02","30003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity57);
		MidiInfoEntity midiInfoEntity58=new MidiInfoEntity(midiEntityList.get(35).getMpId(),midiEntityList.get(35).getName(),"02","30003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity58);
		MidiInfoEntity midiInfoEntity59=new MidiInfoEntity(midiEntityList.get(40).getMpId(),midiEntityList.get(40).getName(),"02","30003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity59);
		MidiInfoEntity midiInfoEntity60=new MidiInfoEntity(midiEntityList.get(41).getMpId(),midiEntityList.get(41).getName(),"02","30003");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity60);

		//流行相关midi
		MidiInfoEntity midiInfoEntity91=new MidiInfoEntity(midiEntityList.get(0).getMpId(),midiEntityList.get(0).getName(),"03","40001");
		// Albums 40001 and 40002 take exactly the same indices as 20001 and 20002, only with type
		// "03"; there are no 40003 rows, in line with the two "03" albums inserted above.
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity91);
		MidiInfoEntity midiInfoEntity92=new MidiInfoEntity(midiEntityList.get(1).getMpId(),midiEntityList.get(1).getName(),"03","40001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity92);
		MidiInfoEntity midiInfoEntity93=new MidiInfoEntity(midiEntityList.get(8).getMpId(),midiEntityList.get(8).getName(),"03","40001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity93);
		MidiInfoEntity midiInfoEntity94=new MidiInfoEntity(midiEntityList.get(9).getMpId(),midiEntityList.get(9).getName(),"03","40001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity94);
		MidiInfoEntity midiInfoEntity95=new MidiInfoEntity(midiEntityList.get(16).getMpId(),midiEntityList.get(16).getName(),"03","40001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity95);
		MidiInfoEntity midiInfoEntity96=new MidiInfoEntity(midiEntityList.get(17).getMpId(),midiEntityList.get(17).getName(),"03","40001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity96);
		MidiInfoEntity midiInfoEntity97=new MidiInfoEntity(midiEntityList.get(30).getMpId(),midiEntityList.get(30).getName(),"03","40001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity97);
		MidiInfoEntity midiInfoEntity98=new MidiInfoEntity(midiEntityList.get(31).getMpId(),midiEntityList.get(31).getName(),"03","40001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity98);
		MidiInfoEntity midiInfoEntity99=new MidiInfoEntity(midiEntityList.get(36).getMpId(),midiEntityList.get(36).getName(),"03","40001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity99);
		MidiInfoEntity midiInfoEntity100=new MidiInfoEntity(midiEntityList.get(37).getMpId(),midiEntityList.get(37).getName(),"03","40001");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity100);

		MidiInfoEntity midiInfoEntity101=new MidiInfoEntity(midiEntityList.get(2).getMpId(),midiEntityList.get(2).getName(),"03","40002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity101);
		MidiInfoEntity midiInfoEntity102=new MidiInfoEntity(midiEntityList.get(3).getMpId(),midiEntityList.get(3).getName(),"03","40002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity102);
		MidiInfoEntity midiInfoEntity103=new MidiInfoEntity(midiEntityList.get(10).getMpId(),midiEntityList.get(10).getName(),"03","40002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity103);
		MidiInfoEntity midiInfoEntity104=new MidiInfoEntity(midiEntityList.get(11).getMpId(),midiEntityList.get(11).getName(),"03","40002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity104);
		MidiInfoEntity midiInfoEntity105=new MidiInfoEntity(midiEntityList.get(18).getMpId(),midiEntityList.get(18).getName(),"03","40002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity105);
		MidiInfoEntity midiInfoEntity106=new MidiInfoEntity(midiEntityList.get(19).getMpId(),midiEntityList.get(19).getName(),"03","40002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity106);
		MidiInfoEntity midiInfoEntity107=new MidiInfoEntity(midiEntityList.get(34).getMpId(),midiEntityList.get(34).getName(),"03","40002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity107);
		MidiInfoEntity midiInfoEntity108=new MidiInfoEntity(midiEntityList.get(35).getMpId(),midiEntityList.get(35).getName(),"03","40002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity108);
		MidiInfoEntity midiInfoEntity109=new MidiInfoEntity(midiEntityList.get(38).getMpId(),midiEntityList.get(38).getName(),"03","40002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity109);
		MidiInfoEntity midiInfoEntity110=new MidiInfoEntity(midiEntityList.get(39).getMpId(),midiEntityList.get(39).getName(),"03","40002");
		SongAlbumMidiManagerDB.getInstance(getApplicationContext()).insert(midiInfoEntity110);
	}


	/**
	 * Continues startup after the update step; it is reached from checkAppUpdata or from a failed
	 * update request, and it always ends in toMain, either directly or after seeding.
	 */
	private void initHandle() {
		//midi数据库版本低于11时在子线程中重新插入数据
		if (CommonUtils.getMidiDBVersion(getApplicationContext()) < 11) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on a worker thread, so the 271 separate inserts (42 base entries, 93
					// type rows, 1 default album, 13 song albums, 122 album rows) stay off the
					// main thread.
					insertMidiData();
					// The version is stored only after every insert has returned, so a run that
					// stops part way leaves the version below 11 and the whole seeding runs again
					// on the next launch.
					CommonUtils.saveMidiDBVersion(getApplicationContext(), 11);
					// Called from the worker thread; toMain only posts through mHandler, so the
					// navigation itself still happens on the main thread.
					toMain();
				}
			}).start();
		} else {
			toMain();
		}
	}
	/**
	 * Computes the remaining splash time as 2000 ms minus the time since onCreate: 500 ms elapsed
	 * gives a 1500 ms delay, and 3000 ms elapsed gives 0.
	 */
	private void toMain() {
		int delay = 2000;
		long curTime = System.currentTimeMillis();
		int runTime = (int)(curTime - mStartTime);
		// A negative difference, such as after the system clock was set back, counts as no time
		// elapsed and gives the full 2000 ms.
		if(runTime<0) runTime=0;
		// Exactly 2000 ms elapsed takes the else branch and also ends at 0.
		if(runTime>delay) delay=0;
		else delay-=runTime;
		// The Runnable runs on mHandler's main-thread Looper after delay ms, whichever thread
		// called toMain.
		mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String songMode = CommonUtils.getSingMode(LoadingActivity.this);
					// A non-empty sing mode opens PracticeActivity with FLAG_ACTIVITY_CLEAR_TOP,
					// and an empty one opens SingModeChooseActivity; both branches finish this
					// activity, so back does not return to the splash.
					if (!Tools.isEmpty(songMode)) {
						Intent intent = new Intent(LoadingActivity.this, PracticeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					else{
						Intent intent = new Intent(LoadingActivity.this, SingModeChooseActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}, delay);
	}

	/**
	 * Required by View.OnClickListener; a click delivered here does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Only delegates to BaseActivity.
	 */
	@Override
    public void back() {
        super.back();
    }

    /**
     * Hands the raw update response to UpdataUtils.isUpdate. When that returns false, startup
     * continues at once through initHandle; otherwise the listener picks the next step from its
     * check code.
     */
    private void checkAppUpdata(final String res) {
        boolean isUpdate = UpdataUtils.isUpdate(this, true, res, new UpdataUtils.CheckUpdateListener() {
            @Override
            public void onCheckUpdate(int checkCode) {
				//1：退出程序，2：重新检查
				if (checkCode == 1) {
					// Startup stops here: this branch calls neither initHandle nor toMain.
					CommonUtils.finishProgram(LoadingActivity.this);
				}else if(checkCode == 2) {
					// A recheck passes the same response string res again; no new request goes to
					// the server.
					checkAppUpdata(res);
				}
				else {
					// Any code other than 1 and 2 continues startup.
					initHandle();
				}
            }
        });
        if (!isUpdate) {
            initHandle();
        }
    }

	@Override
	public void response(int state, Object data, String url, int connectionId) {
		// The dialog is dismissed for every response, whatever the url.
		NetLoadDialog.dismiss(this);
		// Only the update URL is handled, the same constant as requested in LoadingAction. data
		// must not be null here, since toString is called on it.
		if (RequestUrl.CHECK_UPDATE.equals(url)) {
			checkAppUpdata(data.toString());
		}
	}

	@Override
	public void error(int state, Object data, String url, int connectionId) {
		NetLoadDialog.dismiss(this);
		// A failed update check does not block startup; it goes straight to the seeding and
		// navigation step.
		if (RequestUrl.CHECK_UPDATE.equals(url)) {
			initHandle();
		}
	}

	/**
	 * onPause, onResume and onDestroy only delegate to BaseActivity and add no behaviour of their
	 * own.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Inner request helper built in init with the activity as its HttpDataHandler; isNeedNotify is
	 * passed through unchanged to PtBaseAction.
	 */
	public class LoadingAction extends PtBaseAction {
		public LoadingAction(HttpDataHandler httpDataHandler, boolean isNeedNotify) {
			super(httpDataHandler, isNeedNotify);
		}
		/**
		 * Passes RequestUrl.CHECK_UPDATE to get; response and error compare their url against this
		 * same constant, so changing it here means changing both checks as well.
		 */
		public void getUpdateInfo() {
			get(RequestUrl.CHECK_UPDATE, this);
		}
	}

}
