/*
 * Shows a screen that loads a fixed web page into a WebView under a titled back bar, and closes
 * itself when the back bar or any of three buttons is tapped. onCreate hides the window title,
 * sets the layout, then wires the back bar and the buttons, so every listed view exists before a
 * click can arrive.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.R;

public class EarnRYB extends Activity implements OnClickListener
{
	private RelativeLayout mBackButton;
	private TextView mBackTitle;

	private Button Mlicense1;
	private Button Mlicense2;
	private Button Mlicense3;

	private WebView mWeb;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView; requesting it afterwards
		// makes the framework throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_earn_ryb);
		setBackView();
		setView();
	}

	private void setView()
	{
		Mlicense1 = (Button) findViewById(R.id.license1);
		Mlicense2 = (Button) findViewById(R.id.license2);
		Mlicense3 = (Button) findViewById(R.id.license3);

		Mlicense1.setOnClickListener(this);
		Mlicense2.setOnClickListener(this);
		Mlicense3.setOnClickListener(this);

		mWeb = (WebView) findViewById(R.id.web);
		mWeb.loadUrl("http://www.seedling-site.example/mry/5.html");
	}

	private void setBackView()
	{
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("轻松赚如意币");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// All four listed ids end the activity the same way, with no result returned; any other id
		// is ignored.
		switch (v.getId())
		{
		case R.id.button_back:
			EarnRYB.this.finish();
			break;
		case R.id.license1:
			EarnRYB.this.finish();
			break;
		case R.id.license2:
			EarnRYB.this.finish();
			break;
		case R.id.license3:
			EarnRYB.this.finish();
			break;

		default:
			break;
		}
	}
}
