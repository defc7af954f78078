/*
 * Lists the MIDI pieces of one album named by the type, album and name extras that SongFragment
 * sends, and records which piece the user picks. A tap saves the type, album and row index through
 * CommonUtils, then either replies RESULT_OK to the caller when no sing mode is stored or opens
 * PracticeActivity with FLAG_ACTIVITY_CLEAR_TOP; the activity finishes in both cases.
 * Pull-to-refresh reloads the same album, while load-more only stops its indicator, since the
 * whole album arrives at once.
 */
package cn.daldevik.pt.activity.song;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.sing.PracticeActivity;
import cn.daldevik.pt.adapter.SongAlbumAdapter;
import cn.daldevik.pt.db.MidiBaseManagerDB;
import cn.daldevik.pt.db.SongAlbumMidiManagerDB;
import cn.daldevik.pt.entity.MidiInfoEntity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.widget.HXListView;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.List;

@NavigationConfig(isShow = true,titleValue = "练习曲谱")
public class SongListActivity extends BaseActivity implements
		View.OnClickListener, HXListView.IXListViewListener {
	public static final String P_MIDI_TYPE = "P_MIDI_TYPE";
	public static final String P_MIDI_ALBUM = "P_MIDI_ALBUM";
	public static final String P_ALBUM_NAME = "P_ALBUM_NAME";
	private HXListView listView;
	private SongAlbumAdapter mAdapter;
	private Handler mHandler = new Handler();
	private Context mContext;
	private List<MidiInfoEntity> mInfoList;
	private String mMidiType;
	private String mMidiAlbum;
	private String mAlbumName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_song_list);
		mContext = this;
		Bundle datas = getIntent().getExtras();
		if(datas != null){
			mMidiType = datas.getString(P_MIDI_TYPE);
			mMidiAlbum = datas.getString(P_MIDI_ALBUM);
			mAlbumName = datas.getString(P_ALBUM_NAME);
			// The navigation title is replaced only when an album name was passed.
			if(!Tools.isEmpty(mAlbumName)){
				getTopNavigation().setTitle(mAlbumName);
			}
		}
		
		// initView has to run first, because initData uses listView and mAdapter.
		initView();
		initData();
	}

	private void initData() {
		if(mInfoList != null){
			mInfoList.clear();
		}
		if(!Tools.isEmpty(mMidiAlbum)){
			// Looks up the album's MIDI entries by type and album, then replaces the list with
			// what MidiBaseManagerDB.getMidiInfoNameByInfo returns for it.
			mInfoList =  SongAlbumMidiManagerDB.getInstance(mContext).getByTypeIdAndAlbumId(mMidiType, mMidiAlbum);
			mInfoList = MidiBaseManagerDB.getInstance(mContext).getMidiInfoNameByInfo(mInfoList);
			// Turns off the load-more footer that initView enabled, since the album is loaded in
			// full.
			listView.setPullLoadEnable(false);
			mAdapter.setList(mInfoList);
		}
	}

	private void initView() {
		mAdapter = new SongAlbumAdapter(this);

		listView = (HXListView) findViewById(R.id.hListView_1);

		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header views are subtracted so the saved index is zero-based within the album's
				// pieces; taps on a header are ignored.
				if(position-listView.getHeaderViewsCount() >=0){
					 CommonUtils.saveSongChooseInfo(mContext, mMidiType, mMidiAlbum, position-listView.getHeaderViewsCount());
					// With no sing mode stored, the result goes back to SongFragment, whose
					// onActivityResult then finishes its own host activity.
					if(CommonUtils.getSingMode(mContext) == null){
						setResult(Activity.RESULT_OK);
					}else{
						Intent intent = new Intent(mContext, PracticeActivity.class);  
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 销毁栈中PracticeActivity之上的activity
						startActivity(intent);
					}
					 finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 停止刷新和加载
	 */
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
				initData();

				onLoad();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// There is nothing more to load, so only the indicator is stopped.
				onLoad();

			}
		}, 1000);

	}

	@Override
	public void back() {
		super.back();
	}
	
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
	
}
