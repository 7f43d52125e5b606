/*
 * Sends a sign-in request for the current user as soon as the screen opens and reports the
 * server's answer in a toast. onCreate posts the user id through a lazily created Volley queue,
 * then sets up the title bar. An errcode ending in "0" shows one message, any other errcode shows
 * another, and a response without errcode shows nothing. The queue is stopped in onDestroy.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Mysign_in extends Activity implements View.OnClickListener{

    private RelativeLayout mBackButton;
    private ImageView mBackImage;
    private TextView mBackTitle;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sign_in);
        // Sending before setBackView is fine: Volley posts the response to the main thread, so it
        // runs only after onCreate has returned and the views exist.
        onGetData(1, "http://203.0.113.10/api/Signin/add", AppData.UID);
        setBackView();
        setMoneyView();
    }
    private void setBackView() {
        mBackButton = (RelativeLayout) findViewById(R.id.button_back);
        mBackTitle = (TextView) findViewById(R.id.button_title);
        mBackImage = (ImageView) findViewById(R.id.pic_back);
        mBackImage.setImageResource(R.drawable.arrow_icon);
        mBackTitle.setText("我的签到");
        mBackButton.setOnClickListener(this);
    }
    private void setMoneyView() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                this.finish();
                break;

            default:
                break;



        }

    }
    /**
     * params[0] is the endpoint URL and params[1] the user id; flag 1 is the only flag that adds a
     * parameter, any other sends an empty map.
     */
    private void onGetData(final int flag, String... params) {
        Map<String, String> map = new HashMap<String, String>();

        switch (flag) {
            case 1:
                map.put("user_id", params[1]);
                break;
            default:
                break;
        }
        // 编码参数map
        String url = AppNet.getEncryption(params[0], map);
        // Created on first use and reused by later calls until onDestroy stops it.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue requestQueue = mRequestQueue;
        Request<JSONObject> request = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String errcode = null;
                        switch (flag) {
                            case 1:
                                try {
                                    errcode = jsonObject.getString("errcode");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A response without errcode ends here without any toast.
                                if (errcode == null) {
                                    break;
                                }
                                // An errcode whose last character is "0" shows 您已经签到!, while any
                                // other value shows the already-signed-in-today message.
                                if (errcode.endsWith("0")) {
                                    AppToast.show(Mysign_in.this, "您已经签到!");
                                }else {
                                    AppToast.show(Mysign_in.this, "抱歉，今天您已经签到!");
                                }
                                break;
                                default:
                                    break;
                        }
                }
                        }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The message is logged even when it is null, in which case no toast follows.
                    Log.e("王磊", volleyError.getMessage() + "      //");
                    if (volleyError.getMessage() != null) {
                        AppToast.show(Mysign_in.this, "网络连接失败!");
                    }
                }
                }, AppNet.getMap(map));
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue only if onGetData created it.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

}
