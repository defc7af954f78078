// 第三方微信登录/分享SDK的替身（stand-in）：网页类型的分享内容。
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
