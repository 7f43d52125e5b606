/*
 * Shows one baoquan record in a WebView, loading the "url" extra the activity was started with.
 * The back button closes it.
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

public class MyBaoquanListDetail extends Activity implements View.OnClickListener
{
	private RelativeLayout mBackButton;
	private ImageView mPicBack;
	private TextView mBackTitle;
	private WebView mMywebView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Uses the help detail layout, which provides the WebView with id mywebView.
		setContentView(R.layout.activity_my_help_detail);
		setBackView();
	}


	private void setBackView()
	{
		mBackButton = (RelativeLayout)this.findViewById(R.id.button_back);
		mPicBack = (ImageView)this.findViewById(R.id.pic_back);
		mPicBack.setImageResource(R.drawable.arrow_icon);
		mBackTitle = (TextView)this.findViewById(R.id.button_title);
		mBackTitle.setText("我的保全详情");
		mBackButton.setOnClickListener(this);
		// The intent must carry extras with a "url" string, as the list's row click supplies. The
		// page is loaded once, during onCreate.
		Intent intent = this.getIntent();
		String url = intent.getExtras().getString("url");
		mMywebView = (WebView)this.findViewById(R.id.mywebView);
		mMywebView.loadUrl(url);
	}

	@Override
	public void onClick(View arg0)
	{
		switch(arg0.getId())
		{
		case R.id.button_back:
			this.finish();
			break;
		}
	}
}
