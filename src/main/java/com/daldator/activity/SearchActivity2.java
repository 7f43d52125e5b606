/*
 * Searches supply posts by keyword and shows the results in a pull-to-refresh XListView. Any edit
 * that leaves non-blank text in the search box resets to page 1 and calls onGetData with flag 1,
 * and pulling up calls it with flag 2 for the next page. onGetData builds the parameters through
 * AppNet, posts them on a Volley queue that is created once, and passes the response's list string
 * to getRequestData. getRequestData parses that string into SearchMerchantsData items and either
 * replaces the shared mSerasrchDemandList (flag 1) or appends to it (flag 2). The adapter reads
 * that same list, so each change to it is followed by notifyDataSetChanged.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.SearchMerchantsData;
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

/**
 * Registers itself as the XListView listener, so the list's pull gestures arrive at onRefresh and
 * onLoadMore.
 */
public class SearchActivity2 extends Activity implements XListView.IXListViewListener {


    /**
     * Shared ImageLoader instance; it is initialized in getView when a row is first inflated,
     * before any avatar is displayed.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Backing list shared by the adapter and the response handlers. It is a LinkedList so that
     * refresh results can be pushed onto the front with addFirst.
     */
    private LinkedList<SearchMerchantsData> mSerasrchDemandList;
    private SearchListAdapter mAdapter;
    private XListView mListView;
    private EditText mSearchContentET;
    private TextView mCancelTV;
    private UpTime upTime = new UpTime();
    private LinearLayout ll_title;

    /**
     * Page last requested: 1 after each new search, and raised by one before each load-more
     * request.
     */
    private int currentPage = 1;

    /**
     * Created on the first request and stopped and cleared in onDestroy.
     */
    private RequestQueue mRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mSearchContentET = (EditText) findViewById(R.id.search_content_edittext);
        mCancelTV = (TextView) findViewById(R.id.cancel_textview);
        mListView = (XListView) findViewById(R.id.listview);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        mSerasrchDemandList = new LinkedList<SearchMerchantsData>();

        mListView.setPullLoadEnable(true);// 上拉加载----false取消
        mListView.setPullRefreshEnable(true);// 下拉刷新----false取消
        mListView.setXListViewListener(this);

        mCancelTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mAdapter = new SearchListAdapter();
        mListView.setAdapter(mAdapter);

        mSearchContentET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (mSearchContentET.getText().toString().trim().length() > 0) {
                    ll_title.setVisibility(View.VISIBLE);
                } else {
                    ll_title.setVisibility(View.GONE);

                }
                // Each edit starts a new page-1 search with the untrimmed text. When the box is
                // cleared, the list is emptied locally and no request is sent.
                if (mSearchContentET.getText().toString().trim().length() > 0) {
                    currentPage = 1;
                    onGetData(1, "http://203.0.113.10/api/Supply/index", AppData.UID, mSearchContentET.getText().toString(), "1");
                } else {
                    mSerasrchDemandList.clear();
                    mAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                }

            }
        });


    }

    /**
     * Display options for avatars, built in getView each time a new row is inflated; null until
     * then.
     */
    DisplayImageOptions options;

    /**
     * Loads the avatar URL into the row image with the shared options; the attached listeners do
     * nothing. imgurl is trimmed, so it must be non-null.
     */
    private void setImage(final ImageView imageview, final String imgurl) {

        imageLoader.displayImage(imgurl.trim(), imageview, options,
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
                    public void onProgressUpdate(String imageUri, View view, int current,
                                                 int total) {
                    }
                });
    }

    /**
     * The varargs are positional: [0] endpoint, [1] user id, [2] keyword, [3] page number as text.
     * Flags 1 and 2 build identical parameters. The flag only decides later whether results
     * replace or extend the list.
     */
    private void onGetData(final int flag, final String... URL) {
        /****拿网络加密地址*****/
        Map<String, String> params = new HashMap<String, String>();
        switch (flag) {
            case 1:
                params.put("user_id", URL[1]);
                params.put("keyword", URL[2]);
                params.put("page", URL[3]);
                break;
            case 2:
                params.put("user_id", URL[1]);
                params.put("keyword", URL[2]);
                params.put("page", URL[3]);
                break;
        }

        // The endpoint and params go through AppNet.getEncryption to form the request URL, and
        // AppNet.getMap(params) gives the map handed to NormalPostRequest.
        String url = AppNet.getEncryption(URL[0], params);
        /****再根据返回值联网*****/
        if (mRequestQueue == null) {
            // Uses the application context so the queue does not hold this activity; later
            // searches reuse it.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue requestQueue = mRequestQueue;
        Request<JSONObject> request = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        String strList = "";
                        switch (flag) {
                            case 1:
                                try {
                                    // Items are parsed only when the errcode text ends with the
                                    // character 0; any other response adds nothing.
                                    if (response.getString("errcode").endsWith("0")) {
                                        strList = response.getString("list");
                                        getRequestData(strList, true);
                                    }
                                } catch (JSONException e) {
                                    // A JSONException here is swallowed, leaving the list as it
                                    // was.
                                    e.getMessage();
                                }
                                break;
                            case 2:
                                try {
                                    if (response.getString("errcode").endsWith("0")) {
                                        strList = response.getString("list");
                                        getRequestData(strList, false);
                                    }
                                } catch (JSONException e) {
                                    e.getMessage();
                                }
                                break;

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Both indicators are stopped on any failure. The toast appears only when the
                // error carries a message.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (error.getMessage() != null) {
                    AppToast.show(SearchActivity2.this, "网络连接失败!");
                }

            }
        }, AppNet.getMap(params));
        // 将请求添加到队列中
        requestQueue.add(request);
    }

    /**
     * is == true means a fresh search: the list is cleared first and the parsed items go on top.
     * false means load-more and appends them. An empty, "null" or "[]" payload adds nothing and
     * only stops the indicators, with a toast on load-more alone.
     */
    public void getRequestData(String jsonstr, boolean is) {
        if (is) {

            mSerasrchDemandList.clear();
            mAdapter.notifyDataSetChanged();
        }
        JSONArray jsonArray = null;
        ArrayList<SearchMerchantsData> DemandList = new ArrayList<SearchMerchantsData>();
        if (jsonstr.equals("") || jsonstr.equals("null") || jsonstr == null || jsonstr.equals("[]")) {
            if (!is) {
                AppToast.show(SearchActivity2.this, "没有更多!");
                mListView.stopLoadMore();
                mListView.stopRefresh();
            } else {
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        } else {
            try {
                // A parse failure is only printed.
                jsonArray = new JSONArray(jsonstr);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            DemandList.clear();
            // Each element is read field by field. An element missing any of the seven keys throws
            // inside the loop and is skipped on its own, so the other elements are still added.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    SearchMerchantsData mSeasrchDemandData = new SearchMerchantsData();

                    mSeasrchDemandData.setSupply_id(jsonArray.getJSONObject(i).getString("supply_id"));
                    mSeasrchDemandData.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
                    mSeasrchDemandData.setDesc(jsonArray.getJSONObject(i).getString("desc"));
                    mSeasrchDemandData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
                    mSeasrchDemandData.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
                    mSeasrchDemandData.setMobile(jsonArray.getJSONObject(i).getString("mobile"));
                    mSeasrchDemandData.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));

                    DemandList.add(mSeasrchDemandData);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


        // Only non-empty results reach the adapter, and its add methods stop the matching
        // indicator.
        if (DemandList.size() != 0) {
            if (is) {
                mAdapter.addDemandItemTop(DemandList);

            } else {
                mAdapter.addDemandItemLast(DemandList);

            }

        }

    }

    // ListView的适配器类
    public class SearchListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the shared list directly, so every mutation of it must be
            // followed by notifyDataSetChanged.
            return mSerasrchDemandList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Appends one page after load-more and ends the load-more indicator.
         */
        public void addDemandItemLast(List<SearchMerchantsData> datas) {
            // 添加新数据
            mSerasrchDemandList.addAll(datas);
            // 重新调用getView()构造列表项
            mAdapter.notifyDataSetChanged();
            // 停止加载更多
            mListView.stopLoadMore();
        }

        /**
         * Walks datas from last to first with addFirst, so items keep server order at the front.
         * For example, [a,b,c] is inserted as c, then b, then a, giving a,b,c ahead of any
         * existing items.
         */
        public void addDemandItemTop(ArrayList<SearchMerchantsData> datas) {

            for (int i = datas.size() - 1; i > -1; i--) {
                mSerasrchDemandList.addFirst(datas.get(i));
            }

            // 重新调用getView()构造列表项
            mAdapter.notifyDataSetChanged();
            // 停止刷新操作
            mListView.stopRefresh();
        }

        /**
         * Inflates item_search only when no recycled view is passed in, and caches its children in
         * a ViewHolder stored as the tag. Recycled views reuse that holder.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final SearchActivity2.ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new SearchActivity2.ViewHolder();
                convertView = LayoutInflater.from(SearchActivity2.this).inflate(
                        R.layout.item_search, null);


                // 显示图片的配置
                options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.default_icon)
                        .showImageForEmptyUri(R.drawable.default_icon)
                        .showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
                        .cacheOnDisc(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                // 初始化
                try {
                    // Any exception from initializing the loader is ignored so that row creation
                    // continues.
                    imageLoader.init(ImageLoaderConfiguration.createDefault(SearchActivity2.this));
                } catch (Exception e) {

                }


                // 为Holder创建适配的控件
                viewHolder.mItemHeadImg = (ImageView) convertView.findViewById(R.id.head_view);
                viewHolder.mItemNameTV = (TextView) convertView.findViewById(R.id.name_textview);
                viewHolder.mItemTimeTV = (TextView) convertView.findViewById(R.id.time_textview);
                viewHolder.mTel = (TextView) convertView.findViewById(R.id.tel);
                viewHolder.mItemContentTV = (TextView) convertView.findViewById(R.id.content_textview);
                viewHolder.mItemDetailsLayout = (LinearLayout) convertView.findViewById(R.id.details_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SearchActivity2.ViewHolder) convertView.getTag();
            }


            if (mSerasrchDemandList.size() != 0) {

                viewHolder.mItemNameTV.setText(mSerasrchDemandList.get(position).getNickname());
                viewHolder.mTel.setText(mSerasrchDemandList.get(position).getMobile());
                viewHolder.mItemContentTV.setText("详情描述：" + mSerasrchDemandList.get(position).getDesc());
                // A create_time holding the text "null" becomes an empty string before UpTime
                // formats it.
                viewHolder.mItemTimeTV.setText(upTime.getUpTime(mSerasrchDemandList.get(position).getCreate_time().equals("null") ? "" : mSerasrchDemandList.get(position).getCreate_time()));
                setImage(viewHolder.mItemHeadImg, mSerasrchDemandList.get(position).getAvatar());
                // Copied into final locals so the click listener keeps this position's ids, even
                // when the view is later rebound to another row.
                final String user_id = mSerasrchDemandList.get(position).getUser_id();
                final String supply_id = mSerasrchDemandList.get(position).getSupply_id();
                viewHolder.mItemDetailsLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Opens the details screen for this row, passing only supply_id.
                        Intent mIntent = new Intent(SearchActivity2.this, SupplyDetailsActivity2.class);
                        mIntent.putExtra("supply_id", supply_id);
                        startActivity(mIntent);
                    }
                });

            }
            return convertView;
        }
    }

    /**
     * Holds one row's child views so that recycled rows skip findViewById.
     */
    public final class ViewHolder {
        ImageView mItemHeadImg;
        TextView mItemNameTV;
        TextView mItemTimeTV;
        TextView mItemTypeTV;
        TextView mItemContentTV;
        LinearLayout mItemDetailsLayout;
        TextView mTel;
    }

    @Override
    public void onRefresh() {
        // AddItemToContainer with type 1 sets currentPage back to 1, so a pull-down always reloads
        // the first page.
        currentPage += 1;
        AddItemToContainer(currentPage, 1);
    }

    @Override
    public void onLoadMore() {

        // Load-more only requests when there is a keyword. For example, after page 1, currentPage
        // becomes 2 and "2" is sent.
        if (mSearchContentET.getText().toString().trim().length() > 0) {
            currentPage += 1;
            AddItemToContainer(currentPage, 2);
        } else {
            mListView.stopLoadMore();
        }

    }

    // type为2时加载下一页，否则从第一页重新搜索
    private void AddItemToContainer(int pageindex, int type) {
        if (type == 2) {

            // Sends the field currentPage rather than pageindex; onLoadMore has already made them
            // equal.
            onGetData(2, "http://203.0.113.10/api/Supply/index", AppData.UID, mSearchContentET.getText().toString(), currentPage + "");
        } else {
            // Empties the list before the request so that old results disappear while page 1
            // loads.
            mSerasrchDemandList.clear();
            mAdapter.notifyDataSetChanged();
            currentPage = 1;
            onGetData(1, "http://203.0.113.10/api/Supply/index", AppData.UID, mSearchContentET.getText().toString(), "1");

        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers and drops the reference, so any later onGetData would
        // create a new queue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }


}
