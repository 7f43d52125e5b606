/*
 * Lets the user type a place of origin and returns it through RESULT_OK with the extras location,
 * log and lat. The coordinates come from AppData and are shown in read-only text views filled once
 * in onCreate.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.R;
import com.daldator.utils.AppData;
import com.daldator.utils.AppToast;

/**
 * 选择产地：返回 location、log、lat
 */
public class Chandi extends Activity implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle, mLog, mLat;
	private EditText mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chandi);
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("选择产地");
		mBackButton.setOnClickListener(this);
		mText = (EditText) findViewById(R.id.id_text);
		mLog = (TextView) findViewById(R.id.id_log);
		mLat = (TextView) findViewById(R.id.id_lat);
		// The values are copied at creation, so later changes to AppData.LOG or AppData.LAT do not
		// appear on this screen.
		mLog.setText(AppData.LOG);
		mLat.setText(AppData.LAT);
		findViewById(R.id.id_select_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.id_select_ok:
			String location = mText.getText().toString().trim();
			// An empty entry shows a toast and keeps the screen open without setting a result.
			if (location.length() < 1) {
				AppToast.show(this, "请输入产地!");
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("location", location);
			intent.putExtra("log", mLog.getText().toString());
			intent.putExtra("lat", mLat.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
