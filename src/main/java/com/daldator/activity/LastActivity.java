/*
 * Closes itself as soon as it is created, showing no layout of its own.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;

public class LastActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
