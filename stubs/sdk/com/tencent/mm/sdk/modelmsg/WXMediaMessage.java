// Stands in for the WeChat SDK's WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title, description;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Ignored here, unlike WeChat's SDK, which stores the bitmap as thumbData bytes.
	 */
	public void setThumbImage(Bitmap bitmap) {
	}
}
