/*
 * Inflates the chat-tab layout and sets up its header bar with a fixed title. The back area and
 * the confirm button both route to this fragment's onClick, which is empty. lazyLoad is also
 * empty, so the fragment loads no data.
 */
package com.daldator.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.R;

public class TestFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle, mBackConfirm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View fragmentview = inflater.inflate(R.layout.activity_tab_chat,
				container, false);
		setBackView(fragmentview);
		return fragmentview;
	}

	/**
	 * findViewById returns null for an id the layout lacks, and the setText and setOnClickListener
	 * calls below would then throw.
	 */
	private void setBackView(View view) {
		mBackButton = (RelativeLayout) view.findViewById(R.id.button_back);
		mBackTitle = (TextView) view.findViewById(R.id.button_title);
		mBackConfirm = (TextView) view.findViewById(R.id.button_confirm);
		mBackTitle.setText("苗如意");
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onClick(View view) {
	}

}
