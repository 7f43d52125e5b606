/*
 * Shows a bottom popup with three buttons. Choosing ll_friends or ll_pyq sends url, title and desc
 * to WeChat as a webpage message. Each of the three buttons closes the popup.
 */
package com.daldator.lc.sharetool;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorvenia.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** 分享弹窗: 微信好友 / 朋友圈 */
public class Share {

	public void getPopupWindow(final Activity activity, View anchor, final String url, final String desc, final String title) {
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_layout, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background together with setOutsideTouchable lets a touch outside the
		// popup close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// txt_cancel skips the send and only dismisses. The two share buttons build the
				// message and then fall through to the same dismiss.
				if (v.getId() != R.id.txt_cancel) {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = desc;
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The transaction field carries the current time in milliseconds as the
					// request id.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					// Any id other than ll_friends picks the timeline scene, which with the
					// listeners set below means ll_pyq. ll_friends sends to a chat session
					// instead.
					req.scene = v.getId() == R.id.ll_friends ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
					WXAPIFactory.createWXAPI(activity, null).sendReq(req);
				}
				popupWindow.dismiss();
			}
		};
		view.findViewById(R.id.ll_friends).setOnClickListener(listener);
		view.findViewById(R.id.ll_pyq).setOnClickListener(listener);
		view.findViewById(R.id.txt_cancel).setOnClickListener(listener);
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
