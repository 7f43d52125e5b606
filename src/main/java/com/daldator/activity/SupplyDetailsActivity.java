/*
 * Shows one supply posting, identified by the "supply_id" extra, and lets the user favorite, share
 * or quote it. onCreate may first mark a notice read, then requests the posting's detail, binds
 * the header views and sets up two tabs. A RadioGroup switches AllReplyFragment and
 * AllOfferListFragment into fragmentcontent while a cursor image slides under the tabs. onGetData
 * builds parameters for a numeric flag, posts them through one shared Volley queue, and handles
 * the JSON reply by the same flag. Flag 1 fills the shared mDemandInfo and calls setDemand to
 * render it; flags 5 and 6 favorite or unfavorite and then fetch the detail again. The image grid
 * adapter reads picture URLs from mDemandInfo whenever it binds an item.
 */
package com.daldator.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.DemandInfo;
import com.daldator.fragment.AllOfferListFragment;
import com.daldator.fragment.AllReplyFragment;
import com.daldator.fragment.SquareFragment;
import com.daldator.lc.sharetool.Share;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.utils.UpTime;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应详情
 *
 */
public class SupplyDetailsActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * 返回键布局
     */
    private RelativeLayout mBackButton;
    /**
     * 返回图片
     */
    private ImageView mPicBackImg;
    /**
     * 返回键标题
     */
    private TextView mBackTitle;
    /**
     * 返回键确定按钮布局
     */
    private TextView mBackConfirm;
    /**
     * 返回键确定按钮图片
     */
    private ImageView mConfirmImg;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 用户名
     */
    private TextView mName;
    /**
     * 详细地址
     */
    private TextView mAddress;
    /**
     * 有效期
     */
    private TextView mDate;
    /**
     * 付款方式
     */
    private TextView mPayFunction;
    /**
     * 需求描述
     */
    private TextView mDetail;
    /**
     * 已有*人接单
     */
    private TextView mNum;
    /**
     * 状态按钮图
     */
    private ImageView mQuoteImg;
    /**
     * 头像
     */
    private ImageView mHeadView;
    /**
     * 电话
     */
    private ImageView mPhotoImg;
    /**
     * 转发
     */
    private ImageView mTranspondImg;
    /**
     * 收藏
     */
    private ImageView mCollectImg;
    /**
     * 转发
     */
    private LinearLayout mTranspondLayout;
    /**
     * 收藏
     */
    private LinearLayout mCollectLayout;
    /**
     * 发布时间
     */
    private TextView mTime;
    /**
     * 收藏的数量
     */
    private TextView mCollectNumTV;
    /**
     * 单选按钮组
     */
    private RadioGroup radioGroup;
    /**
     * 第一个选项卡单选
     */
    private RadioButton possessButton;
    /**
     * 第二个选项卡单选
     */
    private RadioButton ransomButton;
    /**
     * imageview每个Tab标签下滑动线
     */
    private ImageView mCursor;
    /**
     * 动画图片偏移量
     */
    private int mBmpW;
    /**
     * 当前页卡编号
     */
    private int mCurrIndex = 0;
    /**
     * imageview 对应的 fragment
     */
    private Fragment mAllOfferList;
    /**
     * Fragment for the first tab (radio1), while mAllOfferList belongs to radio2. Each is created
     * on its first selection and reused on later switches.
     */
    private Fragment mAllReply;
    /**
     * Image options used by every setImage call. They are built and replaced in the grid adapter's
     * getView whenever a new item view is inflated.
     */
    DisplayImageOptions options;
    // 图片网格
    private GridView mGridView;
    // 图片网格适配器
    private GridAdapter mGridAdapter;
    //创建需求实体类
    DemandInfo mDemandInfo = new DemandInfo();
    // 时间解析工具类
    private UpTime upTime = new UpTime();
    //供应ID
    private String DemandRequestId = "";
    /**
     * Process-wide loader singleton. The grid adapter initializes it with a default configuration
     * when it inflates an item.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    //初始选中的选项卡
    private String selectString = null;
    //获取通知ID
    private String notice_id = null;
    // 网络请求队列
    private RequestQueue mRequestQueue;

    /**
     * Social service controller whose configuration supplies the SSO handler that onActivityResult
     * forwards authorization results to.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supply_details);

        // getExtras() is used without a null check, so this screen must be started with a bundle.
        // That bundle must hold supply_id and select_string, and select_string must not be null
        // because it is compared with equals at the end of onCreate.
        Intent intent = getIntent();
        DemandRequestId = intent.getExtras().getString("supply_id");
        selectString = intent.getExtras().getString("select_string");

        // notice_id is optional. When present, flag 7 marks the notice read, and its response does
        // not change the screen.
        if (intent.getExtras().getString("notice_id") != null){
            notice_id = intent.getExtras().getString("notice_id");
            // 标记已读
            onGetData(7,"http://203.0.113.10/api/Notice/read",AppData.UID,notice_id);
        }

        /** 获取供应详细 */
        onGetData(1,"http://203.0.113.10/api/Supply/detail",AppData.UID,DemandRequestId);
        // 初始化界面布局
        setBackView();
        // setHeadView binds the views that setDemand later fills. The detail request above is
        // asynchronous, and Volley delivers its result on the main thread only after onCreate
        // returns, so binding the views afterwards is early enough.
        setHeadView();

        /** RadioGroup选项卡*/
        mCursor = (ImageView) findViewById(R.id.cursor);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        possessButton = (RadioButton) findViewById(R.id.radio1);
        ransomButton = (RadioButton) findViewById(R.id.radio2);

        // Runs on every check change, including the radioGroup.check call at the end of onCreate,
        // which first fills fragmentcontent.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Animation animation = null;
                int index = 0;/*获取按钮下标*/

                // "rid" passes the supply id to a tab fragment. The bundle only matters when that
                // fragment is instantiated for the first time.
                Bundle bundles = new Bundle();
                bundles.putString("rid",DemandRequestId);
                Log.i("SupplyDetails","详情页头部获取到的需求ID-------------:"+DemandRequestId);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (checkedId == R.id.radio1) {
                    index = 0;
                } else if (checkedId == R.id.radio2) {
                    index = 1;
                }
                // Picks the slide direction by comparing the new tab index with mCurrIndex. Going
                // from 1 to 0 slides content in from the left; otherwise it slides in from the
                // right.
                if (index < mCurrIndex) {
                    ft.setCustomAnimations(R.anim.slide_in_left,
                            R.anim.slide_out_right,R.anim.slide_in_right,
                            R.anim.slide_out_left);
                } else {
                    ft.setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_left,R.anim.slide_in_left,
                            R.anim.slide_out_right);
                }

                switch (checkedId) {
                    case R.id.radio1:
                        if (checkedId != 0) {
                            // Slides the cursor from its current offset back to x = 0. For
                            // example, on a 1080-pixel-wide screen mBmpW is 540, so leaving tab 1
                            // animates from 540 to 0.
                            animation = new TranslateAnimation(mBmpW * mCurrIndex,0, 0, 0);
                        }
                        ft.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right,R.anim.slide_in_right,R.anim.slide_out_left);
                        // Updated only after the animation is built, because the animation's start
                        // point reads the old index.
                        mCurrIndex = 0;
                        System.out.println("fragment out "+ String.valueOf(mAllReply));
                        // Created once with the bundle; later selections of this tab reuse the
                        // same instance.
                        if (null == mAllReply) {
                            mAllReply = Fragment.instantiate(SupplyDetailsActivity.this, AllReplyFragment.class.getName(),bundles);
                            System.out.println("fragment done "+ String.valueOf(mAllReply));
                        }
                        // An already attached fragment is not replaced again. Each actual
                        // replacement is pushed on the back stack.
                        if (!mAllReply.isAdded()) {
                            ft.replace(R.id.fragmentcontent, mAllReply);
                            ft.addToBackStack(null);
                        }
                        break;

                    case R.id.radio2:
                        // Moves the cursor from the current offset to mBmpW, the right half of the
                        // screen. From tab 0 on a 1080-pixel screen this animates from 0 to 540.
                        animation = new TranslateAnimation(mBmpW * mCurrIndex, mBmpW, 0, 0);
                        ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left,R.anim.slide_in_left,R.anim.slide_out_right);
                        mCurrIndex = 1;
                        // Same lazy creation as the first tab, using AllOfferListFragment with the
                        // same "rid" bundle.
                        if (null == mAllOfferList) {
                            mAllOfferList = Fragment.instantiate(SupplyDetailsActivity.this,AllOfferListFragment.class.getName(),bundles);
                        }
                        if (!mAllOfferList.isAdded()) {
                            ft.replace(R.id.fragmentcontent, mAllOfferList);
                            ft.addToBackStack(null);
                        }
                        break;
                }
                // setFillAfter keeps the cursor drawn at its end offset after the 300 ms slide. A
                // TranslateAnimation only moves the drawing, not the view's layout position.
                if (animation != null) {
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    mCursor.startAnimation(animation);
                }
                // Committed even when no replace was added, for example when the chosen fragment
                // is already attached.
                ft.commit();
            }
        });
        // 初始化ImageView的位置
        InitImageView(0);
        // InitImageView(0) has already sized the cursor, so the slide offsets are valid here. "0"
        // opens the first tab and any other value opens the second. The check fires the listener
        // above with mCurrIndex still 0, so selecting the second tab animates the cursor from 0 to
        // mBmpW.
        if(selectString.equals("0")){
            radioGroup.check(R.id.radio1);
        }else {
            radioGroup.check(R.id.radio2);
        }
    }

    /**
     * 初始化返回键按钮布局
     */
    private void setBackView(){
        // 返回控件
        mBackButton = (RelativeLayout) findViewById(R.id.button_back);
        // 返回标题
        mBackTitle = (TextView) findViewById(R.id.button_title);
        // 返回按钮图片
        mPicBackImg = (ImageView) findViewById(R.id.pic_back);
        // 返回控件确定按钮
        mBackConfirm = (TextView) findViewById(R.id.button_confirm);
        // 返回控件确定按钮图片
        mConfirmImg = (ImageView) findViewById(R.id.image_confirm);
        // 设置界面标题“供应详情”
        mBackTitle.setText("供应详情");
        // 设置返回按钮图片
        mPicBackImg.setImageResource(R.drawable.arrow_icon);
        // 设置返回按钮点击事件
        mBackButton.setOnClickListener(this);
        // 设置确定按钮点击事件
        mBackConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                this.finish();
                break;
            // The share URL and description come from whatever mDemandInfo holds. Before the
            // detail response arrives, they are the entity's initial values.
            case R.id.transpond_layout:
                // 转发
                String mUrl = mDemandInfo.getShareurl();
                String mDesc = mDemandInfo.getmDesc();
                Share share = new Share();
                share.getPopupWindow(this,view,mUrl,mDesc,"供应");
                break;
            case R.id.quote_img:
                // Statuses "0" and "1" both open QuetoListActivity with the description and
                // request id. They differ only in the "first" extra: true for status 0, false for
                // 1. Any other status does nothing.
                if ("0".equals(mDemandInfo.getmStatus())){
                    Intent intent = new Intent(this,QuetoListActivity.class);
                    intent.putExtra("detail",mDemandInfo.getmDesc());
                    intent.putExtra("request_id",mDemandInfo.getmRequestId());
                    intent.putExtra("first",true);
                    startActivity(intent);
                }

                if ("1".equals(mDemandInfo.getmStatus())){
                    Intent intent = new Intent(this,QuetoListActivity.class);
                    intent.putExtra("detail",mDemandInfo.getmDesc());
                    intent.putExtra("request_id",mDemandInfo.getmRequestId());
                    intent.putExtra("first",false);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed pops a tab transaction if the back stack has one. finish() is then
        // called regardless, so Back always closes this screen.
        super.onBackPressed();
        this.finish();
    }

    /**
     * 初始化滑动线
     * @param arg 初始选项卡下标
     */
    private void InitImageView(int arg) {
        // 获取屏幕像素
        DisplayMetrics dm = new DisplayMetrics();
        // 赋值给dm
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获得屏幕宽度
        int screenW = dm.widthPixels;
        // 平均分配，一个屏幕有几个fragment
        mBmpW = screenW / 2;
        // Makes the cursor exactly one tab wide, half the screen width. A 1080-pixel screen gives
        // mBmpW = 540.
        ViewGroup.LayoutParams lp = mCursor.getLayoutParams();
        // 设定所要填充的图片示例
        lp.width = mBmpW;
        // The image matrix then shifts the drawable by arg tab widths. With arg 0 from onCreate,
        // there is no shift.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置要填充的布局
        mCursor.setLayoutParams(lp);
        // 设置图片在imageView里面的矩阵
        Matrix matrix = new Matrix();
        // 在已有（现有）的矩阵上，通过指定的x和y值来进行位置的移动
        matrix.postTranslate(mBmpW * arg, 0);
        // 设置需要动画的图片布局矩阵
        mCursor.setImageMatrix(matrix);
    }

    /**
     * 设置图片
     *
     * @param icon
     * @param url
     */
    private void setImage(final ImageView icon, String url) {
        // url is trimmed first, so callers must pass a non-null string. The listeners do nothing,
        // so what the user sees while loading or after a failure comes from the placeholders in
        // options.
        imageLoader.displayImage(url.trim(), icon, options,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view,
                                                 int current, int total) {
                    }
                });
    }

    /**
     * 设置头部显示内容
     */
    public void setHeadView() {
        // 找到想要填充控件的地址
        mName = (TextView) findViewById(R.id.name_textview);
        mAddress = (TextView) findViewById(R.id.site_textview);
        mDate = (TextView) findViewById(R.id.date_textview);
        mPayFunction = (TextView) findViewById(R.id.payment_method_textview);
        mDetail = (TextView) findViewById(R.id.content_textview);
        mNum = (TextView) findViewById(R.id.quote_number_textview);
        mTime = (TextView)findViewById(R.id.time_textview);
        mCollectNumTV = (TextView)findViewById(R.id.collect_number_textview);
        mQuoteImg = (ImageView)findViewById(R.id.quote_img);
        mHeadView = (ImageView) findViewById(R.id.head_view);
        mPhotoImg = (ImageView) findViewById(R.id.phone_img);
        mTranspondImg = (ImageView) findViewById(R.id.transpond_img);
        mCollectImg = (ImageView) findViewById(R.id.collect_img);
        mTranspondLayout = (LinearLayout) findViewById(R.id.transpond_layout);
        mCollectLayout = (LinearLayout) findViewById(R.id.collect_layout);

        // 初始化图片网格
        mGridView = (GridView) findViewById(R.id.grid);

        // 分享操作
        mTranspondLayout.setOnClickListener(this);
    }

    //解析时间函数
    private String getTimeString(String time){
        // Expects at least 12 characters, with the year at 0-3, month at 5-6 and day at 8-9. For
        // example, "yyyy-MM-dd HH:mm:ss" becomes "yyyy年MM月dd日". Shorter input throws
        // StringIndexOutOfBoundsException.
        String mYear = time.substring(0,4);
        String mMoth = time.substring(5,7);
        String mDay = time.substring(8,10);
        String mTime = time.substring(10,12);
        String Time = mYear+"年"+mMoth+"月"+mDay+"日";
        return Time;
    }

    /**
     * Renders mDemandInfo into the header and grid. It runs after every successful flag 1
     * response, including the refetch after each favorite change, so listeners are re-registered
     * and a new grid adapter is set each time.
     */
    public void setDemand() {

        Log.i("SupplyDetails",mDemandInfo.getmNickname()+"------");
        // length() is called on the image array, which the flag 1 parse sets last. setDemand only
        // runs when that whole parse succeeded.
        Log.i("SupplyDetails",mDemandInfo.getmImgArray()+"-----..-"+mDemandInfo.getmImgArray().length());
        setImage(mHeadView, mDemandInfo.getmAvatar());
        mName.setText(mDemandInfo.getmNickname());
        // Province, city and district are joined with no separator.
        mAddress.setText("工地："+mDemandInfo.getmProvince() + mDemandInfo.getmCity()
                + mDemandInfo.getmDdistrict() + "");
        mDate.setText("截止日期："+getTimeString(mDemandInfo.getmOverTime()));
        mPayFunction.setText("付款方式：" + mDemandInfo.getmPayment());
        mDetail.setText("详情描述："+mDemandInfo.getmDesc());
        mNum.setText("已有" +mDemandInfo.getmBid_num()+ "人接单");

        // A create_time of the text "null" is turned into an empty string before UpTime formats
        // it.
        String create_time = mDemandInfo.getmCreateTime().equals("null")?"":mDemandInfo.getmCreateTime();
        mTime.setText(upTime.getUpTime(create_time));

        /** 状态*/
        if ("-1".equals(mDemandInfo.getmStatus())){
            mQuoteImg.setVisibility(View.INVISIBLE);
        }

        // The status picks the quote button. "-1" hides it with INVISIBLE, which keeps its space;
        // "0", "1" and "2" show it with different images; any other value leaves the button as it
        // was.
        if ("0".equals(mDemandInfo.getmStatus())){
            mQuoteImg.setVisibility(View.VISIBLE);
            mQuoteImg.setImageResource(R.drawable.home_orders_1_btn);}

        if ("1".equals(mDemandInfo.getmStatus())){
            mQuoteImg.setVisibility(View.VISIBLE);
            mQuoteImg.setImageResource(R.drawable.home_xg_1_btn);}

        if ("2".equals(mDemandInfo.getmStatus())){
            mQuoteImg.setVisibility(View.VISIBLE);
            mQuoteImg.setImageResource(R.drawable.home_orders_3_btn);}

        /** 是否收藏  */
        if (mDemandInfo.getmIsfaved().equals("0")){mCollectImg.setImageResource(R.drawable.home_collection_btn_up);}
        // isfaved "0" or "1" chooses the collection icon; any other value leaves the icon
        // unchanged.
        if (mDemandInfo.getmIsfaved().equals("1")){mCollectImg.setImageResource(R.drawable.home_collection_btn_down);}

        /** 收藏 */
        if("1".equals(AppData.identityAuth)){
            /** 显示收藏 */
            mCollectLayout.setVisibility(View.VISIBLE);
            // Only users whose AppData.identityAuth is "1" get this listener. It reads isfaved at
            // click time, so after each refetch a tap sends the opposite request: flag 5 to
            // favorite when "0", otherwise flag 6 to cancel.
            mCollectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("0".equals(mDemandInfo.getmIsfaved())){onGetData(5,"http://203.0.113.10/api/Fav/favRequest",AppData.UID,mDemandInfo.getmRequestId());}
                    else{onGetData(6,"http://203.0.113.10/api/Fav/cancelRequest",AppData.UID,mDemandInfo.getmRequestId());}
                }
            });
        }else{
            /** 隐藏收藏 */
            mCollectLayout.setVisibility(View.GONE);
        }

        // 设置图片网格item点击监听事件
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // Builds the full URL list on each tap so the photo screen can page through every
                // image, starting at the tapped position. Entries that fail to parse are skipped.
                JSONArray imgArry = mDemandInfo.getmImgArray();
                ArrayList<String> imgList = new ArrayList<String>();
                for (int i = 0; i < imgArry.length(); i++) {
                    JSONObject picObj = null;
                    try {
                        picObj = imgArry.getJSONObject(i);
                        String url = picObj.getString("url");
                        imgList.add(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(SupplyDetailsActivity.this,DemandPhotoActivity.class);
                intent.putStringArrayListExtra("list", imgList);
                intent.putExtra("position", position);
                intent.putExtra("isUser", false);
                startActivity(intent);
            }
        });

        // The item count is fixed to the current image array length. The adapter reads the URLs
        // from mDemandInfo when each item is bound.
        mGridAdapter = new GridAdapter(mDemandInfo.getmImgArray().length());
        mGridView.setAdapter(mGridAdapter);
    }

    // 发送请求并处理返回的JSON数据
    private void onGetData(final int flag, String... params) {
        // params[0] is always the URL, params[1] the user id and params[2] the request or notice
        // id. Flags 1, 5 and 6 send request_id, flag 7 sends notice_id, and any other flag sends
        // an empty map. For example, onGetData(5, url, uid, rid) posts user_id=uid and
        // request_id=rid.
        Map<String,String> map = new HashMap<String,String>();
        switch (flag){
            case 1:
                map.put("user_id",params[1]);
                map.put("request_id", params[2]);
                break;
            case 5:
                map.put("user_id",params[1]);
                map.put("request_id", params[2]);
                break;
            case 6:
                map.put("user_id",params[1]);
                map.put("request_id", params[2]);
                break;
            case 7:
                map.put("user_id",params[1]);
                map.put("notice_id", params[2]);
                break;
        }
        // The URL and map go to AppNet.getEncryption, whose result is passed to NormalPostRequest
        // together with AppNet.getMap of the same map.
        String jsonObj = AppNet.getEncryption(params[0],map);
        // The queue is created on the first call and reused by every later request, so onDestroy
        // has one queue to stop.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue requestQueue = mRequestQueue;
        // flag is final so the listener can branch on it. Each reply is matched to its request
        // kind this way, not by reading the response body.
        Request<JSONObject> request = new NormalPostRequest(jsonObj, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonObject) {
                String errcode = null;
                switch (flag){
                    case 1:

                        try {
                            // errcode is read first. Any missing field, or an img string that is
                            // not a JSON array, throws and ends the handler without rendering.
                            // Setters that already ran keep their values in mDemandInfo.
                            errcode = jsonObject.getString("errcode");
                            //供应ID
                            mDemandInfo.setmRequestId(jsonObject.getString("request_id"));
                            //用户ID
                            mDemandInfo.setmUserId(jsonObject.getString("user_id"));
                            //收货人姓名
                            mDemandInfo.setmConsignee(jsonObject.getString("consignee"));
                            //手机号
                            mDemandInfo.setmMobile(jsonObject.getString("mobile"));
                            //省
                            mDemandInfo.setmProvince(jsonObject.getString("province"));
                            //市
                            mDemandInfo.setmCity(jsonObject.getString("city"));
                            //县级市
                            mDemandInfo.setmDdistrict(jsonObject.getString("district"));
                            //街道
                            mDemandInfo.setmAddress(jsonObject.getString("address"));
                            //详情描述
                            mDemandInfo.setmDesc(jsonObject.getString("desc"));
                            //截止时间
                            mDemandInfo.setmOverTime(jsonObject.getString("over_time"));
                            //发布时间
                            mDemandInfo.setmCreateTime(jsonObject.getString("create_time"));
                            //付款方式
                            mDemandInfo.setmPayment(jsonObject.getString("payment"));
                            //投单数量
                            mDemandInfo.setmBid_num(jsonObject.getString("bid_num"));
                            //状态
                            mDemandInfo.setmStatus(jsonObject.getString("status"));
                            //头像
                            mDemandInfo.setmAvatar(jsonObject.getString("avatar"));
                            //用户名
                            mDemandInfo.setmNickname(jsonObject.getString("nickname"));
                            //是否收藏
                            mDemandInfo.setmIsfaved(jsonObject.getString("isfaved"));
                            // 分享地址
                            mDemandInfo.setShareurl(jsonObject.getString("url"));
                            // 图片数组
                            mDemandInfo.setmImgArray(new JSONArray(jsonObject.getString("img")));
                        } catch (JSONException e) {
                            e.getMessage();
                            return;
                        }

                        // The header is rendered only when errcode ends in "0".
                        if (errcode.endsWith("0")){
                            setDemand();
                        }
                        break;

                    case 5:
                        /** 收藏供应 */

                        try {
                            errcode = jsonObject.getString("errcode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On success, the detail is fetched again so isfaved and the collection
                        // listener match the new state. The icon is switched at once without
                        // waiting for that reply, and SquareFragment's static handler, when set,
                        // receives message 1.
                        if(errcode != null && errcode.endsWith("0")){
                            onGetData(1,"http://203.0.113.10/api/Supply/detail",AppData.UID,DemandRequestId);
                            mCollectImg.setImageResource(R.drawable.home_collection_btn_down);

                            /** 通知广场页 */
                            if (SquareFragment.sHandler != null) {SquareFragment.sHandler.sendEmptyMessage(1);}
                        }
                        break;
                    case 6:
                        /** 取消收藏供应 */

                        try {
                            errcode = jsonObject.getString("errcode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(errcode != null && errcode.endsWith("0")){
                            // Same flow as favoriting, but the icon switches back to the
                            // un-favorited image.
                            onGetData(1,"http://203.0.113.10/api/Supply/detail",AppData.UID,DemandRequestId);
                            mCollectImg.setImageResource(R.drawable.home_collection_btn_up);

                            /** 通知广场页 */
                            if (SquareFragment.sHandler != null) {SquareFragment.sHandler.sendEmptyMessage(1);}
                        }
                        break;
                    case 7:
                        /** 标记通知已读 */
                        try {
                            jsonObject.getString("errcode").equals("0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A toast is shown only when the Volley error carries a message; errors without
                // one pass silently.
                if (volleyError.getMessage() != null) {
                    AppToast.show(SupplyDetailsActivity.this,"网络连接失败!");
                }
            }
        },AppNet.getMap(map));
        // Volley runs the request on its own threads and calls both listeners on the main thread,
        // which is why they can update views directly.
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue's dispatchers so no further queued requests are processed after
        // the activity is destroyed.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the social service's SSO handler registered for this request code.
        // Codes without a handler are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        /** SSO授权回调 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 处理网格布局适配器
     *
     */
    private class GridAdapter extends BaseAdapter {

        /**
         * Fixed at construction, so new image data needs a new adapter, which setDemand creates
         * each time.
         */
        private int count;

        public GridAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;

        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0; the grid's click listener relies only
            // on position.
            return null;

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridImg gridImg = null;
            Log.i("SupplyDetails","---------------------------");
            /** 如果convertView为空，手动装填GridView的每一个item */

            if (convertView == null) {
                // Inflated with a null parent, so the item root's XML layout params are not
                // applied and the GridView supplies its own.
                convertView = LayoutInflater.from(SupplyDetailsActivity.this).inflate(R.layout.item_square_grid,null);

                gridImg = new GridImg();

                // Rebuilt for each newly inflated item and stored in the activity field that
                // setImage reads. The default icon is shown while loading, for an empty URI and on
                // failure; images are cached in memory and on disk as RGB_565 bitmaps.
                options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.default_icon)
                        .showImageForEmptyUri(R.drawable.default_icon)
                        .showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
                        .cacheOnDisc(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                // init is called on the shared loader for each new item view. Any exception is
                // swallowed, so a repeated call never stops the item from being bound.
                try {
                    imageLoader.init(ImageLoaderConfiguration.createDefault(SupplyDetailsActivity.this));
                } catch (Exception e) {
                }
                // 设置网格中的图片控件
                gridImg.mImage = (ImageView) convertView.findViewById(R.id.image);

                // 将利用后的布局缓存
                convertView.setTag(gridImg);

            }else{
                // A recycled view reuses the holder stored in its tag, which skips findViewById.
                gridImg = (GridImg) convertView.getTag();
            }

            // 图片数组
            JSONArray imgArry = mDemandInfo.getmImgArray();
            List<String> imgList = new ArrayList<String>();
            for (int i = 0; i < imgArry.length(); i++){
                try {
                    JSONObject picObj = imgArry.getJSONObject(position);
                    String url = picObj.getString("url");
                    imgList.add(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /** 获取imagUrl地址，同时判断url是否真的有值*/
            if (imgList.size() != 0) {
                // Loads the URL for this position when at least one URL was read. For example,
                // position 2 of a three-image array loads that element's "url" into the item.
                setImage(gridImg.mImage, imgList.get(position));
            }

            // 返回当前项视图
            return convertView;
        }
    }
    // 网格项视图缓存
    private static class GridImg {
        // 声明图片控件布局
        public ImageView mImage;
    }
}
