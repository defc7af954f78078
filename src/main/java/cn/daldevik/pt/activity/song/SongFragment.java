/*
 * Shows the albums of the current sing mode twice: as a looping, self-advancing ViewPager banner
 * with indicator dots, and as a pull-to-refresh HXListView filled page by page from an in-memory
 * album list. onCreateView must call initView, initData, getData and setViewPager in that order,
 * because each later step reads the views or lists that an earlier step sets up. The banner list
 * gets one copy of the last album in front and one copy of the first at the end; onPageSelected
 * maps those padded ends back to real pages, and a single-threaded scheduled executor advances the
 * pager through mHandler. Picking an album opens a child activity for a result, and a RESULT_OK
 * reply finishes the host activity as well.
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
import cn.daldevik.pt.adapter.SongAdapter;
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

public class SongFragment extends BaseFragment implements
		View.OnClickListener, HXListView.IXListViewListener {
	/**
	 * Request code used for both child activities; onActivityResult acts only on replies that
	 * carry it.
	 */
	public static final int REQCODE_OK = 1000;
	private HXListView listView;
	private SongAdapter mAdapter;
	/**
	 * Rows shown in the list; each getData call appends one page, and loading page 1 clears it
	 * first.
	 */
	private List<SongAlbumEntity> mInfoList;
	private AlbumViewPagerAdapter mAlbumAdapter;
	/**
	 * Banner pages, padded so that N albums give N + 2 entries, with index 1 being the first real
	 * album.
	 */
	private List<SongAlbumEntity> mAlbumList;
	/**
	 * Every album of the current sing mode; getPagingData cuts its pages out of this list.
	 */
	private List<SongAlbumEntity> mAllAlbumList;
	
	LinearLayout ll_album_point;
	private ViewPager vp_album;
	
	private ScheduledExecutorService scheduledService;
	// 保存当前viewPager的position值
	private int mVPCurrentPosition;
	/**
	 * Last page number loaded and the page total, both parsed back from the strings getPagingData
	 * returns; onLoadMore asks for mCurrentNum + 1.
	 */
	private int mCurrentNum;
	private int mPtotal;
	
	private Handler mHandler = new Handler();
	/**
	 * Index of the enabled dot; onPageSelected keeps it at the real pager index minus 1, so it has
	 * to go back to 0 whenever initDots rebuilds the dots with dot 0 enabled.
	 */
	private int mPointPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_song, container, false);
		view.setBackgroundDrawable(null);
		
		initView(view);
		initData();
		getData(1,10);
		setViewPager();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initData() {
		if (mAllAlbumList != null) {
			mAllAlbumList.clear();
		}
		// The sing mode comes from the stored setting, then from StaticVariable.singMode, then
		// falls back to "01" when both are empty.
		String singMode =  CommonUtils.getSingMode(getActivity());
		if (Tools.isEmpty(singMode)) {
			singMode = StaticVariable.singMode;
			if (Tools.isEmpty(singMode)) {
				singMode = "01";
			}
		}
		mAllAlbumList = SongAlbumManagerDB.getInstance(getActivity()).getByTypeId(singMode);
		if(mInfoList != null){
			mInfoList.clear();
		}
		mInfoList = new ArrayList<SongAlbumEntity>();
		
		// 轮播
		mAlbumList = SongAlbumManagerDB.getInstance(getActivity()).getByTypeId(singMode);
		// 判断是否为空和数量,后去第一个和最后一个,作为头和尾放到两端
		if (mAlbumList != null && mAlbumList.size() > 1) {
			// Example: albums [A, B, C] become [C, A, B, C, A]; with a single album or none the
			// list stays as it is, and the banner neither loops nor auto-scrolls.
			SongAlbumEntity fAlbum = mAlbumList.get(0);
			SongAlbumEntity lAlbum = mAlbumList.get(mAlbumList.size() - 1);
			mAlbumList.add(0, lAlbum);
			mAlbumList.add(fAlbum);
		}
	}

	@SuppressWarnings("deprecation")
	public void initView(View v) {
		mAdapter = new SongAdapter(getActivity());

		listView = (HXListView) v.findViewById(R.id.hListView_1);

		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's header views occupy the first positions, so their count is subtracted
				// to index mInfoList; a tap on a header gives a negative index and is ignored.
				if(position-listView.getHeaderViewsCount() >=0){
					SongAlbumEntity info = mInfoList.get(position-listView.getHeaderViewsCount());
					Intent intent = new Intent(getActivity(),SongListActivity.class);
					// SongListActivity reads these three extras to load the album's MIDI list and
					// set its title.
					intent.putExtra(SongListActivity.P_MIDI_TYPE, info.getTypeId());
					intent.putExtra(SongListActivity.P_MIDI_ALBUM, info.getAlbumId());
					intent.putExtra(SongListActivity.P_ALBUM_NAME, info.getName());
					startActivityForResult(intent, REQCODE_OK);
				}
			}
		});
		// 轮播
		ll_album_point = (LinearLayout) v.findViewById(R.id.ll_album_point);
		vp_album = (ViewPager) v.findViewById(R.id.vp_album);
	}

	private void getData(int pageNum, int pageSize) {
		HashMap<String, Object> map = getPagingData(pageNum, pageSize);
		// Stops the refresh and load-more indicators before the new page is added.
		onLoad();
		ArrayList<?> pageList = (ArrayList<?>) map.get("data");
		String currentPageNum = (String) map.get("currentPageNum");
		String pageTotal = (String) map.get("pageTotal");
		mPtotal = Integer.parseInt(pageTotal);
		mCurrentNum = Integer.parseInt(currentPageNum);
		
		// Loading page 1 replaces the list, so a refresh does not append duplicates.
		if (mCurrentNum == 1) {
			mInfoList.clear();
		}
		if (pageList.size() > 0) {
			for (int i = 0; i < pageList.size(); i++) {
				SongAlbumEntity albumEntity = (SongAlbumEntity) pageList.get(i);
				mInfoList.add(albumEntity);
			}
		}
		// Hides the load-more footer once the last page is reached; with 7 albums, page 1 reports
		// a pageTotal of 1, so loading stops at once.
		if (mCurrentNum >= mPtotal) {
			// 当前页已经在最后一页
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		mAdapter.setList(mInfoList);
	}
	
	private HashMap<String, Object> getPagingData(int pageNum, int pageSize) {
		// When there are more albums than pageSize, the page grows to hold all of them: page 1
		// returns the whole list, and any later page starts past the end.
		if (mAllAlbumList.size() > pageSize) {
			pageSize = mAllAlbumList.size();
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		ArrayList<SongAlbumEntity> pageList = new ArrayList<SongAlbumEntity>();
		// Example: page 2 of 7 albums with pageSize 10 starts at index 10, past the end, so the
		// loop breaks at once and returns an empty page.
		int startIndex = (pageNum - 1) * pageSize;
		
		for (int i = 0; i < pageSize; i++) {
			if (startIndex + i < mAllAlbumList.size()) {
				int index = startIndex + i;// 取得当前下标
				SongAlbumEntity albumTmp = mAllAlbumList.get(index);
				pageList.add(albumTmp);
			}// 当数组溢出时跳出
			else {
				break;
			}
		}
		data.put("data", pageList);
		data.put("currentPageNum", pageNum + "");// 当前页
		// Page count is (size + 9) / pageSize. For 25 items pageSize becomes 25, giving 34 / 25 =
		// 1. For 0 items it gives 0, so page 1 already counts as the last page.
		data.put("pageTotal", (mAllAlbumList.size() + 9) / pageSize + "");// 得到页数
		return data;
	}

	public void setViewPager() {

		vp_album.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 轮播
				if (mAlbumList != null && mAlbumList.size() > 1) {
					// Padded ends stand for real pages: with [C, A, B, C, A], position 0 maps to 3
					// and position 4 maps to 1.
					if (position == 0) {
						mVPCurrentPosition = mAlbumList.size() - 2;
					} else if (position == mAlbumList.size() - 1) {
						mVPCurrentPosition = 1;
					} else {
						mVPCurrentPosition = position;
					}
					// Only the previous page's dot is switched off and the new page's dot switched
					// on, so a single dot stays enabled.
					ll_album_point.getChildAt(mPointPosition).setEnabled(false);// 取消上一个圆点的选中状态
					mPointPosition = mVPCurrentPosition - 1;
					ll_album_point.getChildAt(mPointPosition).setEnabled(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Once scrolling settles on a padded end, the pager jumps without animation to the
				// real page it maps to, which makes the banner look endless.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					vp_album.setCurrentItem(mVPCurrentPosition, false);
				}
			}
		});
		vp_album.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the ViewPager for swiping; the timer only
				// pauses while a finger is down and restarts when it lifts or the gesture is
				// cancelled.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:// 按在图片上时按下事件给了图片，拖动时才到这里
					stopViewPagerTask();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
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
				// The position indexes the padded list, so a padded end resolves to the same album
				// as its real twin.
				SongAlbumEntity info = mAlbumList.get(position);
				Intent in = new Intent(getActivity(), SingAlbumActivity.class);
				in.putExtra("P_ALBUM", info);
				startActivityForResult(in, REQCODE_OK);
			}
		});

		// Starts on index 1, the first real album, rather than on the padded copy of the last one.
		if (mAlbumList != null && mAlbumList.size() > 1) {
			vp_album.setCurrentItem(1, false);
		}
		// 开始轮播
		startViewPagerTask();
	
	}
	
	/** 初始化轮播示意点 */
	private void initDots() {
		// No dots are drawn for one album or none; otherwise there is one 6 dp dot per real album,
		// which is size minus the two padded entries.
		if (mAlbumList != null && mAlbumList.size() > 1) {
			ll_album_point.removeAllViews();
			for (int i = 0; i < mAlbumList.size() - 2; i++) {
				// 初始化圆点view
				View view = new View(getActivity());
				int px = CommonUtils.dip2px(getActivity(), 6);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
				params.leftMargin = CommonUtils.dip2px(getActivity(), 6);
				view.setLayoutParams(params);
				view.setBackgroundResource(R.drawable.point_bg);

				if (i == 0) {
					view.setEnabled(true);
				} else {
					view.setEnabled(false);
				}
				ll_album_point.addView(view);
			}
		}
	}
	
	// 停止轮播
	private void stopViewPagerTask() {
		// A shut-down executor cannot be reused, which is why startViewPagerTask builds a new one.
		if (scheduledService != null) {
			scheduledService.shutdownNow();
		}
	}

	// 开始轮播
	private void startViewPagerTask() {
		if (mAlbumList == null || mAlbumList.size() <= 1) {
			return;
		}
		// Any earlier timer is shut down first, so repeated starts from onStart, onHiddenChanged,
		// touch release and setViewPager leave only one running.
		if (scheduledService != null) {
			scheduledService.shutdownNow();
		}
		scheduledService = Executors.newSingleThreadScheduledExecutor();
		// The first slide comes after 2 seconds, then 3 seconds pass between the end of one run
		// and the start of the next.
		scheduledService.scheduleWithFixedDelay(new ViewPagerTask(), 2, 3,
				TimeUnit.SECONDS);
	}
	
	// 执行轮播图切换任务
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// Runs on the executor thread, so the index is changed and the pager is moved on the
			// main thread through mHandler, where onPageSelected also sets the index. Stepping onto
			// a padded end is mapped back by onPageSelected.
			mHandler.obtainMessage().sendToTarget();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// With [C, A, B, C, A] and the pager on 3, the next step moves to 4;
					// onPageSelected then sets the index to 1, and the idle jump lands on the real
					// A.
					mVPCurrentPosition = (mVPCurrentPosition + 1) % mAlbumList.size();
					vp_album.setCurrentItem(mVPCurrentPosition);
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// SongListActivity replies RESULT_OK when no sing mode is stored; that result is passed on
		// to the host activity, which is then finished.
		if(requestCode == REQCODE_OK){
			if(resultCode == Activity.RESULT_OK){
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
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
		// The reload runs 1 second later on the main thread through mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				getData(1,10);
				// 专辑可能已变，按新的专辑重建轮播和圆点
				mPointPosition = 0;
				// setViewPager re-registers the listeners, rebuilds the dots and adapter, returns
				// the pager to index 1 and restarts the timer.
				setViewPager();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Requests the page after the last one loaded; getData appends it and turns off
				// further loading once pageTotal is reached.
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
			// 隐藏时，停止任务
			stopViewPagerTask();
		} else {
			// 显示时，开始轮播
			startViewPagerTask();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The timer restarts only while the fragment is shown, so a hidden fragment stays paused
		// until onHiddenChanged shows it.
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
		// 销毁时，关闭轮播任务，并释放adapter
		stopViewPagerTask();
		// Drops pending delayed refresh and load-more runs and queued slide steps, so none of them
		// touches the views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		mAlbumAdapter.onDestroy();
		super.onDestroy();
	}
}
