/*
 * Shows the replies under one supply post and pages them in from the server. onCreate reads the
 * supply id from the launching intent, attaches DemandAdapter2 to the XListView and calls
 * onGetData with flag 2. The Volley response passes its "list" JSON string to getData, which
 * parses SuplyData rows into mDemandList, the list DemandAdapter2 renders. Flag 2 replaces the
 * rows, while flag 7, sent by the load-more branch of AddItemToContainer, appends a page after
 * them. setDemand fills the post header and builds a GridAdapter for the post's pictures, and both
 * adapters load images through setImage using the shared options field.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.makeramen.RoundedImageView;
import com.lorvenia.R;
import com.daldator.dao.SuplyData;
import com.daldator.dao.SupplyListDao;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.utils.UpTime;
import com.daldator.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySupplyListDetail extends Activity implements
        View.OnClickListener{
    private RelativeLayout mBackButton;
    private ImageView mPicBackImg;
    private TextView mBackConfirm;
    private TextView mBackTitle;
    private ImageView mConfirmImg;
    private String identity_auth;

    /**
     * Post shown in the header; setDemand and GridAdapter read its fields and its img JSON array.
     */
    SupplyListDao mSupplyInfo = new SupplyListDao();
    private GridAdapter mGridAdapter;
    private GridView mGridView;
    private ImageView mYXJIV;
    private ImageView mCollectImg;
    private TextView mCollectNumberTV;
    private LinearLayout mCollectLayout;
    private LinearLayout mTalkLayout;
    private LinearLayout mTranspondLayout;
    private ImageView sendImg;
    /**
     * Formats create_time strings for both the header and each reply row.
     */
    private UpTime upTime = new UpTime();
    /**
     * Taken from the "supply_id" intent extra in onCreate and sent as supply_id with every
     * request.
     */
    private String DemandRequestId = "";
    private String replyName = "";
    private String replyPuid = "";
    private String replyPid = "";// 回复的评论ID
    private XListView mListView;
    /**
     * Page number sent by the load-more request in AddItemToContainer; a pull-to-refresh resets it
     * to 1.
     */
    private int currentPage = 1;
    /**
     * Rows backing DemandAdapter2; a LinkedList so addItemTop can insert at the head cheaply.
     */
    private LinkedList<SuplyData> mDemandList = new LinkedList<>();
    DemandAdapter2 mAdapter;
    private EditText replyET;
    private int demandposition;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Created on first use in onGetData and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_supply_list);
        Intent intent = getIntent();
        // getExtras() must be non-null: starting this screen with no extras throws a
        // NullPointerException here.
        DemandRequestId = intent.getExtras().getString("supply_id");        //拿到supplyid

        setBackView();
        mListView = (XListView) findViewById(R.id.list);
        // The adapter is attached before the first request, so mAdapter is set by the time getData
        // runs from a response.
        mListView.setAdapter(mAdapter = new DemandAdapter2());
        // Flag 2 asks for the first page; its response replaces whatever mDemandList holds.
        onGetData(2, "http://203.0.113.10/api/Suply/index", AppData.UID, DemandRequestId);
    }

    /**
     * Clicks on the back area, the confirm text and the confirm image all go to onClick, which
     * tells them apart by view id.
     */
    private void setBackView() {
        mBackButton = (RelativeLayout) findViewById(R.id.button_back);
        mPicBackImg = (ImageView) findViewById(R.id.pic_back);
        mPicBackImg.setImageResource(R.drawable.arrow_icon);
        mBackConfirm = (TextView) findViewById(R.id.button_confirm);
        mBackTitle = (TextView) findViewById(R.id.button_title);
        mBackTitle.setText("供应详情");
        mConfirmImg = (ImageView) findViewById(R.id.image_confirm);
        mConfirmImg.setImageResource(R.drawable.soho_2_reportbuttun_up);
        mBackButton.setOnClickListener(this);
        mBackConfirm.setOnClickListener(this);
        mConfirmImg.setOnClickListener(this);
    }

    /**
     * Builds "yyyy年MM月dd日"-style text from characters 0-3, 5-6 and 8-9 of a "yyyy-MM-dd HH..."
     * string. The input needs at least 12 characters, because the hour substring(10, 12) is also
     * taken and substring throws on a shorter string.
     */
    private String getTimeString(String timestr) {
        String mYear = timestr.substring(0, 4);
        String mMoth = timestr.substring(5, 7);
        String mDay = timestr.substring(8, 10);
        String mHour = timestr.substring(10, 12);
        String mTime = mYear + "年" + mMoth + "月" + mDay + "日";
        return mTime;
    }

    private TextView mName;
    private TextView mDetail;
    private TextView mGongdi;
    private TextView mTime;
    private ImageView mRz1;
    private ImageView mRz2;
    private ImageView mRz3;
    private ImageView mQuoteImg;
    private ImageView mTranspondImg;
    private ImageView mPhotoImg;
    private RoundedImageView mHeadView;

    /**
     * Avatar, create_time, urgent and img are used directly (trim, equals, length), so their
     * getters must return non-null; only the address is null-checked.
     */
    public void setDemand() {
        Log.i("liuyang", "头像地址："+mSupplyInfo.getAvatar());
        setImage(mHeadView, mSupplyInfo.getAvatar());
        mName.setText(mSupplyInfo.getNickname());
        mDetail.setText(mSupplyInfo.getDesc());

        String address = mSupplyInfo.getAddress();
        if(address == null){
            mGongdi.setText("");
        }else{
            // Addresses of 18 or more characters are cut to the first 18 plus "...": a
            // 25-character address shows 18 characters and the ellipsis, one of 17 shows
            // unchanged.
            if(address.length() < 18){
                mGongdi.setText(address);
            }else{
                String address2 = address.substring(0, 18);
                mGongdi.setText(address2 + "...");
            }
        }
        // A create_time holding the literal text "null" is passed to UpTime as an empty string.
        mTime.setText(upTime.getUpTime(mSupplyInfo.getCreate_time().equals("null") ? "" : mSupplyInfo.getCreate_time()));

        // An urgent value of "0" hides mYXJIV; any other value shows it.
        if (mSupplyInfo.getUrgent().equals("0")) {
            mYXJIV.setVisibility(View.GONE);
        } else {
            mYXJIV.setVisibility(View.VISIBLE);
        }

        // One grid cell per entry of the img JSON array.
        mGridAdapter = new GridAdapter(mSupplyInfo.getImg().length());
        mGridView.setAdapter(mGridAdapter);
    }

    /**
     * 数据请求
     *
     * @param flag
     * @param params
     */
    private void onGetData(final int flag, String... params) {
        // params holds the endpoint URL at index 0, the user id at 1 and the supply id at 2, plus
        // the page at 3 for flag 7; flag 2 always asks for page 1, and any other flag sends an
        // empty map.
        Map<String, String> map = new HashMap<String, String>();
        switch (flag) {
            case 2:
                map.put("user_id", params[1]);
                map.put("supply_id", params[2]);
                map.put("page","1");
                break;
            case 7:                                 //上拉加载
                map.put("user_id", params[1]);
                map.put("supply_id", params[2]);
                map.put("page", params[3]);

                break;
            default:
                break;
        }
        // 编码参数map
        String url = AppNet.getEncryption(params[0], map);
        // AppNet.getEncryption has already built the URL from params[0] and the map; the queue is
        // created on the first call and reused by later ones.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue requestQueue = mRequestQueue;
        // Volley runs these listeners on the main thread, so they may touch the list view and
        // adapter directly.
        Request<JSONObject> request = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String errcode = null;

                        // The flag captured from the enclosing call picks the handler: 2 replaces
                        // the rows, 7 appends to them.
                        switch (flag) {
                            case 2:     //返回的第一次的供应数据                   //刷新data
                                String js2 = null;
                                try {
                                    // A missing key makes getString throw and the exception is
                                    // only logged; if "list" alone is missing, js2 stays null and
                                    // getData takes its empty branch.
                                    errcode = jsonObject.getString("errcode");
                                    js2 = jsonObject.getString("list");
                                } catch (JSONException e4) {
                                    e4.getMessage();
                                    e4.printStackTrace();
                                }
                                // An errcode whose last character is "0" counts as success; for
                                // any other value nothing further happens.
                                if (errcode != null && errcode.endsWith("0")) {
                                    getData(js2, true);
                                }
                                break;
                            case 7:
                                String errcode7 = null;
                                String js7 = null;
                                try {
                                    errcode7 = jsonObject.getString("errcode");
                                    js7 = jsonObject.getString("list");
                                } catch (JSONException e) {
                                    e.getMessage();
                                    e.printStackTrace();
                                }
                                // Same success test as flag 2, but getData is told this is not the
                                // first page, so rows are appended.
                                if (errcode7 != null && errcode7.endsWith("0")) {
                                    getData(js7, false);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A toast appears only when the error carries a message; the pull and load
                // indicators are stopped either way.
                if (volleyError.getMessage() != null) {
                    AppToast.show(MySupplyListDetail.this, "网络连接失败!");
                }
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        }, AppNet.getMap(map));
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if onGetData ran; stopping it ends its dispatchers with the
        // activity.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * The URL is trimmed first, so a null string throws. options is null until GridAdapter.getView
     * builds it for its first new cell; the listener callbacks do nothing.
     */
    private void setImage(ImageView mImage2, String string) {
        imageLoader.displayImage(string.trim(), mImage2, options,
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

    /* 是否是第一次请求,如果是第一次,清空list,在添加到首部 */
    public void getData(String js, boolean isfirst) {

        // On a first-page response the old rows are dropped before the new page is inserted.
        if (isfirst) {
            mDemandList.clear();
            Log.i("wangfang", "---------清空了------------");
        }

        ArrayList<SuplyData> mReplyList = new ArrayList<SuplyData>();
        // An empty string, the text "null" or "[]" means no rows: both indicators are stopped, and
        // only a load-more request shows the no-more toast.
        if (js == null || js.equals("") || js.equals("null")
                || js.equals("[]")) {
            if (!isfirst) {
                AppToast.show(MySupplyListDetail.this, "没有更多!");
                mListView.stopLoadMore();
                mListView.stopRefresh();
            } else {
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        } else {
            JSONArray jsonArray2 = null;
            try {
                jsonArray2 = new JSONArray(js);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            mReplyList.clear();
            // Each object must carry all ten keys read below; one missing key throws inside the
            // try, so that row is skipped and the rest still parse.
            for (int i = 0; i < jsonArray2.length(); i++) {
                try {
                    SuplyData mSuplyData = new SuplyData();
                    mSuplyData.setReply_id(jsonArray2.getJSONObject(i).getString("reply_id"));
                    mSuplyData.setUser_id(jsonArray2.getJSONObject(i).getString("user_id"));
                    mSuplyData.setSupply_id(jsonArray2.getJSONObject(i).getString("supply_id"));
                    mSuplyData.setPid(jsonArray2.getJSONObject(i).getString("pid"));
                    mSuplyData.setPuid(jsonArray2.getJSONObject(i).getString("puid"));
                    mSuplyData.setContent(jsonArray2.getJSONObject(i).getString("content"));
                    mSuplyData.setCreate_time(jsonArray2.getJSONObject(i).getString("create_time"));
                    mSuplyData.setNickname(jsonArray2.getJSONObject(i).getString("nickname"));
                    mSuplyData.setAvatar(jsonArray2.getJSONObject(i).getString("avatar"));
                    mSuplyData.setP_nickname(jsonArray2.getJSONObject(i).getString("p_nickname"));

                    mReplyList.add(mSuplyData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // An empty page adds nothing, but notifyDataSetChanged still runs so a list cleared above
        // is redrawn empty.
        if (mReplyList.size() != 0) {
            if (isfirst) {
                mAdapter.addItemTop(mReplyList);
            } else {
                mAdapter.addItemLast(mReplyList);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; the confirm text and image, also wired in setBackView,
        // fall through to default.
        switch (v.getId()) {
            case R.id.button_back:
                MySupplyListDetail.this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * 添加元素到listview
     *
     * @param type 加载 2,其他为刷新
     */
    private void AddItemToContainer(int pageIndex, int type) {
        // Type 2 requests page currentPage with flag 7 and appends; any other type empties the
        // list, redraws it, resets currentPage to 1 and requests the first page again.
        if (type == 2) {    //开始上拉加载

            onGetData(7, "http://203.0.113.10/api/Suply/index", AppData.UID, DemandRequestId,currentPage+"");

        } else {      //下拉刷新
            // Clearing and redrawing first leaves the list empty while the new first page is in
            // flight.
            mDemandList.clear();//清空数组
            mAdapter.notifyDataSetChanged();
            currentPage = 1;
            onGetData(2, "http://203.0.113.10/api/Suply/index", AppData.UID, DemandRequestId);
        }
    }

    /**
     * Assigned in GridAdapter.getView and passed to every setImage call.
     */
    DisplayImageOptions options;

    /**
     * 适配器
     */
    public class DemandAdapter2 extends BaseAdapter {
        /**
         * getItem returns null and getItemId returns 0, so getView reads each row from mDemandList
         * by its index.
         */
        @Override
        public int getCount() {
            return mDemandList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        // 上拉加载添加
        public void addItemLast(List<SuplyData> datas) {
            // Appends a page after the existing rows and stops the load-more indicator.
            mDemandList.addAll(datas);
            mAdapter.notifyDataSetChanged();
            mListView.stopLoadMore();
        }

        ;

        // 下拉刷新添加
        public void addItemTop(ArrayList<SuplyData> datas) {
            // Walking the page from its end with addFirst keeps its order: for [a, b, c] the
            // inserts are c, b, a, leaving a, b, c ahead of any older rows.
            for (int i = datas.size() - 1; i > -1; i--) {
                mDemandList.addFirst(datas.get(i));
            }
            mAdapter.notifyDataSetChanged();
            mListView.stopRefresh();
        }

        ;

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {

            ViewHolder holder = null;
            // A recycled row reuses the ViewHolder stored in its tag instead of looking its views
            // up again.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(MySupplyListDetail.this).inflate(R.layout.item_all_reply, null);
                holder.mItemHeadView = (RoundedImageView) convertView.findViewById(R.id.head_view);//赋值
                holder.mNameTV = (TextView) convertView.findViewById(R.id.name_textview);
                holder.mTimeTV = (TextView) convertView.findViewById(R.id.time_textview);
                holder.mContentTV = (TextView) convertView.findViewById(R.id.id_content_tv);
                holder.mReplyLayout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mNameTV.setText(mDemandList.get(i).getNickname());
            holder.mTimeTV.setText(upTime.getUpTime(mDemandList.get(i).getCreate_time()));
            holder.mContentTV.setText(mDemandList.get(i).getContent());

            // A puid of "0" marks a top-level reply; otherwise the text gets a 回复 prefix with the
            // parent's nickname, so p_nickname "A" and content "ok" give "回复A:ok".
            if (mDemandList.get(i).getPuid().equals("0")) {
                holder.mContentTV.setText(mDemandList.get(i).getContent());

            } else {
                holder.mContentTV.setText("回复" + mDemandList.get(i).getP_nickname() + ":" + mDemandList.get(i).getContent());
            }
            // The avatar must be non-null, since setImage trims it.
            setImage(holder.mItemHeadView, mDemandList.get(i).getAvatar());
            return convertView;
        }

    }

    /**
     * Grid of the post's pictures; count is fixed at construction from the img array length, and
     * each cell shows the "url" field of the entry at its position.
     */
    private class GridAdapter extends BaseAdapter {
        private int count;

        public GridAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridImg mKnowledgeImg2 = null;
            Log.i("wangfang", "---------------------------");
            // Inflating a new cell also rebuilds options and initialises the image loader; any
            // exception from init is ignored.
            if (convertView == null) {
                convertView = LayoutInflater.from(MySupplyListDetail.this)
                        .inflate(R.layout.item_square_grid, null);
                mKnowledgeImg2 = new GridImg();
                // Decodes as RGB_565 with memory and disc caching, showing the default icon while
                // loading, for an empty URI and on failure.
                options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.default_icon)
                        .showImageForEmptyUri(R.drawable.default_icon)
                        .showImageOnFail(R.drawable.default_icon)
                        .cacheInMemory(true).cacheOnDisc(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                try {
                    imageLoader.init(ImageLoaderConfiguration
                            .createDefault(MySupplyListDetail.this));
                } catch (Exception e) {
                }
                mKnowledgeImg2.mImage = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(mKnowledgeImg2);
            } else {
                mKnowledgeImg2 = (GridImg) convertView.getTag();
            }
            // Every pass reads the entry at position, so li holds that cell's URL array.length()
            // times and li.get(position) returns it, since position is always below the cell
            // count; if that entry has no "url", li stays empty and no image is requested.
            JSONArray array = mSupplyInfo.getImg();
            List<String> li = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    String url = array.getJSONObject(position).getString("url");
                    li.add(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (li.size() != 0) {
                setImage(mKnowledgeImg2.mImage, li.get(position));
            }
            return convertView;
        }

    }

    /**
     * Stored in a grid cell's tag so a recycled cell skips findViewById.
     */
    private static class GridImg {
        public ImageView mImage;
    }

    // xlistView 控件对应
    public final class ViewHolder {
        RoundedImageView mItemHeadView;
        TextView mNameTV;
        TextView mTimeTV;
        TextView mContentTV;
        LinearLayout mReplyLayout;

    }
}
