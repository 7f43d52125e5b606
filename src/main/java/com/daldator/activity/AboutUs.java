/*
 * Shows a nickname and a company description taken from the launching intent's "nickname" and
 * "company_desc" extras, with a back button that finishes.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvenia.R;

/**
 * 关于我们：用户的公司描述
 */
public class AboutUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.button_title)).setText("关于我们");
		((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("nickname"));
		// A null extra, an empty string and the literal text "null" all fall back to the
		// placeholder saying there is no company description.
		String desc = getIntent().getStringExtra("company_desc");
		((TextView) findViewById(R.id.desc)).setText(desc == null || desc.length() < 1 || desc.equals("null") ? "暂无公司描述" : desc);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
