/*
 * Shows one help entry in a WebView, loading the URL that MyHelpList passes in the "url" extra,
 * under a fixed header whose back button finishes the activity.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.R;

public class MyHelpListDetail extends Activity implements View.OnClickListener {

	private RelativeLayout mBackButton;
	private WebView mMywebView;

	private TextView mBackTitle;
	private ImageView mPicBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_help_detail);
		setBackView();
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mPicBack = (ImageView) findViewById(R.id.pic_back);
		mPicBack.setImageResource(R.drawable.arrow_icon);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("常见问题");

		mBackButton.setOnClickListener(this);

		Intent intent = getIntent();
		// The intent must carry extras with "url"; the WebView loads that address exactly as
		// given.
		String url = intent.getExtras().getString("url");

		mMywebView = (WebView) findViewById(R.id.mywebView);
		mMywebView.loadUrl(url);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}

	}

}
