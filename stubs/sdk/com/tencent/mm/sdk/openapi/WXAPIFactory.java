// Stands in for the WeChat SDK's WXAPIFactory: WeChat is not here, so the api it makes keeps the last request sent to it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static SendMessageToWX.Req lastSent;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean sendReq(SendMessageToWX.Req req) {
				lastSent = req;
				// Always true here, unlike WeChat's API, which can return false.
				return true;
			}
		};
	}
}
