/*
 * Shows an about screen whose version line is read from the installed package's versionName
 * through the PackageManager, with a back button that closes the activity.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvenia.R;

/**
 * 关于苗如意：版本号
 */
public class AboutDaldatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_daldator);
		((TextView) findViewById(R.id.button_title)).setText("关于苗如意");
		// The lookup uses the app's own package name; if it throws, the exception is only logged
		// and the version view keeps its layout text.
		try {
			((TextView) findViewById(R.id.version_num)).setText("苗如意——苗木采购与供应平台\n版本号："
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
