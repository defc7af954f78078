/*
 * Shows one song album passed in the P_ALBUM extra: its image from the app's assets, its name, an
 * optional description and its MIDI entries. The entries are read from SongAlbumMidiManagerDB and
 * given their names by MidiBaseManagerDB. Tapping an entry saves the album and index as the song
 * choice through CommonUtils. The screen then returns RESULT_OK to the caller or, when a sing mode
 * is set, opens PracticeActivity, and it finishes in both cases. The album bitmap is decoded in
 * initView and recycled in onDestroy.
 */
package cn.daldevik.pt.activity.song;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.sing.PracticeActivity;
import cn.daldevik.pt.adapter.SongAlbumAdapter;
import cn.daldevik.pt.db.MidiBaseManagerDB;
import cn.daldevik.pt.db.SongAlbumMidiManagerDB;
import cn.daldevik.pt.entity.MidiInfoEntity;
import cn.daldevik.pt.entity.SongAlbumEntity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.FileUtils;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.widget.HXListView;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.List;

@NavigationConfig(isShow = false, titleValue = "专辑")
public class SingAlbumActivity extends BaseActivity implements View.OnClickListener, HXListView.IXListViewListener{

    /**
     * Extra key carrying the SongAlbumEntity as a Serializable; without it the list stays empty,
     * the name is blank and the description is hidden.
     */
    public static final String P_ALBUM = "P_ALBUM";

    private TextView tv_name;
    private HXListView listView;
    private Handler mHandler = new Handler();
    private List<MidiInfoEntity> mInfoList;
    private SongAlbumAdapter mAdapter;
    private ImageView iv_album;
    private Bitmap mAlbumBitmap;
    private LinearLayout nav_left;
    /**
     * Set after the first focus change, so the scroll view is reset to the top only once.
     */
    private boolean mIsScrollTo;
    private ScrollView scrollView;
    private TextView tv_description;

    private SongAlbumEntity mSongAlbum;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_song_album);
        mContext = this;
        Bundle datas = getIntent().getExtras();
        if (datas != null) {
            mSongAlbum = (SongAlbumEntity) datas.getSerializable(P_ALBUM);
        }
        // initView must come first, because initData uses the listView and mAdapter it creates.
        initView();
        initData();

    }

    /**
     * With no album nothing is loaded. Otherwise the whole album is read at once, so load-more is
     * turned off, overriding the setting made in initView.
     */
    private void initData() {
        if (mInfoList != null) {
            mInfoList.clear();
        }
        if (mSongAlbum != null) {
            mInfoList = SongAlbumMidiManagerDB.getInstance(mContext).getByTypeIdAndAlbumId(mSongAlbum.getTypeId(), mSongAlbum.getAlbumId());
            mInfoList = MidiBaseManagerDB.getInstance(mContext).getMidiInfoNameByInfo(mInfoList);
            listView.setPullLoadEnable(false);
            mAdapter.setList(mInfoList);
        }
    }

    protected void initView() {
        nav_left = (LinearLayout)this.findViewById(R.id.nav_left);
        nav_left.setOnClickListener(this);
        mAdapter = new SongAlbumAdapter(this);
        listView = (HXListView) this.findViewById(R.id.hListView_1);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((position - listView.getHeaderViewsCount()) < 0) {
                    return;
                }
                // Stores the album and the tapped index, counted without header rows, through
                // CommonUtils.
                CommonUtils.saveSongChooseInfo(mContext, mSongAlbum.getTypeId(), mSongAlbum.getAlbumId(), position - listView.getHeaderViewsCount());
                String singMode = CommonUtils.getSingMode(mContext);
                // A null sing mode returns RESULT_OK to the caller. Otherwise PracticeActivity
                // starts with FLAG_ACTIVITY_CLEAR_TOP, which brings an existing instance in the
                // task to the front and closes the activities above it.
                if (singMode == null) {
                    setResult(RESULT_OK);
                } else {
                    Intent intent = new Intent(mContext, PracticeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                SingAlbumActivity.this.finish();
            }
        });
        scrollView = (ScrollView)this.findViewById(R.id.scrollView);
        listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On the list's first focus change the page scrolls back to the top; later focus
                // changes leave the scroll position alone.
                if (!mIsScrollTo) {
                    scrollView.scrollTo(0, 0);
                    mIsScrollTo = true;
                }
            }
        });
        iv_album = (ImageView)this.findViewById(R.id.iv_album);
        // Decoded from the album's photo path in assets; it stays null when there is no album, and
        // the image view then keeps what the layout gives it.
        mAlbumBitmap = mSongAlbum == null ? null : FileUtils.getAssetsBitmap(mContext, mSongAlbum.getPhotoPath());
        if (mAlbumBitmap != null) {
            iv_album.setImageBitmap(mAlbumBitmap);
        }
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        if (mSongAlbum != null && !Tools.isEmpty(mSongAlbum.getName())) {
            tv_name.setText(mSongAlbum.getName());
        } else {
            tv_name.setText("");
        }
        tv_description = (TextView)this.findViewById(R.id.tv_description);
        if (mSongAlbum != null && !Tools.isEmpty(mSongAlbum.getDescription())) {
            tv_description.setText(mSongAlbum.getDescription());
        } else {
            // An empty description hides the view instead of leaving a blank line.
            tv_description.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left:
                SingAlbumActivity.this.back();
        }
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Refresh reloads the album from the databases after one second, then stops the header
        // animation.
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
        // There is never more to load, so load-more only stops its footer animation after one
        // second.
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
        // The view is cleared before recycling, so it never draws a recycled bitmap.
        iv_album.setImageBitmap(null);
        if (mAlbumBitmap != null && !mAlbumBitmap.isRecycled()) {
            mAlbumBitmap.recycle();
        }
        super.onDestroy();
    }
}
