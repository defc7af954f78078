/*
 * Shows albums in two parts: a pull-to-refresh list of type "0" albums, paged in memory from the
 * local album database, and an auto-scrolling carousel of albums for the current sing mode, with
 * one dot per album. onCreateView binds the views first, then loads the data, then builds the
 * carousel, because each later step reads the lists and views the earlier ones set. The carousel
 * list is padded at both ends so that swiping wraps around. A single-thread scheduler advances the
 * carousel by posting to the main-thread handler, and touching, hiding, stopping or destroying the
 * fragment halts it. Tapping either part opens a child activity, and a RESULT_OK from that
 * activity also finishes the host activity.
 */
package cn.daldevik.pt.activity.song;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.fragment.BaseFragment;
import cn.daldevik.pt.adapter.AlbumViewPagerAdapter;
import cn.daldevik.pt.adapter.SongAllAdapter;
import cn.daldevik.pt.db.SongAlbumManagerDB;
import cn.daldevik.pt.entity.SongAlbumEntity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.widget.HXListView;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SongAllFragment extends BaseFragment implements View.OnClickListener, HXListView.IXListViewListener{
	private Handler mHandler = new Handler();
	private SongAllAdapter mAdapter;
	public static final int REQCODE_OK = 1000;
	/**
	 * mAllAlbumList holds every type "0" album read from the database. mInfoList holds the pages
	 * loaded so far and backs the list adapter.
	 */
	private List<SongAlbumEntity> mAllAlbumList,mInfoList;
	/**
	 * These hold the page count and the page number from the latest getData call. onLoadMore asks
	 * for mCurrentNum + 1.
	 */
	private int mPtotal,mCurrentNum;
	private HXListView listView;
	
	private AlbumViewPagerAdapter mAlbumAdapter;
	private List<SongAlbumEntity> mAlbumList;
	LinearLayout ll_album_point;
	// 记录上一次点的位置
	private int mPointPosition = 0;
	private ViewPager vp_album;
	/**
	 * This is an index into the padded mAlbumList for the page the carousel should settle on. The
	 * matching dot index is this value minus 1.
	 */
	private int mVPCurrentPosition;
	/**
	 * This is replaced on each startViewPagerTask call. After stopViewPagerTask it stays set, but
	 * it has been shut down.
	 */
	private ScheduledExecutorService scheduledService;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_song_all,
				container, false);
		 view.setBackgroundDrawable(null);
		initView(view);
		initData();
		getData(1,10);
		setViewPager();
		return view;
	}

	private void initData() {
		if(mAllAlbumList != null){
			mAllAlbumList.clear();
		}
		mAllAlbumList = SongAlbumManagerDB.getInstance(getActivity()).getByTypeId("0");
		if(mInfoList != null){
			mInfoList.clear();
		}
		mInfoList = new ArrayList<SongAlbumEntity>();
		
		String singMode = CommonUtils.getSingMode(getActivity());
		// The sing mode falls back from the stored setting to StaticVariable.singMode, and then to
		// "01".
		if(Tools.isEmpty(singMode)){
			singMode = StaticVariable.singMode;
			if(Tools.isEmpty(singMode)){
				singMode = "01";
			}
		}
		mAlbumList = SongAlbumManagerDB.getInstance(getActivity()).getByTypeId(singMode);
		// The list is padded so swiping wraps: A,B,C becomes C,A,B,C,A. Lists of one item or none
		// are left unpadded, and the carousel then neither wraps nor auto-scrolls.
		if(mAlbumList != null && mAlbumList.size() > 1){
			SongAlbumEntity fAlbum = mAlbumList.get(0);
			SongAlbumEntity lAlbum = mAlbumList.get(mAlbumList.size()-1);
			mAlbumList.add(0, lAlbum);
			mAlbumList.add(fAlbum);
		}
	}

	public void initView(View v) {
		mAdapter = new SongAllAdapter(getActivity());
		listView = (HXListView) v.findViewById(R.id.hListView_1);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// 设置可以加载更多
		listView.setPullLoadEnable(true);
		// 设置监听器
		listView.setXListViewListener(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count the pull-to-refresh header views, so they are subtracted to
				// index mInfoList. A negative result means a header was tapped.
				if (position - listView.getHeaderViewsCount() >= 0) {
					SongAlbumEntity album = mInfoList.get(position
							- listView.getHeaderViewsCount());
					Intent intent = new Intent(getActivity(),
							SongListActivity.class);
					intent.putExtra("P_MIDI_TYPE", album.getTypeId());
					intent.putExtra("P_MIDI_ALBUM", album.getAlbumId());
					intent.putExtra("P_ALBUM_NAME", album.getName());
					startActivityForResult(intent, REQCODE_OK);
				}
			}
		});
		
		ll_album_point = (LinearLayout) v.findViewById(R.id.ll_album_point);
		vp_album = (ViewPager) v.findViewById(R.id.vp_album);
	}
	

	private void getData(int pageNum,int pageSize) {
		HashMap<String, Object> map = getPagingData(pageNum,pageSize);
		onLoad();
		ArrayList<?> pageList = (ArrayList<?>) map.get("data");
		String currentPageNum = (String) map.get("currentPageNum");
		String pageTotal = (String) map.get("pageTotal");
		mPtotal = Integer.parseInt(pageTotal);
		mCurrentNum = Integer.parseInt(currentPageNum);
		// Page 1 replaces what is shown, as after a refresh. Later pages append to it.
		if (mCurrentNum == 1) {
			mInfoList.clear();
		}
		if(pageList.size()>0){
			for (int i = 0; i < pageList.size(); i++) {
				SongAlbumEntity album = (SongAlbumEntity) pageList.get(i);
				mInfoList.add(album);
			}
		}
		// Loading more is turned off once the last page is reached.
		if (mCurrentNum >= mPtotal) {
			listView.setPullLoadEnable(false);
		}else{
			listView.setPullLoadEnable(true);
		}

		mAdapter.setList(mInfoList);
		
	}

	/**
	 * 在应用端自己实现分页
	 */
	private HashMap<String, Object> getPagingData(int pageNum,int pageSize) {
		// When there are more albums than pageSize, the page grows to hold all of them. With 25
		// albums, pageSize becomes 25, page 1 returns all 25, and pageTotal is (25+9)/25 = 1. With
		// 7 albums, pageTotal is (7+9)/10 = 1.
		if (mAllAlbumList.size() > pageSize) {
			pageSize = mAllAlbumList.size();
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		ArrayList<SongAlbumEntity> pageList = new ArrayList<SongAlbumEntity>();
		int startIndex = (pageNum - 1) * pageSize;
		for (int i = 0; i < pageSize && (startIndex + i) < mAllAlbumList.size(); i++) {
			SongAlbumEntity album = mAllAlbumList.get(startIndex + i);
			pageList.add(album);
		}
		data.put("data", pageList);
		data.put("currentPageNum", pageNum + "");
		data.put("pageTotal", String.valueOf((mAllAlbumList.size() + 9) / pageSize));
		return data;
	}
	/**
	 * 设置viewpager滚动
	 */
	public void setViewPager(){
		
		//设置监听,当页面切换的时候,切换到下一个点
		vp_album.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// With C,A,B,C,A, landing on padding index 0 maps to the real C at index 3, and
				// landing on index 4 maps to the real A at index 1. The old dot is disabled and
				// the dot at mapped index - 1 is enabled.
				if(mAlbumList != null && mAlbumList.size() > 1){
					if(position == 0){
						mVPCurrentPosition = mAlbumList.size() - 2;
					}else if(position == (mAlbumList.size() -1) ){
						mVPCurrentPosition = 1;
					}else{
						mVPCurrentPosition = position;
					}
					ll_album_point.getChildAt(mPointPosition).setEnabled(false);
					
					mPointPosition = mVPCurrentPosition -1 ;
					ll_album_point.getChildAt(mPointPosition).setEnabled(true);
					
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				// The page is only moved from padding to its real twin once scrolling stops, and
				// without animation, so the jump is not seen.
				if(state == ViewPager.SCROLL_STATE_IDLE){
					vp_album.setCurrentItem(mVPCurrentPosition,false);
				}
			}
		});
		// Returning false lets the ViewPager still handle the swipe while auto-scroll is paused.
		vp_album.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN://按下的时候停止轮播
				case MotionEvent.ACTION_MOVE://按在图片上时按下事件给了图片，拖动时才到这里
					stopViewPagerTask();
					break;
				case MotionEvent.ACTION_UP://释放的时候重新开始轮播
				case MotionEvent.ACTION_CANCEL://取消的时候重新开始轮播
					startViewPagerTask();
					break;
				}
				return false;
			}
		});
		initDots();
		mAlbumAdapter = new AlbumViewPagerAdapter(getActivity());
		mAlbumAdapter.setList(mAlbumList);
		vp_album.setAdapter(mAlbumAdapter);
		mAlbumAdapter.setViewClickListener(new AlbumViewPagerAdapter.OnViewClickListener() {
			@Override
			public void onClick(View view, int position) {
				SongAlbumEntity album = mAlbumList.get(position);
				Intent intent = new Intent(getActivity(),
						SingAlbumActivity.class);
				intent.putExtra("P_ALBUM", album);
				startActivityForResult(intent, REQCODE_OK);
			}
		});
		// Index 1 is the first real album in the padded list.
		if(mAlbumList != null && mAlbumList.size() > 1){
			vp_album.setCurrentItem(1, false);
		}
		startViewPagerTask();
	}
	
	/**
	 * 初始化小圆点
	 */
	private void initDots(){
		if(mAlbumList == null || mAlbumList.size() < 2){
			return;
		}
		ll_album_point.removeAllViews();
		// There is one dot per real album, so the two padding entries are left out. The first dot
		// starts enabled to match page 1.
		for(int i=0;i<mAlbumList.size()-2;i++){
			View view = new View(getActivity());
			int px = CommonUtils.dip2px(getActivity(), 6);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
			params.leftMargin = CommonUtils.dip2px(getActivity(), 6);
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.point_bg);
			if(i == 0){
				view.setEnabled(true);
			}else{
				view.setEnabled(false);
			}
			ll_album_point.addView(view);
		}
	}
	
	
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// This runs on the executor thread, so the step and the page change are posted to the
			// main thread, where onPageSelected also sets the index. It wraps past the last index
			// back to 0.
			mHandler.obtainMessage().sendToTarget();
			mHandler.post(new Runnable() {
				public void run() {
					mVPCurrentPosition = (mVPCurrentPosition + 1) % mAlbumList.size();
					vp_album.setCurrentItem(mVPCurrentPosition);

				}
			});
		}
	}
	/**
	 * 取消任务事件
	 */
	private void stopViewPagerTask(){
		if (scheduledService != null) {
			// 退出线程池并停止所有任务
			scheduledService.shutdownNow();
		}
		
	}
	/**
	 * 开启任务
	 */
	private void startViewPagerTask(){
		if(mAlbumList != null && mAlbumList.size() > 1){
			// The previous scheduler is shut down before a new one is made, so repeated starts do
			// not stack several tickers. The first step runs after 2 seconds, then 3 seconds after
			// each step ends.
			if(scheduledService != null){
				scheduledService.shutdownNow();
			}
			// 创建一个线程池
			scheduledService = Executors
					.newSingleThreadScheduledExecutor();
			// 设置要线程池要执行的任务 第一个参数：任务，第二个:多长时间开启线程池，第三个:每隔多长时间执行一次，第四个：时间单位
			scheduledService.scheduleWithFixedDelay(
					new ViewPagerTask(), 2, 3,
					TimeUnit.SECONDS);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A RESULT_OK from either child activity is passed up to the host activity, which then
		// closes.
		if (requestCode == REQCODE_OK && resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			
		}
	}
	
	@Override
	public void onClick(View view) {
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
				// A refresh reloads albums from the database and shows page 1 again after a 1
				// second delay. The carousel and its dots are rebuilt for the reloaded albums.
				initData();
				getData(1,10);
				mPointPosition = 0;
				setViewPager();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(mCurrentNum+1,10);
			}
		}, 1000);
	}
	
	@Override
	public void back() {
		super.back();
	}
	
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			stopViewPagerTask();
		} else {
			startViewPagerTask();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// isVisible guards the ticker, so it is not started or stopped for a fragment that is
		// hidden.
		if (isVisible()) {
			startViewPagerTask();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (isVisible()) {
			stopViewPagerTask();
		}
	}

	@Override
	public void onDestroy() {
		stopViewPagerTask();
		// Clearing the handler drops any pending refresh, load-more or carousel posts, so none of
		// them touch views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		mAlbumAdapter.onDestroy();
		super.onDestroy();
	}

}
