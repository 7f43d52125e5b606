/*
 * Withdrawal screen. On each start it posts the user id to the bank-card endpoint and, on a
 * success code, shows the bound card's icon, name and number. Pressing confirm checks the typed
 * whole-number amount against the balance passed in the launching intent, then posts a withdrawal
 * order carrying the stored card number. Both requests go through onGetData, which builds an
 * encrypted URL, queues a NormalPostRequest on one shared Volley queue and branches on flag in the
 * callback. The card fields land in BankcardData, which the confirm path reads back, and a
 * successful order returns RESULT_OK with action "MyMoney" before closing.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.daldator.dao.MyBankcardData;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyTX extends Activity implements View.OnClickListener {

    private RelativeLayout mBackButton;
    private TextView mBackTitle;
    private TextView mOk;
    private TextView mBalance_money;//余额显示
    private ImageView mPicBack;
    private EditText mMyMoney;
    private String money2_txt;
    private String sFundacc;
    private String sBankno;
    private String sBankacc;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    private ImageView Mbank_icon;
    private TextView Mbank_name;
    private TextView Mbank_card;


    /**
     * Filled field by field in getData from the card response; its card number is what the
     * withdrawal order sends as bankacc.
     */
    private MyBankcardData BankcardData = new MyBankcardData();
    /**
     * Created by the first onGetData call and reused by later ones; stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_my_money_tx);
        setBackView();
    }

    /**
     * Runs on every start, including returns from other screens, so the card shown is fetched
     * again each time; for flag 1 only the URL and params[1], the user id, are read.
     */
    public void onStart() {
        super.onStart();
        // 加载银行卡信息
        onGetData(1, "http://203.0.113.10/api/Ll/bankcardbind", AppData.UID);
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }


    // 设置背景
    private void setBackView() {
        mBackButton = (RelativeLayout) findViewById(R.id.button_back);
        mPicBack = (ImageView) findViewById(R.id.pic_back);
        mPicBack.setImageResource(R.drawable.arrow_icon);
        mBackTitle = (TextView) findViewById(R.id.button_title);
        mBackTitle.setText("提现");
        mOk = (TextView) findViewById(R.id.id_ok);

        mBackButton.setOnClickListener(this);

        mMyMoney = (EditText) findViewById(R.id.my_money);
        mBalance_money = (TextView) findViewById(R.id.balance_money);
        mOk.setOnClickListener(this);
        Mbank_icon = (ImageView) findViewById(R.id.bank_icon);
        Mbank_name = (TextView) findViewById(R.id.bank_name);
        Mbank_card = (TextView) findViewById(R.id.bank_card);

        //接收传过来的余额数据
        Intent intent1 = getIntent();
        // The launching intent must carry extras with a "balance_money" string; the same raw
        // string is parsed again in onClick.
        mBalance_money.setText("可用余额："+intent1.getExtras().getString("balance_money"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                this.finish();
                break;
            case R.id.id_ok:

                // Input that is empty after trimming stops here with a toast; a non-empty value
                // goes to parseInt, which accepts only whole numbers.
                String money1 = mMyMoney.getText().toString().trim();
                if (money1.length() < 1){
                    AppToast.show(MyMoneyTX.this, "金额不能为空!");
                    break;
                } ;
                int moneyint = Integer.parseInt(money1);

                Intent intent = getIntent();

                if(mMyMoney.getText()!=null){
                    money2_txt = mMyMoney.getText().toString();
                }
                sFundacc = intent.getExtras().getString("fundacc");
                sBankno = intent.getExtras().getString("bankno");
                sBankacc = intent.getExtras().getString("bankacc");
                String uid =AppData.UID;//用户id
                String types="1";
                String patchPath="1";//充值渠道
                String marginmoneys=intent.getExtras().getString("balance_money");//获取可用余额

                // Drops the last three characters of the balance string, so "1500.00" becomes
                // "1500"; the result must parse as an int for the comparison below.
                String marginmoney = marginmoneys.substring(0,marginmoneys.length()-3);//截取余额的真实数字
                Log.e("kangte", marginmoney);

                int marginer=Integer.parseInt(marginmoney);
                // Amounts above the integer part of the balance are refused; an equal amount
                // passes, e.g. 1500 against "1500.00" gives 1500 > 1500 false.
                if (moneyint>marginer)
                {
                    AppToast.show(MyMoneyTX.this, "输入金额不能大于钱包余额!");
                    mMyMoney.getText();
                    break;
                }
                // The card number comes from BankcardData, which getData fills after the onStart
                // request succeeds; the five values after the URL map in order to user_id, types,
                // pay_path, money_order and bankacc in onGetData.
                String bankno = BankcardData.getCard_no();
                String url = "http://203.0.113.10/api/Lianlian/order_cashIn";
                onGetData(0,url,uid,types,patchPath,money1,bankno);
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
     * 请求数据
     */
    private void onGetData(final int flag, String... params) {
        // params[0] is the endpoint URL and the rest are positional: flag 0 reads params[1] to
        // params[5], flag 1 reads params[1], and any other flag sends an empty map.
        Map<String, String> param = new HashMap<>();

        switch (flag) {
            case 0:// 提现下单
                param.put("user_id", params[1]);
                param.put("types",params[2]);
                param.put("pay_path",params[3]);
                param.put("money_order",params[4]);
                param.put("bankacc",params[5]);
                break;
            case 1:// 获取绑定的银行卡
                param.put("user_id", params[1]);
                break;
        }

        // The same map feeds AppNet.getEncryption together with the URL, and AppNet.getMap for the
        // request's parameters below.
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
                                // Success is an errcode string ending in "0"; if the key is
                                // missing errcode stays null, and like any other code the screen
                                // stays as it is with no message.
                                if (errcode != null && errcode.endsWith("0")) {
                                    // The whole order response is stored through setUserData
                                    // before the result is set and the activity finishes.
                                    AppPreferences.setUserData(MyMoneyTX.this, response.toString());
                                    AppToast.show(MyMoneyTX.this, "操作成功！我们会在两个工作日内进行处理。");

                                    setResult(RESULT_OK, new Intent().setAction(
                                            "MyMoney"));
                                    MyMoneyTX.this.finish();
                                }
                                break;
                            case 1:
                                try {
                                    errcode = response.getString("errcode");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (errcode != null && errcode.endsWith("0")) {
                                    getData(response.toString());
                                }
                                break;
                        }
                    }
                },

                new Response.ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // For either flag, an error whose message is null shows nothing; any other
                        // shows one generic network toast.
                        if (arg0.getMessage() != null) {
                            AppToast.show(MyMoneyTX.this, "网络连接失败!");
                        }
                    }
                }, AppNet.getMap(param));  //必传参数
        mQueue.add(request);
    }

    /*
    绑定的银行卡数据接受
     */
    private void getData(String jsonData) {
        // Skips empty, "null" and "[]" bodies before parsing the text into a JSONObject, which is
        // also stored through setUserData.
        if (!jsonData.equals("") && !jsonData.equals("null")
                && jsonData != null && !jsonData.equals("[]")) {

            JSONObject jsonObject = JsonTools.getJsonObject(jsonData);
            AppPreferences.setUserData(MyMoneyTX.this, jsonObject.toString());
            // All fields are read inside one try, so a missing key stops the remaining setters and
            // only logs; the views below are still updated with whatever was set.
            try {
                BankcardData.setBank_code(jsonObject.getString("bank_code"));
                BankcardData.setBank_name(jsonObject.getString("bank_name"));
                BankcardData.setCard_no(jsonObject.getString("card_no"));
                BankcardData.setCard_type(jsonObject.getString("card_type"));
                BankcardData.setNo_agree(jsonObject.getString("no_agree"));
                BankcardData.setBank_icon(jsonObject.getString("bank_icon"));
            } catch (Exception e) {
                Log.e("kangte", e.getMessage()+"//");
            }

            showImage(Mbank_icon, BankcardData.getBank_icon());
            Mbank_name.setText(BankcardData.getBank_name());
            Mbank_card.setText("尾号："+BankcardData.getCard_no()+"      "+BankcardData.getCard_type());
        }
    }


    /**
     * Acts only on messages with what == 1 whose obj is a JSON string. When useBala is not a
     * single space it calls onGetData with flag 0, which reads just the five values after the URL:
     * the user id, "1", orderId, amt and bankNo become user_id, types, pay_path, money_order and
     * bankacc.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String json = (String) msg.obj;
                try {

                    JSONObject object = new JSONObject(json);
                    if(!object.getString("useBala").equals(" ")) {

                        Log.e("kangte", object.getString("useBala"));
                        String url = "http://203.0.113.10/api/User/msMoney";

                        onGetData(0, url, AppData.UID, "1", object.getString("orderId"), object.getString("amt"), object.getString("bankNo"),object.getString("bankAcc"), object.getString("balance"),object.getString("useBala"), object.getString("cashBala"),object.getString("summary"), object.getString("bussNo"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
