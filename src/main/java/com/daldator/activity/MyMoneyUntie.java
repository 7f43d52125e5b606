/*
 * Bank-card unbinding screen that shows the card passed in the launching intent: its icon loaded
 * through the shared ImageLoader, the bank name, and the last four characters of the card account.
 * onCreate calls setBackView to wire the header and setViews to fill the body, and the back button
 * finishes the activity. onGetData posts a user id to an encrypted URL through a Volley queue
 * created on first use. On a success code it stores the response, shows a toast and closes the
 * screen.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyUntie extends Activity implements View.OnClickListener {
    private EditText mBankNo;
    private EditText mBankAcc;
    private TextView mName;
    private TextView mBid;
    private Button mBtn_ok;
    private ImageView mBankIcon;

    private RelativeLayout mBackButton;
    private TextView mBackTitle;
    private ImageView mBackImage;


    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Created by the first onGetData call and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_my_money_untie);
        setBackView();
        setViews();
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    //设置头部
    private void setBackView(){
        mBackButton = (RelativeLayout) findViewById(R.id.button_back);
        mBackTitle = (TextView) findViewById(R.id.button_title);
        mBackImage = (ImageView) findViewById(R.id.pic_back);
        mBackImage.setImageResource(R.drawable.arrow_icon);
        mBackTitle.setText("银行卡解绑");
        mBackButton.setOnClickListener(this);
    }
    // 设置页面
    private void setViews() {
        mBankIcon = (ImageView) findViewById(R.id.bank_icon);
        mName = (TextView) findViewById(R.id.name);
        mBid = (TextView) findViewById(R.id.bid);
        mBankAcc = (EditText) findViewById(R.id.bankAcc);
        mBtn_ok = (Button) findViewById(R.id.btn_ok);
        mBtn_ok.setOnClickListener(this);


        Intent intent = getIntent();


        // The launching intent must carry extras "bank_icon", "name" and "bankacc".
        showImage(mBankIcon,intent.getExtras().getString("bank_icon"));//显示银行logo
        mName.setText(intent.getExtras().getString("name"));//显示银行名称
        String str = intent.getExtras().getString("bankacc");
        // Keeps the last four characters, so "1234567890" becomes "尾号：7890"; an account shorter
        // than four characters makes substring throw.
        str = "尾号："+str.substring(str.length()-4, str.length());
        mBid.setText(str);//显示卡号尾号
    }

    @Override
    public void onClick(View v) {
        // Only the header back button has a case in this switch.
        switch (v.getId()) {
            case R.id.button_back://退出
                finish();
                break;
        }
    }

    private void showImage(ImageView imageView,String urlPath){
        //显示图片
        imageLoader.displayImage(urlPath, imageView,
                options,
                new SimpleImageLoadingListener());
    }
    /**
     * params[0] is the endpoint; flag 0 sends params[1] as user_id, and any other flag sends an
     * empty map.
     */
    private void onGetData(final int flag, String... params) {
        Map<String, String> param = new HashMap<>();

        switch (flag) {
            case 0:
                param.put("user_id", params[1]);

                break;

        }

        // The map goes to AppNet.getEncryption with the URL and to AppNet.getMap for the request
        // parameters.
        String url_param = AppNet.getEncryption(params[0], param);//加密URL

        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue mQueue = mRequestQueue;

        Request<JSONObject> request = new NormalPostRequest(url_param,

                new Response.Listener<JSONObject>() {      //回调函数

                    @Override
                    public void onResponse(JSONObject response) {
                        String errcode = null;
                        switch (flag) {
                            case 0:
                                try {
                                    errcode = response.getString("errcode");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Success means errcode ends in "0": the response is saved with
                                // setUserData, a toast is shown and the screen closes. Any other
                                // code does nothing.
                                if (errcode != null && errcode.endsWith("0")) {
                                    AppPreferences.setUserData(MyMoneyUntie.this, response.toString());
                                    AppToast.show(MyMoneyUntie.this, "操作成功");

                                    MyMoneyUntie.this.finish();
                                }
                                break;

                        }
                    }
                },

                new Response.ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // An error with a null message shows no toast.
                        if (arg0.getMessage() != null) {
                            AppToast.show(MyMoneyUntie.this, "网络连接失败!");
                        }
                    }
                }, AppNet.getMap(param));  //必传参数
        mQueue.add(request);
    }

}
