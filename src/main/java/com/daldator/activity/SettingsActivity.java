/*
 * Shows the settings menu. Each row opens another screen, dials a phone number or asks to log out.
 * After the user confirms, logout signals MainActivity through its static handler if it is set,
 * clears the stored uid and validity flag, and sets IntoSeller to "1" so SellerActivity's fee
 * notice can show again. It then opens LoginActivity and finishes this screen.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.R;
import com.daldator.mine.dialog.CommonDialog;
import com.daldator.utils.AppPreferences;

public class SettingsActivity extends Activity implements View.OnClickListener {

	

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private ImageView mBackImage;
	private RelativeLayout mMessageSetting;
	private RelativeLayout Mhelp;
	private RelativeLayout mFeedback;
	private RelativeLayout mAbout;
	private RelativeLayout mTel;
	private RelativeLayout mExit;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setBackView();
		setViews();
	}


	private void setViews() {
		mMessageSetting = (RelativeLayout) findViewById(R.id.message_setting);
		Mhelp = (RelativeLayout) findViewById(R.id.help_setting);
		mFeedback = (RelativeLayout) findViewById(R.id.feedback);
		mAbout = (RelativeLayout) findViewById(R.id.about);
		mTel = (RelativeLayout) findViewById(R.id.tel);
		mExit = (RelativeLayout) findViewById(R.id.exit);

		mMessageSetting.setOnClickListener(this);
		Mhelp.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mTel.setOnClickListener(this);
		mExit.setOnClickListener(this);
		
	}

	private void setBackView() {
		//头部
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		//设置左上角图片
		mBackImage.setImageResource(R.drawable.arrow_icon);
		//设置标题
		mBackTitle.setText("设置");
		//设置监听
		mBackButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.tel:
			// The DIAL action opens the dialer with the number filled in. It does not place the
			// call, so no call permission is needed.
			Intent intent=new Intent("android.intent.action.DIAL");
			Uri data=Uri.parse("tel:0000000000");
			intent.setData(data);
			startActivity(intent);
			break;
		case R.id.help_setting:
			startActivity(new Intent(SettingsActivity.this,HelpSettings.class));
			break;
		case R.id.message_setting:
			startActivity(new Intent(SettingsActivity.this,MessageSettings.class));
			break;
		case R.id.feedback:
			startActivity(new Intent(SettingsActivity.this,Feedback.class));
			break;
		case R.id.about:
			startActivity(new Intent(SettingsActivity.this,AboutDaldatorActivity.class));
			break;
		case R.id.exit:
			final CommonDialog exit=new CommonDialog(SettingsActivity.this, "提示", "确定要退出吗?");
			exit.show();
			exit.setSureListener(new CommonDialog.OnSureListener() {

				@Override
				public void onClick() {
					// sHandler is a static field and is checked for null before empty message 0 is
					// sent to it.
					if (MainActivity.sHandler != null) {
						MainActivity.sHandler.sendEmptyMessage(0);
					}
					AppPreferences.setUid(SettingsActivity.this, "");
					AppPreferences.setIntoSeller(SettingsActivity.this, "1");
					AppPreferences.setIsValid(SettingsActivity.this, "");
					// LoginActivity is started before finish, so this screen does not remain
					// underneath it.
					startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
					finish();
					
				}
			});
			break;

		default:
			break;
		}
	}


	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
