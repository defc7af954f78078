/*
 * Lists the songs saved in one practice album. The user can select a song, start practicing it,
 * edit its remark or delete it, and can rename or delete the whole album. The album id, name and
 * position arrive as intent extras. initView must build the list and adapter before initData
 * queries the songs, because initData uses both. Edits go straight to the local database and set
 * RESULT_OK so the caller can reload, and pull-to-refresh reloads after a one-second delay.
 */
package cn.daldevik.pt.activity.song;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.sing.PracticeActivity;
import cn.daldevik.pt.adapter.MySongAlbumAdapter;
import cn.daldevik.pt.db.MidiBaseManagerDB;
import cn.daldevik.pt.db.MyMidiAlbumManagerDB;
import cn.daldevik.pt.db.MyMidiManagerDB;
import cn.daldevik.pt.entity.MidiInfoEntity;
import cn.daldevik.pt.entity.MyAlbumEntity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.widget.HXListView;
import cn.daldevik.pt.widget.dialog.EdittextDialog;
import cn.daldevik.pt.widget.dialog.MessageDialog;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.List;

/**
 * 我的乐曲-乐曲专辑
 * 
 */
@NavigationConfig(isShow = true, titleValue = "练习专辑")
public class MySongAlbumActivity extends BaseActivity implements View.OnClickListener, HXListView.IXListViewListener {
	private Context mContext;

	private HXListView listView;
	private List<MidiInfoEntity> mInfoList;
	private MySongAlbumAdapter mAdapter;
	/**
	 * Created along with the activity on the main thread, so the delayed refresh runnables run
	 * there and can touch the views.
	 */
	private Handler mHandler = new Handler();

	public static final String P_MIDI_TYPE = "P_MIDI_TYPE"; // midi类型
	public static final String P_ALBUM_POSITION = "P_ALBUM_POSITION"; // midi专辑位置
	public static final String P_MIDI_ALBUM = "P_MIDI_ALBUM"; // midi专辑
	public static final String P_ALBUM_NAME = "P_ALBUM_NAME"; // midi专辑名称

	private String mMidiType;
	private int mAlbumPosition;
	private String mMidiAlbum;
	private String mAlbumName;

	/** 工具栏 */
	private TextView tv_edit;
	private TextView tv_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_song_album);
		mContext = this;

		// 获取传递的数据
		Bundle datas = getIntent().getExtras();
		if (datas != null) {
			mMidiType = datas.getString(P_MIDI_TYPE); // midi类型
			mMidiAlbum = datas.getString(P_MIDI_ALBUM); // midi专辑
			// getInt returns 0 when this extra is absent, and position 0 hides the album tools in
			// initView.
			mAlbumPosition = datas.getInt(P_ALBUM_POSITION); // 专辑位置
			mAlbumName = datas.getString(P_ALBUM_NAME); // 专辑名称
			if (!Tools.isEmpty(mAlbumName)) {
				getTopNavigation().setTitle("【" + mAlbumName + "】");
			}
		}

		initView();
		initData();
	}


	/**
	 * 查询我的专辑列表数据
	 * 
	 */
	private void initData() {
		// 查询我的专辑列表数据
		if (mInfoList != null) {
			// If the album id is empty, nothing is queried afterwards, so a refresh leaves the
			// previously loaded list cleared.
			mInfoList.clear();
		}
		if (!Tools.isEmpty(mMidiAlbum)) {
			// Fetches the album's entries under the fixed type id "1000", the same value used when
			// saving the song choice and when deleting the album's songs. It then passes them
			// through MidiBaseManagerDB, whose result replaces the list.
			mInfoList = MyMidiManagerDB.getInstance(mContext).getByTypeIdAndAlbumId("1000", mMidiAlbum);
			mInfoList = MidiBaseManagerDB.getInstance(mContext).getMidiInfoNameByInfo(mInfoList);
			// Turns off pull-to-load-more once the album is loaded, because initView turned it on.
			listView.setPullLoadEnable(false);
			mAdapter.setList(mInfoList);
		}
	}

	private void initView() {
		mAdapter = new MySongAlbumAdapter(MySongAlbumActivity.this);
		listView = (HXListView) findViewById(R.id.hListView_1);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count header rows, so subtracting the header count gives the
				// adapter index. For example, position 1 with one header selects entry 0, and
				// clicks on headers are ignored.
				if (position - (listView.getHeaderViewsCount()) >= 0) {
					mAdapter.setCurPosition(position - (listView.getHeaderViewsCount()));
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// 练唱点击
		mAdapter.setPracticeClickListener(new MySongAlbumAdapter.OnMyClickListener() {
			@Override
			public void onClick(View view, int position) {

				// Stores the type, album and row position for the practice screen. That screen is
				// then opened with clear-top and this one finishes.
				CommonUtils.saveSongChooseInfo(mContext, "1000", mMidiAlbum, position);

				Intent intent = new Intent(mContext, PracticeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		// 备注点击
		mAdapter.setRemarkClickListener(new MySongAlbumAdapter.OnMyClickListener() {
			@Override
			public void onClick(View view, int position) {
				showInputRemarkDialog(position);
			}
		});
		
		//删除点击
		mAdapter.setDeleteClickListener(new MySongAlbumAdapter.OnMyClickListener() {
			@Override
			public void onClick(View view, int position) {
				showDeleteDialog(position);
			}
		});

		/** 工具条 */
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_delete = (TextView) findViewById(R.id.tv_delete);

		// 0位置专辑不允许操作
		if (mAlbumPosition == 0) {
			tv_edit.setVisibility(View.INVISIBLE);
			tv_delete.setVisibility(View.INVISIBLE);
		} else {
			tv_edit.setOnClickListener(this);
			tv_delete.setOnClickListener(this);
		}
	}

	/**
	 * 修改备注名称
	 */
	private void showInputRemarkDialog(final int position) {
		EdittextDialog edDialog = new EdittextDialog(mContext);
		edDialog.setTitle("备注");
		edDialog.setHint("请输入备注"); // 此处使用setHint

		// 确定
		edDialog.setBtn2ClickListener(new EdittextDialog.OnEdittextClickListener() {
			@Override
			public void onClick(View view, String content) {
				// position indexes mInfoList directly, so it must be an adapter index. The entity
				// is changed in place, so the adapter shows the new remark after the notify.
				MidiInfoEntity obj = mInfoList.get(position);
				obj.setRemark(content);
				MyMidiManagerDB.getInstance(mContext).update(obj);
				mAdapter.notifyDataSetChanged();
				setResult(RESULT_OK);
			}
		}, null);
		edDialog.show();
	}
	
	/**
	 * 删除专辑中的乐曲
	 */
	public void showDeleteDialog(final int position) {
		MessageDialog msgDialog = new MessageDialog(mContext);
		msgDialog.setMessage("确定删除吗?");

		// 确定
		msgDialog.setBtn2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MidiInfoEntity entity = mInfoList.get(position);
				// The in-memory list shrinks only when the database delete reports success.
				// Selection then resets to the first entry.
				if (MyMidiManagerDB.getInstance(mContext).delete(entity.getId())) {
					mInfoList.remove(position);
					mAdapter.setCurPosition(0);
					mAdapter.notifyDataSetChanged();
					setResult(RESULT_OK);
				}
			}
		});
		msgDialog.show();
	}

	/**
	 * 修改专辑名称
	 */
	private void showInputAlbumNameDialog() {
		EdittextDialog edDialog = new EdittextDialog(mContext);
		edDialog.setTitle("编辑专辑");
		edDialog.setHint("请输入专辑名称"); // 此处使用setHint
		edDialog.setText(mAlbumName);

		// 确定
		edDialog.setBtn2ClickListener(new EdittextDialog.OnEdittextClickListener() {
			@Override
			public void onClick(View view, String content) {
				// Updates the stored album record, then the field and the title. The field is kept
				// in step because the next edit dialog is prefilled with it.
				MyAlbumEntity myAlbum = MyMidiAlbumManagerDB.getInstance(mContext).getById(mMidiAlbum);
				myAlbum.setName(content);
				MyMidiAlbumManagerDB.getInstance(mContext).update(myAlbum);
				mAlbumName = content;

				getTopNavigation().setTitle("【" + mAlbumName + "】");
				setResult(RESULT_OK);
			}
		}, "专辑名称");
		edDialog.show();
	}

	/**
	 * 删除专辑
	 */
	public void showDeleteAlbumDialog() {
		MessageDialog msgDialog = new MessageDialog(mContext);
		msgDialog.setMessage("确定删除吗?");

		// 确定
		msgDialog.setBtn2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAlbumEntity myAlbum = MyMidiAlbumManagerDB.getInstance(mContext).getById(mMidiAlbum);
				// The album's song entries are removed only after the album row itself is deleted.
				// The screen then closes with RESULT_OK.
				if (MyMidiAlbumManagerDB.getInstance(mContext).delete(myAlbum.getId())) {
					MyMidiManagerDB.getInstance(mContext).deleteByTypeIdAndAlbumId("1000", mMidiAlbum);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		msgDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			// 修改专辑名称
			showInputAlbumNameDialog();
			break;
		case R.id.tv_delete:
			// 删除专辑
			showDeleteAlbumDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Ends both pull indicators and labels the last refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Waits one second, then reloads from the database and stops the indicators.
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
		// There is nothing more to load, so after the delay it only stops the indicators.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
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
