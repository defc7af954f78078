/*
 * Pages through album cover images in a ViewPager, one full-size ImageView per entry of the list
 * set through setList. instantiateItem loads each page's bitmap from assets and records it in
 * mViewPagerBitmap. destroyItem recycles the page's bitmap and drops it from the map, and
 * onDestroy recycles whatever the map still holds. Taps on a page are forwarded with its position
 * to the listener from setViewClickListener.
 */
package cn.daldevik.pt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.daldevik.pt.entity.SongAlbumEntity;
import cn.daldevik.pt.utils.FileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专辑图片的ViewPager适配器
 */
public class AlbumViewPagerAdapter extends PagerAdapter{
	/**
	 * Keyed by the bitmap itself, so destroyItem can find and remove an entry from just the bitmap
	 * it reads off the ImageView.
	 */
	private HashMap<Object, Bitmap> mViewPagerBitmap = new HashMap<Object, Bitmap>();
	private List<SongAlbumEntity> mList;
	private Context mContext;
	private OnViewClickListener mClickListener;

	/**
	 * 构造函数
	 * @param context
	 */
	public AlbumViewPagerAdapter(Context context){
		mContext = context;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		if(object instanceof ImageView){
			ImageView ivObj = ((ImageView)object);
			if(ivObj.getDrawable() instanceof BitmapDrawable){
				Bitmap b = ((BitmapDrawable)ivObj.getDrawable()).getBitmap();
				if(b != null){
					b.recycle();
					if(mViewPagerBitmap.containsKey(b))
						mViewPagerBitmap.remove(b);
				}
			}
		}
		((ViewPager)container).removeView((View)object);
	}
	
	@Override
	public int getCount() {
		// Zero pages until setList supplies a list.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(View view, final int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		// A position outside the list still gets an empty ImageView added to the pager.
		if(mList != null && position < mList.size()){
			SongAlbumEntity album = mList.get(position);
			Bitmap bitmap = FileUtils.getAssetsBitmap(mContext, album.getPhotoPath());
			// A bitmap that failed to load is not tracked, and the ImageView is then given null.
			if(bitmap != null)
				mViewPagerBitmap.put(bitmap, bitmap);
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mClickListener != null){
						mClickListener.onClick(v, position);
					}
				}
			});
		}
		((ViewPager)view).addView(imageView, 0);
		return imageView;
	}
	
	public void setList(List<SongAlbumEntity> list){
		this.mList = list;
		notifyDataSetChanged();
	}
	
	public void onDestroy(){
		for (Map.Entry<Object, Bitmap> entry : mViewPagerBitmap
				.entrySet()) {
			if (entry != null && !entry.getValue().isRecycled()) {
				entry.getValue().recycle();
			}
		}
	}
	
	public void setViewClickListener(OnViewClickListener listener){
		mClickListener = listener;
	}
	
	public interface OnViewClickListener{
		public void onClick(View v, int position);
	}
}
