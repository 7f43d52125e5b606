/*
 * Splash screen that waits two seconds and then routes the user. With no stored guide flag it
 * opens the guide screen; otherwise, with no stored user id, the login screen; otherwise it stores
 * the id in AppData.UID and opens the main screen. It also reports resume and pause to the push
 * library.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lorvenia.R;
import com.daldator.utils.AppData;
import com.daldator.utils.AppPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity{
	
	String mUserId = "";
	String mGuide = "";
	AppPreferences mAppPreferences = new AppPreferences();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		// Both values are read once here, before the timer runs.
		mUserId = AppPreferences.getUid(this);
		mGuide = AppPreferences.getGuide(this);
		Timer timer = new Timer();
		TimerTask tast = new TimerTask() {
			@Override
			public void run() {
				// An empty string, "null" or "[]" all count as no guide flag; the same test is
				// applied to the user id below.
				if(mGuide.equals("")||mGuide.equals("null")||mGuide==null||mGuide.equals("[]"))
				{
					Log.i("王小明", "-----------hihihi----------ffd:" + mGuide);
					Intent GuideIntent = new Intent(LoadingActivity.this, GuideActivity.class);
					startActivity(GuideIntent);
					finish();
				}else{
                    Log.i("samlee", "-----------1----------ffd:" + mGuide);
					if(mUserId.equals("")||mUserId.equals("null")||mUserId==null||mUserId.equals("[]"))
					{
						Intent LoginIntent = new Intent(LoadingActivity.this, LoginActivity.class);
						startActivity(LoginIntent);
						finish();
					}else{
						// Sets the shared user id that later screens send with their requests.
						AppData.UID = mUserId;
						Intent MainIntent = new Intent(LoadingActivity.this, MainActivity.class);
						startActivity(MainIntent);
						finish();
					}
				}
				finish();
			}
		};
		// The task runs once, 2000 ms later, on the Timer's own thread, not the main thread.
		timer.schedule(tast, 2000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports visibility to the push library, paired with the call in onPause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
