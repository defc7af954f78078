/*
 * A singleton that builds and shows the share dialog and carries out each share. WeChat shares
 * send a webpage message with a thumbnail that is downloaded and then shrunk. QQ friend shares go
 * directly through the Tencent client, while QQ zone shares are sent from a new thread.
 * getInstance must run before any share, because it sets the static context and client that every
 * share uses. QQ shares cast that context to Activity, and their results come back to
 * BaseUiListener.
 */
package cn.daldevik.pt.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.utils.KeyConstants;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ShareUtils {

	private ShareDialog mShareDialog;
	private static ShareUtils instance;
	private static Context mContext;

	private static Tencent mTencent;

	private ShareUtils() {
	}

	/**
	 * The instance is created only once, but the context and Tencent client are replaced on every
	 * call, so the latest caller's context serves all later shares.
	 */
	public static ShareUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ShareUtils();
		}
		mContext = context;
		mTencent = Tencent.createInstance(KeyConstants.QQ_APPID, context.getApplicationContext());
		return instance;
	}

	public void createDialog() {
		createDialog("", "", "", "", null);
	}

	/**
	 * show() runs the dialog's onCreate, and the full-width layout is applied to the window after
	 * that.
	 */
	public void createDialog(String title, String url, String content, String imageUrl, String[] imageUrls) {
		
		mShareDialog = new ShareDialog(mContext);
		mShareDialog.shareInfo(title, url, content, imageUrl, imageUrls);
		
		mShareDialog.setCanceledOnTouchOutside(true);
		Window window = mShareDialog.getWindow();

		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		mShareDialog.show();

		/************** 对话框宽度铺满屏幕 *********************/
		WindowManager.LayoutParams lp = mShareDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mShareDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Returns null until createDialog has run. Callers use it to invoke the per-target setters
	 * after shareInfo.
	 */
	public ShareDialog getShareDialog() {
		return mShareDialog;
	}

	/**
	 * 
	 * @param flag
	 *            (0:分享到微信好友，1：分享到微信朋友圈)
	 */
	public void wechatShare(int flag, String url, String title, String content, String imageUrl) {
		// A new API object is created and registered on each share.
		IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, KeyConstants.WX_APPID);
		wxApi.registerApp(KeyConstants.WX_APPID);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;

		// The download runs on the calling thread. Any failure leaves map null, and the message is
		// then sent without a thumbnail.
		Bitmap map = null;
		try {
			URL imageurl = new URL(imageUrl);
			URLConnection conn = imageurl.openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();
			map = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (map != null) {
			Bitmap thumbBmp = thumbImageSizeCal(map);
			// createScaledBitmap can return the source itself when the size is unchanged, so the
			// source is recycled only when a new bitmap was made.
			if (thumbBmp != map) {
				// Bitmap itself has no reference,can be clear
				map.recycle();
			}
			if (thumbBmp != null) {
				msg.setThumbImage(thumbBmp);
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any flag other than 0 goes to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	// 按比例缩小图片，直到估算的像素数据不超过450KB
	private Bitmap thumbImageSizeCal(Bitmap srcBitmap) {
		// Estimates 4 bytes per pixel in KB and cuts 10 px of width per step, keeping the aspect
		// ratio. For example, 800x600 gives 1875 KB; at width 400 it is still 468.75, and at
		// 390x292.5 it is 445.6, so the result is 390x292. An image already at 450 KB or less is
		// rescaled to its own size.
		int bmapWidth = srcBitmap.getWidth();
		int bmapHeight = srcBitmap.getHeight();

		double tempWidht = bmapWidth;
		double tempHeight = bmapHeight;
		// re-calculate if necessary
		double size = bmapWidth * bmapHeight * 4 / 1024.0;

		while (size > 450.0) {
			tempWidht -= 10;
			// make sure the sacle is not changed
			tempHeight = (tempWidht / bmapWidth) * bmapHeight;

			size = tempWidht * tempHeight * 4 / 1024.0;
		}

		bmapWidth = (int) tempWidht;
		bmapHeight = (int) tempHeight;
		return Bitmap.createScaledBitmap(srcBitmap, bmapWidth, bmapHeight, true);
	}

	/**
	 * 分享到QQ好友
	 */
	public void onClickShare_qq(String title, String summary, String url, String imageUrl, String appName) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", url);
		params.putString("imageUrl", imageUrl);
		params.putString("appName", appName);
		// The context must be an Activity, or the cast throws.
		mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener());
	}

	/**
	 * 分享到QQ空间
	 */
	public void shareToQzone(String title, String summary, String targetUrl, String[] imageUrls) {
		final Bundle params = new Bundle();
		// shareType is fixed at 1, so targetUrl is always added.
		int shareType = 1;
		params.putInt("req_type", shareType);
		params.putString("title", title.toString());
		params.putString("summary", summary);

		if (shareType != 6) {
			params.putString("targetUrl", targetUrl.toString());
		}

		ArrayList<String> imageUrlList = new ArrayList<String>();
		// title, targetUrl and every element of imageUrls are dereferenced, so none of them may be
		// null.
		for (int i = 0; i < imageUrls.length; i++) {
			imageUrlList.add(imageUrls[i].toString());
		}
		params.putStringArrayList("imageUrl", imageUrlList);
		doShareToQzone(params);
	}

	private void doShareToQzone(final Bundle params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The call runs off the thread that invoked shareToQzone, with the same Activity
				// cast as the QQ friend share.
				mTencent.shareToQzone((Activity) mContext, params, new BaseUiListener());
			}
		}).start();
	}

	/**
	 * 分享结果回调
	 */
	private class BaseUiListener implements IUiListener {

		/**
		 * Errors and cancellations are ignored; only completion gives user feedback.
		 */
		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
		}
	}

}
