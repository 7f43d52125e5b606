/*
 * JPush tag and alias result callback that ignores every result it receives.
 */
package com.daldator.activity;

import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

class tagAliasCallback implements TagAliasCallback {

	@Override
	public void gotResult(int arg0, String arg1, Set<String> arg2) {
	}

}
