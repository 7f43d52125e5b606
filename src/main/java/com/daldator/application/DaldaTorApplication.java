/*
 * Application subclass whose only addition is a shared static tag string, initially "0".
 */
package com.daldator.application;

import android.app.Application;

public class DaldaTorApplication extends Application{

	 public static String s_tag = "0";
	 
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
}
