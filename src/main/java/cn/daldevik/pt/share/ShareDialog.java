/*
 * A bottom dialog with four share targets and a cancel button. Each target has a shared set of
 * default values, filled by shareInfo, and its own optional set, filled by the matching setter. In
 * onClick, a set flag chooses the per-target values over the defaults, and the result goes to the
 * ShareUtils singleton fetched in onCreate. Because shareInfo clears every flag, the per-target
 * setters only take effect when called after it.
 */
package cn.daldevik.pt.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.utils.Tools;

/**
 * 分享列表对话框
 *
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	/**
	 * Kept so onCreate can pass it to ShareUtils.getInstance.
	 */
	private Context mContext;

	// 样式
	private static int mTheme = R.style.MyDialog1;

	private ImageView iv_wx_p;
	private ImageView iv_wx_h;
	private ImageView iv_qq_h;
	private ImageView iv_qq_z;
	private TextView tv_cancle;

	/**
	 * The constructor replaces this default with the app_name string resource; only the QQ friend
	 * share uses it.
	 */
	private String appName = "发条音乐课";
	private String title = "标题";
	/**
	 * Has no default, so it stays null unless shareInfo receives a non-empty value.
	 */
	private String content;
	private String url = "http://www.share-app.example";
	private String imageUrl = "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif";
	/**
	 * Both QQ zone branches in onClick read this one array, and both shareInfo and
	 * setQQZoneShareInfo overwrite it.
	 */
	private String imageUrls[] = new String[] { "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif" };

	private String wxFriendTitle;
	private String wxFriendUrl;
	private String wxFriendContent;
	private String wxFriendImageUrl;
	private String wxRingTitle;
	private String wxRingUrl;
	private String wxRingContent;
	private String wxRingImageUrl;
	private String qqFriendTitle;
	private String qqFriendUrl;
	private String qqFriendContent;
	private String qqFriendImageUrl;
	private String qqZoneTitle;
	private String qqZoneUrl;
	private String qqZoneContent;

	/**
	 * Each flag is set by its own setter and cleared by shareInfo; onClick uses the flag to pick
	 * per-target values or defaults.
	 */
	private boolean isSetWxFriendinfo;
	private boolean isSetWxRinginfo;
	private boolean isSetQQFriendinfo;
	private boolean isSetQQZoneinfo;

	private ShareUtils shareUtil;

	/**
	 * Applies the dialog theme, then sets an empty drawable as the window background so only the
	 * layout's own background shows.
	 */
	public ShareDialog(Context context) {
		super(context, mTheme);
		this.mContext = context;
		Window window = getWindow();
		window.setBackgroundDrawable(new BitmapDrawable());
		appName = context.getString(R.string.app_name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_sahre);
		iv_wx_p = (ImageView) findViewById(R.id.iv_wx_p);
		iv_wx_h = (ImageView) findViewById(R.id.iv_wx_h);
		iv_qq_h = (ImageView) findViewById(R.id.iv_qq_h);
		iv_qq_z = (ImageView) findViewById(R.id.iv_qq_z);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);

		iv_wx_p.setOnClickListener(this);
		iv_wx_h.setOnClickListener(this);
		iv_qq_h.setOnClickListener(this);
		iv_qq_z.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);

		// getInstance also resets the shared static context to this dialog's context and recreates
		// the QQ client.
		shareUtil = ShareUtils.getInstance(mContext);

	}

	/**
	 * A null or empty argument keeps the current value, so createDialog() passes four empty
	 * strings and null and every default survives. It also clears all four per-target flags.
	 */
	public void shareInfo(String title, String url, String content, String imageUrl, String[] imageUrls) {

		if (!Tools.isEmpty(title)) {
			this.title = title;
		}
		if (!Tools.isEmpty(url)) {
			this.url = url;
		}
		if (!Tools.isEmpty(content)) {
			this.content = content;
		}
		if (!Tools.isEmpty(imageUrl)) {
			this.imageUrl = imageUrl;
		}
		if (imageUrls != null) {
			this.imageUrls = imageUrls;
		}

		isSetWxFriendinfo = false;
		isSetWxRinginfo = false;
		isSetQQFriendinfo = false;
		isSetQQZoneinfo = false;

	}

	public void setWxFriendShareInfo(String title, String content, String url, String imageUrl) {
		isSetWxFriendinfo = true;
		wxFriendTitle = title;
		wxFriendUrl = url;
		wxFriendContent = content;
		wxFriendImageUrl = imageUrl;
	}

	public void setWxRingShareInfo(String title, String content, String url, String imageUrl) {
		isSetWxRinginfo = true;
		wxRingTitle = title;
		wxRingUrl = url;
		wxRingContent = content;
		wxRingImageUrl = imageUrl;
	}

	public void setQQFriendShareInfo(String title, String content, String url, String imageUrl) {
		isSetQQFriendinfo = true;
		qqFriendTitle = title;
		qqFriendUrl = url;
		qqFriendContent = content;
		qqFriendImageUrl = imageUrl;
	}

	/**
	 * Unlike the other setters, this one writes the shared imageUrls field instead of a per-target
	 * field, so the default QQ zone branch also sees these images.
	 */
	public void setQQZoneShareInfo(String title, String content, String url, String[] imageUrls) {
		isSetQQZoneinfo = true;
		qqZoneTitle = title;
		qqZoneUrl = url;
		qqZoneContent = content;
		this.imageUrls = imageUrls;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_wx_p:
			// The iv_wx_p button sends with flag 1, which ShareUtils maps to the timeline scene,
			// using the "ring" values.
			if (!isSetWxRinginfo) {
				shareUtil.wechatShare(1, url, title, content, imageUrl);
			} else {
				shareUtil.wechatShare(1, wxRingUrl, wxRingTitle, wxRingContent, wxRingImageUrl);
			}
			break;
		case R.id.iv_wx_h:
			// The iv_wx_h button sends with flag 0, the chat session scene, using the "friend"
			// values.
			if (!isSetWxFriendinfo) {
				shareUtil.wechatShare(0, url, title, content, imageUrl);
			} else {
				shareUtil.wechatShare(0, wxFriendUrl, wxFriendTitle, wxFriendContent, wxFriendImageUrl);
			}
			break;
		case R.id.iv_qq_h:
			if (!isSetQQFriendinfo) {
				shareUtil.onClickShare_qq(title, content, url, imageUrl, appName);
			} else {
				shareUtil.onClickShare_qq(qqFriendTitle, qqFriendContent, qqFriendUrl, qqFriendImageUrl, appName);
			}
			break;
		case R.id.iv_qq_z:
			// Both branches pass the same imageUrls array; only the title, content and url differ.
			if (!isSetQQZoneinfo) {
				shareUtil.shareToQzone(title, content, url, imageUrls);
			} else {
				shareUtil.shareToQzone(qqZoneTitle, qqZoneContent, qqZoneUrl, imageUrls);
			}
			break;
		case R.id.tv_cancle:
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
