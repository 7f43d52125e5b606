/*
 * Shows the user agreement screen: it loads the agreement layout, sets the title and back arrow,
 * and closes when the back area is tapped.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.R;

/**
 * 用户协议
 */
public class AgreementActivity extends Activity {
	private RelativeLayout mBackButton;
	private TextView mBackTitle,mBackConfirm;
	private ImageView mPicBackImg, mConfirmImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		setBackView();
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mPicBackImg = (ImageView) findViewById(R.id.pic_back);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mConfirmImg = (ImageView) findViewById(R.id.image_confirm);
		mBackTitle.setText("用户协议");
		mPicBackImg.setImageResource(R.drawable.arrow_icon);

		// Only the back area gets a listener. It finishes without setting a result, so the caller
		// sees the default cancelled result.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AgreementActivity.this.finish();
			}
		});
	}

}
