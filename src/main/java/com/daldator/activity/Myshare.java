/*
 * Shows a fixed invitation web page in a WebView and lets the user share it. The title bar's back
 * area closes the screen, and its right-hand image opens the Share popup with a fixed URL,
 * description and title. The list refresh, load-more and item-click callbacks required by the
 * implemented interfaces have empty bodies.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.R;
import com.daldator.lc.sharetool.Share;
import com.daldator.xlistview.XListView;

public class Myshare extends Activity implements View.OnClickListener,
        XListView.IXListViewListener,
        AdapterView.OnItemClickListener {
    private RelativeLayout mBackButton;
    private ImageView mBackImage;
    private TextView mBackTitle;
    private ImageView Mshare;
    private WebView Mweb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share);
        setBackView();
        setInte();
    }

    private void setBackView() {
        mBackButton = (RelativeLayout) findViewById(R.id.button_back);
        mBackTitle = (TextView) findViewById(R.id.button_title);
        mBackImage = (ImageView) findViewById(R.id.pic_back);
        mBackImage.setImageResource(R.drawable.arrow_icon);
        mBackTitle.setText("分享给好友");
        mBackButton.setOnClickListener(this);
        Mshare= (ImageView) findViewById(R.id.image_confirm);
        Mshare.setImageResource(R.drawable.share);
        // Both the back area and this image report to onClick, which tells them apart by view id.
        Mshare.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_back:
                this.finish();
                break;
            case R.id.image_confirm:
                String  mUrl="http://test001.example/SmsMry/";
                String  mDesc="我正在使用苗木买卖神器-“苗如意”，邀请您一起来称心如意地买苗卖苗。";
                String mTitle="【苗如意】买苗卖苗，轻松如意！";
                // The popup is anchored to the tapped image and shares the same URL that setInte
                // loads into the WebView.
                new Share().getPopupWindow(this,view,mUrl,mDesc,mTitle);
                break;
            default:
                break;
        }


    }
    private void setInte(){

        Mweb = (WebView) findViewById(R.id.web);
        // Loads the page as soon as the screen is created, right after the title bar is set up.
        Mweb.loadUrl("http://test001.example/SmsMry/");

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

}
