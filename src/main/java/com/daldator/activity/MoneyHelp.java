/*
 * Shows a help page whose title is the caller's title extra followed by 帮助, and its back button
 * closes the screen.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.R;

public class MoneyHelp extends Activity implements View.OnClickListener{

	
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	
	private ImageView mBackImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_help);
		setBackView();
	
	}
	
	private void setBackView(){
		mBackButton=(RelativeLayout) findViewById(R.id.button_back);
		mBackTitle=(TextView) findViewById(R.id.button_title);
		mBackImage=(ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		// Requires the launching Intent to carry extras, because getExtras() returns null
		// otherwise. If the title key is absent, getString gives null and the title reads null帮助.
		String fname=getIntent().getExtras().getString("title");
		mBackTitle.setText(fname+"帮助");
	
		mBackButton.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		
		// Only the back button is registered with this listener, so every other id falls through
		// to default.
		switch(v.getId()){
			
			case R.id.button_back:
				finish();
			break;
			default:
				break;
		}
		
		
	}
	
}
