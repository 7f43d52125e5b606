/*
 * Shows one transaction record from MyMoneyList, reading its seven fields from the launching
 * intent's extras. Each field is shown in its text view after a Chinese label. The state label is
 * made visible only when the state is "0". The back button closes the screen.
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

public class MyMoneyListDetail extends Activity implements View.OnClickListener{
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mPicBack;
	private TextView Mno_order;
	private TextView Mtypes_info;
	private TextView Mmoney_order;
	private TextView Mpay_path;
	private TextView Mcreate_time;
	private TextView Mbalance;
	private TextView Mstate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_moneylist_detail);
		setBackView();
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mPicBack = (ImageView) findViewById(R.id.pic_back);
		mPicBack.setImageResource(R.drawable.arrow_icon);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("交易明细记录详细");
		mBackButton.setOnClickListener(this);
		// Expects the intent to carry extras: without them getExtras() returns null and the calls
		// below throw, and a missing "state" extra makes the equals call below throw.
		Intent intent = getIntent();
		Mno_order = (TextView) findViewById(R.id.no_order);	
		Mno_order.setText("流水号："+intent.getExtras().getString("no_order"));
		Mtypes_info = (TextView) findViewById(R.id.types_info);	
		Mtypes_info.setText("类　型："+intent.getExtras().getString("types_info"));
		Mmoney_order = (TextView) findViewById(R.id.money_order);	
		Mmoney_order.setText("费　用："+intent.getExtras().getString("money_order"));
		Mpay_path = (TextView) findViewById(R.id.pay_path);	
		Mpay_path.setText("支付方式："+intent.getExtras().getString("pay_path"));
		Mcreate_time = (TextView) findViewById(R.id.create_time);	
		Mcreate_time.setText("时间："+intent.getExtras().getString("create_time"));
		Mbalance = (TextView) findViewById(R.id.balance);	
		Mbalance.setText("余额："+intent.getExtras().getString("balance"));
		Mstate = (TextView) findViewById(R.id.state);	
		// Only state "0" changes the label; for any other value it keeps the visibility set in the
		// layout.
		if(intent.getExtras().getString("state").equals("0")){
			Mstate.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button_back:
			finish();
			break;
		}
		
	}

}
