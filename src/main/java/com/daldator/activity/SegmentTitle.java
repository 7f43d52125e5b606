/*
 * Activity that shows the title layout, looks up its three segment views and hides all of them on
 * creation.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorvenia.R;

public class SegmentTitle extends Activity {
    private SegmentView mMySeg;
    private Segment2View mMySeg2;
    private Segment3View mMySeg3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_title);
        // Each id must exist in app_title with the matching view type, or the cast or the
        // setVisibility calls below fail.
        mMySeg = (SegmentView) findViewById(R.id.my_seg);
        mMySeg2 = (Segment2View) findViewById(R.id.my_seg2);
        mMySeg3 = (Segment3View) findViewById(R.id.my_seg3);
        // GONE hides each view and frees its layout space.
        mMySeg.setVisibility(View.GONE);
        mMySeg2.setVisibility(View.GONE);
        mMySeg3.setVisibility(View.GONE);

    }
}
