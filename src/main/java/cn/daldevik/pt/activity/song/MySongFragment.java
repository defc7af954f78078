/*
 * Lists the user's own song albums (local albums with type id "1000"), each with the number of
 * saved MIDI entries that belong to it, and syncs them with a server. initData loads all albums
 * and entries from the two local databases. getData then takes a page through getPagingData, sets
 * each album's count with getCount and hands the list to the adapter. Every change reruns that
 * pair: a new album, a RESULT_OK from the album screen, pull-to-refresh, or a finished download.
 * onClick opens a loading dialog before calling MySongClundAction, and both response and error
 * close it; response handles the replies for the upload and download URLs.
 */
package cn.daldevik.pt.activity.song;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.fragment.BaseFragment;
import cn.daldevik.pt.adapter.MySongAdapter;
import cn.daldevik.pt.db.MyMidiAlbumManagerDB;
import cn.daldevik.pt.db.MyMidiManagerDB;
import cn.daldevik.pt.entity.MidiInfoEntity;
import cn.daldevik.pt.entity.MyAlbumEntity;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.widget.HXListView;
import cn.daldevik.pt.widget.dialog.EdittextDialog;
import cn.daldevik.pt.widget.dialog.NetLoadDialog;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySongFragment extends BaseFragment implements View.OnClickListener, HXListView.IXListViewListener, HttpDataHandler {

    private TextView tv_add;
    private TextView tv_upload;
    private TextView tv_download;
    private HXListView listView;
    /**
     * Bound to the looper of the thread that creates the fragment; it runs the delayed refresh and
     * load-more work, and onDestroy drops anything still pending.
     */
    private Handler mHandler = new Handler();

    /**
     * Albums currently shown, each with its entry count set; cleared when page 1 loads and
     * appended to for later pages.
     */
    private List<MyAlbumEntity> mList;
    /**
     * Every locally saved MIDI entry, scanned by getCount for the per-album counts and passed as a
     * whole to upload.
     */
    private List<MidiInfoEntity> mInfoList;
    private MySongAdapter mAdapter;
    /**
     * Page total and current page, parsed back from getPagingData's string values; load-more asks
     * for mCurrentNum + 1.
     */
    private int mPtotal;
    private int mCurrentNum;
    /**
     * Every local album with type id "1000", the source that getPagingData slices pages from.
     */
    private List<MyAlbumEntity> mAllAlbumList;


    private MySongClundAction mySongClundAction;


    /**
     * Request code for the album screen; onActivityResult reloads only for this code together with
     * RESULT_OK.
     */
    public static final int REQCODE_ALBUM = 1000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_my_song, container, false);
		view.setBackgroundDrawable(null);
        // initView must run before getData, which uses listView and mAdapter, and initData must
        // run before it too, because getPagingData reads mAllAlbumList.
        initView(view);
        initData();
        getData(1, 10);
        mySongClundAction = new MySongClundAction(this, getActivity());
		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rereads both lists from the local databases and swaps in an empty mList, so a following
     * getData(1, ...) rebuilds the shown albums from scratch.
     */
    private void initData() {
        if (mAllAlbumList != null) {
            mAllAlbumList.clear();
        }
        mAllAlbumList = MyMidiAlbumManagerDB.getInstance(getActivity()).getByTypeId("1000");
        if (mList != null) {
            mList.clear();
        }
        mList = new ArrayList<MyAlbumEntity>();
        mInfoList = MyMidiManagerDB.getInstance(getActivity()).queryAll();
    }

    public void initView(View v) {
        mAdapter = new MySongAdapter(getActivity());
		listView = (HXListView)v.findViewById(R.id.hListView_1);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the list's header rows first, so a tap on a header gives a
                // negative index and is ignored.
                if ((position - listView.getHeaderViewsCount()) < 0) {
                    return;
                }
                MyAlbumEntity myAlbum = mList.get(position - listView.getHeaderViewsCount());
                // Passes the album's type, id, name and list index; a RESULT_OK from that screen
                // triggers a reload in onActivityResult.
                Intent intent = new Intent(getActivity(), MySongAlbumActivity.class);
                intent.putExtra("P_MIDI_TYPE", myAlbum.getTypeId());
                intent.putExtra("P_MIDI_ALBUM", myAlbum.getId());
                intent.putExtra("P_ALBUM_NAME", myAlbum.getName());
                intent.putExtra("P_ALBUM_POSITION", position - listView.getHeaderViewsCount());
                startActivityForResult(intent, REQCODE_ALBUM);
            }
        });
		tv_add = (TextView) v.findViewById(R.id.tv_add);
        tv_upload = (TextView)v.findViewById(R.id.tv_upload);
        tv_download = (TextView)v.findViewById(R.id.tv_download);
		tv_add.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_download.setOnClickListener(this);
    }

    /**
     * Scans mInfoList linearly for entries whose type id and album id both match, and returns 0
     * when the list is null or nothing matches. For example, entries with album ids "3", "3" and
     * "5" give 2 for album "3".
     */
    private int getCount(String typeId, String albumId) {
        int count = 0;
        if (mInfoList == null) {
            count = 0;
        } else {
            for (MidiInfoEntity info : mInfoList) {
                if (info.getTypeId().equals(typeId) && info.getAlbumId().equals(albumId)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Loads one page into mList and the adapter. Page 1 replaces the shown albums and any later
     * page appends to them, and each album's count is recomputed from mInfoList before it is
     * added.
     */
    private void getData(int pageNum, int pageSize) {
        HashMap<String, Object> map = getPagingData(pageNum, pageSize);
        // Ends any pull-to-refresh or load-more animation before the list is updated.
        onLoad();
        ArrayList<?> pageList = (ArrayList<?>) map.get("data");
        String currentPageNum = (String) map.get("currentPageNum");
        String pageTotal = (String) map.get("pageTotal");
        mPtotal = Integer.parseInt(pageTotal);
        mCurrentNum = Integer.parseInt(currentPageNum);
        if (mCurrentNum == 1) {
            mList.clear();
        }
        if (pageList.size() > 0) {
            for (int i = 0; i < pageList.size(); i++) {
                MyAlbumEntity myAlbum = (MyAlbumEntity) pageList.get(i);
                myAlbum.setCount(getCount(myAlbum.getTypeId(), myAlbum.getId()));
                mList.add(myAlbum);
            }
        }
        // Load-more stays on only while pages remain. As getPagingData computes it, pageTotal is 1
        // for any non-empty album list and 0 for an empty one, so this branch turns load-more off
        // after page 1.
        if (mCurrentNum >= mPtotal) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        mAdapter.setList(mList);
    }

    /**
     * Cuts a page out of mAllAlbumList and returns it under "data", with "currentPageNum" and
     * "pageTotal" as strings. When there are more albums than pageSize, the page is widened to the
     * whole list, so page 1 then holds every album. For example, 25 albums with pageSize 10 give
     * one page of 25.
     */
    private HashMap<String, Object> getPagingData(int pageNum, int pageSize) {
        if (mAllAlbumList.size() > pageSize) {
            pageSize = mAllAlbumList.size();
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        ArrayList<MyAlbumEntity> pageList = new ArrayList<MyAlbumEntity>();
        // Page 1 starts at 0. Because pageSize is widened to the list size, any later page starts
        // past the end and returns no albums.
        int startIndex = (pageNum - 1) * pageSize;
        int index;
        for (int i = 0; i < pageSize; i++) {
            if ((startIndex + i) < mAllAlbumList.size()) {
                index = startIndex + i;
                MyAlbumEntity album = mAllAlbumList.get(index);
                pageList.add(album);
            } else {
                break;
            }
        }
        data.put("data", pageList);
        data.put("currentPageNum", pageNum + "");
        // Worked values: 5 albums give (5 + 9) / 10 = 1, 25 albums with pageSize widened to 25
        // give (25 + 9) / 25 = 1, and no albums give 9 / 10 = 0.
        data.put("pageTotal", String.valueOf((mAllAlbumList.size() + 9) / pageSize));// 总页
        return data;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	/**
	 * Asks for an album name. On the dialog's second button, it stores an album of type "1000"
	 * with the typed text as given and reloads the list so the new album appears.
	 */
	private void showInputAlbumNameDialog() {
		EdittextDialog edDialog = new EdittextDialog(getActivity());
		edDialog.setTitle("新增专辑");
		edDialog.setHint("请输入专辑名称");
		edDialog.setBtn2ClickListener(new EdittextDialog.OnEdittextClickListener() {
            @Override
			public void onClick(View v, String edittext) {
				MyAlbumEntity myAlbumEntity = new MyAlbumEntity();
				myAlbumEntity.setName(edittext);
				myAlbumEntity.setTypeId("1000");
				MyMidiAlbumManagerDB.getInstance(getActivity()).insert(myAlbumEntity);
                // initData followed by getData(1, 10) rebuilds mList from the database, so the new
                // album is read back from storage rather than taken from this object.
                initData();
                getData(1, 10);
                mAdapter.notifyDataSetChanged();
            }
        }, "专辑名称");
        edDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled album screen, leaves the list as it is.
        if (requestCode == REQCODE_ALBUM && resultCode == Activity.RESULT_OK) {
            initData();
            getData(1, 10);
        }
    }


    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add:
            showInputAlbumNameDialog();
			break;
        case R.id.tv_upload:
            // Upload and download need a logged-in user; otherwise the login flow starts instead.
            if (StaticVariable.mIsLogin) {
                NetLoadDialog.show(getActivity());
                // Sends the albums currently shown together with every local entry.
                mySongClundAction.upload(mList, mInfoList);
            } else {
                CommonUtils.login(getActivity());
            }
            break;
        case R.id.tv_download:
            if (StaticVariable.mIsLogin) {
                NetLoadDialog.show(getActivity());
                mySongClundAction.download();
            } else {
                CommonUtils.login(getActivity());
            }
            break;
		}
	}

	/**
	 * Stops both list animations and sets the refresh-time label; getData calls it at the start of
	 * every load.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

    @Override
    public void onRefresh() {
        // The reload runs one second later on mHandler, and onDestroy removes it if the fragment
        // goes away first. Refresh rereads both databases before rebuilding page 1.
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
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Requests the page after the last one loaded, which getData appends to mList.
                getData(mCurrentNum + 1, 10);
            }
        }, 1000);
    }

	@Override
	public void back() {
		super.back();
	}
	
	@Override
	public void onDestroy() {
		// Drops pending refresh and load-more runnables so that none touches the list after the
		// fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

    @Override
    public void response(int statusCode, Object object, String url, int connectionId) {
        // Replies are told apart by request URL. In both branches a result of "Y" means success.
        // Otherwise the server's msg is shown, or a generic retry message when msg is empty. A
        // JSONException, including one from a missing msg field, also ends in the retry message.
        if (url.equals(RequestUrl.URL_MTP_UPLOAD)) {
            NetLoadDialog.dismiss(getActivity());
            try {
                JSONObject json = new JSONObject(object.toString());
                String isOk = json.getString("result");
                if ("Y".equals(isOk)) {
                    Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
                } else {
                    String msg = json.getString("msg");
                    if (Tools.isEmpty(msg)) {
                        Toast.makeText(getActivity(), "上传失败，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(getActivity(), "上传失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
        if (url.equals(RequestUrl.URL_MTP_DOWNLOAD)) {
            NetLoadDialog.dismiss(getActivity());
            try {
                JSONObject json = new JSONObject(object.toString());
                String isOk = json.getString("result");
                if ("Y".equals(isOk)) {
                    JSONObject plans = json.getJSONObject("object");
                    JSONArray trainingPlans = plans.getJSONArray("trainingPlans");
                    JSONArray trainingPlanRelations = plans.getJSONArray("trainingPlanRelations");
                    // A download replaces the local data: all albums and all entries are deleted
                    // before the server's plans are written.
                    MyMidiAlbumManagerDB.getInstance(getActivity()).deleteAll();
                    MyMidiManagerDB.getInstance(getActivity()).deleteAll();
                    // 服务端的专辑编号就是曲目的tpId：专辑的本地行号由SQLite分配（服务端编号不必是整数），
                    // 曲目按tpId换成对应专辑的本地行号。
                    HashMap<String, String> albumIds = new HashMap<String, String>();
                    for (int i = 0; i < trainingPlans.length(); i++) {
                        MyAlbumEntity myAlbum = new MyAlbumEntity();
                        myAlbum.setName(trainingPlans.getJSONObject(i).optString("planName"));
                        myAlbum.setTypeId("1000");
                        long rowId = MyMidiAlbumManagerDB.getInstance(getActivity()).insert(myAlbum);
                        // Example: a plan with id "p1" inserted as row 4 maps "p1" to "4", so a
                        // relation with tpId "p1" is saved with album id "4".
                        albumIds.put(trainingPlans.getJSONObject(i).optString("id"), String.valueOf(rowId));
                    }
                    for (int i = 0; i < trainingPlanRelations.length(); i++) {
                        String albumId = albumIds.get(trainingPlanRelations.getJSONObject(i).optString("tpId"));
                        if (albumId == null) {
                            continue;// 没有对应专辑的曲目不保存
                        }
                        MidiInfoEntity midiInfo = new MidiInfoEntity();
                        midiInfo.setMpId(trainingPlanRelations.getJSONObject(i).optString("mpId"));
                        midiInfo.setTypeId("1000");
                        midiInfo.setAlbumId(albumId);
                        midiInfo.setRemark(trainingPlanRelations.getJSONObject(i).optString("remarkName"));
                        MyMidiManagerDB.getInstance(getActivity()).insert(midiInfo);
                    }
                    // Reloads from the rewritten databases so the shown albums and counts match
                    // the download.
                    initData();
                    getData(1, 10);
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "下载成功", Toast.LENGTH_SHORT).show();
                } else {
                    String msg = json.getString("msg");
                    if (Tools.isEmpty(msg)) {
                        Toast.makeText(getActivity(), "下载失败，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(getActivity(), "下载失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void error(int statusCode, Object object, String url, int connectionId) {
        // A failed request only closes the loading dialog; no message is shown.
        NetLoadDialog.dismiss(getActivity());
    }
}
