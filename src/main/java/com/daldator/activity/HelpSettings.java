/*
 * Shows a fixed menu of seven help rows and a back button that closes the screen. Each row opens
 * MyHelpList with its own title and a type string from "1" to "7". onCreate sets up the back bar
 * first, then setInte looks up the rows and points all their clicks at one onClick switch.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.R;
import com.daldator.xlistview.XListView;

public class HelpSettings extends Activity implements View.OnClickListener {
	
	private RelativeLayout Mhelp_1;
	private RelativeLayout Mhelp_2;
	private RelativeLayout Mhelp_3;
	private RelativeLayout Mhelp_4;
	private RelativeLayout Mhelp_5;
	private RelativeLayout Mhelp_6;
	private RelativeLayout Mhelp_7;
	
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	private XListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setBackView();
		setInte();
	}
	
	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("帮助列表");
		mBackButton.setOnClickListener(this);
	}
	
	/**
	 * All seven help ids must exist in activity_help. Otherwise findViewById returns null and the
	 * setOnClickListener call that follows throws.
	 */
	public void setInte() {
		Mhelp_1 = (RelativeLayout) findViewById(R.id.help_1);
		Mhelp_2 = (RelativeLayout) findViewById(R.id.help_2);
		Mhelp_3 = (RelativeLayout) findViewById(R.id.help_3);
		Mhelp_4 = (RelativeLayout) findViewById(R.id.help_4);
		Mhelp_5 = (RelativeLayout) findViewById(R.id.help_5);
		Mhelp_6 = (RelativeLayout) findViewById(R.id.help_6);
		Mhelp_7 = (RelativeLayout) findViewById(R.id.help_7);
		
		Mhelp_1.setOnClickListener(this);
		Mhelp_2.setOnClickListener(this);
		Mhelp_3.setOnClickListener(this);
		Mhelp_4.setOnClickListener(this);
		Mhelp_5.setOnClickListener(this);
		Mhelp_6.setOnClickListener(this);
		Mhelp_7.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The cases differ only in the title text and type value: row n sends type "n". Adding a
		// row means adding an id, a lookup, a listener and a case here.
		switch (view.getId()) {
		case R.id.button_back:
			this.finish();
			break;
		case R.id.help_1:
			Intent intent1 = new Intent(HelpSettings.this, MyHelpList.class);
			intent1.putExtra("title", "使用须知");
			intent1.putExtra("type", "1");
			startActivity(intent1);
			break;
		case R.id.help_2:
			Intent intent2 = new Intent(HelpSettings.this, MyHelpList.class);
			intent2.putExtra("title", "我的钱包");
			intent2.putExtra("type", "2");
			startActivity(intent2);
			break;
		case R.id.help_3:
			Intent intent3 = new Intent(HelpSettings.this, MyHelpList.class);
			intent3.putExtra("title", "我的卡包");
			intent3.putExtra("type", "3");
			startActivity(intent3);
			break;
		case R.id.help_4:
			Intent intent4 = new Intent(HelpSettings.this, MyHelpList.class);
			intent4.putExtra("title", "我的保全");
			intent4.putExtra("type", "4");
			startActivity(intent4);
			break;
		case R.id.help_5:
			Intent intent5 = new Intent(HelpSettings.this, MyHelpList.class);
			intent5.putExtra("title", "如意币");
			intent5.putExtra("type", "5");
			startActivity(intent5);
			break;
		case R.id.help_6:
			Intent intent6 = new Intent(HelpSettings.this, MyHelpList.class);
			intent6.putExtra("title", "意向金");
			intent6.putExtra("type", "6");
			startActivity(intent6);
			break;
		case R.id.help_7:
			Intent intent7 = new Intent(HelpSettings.this, MyHelpList.class);
			intent7.putExtra("title", "保证金");
			intent7.putExtra("type", "7");
			startActivity(intent7);
			break;
		default:
			break;
		}
	}

}
