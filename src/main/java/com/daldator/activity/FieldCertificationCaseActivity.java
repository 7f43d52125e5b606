/*
 * Shows an example on-site certification page in a WebView under a title bar whose back button
 * closes the screen; no other view handles clicks.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.R;

public class FieldCertificationCaseActivity extends Activity implements View.OnClickListener{

	private RelativeLayout mBackButton;//返回按钮
	private ImageView mBackImage;
	private TextView mBackTitle,mDesc;
	private WebView mWeb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_field_certification_case);
		setBackView();
		
		mWeb = (WebView) findViewById(R.id.web);
		
		// The page loads as soon as the activity is created, with the WebView's default settings.
		mWeb.loadUrl("http://www.nursery-portal.example/mry/3.html");
	}
	
	private void setBackView() {
		mBackButton=(RelativeLayout)findViewById(R.id.button_back);
		mBackTitle=(TextView)findViewById(R.id.button_title);
		mBackImage=(ImageView)findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("实地认证事例");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;

		default :
			break;
		}
		
	}

}
