/*
 * Lets the user switch push messages, ring and vibration on or off, with each switch kept in
 * AppPreferences. The stored values are applied to the checkboxes before any listener is attached,
 * so restoring the state does not trigger those listeners. After that, each toggle resumes or
 * stops JPush, or sets the system ringer mode from the sound and vibrate boxes together, and then
 * saves the new value.
 */
package com.daldator.activity;

import android.app.Activity;
import android.app.Service;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorvenia.R;
import com.daldator.utils.AppPreferences;

public class MessageSettings extends Activity implements OnClickListener {

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private ImageView mBackImage;
	private CheckBox mMessage, mSound, mShock;
	private AudioManager audioManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_settings);
		audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		setBackView();
		setView();

	}

	private void setView() {
		mMessage = (CheckBox) findViewById(R.id.message_box);
		mSound = (CheckBox) findViewById(R.id.sound_box);
		mShock = (CheckBox) findViewById(R.id.shock_box);
		// These setChecked calls run before the listeners are set, so restoring saved state never
		// stops push or changes the ringer.
		if (AppPreferences.getMessageRemind(this)) {
			mMessage.setChecked(true);
		} else {
			mMessage.setChecked(false);
		}
		if (AppPreferences.getMessageShock(this)) {
			mShock.setChecked(true);
		} else {
			mShock.setChecked(false);
		}
		if (AppPreferences.getMessageRing(this)) {
			mSound.setChecked(true);
		} else {
			mSound.setChecked(false);
		}
		mMessage.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener acts only while the box is clickable, and the new state is read
				// from the checkbox itself.
				if (buttonView.isClickable()) {
					boolean b = mMessage.isChecked();
					if (b) {
						JPushInterface.resumePush(getApplicationContext());
					} else {
						JPushInterface.stopPush(getApplicationContext());
					}
					AppPreferences.setMessageRemind(MessageSettings.this, b);
				}
			}
		});
		mSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isClickable()) {
					boolean b = mSound.isChecked();
					// Sound on gives RINGER_MODE_NORMAL. Sound off gives VIBRATE if the vibrate
					// box is checked, otherwise SILENT.
					if (!b) {
						if (mShock.isChecked())
							// 振动
							audioManager
									.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						else
							// 静音 不振动
							audioManager
									.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					} else
						// 正常模式
						audioManager
								.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					AppPreferences.setMessageRing(MessageSettings.this, b);
				}
			}
		});
		mShock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isClickable()) {
					boolean b = mShock.isChecked();
					// Vibrate on always gives VIBRATE, even with sound checked. Vibrate off gives
					// NORMAL if sound is checked, otherwise SILENT.
					if (!b) {
						if (mSound.isChecked())
							// 正常模式
							audioManager
									.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						else
							// 静音
							audioManager
									.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					} else
						// 振动
						audioManager
								.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					AppPreferences.setMessageShock(MessageSettings.this, b);
				}
			}
		});
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("消息设置");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		}
	}
}
