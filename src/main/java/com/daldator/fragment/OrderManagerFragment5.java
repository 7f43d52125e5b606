/*
 * Shows a paged list of the current user's (AppData.UID) records of type "five" in a
 * pull-to-refresh XListView, loading them from a list endpoint through Volley. onCreateView sets
 * up image options, the adapter and the list, then requests the first page. Refresh and load-more
 * callbacks go through AddItemToContainer to onGetData. setData turns each response into
 * Mybid5Data objects, which the adapter puts at the top of the shared mDatas list for a first page
 * or at the bottom for later pages. Each row has three tap targets that open shipping, appraisal
 * and buyer-detail screens.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.activity.AppraiseShow;
import com.daldator.activity.BuyerMessageActivity;
import com.daldator.activity.WuliuShow;
import com.daldator.dao.Mybid5Data;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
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

public class OrderManagerFragment5 extends BaseFragment {

    private XListView mListView;
    /**
     * Page counter for paging. The first request sends no page, so the first load-more increments
     * this to 2 and sends "2", the next sends "3". A refresh sets it back to 1.
     */
    private int currentPage = 1;
    /**
     * Backing list read by MyAdapter by position; a LinkedList so addItemTop can use addFirst.
     */
    private LinkedList<Mybid5Data> mDatas = new LinkedList<Mybid5Data>();
    private MyAdapter mAdapter;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private UpTime upTime = new UpTime();

    /**
     * Created lazily by onGetData and shared by every request this fragment sends.
     */
    private RequestQueue mQueue;

    @Override
    public void onDestroy() {
        // Stopping halts queued requests, and nulling lets a later onGetData build a fresh queue
        // instead of reusing the stopped one.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_transaction_management, container, false);

        // The same placeholder covers loading, an empty URI and a failure. RGB_565 stores 2 bytes
        // per pixel instead of 4, halving bitmap memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_error) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_error) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_error) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build(); // 构建完成

        // Configures the ImageLoader singleton with defaults; this must happen before any
        // displayImage call in showImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        mAdapter = new MyAdapter();

        mListView = (XListView) v.findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
        // Initial load uses flag 0, so no page parameter is sent and the result replaces whatever
        // mDatas holds.
        onGetData(0, "http://203.0.113.10/api/Mybid/myList", AppData.UID);

        mListView.setPullLoadEnable(true);
        // A zero-color drawable makes the row press highlight invisible.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The increment has no lasting effect here, because type 1 makes
                // AddItemToContainer reset currentPage to 1.
                AddItemToContainer(++currentPage, 1);
            }

            @Override
            public void onLoadMore() {
                // Increments before the request, so the page asked for is always one past the last
                // one loaded.
                AddItemToContainer(++currentPage, 2);
            }
        });

        return v;
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * flag 0 fetches the first page and flag 1 fetches a later page. values[0] is the endpoint,
     * values[1] the user id, and values[2] the page, which is read only for flag 1. Any other flag
     * sends no user, type or page, and its response is ignored.
     */
    private void onGetData(final int flag, String... values) {

        final Map<String, String> params = new HashMap<>();
        switch (flag) {
            case 0:
                params.put("user_id", values[1]);
                params.put("type", "five");

                break;
            case 1:
                params.put("user_id", values[1]);
                params.put("type", "five");
                params.put("page", values[2]);
                break;
        }

        // The final URL comes from the base URL plus params. The same params are also sent as the
        // POST body through AppNet.getMap.
        String url = AppNet.getEncryption(values[0], params);

        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        RequestQueue queue = mQueue;

        NormalPostRequest jsonRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If the response lacks "errcode", it stays null and the page is skipped. data
                // starts as "", which setData treats as empty.
                String errcode = null;
                String data = "";
                switch (flag) {
                    case 0:
                        try {
                            errcode = response.getString("errcode");
                            data = response.getString("list");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Success means the code's last character is 0. For example, "0" passes
                        // and so does "10". The same flag then tells setData whether to replace
                        // the list or add to it.
                        if (errcode != null && errcode.endsWith("0")) {
                            setData(data, true);
                            Log.e("kangte", data);
                        }
                        break;

                    case 1:
                        try {
                            errcode = response.getString("errcode");
                            data = response.getString("list");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (errcode != null && errcode.endsWith("0")) {
                            setData(data, false);
                            Log.e("kangte", data);
                        }
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("kangte", error.getMessage() + "      //");
                // The toast appears only when Volley gave a message, but both loading indicators
                // are stopped either way so the list header and footer do not stay spinning.
                if (error.getMessage() != null) {
                    AppToast.show(getActivity(), "网络连接失败!");
                }
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        }, AppNet.getMap(params));

        queue.add(jsonRequest);
    }

    /**
     * flag true is a first-page result: the list is cleared and redrawn before parsing, so a new
     * empty result leaves the list empty.
     */
    private void setData(String data, boolean flag) {
        if (flag) {
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        }
        ArrayList<Mybid5Data> mDaos = new ArrayList<>();

        // The strings "", "null" and "[]" all count as an empty page and go to the else branch.
        if (!data.equals("") & !data.equals("null") & data != null && !data.equals("[]")) {
            JSONArray array = JsonTools.getJSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                Mybid5Data myData = new Mybid5Data();

                // getString throws on a missing key, and the catch ignores it. The record keeps
                // the fields set before that key and is still added. For example, with no
                // "content" key, fields up to nickname are filled and the rest stay unset.
                try {
                    myData.setRequest_id(array.getJSONObject(i).getString("request_id"));
                    myData.setBid_id(array.getJSONObject(i).getString("bid_id"));
                    myData.setRequest_uid(array.getJSONObject(i).getString("request_uid"));
                    myData.setDesc(array.getJSONObject(i).getString("desc"));
                    myData.setOver_time(array.getJSONObject(i).getString("over_time"));
                    myData.setPayment(array.getJSONObject(i).getString("payment"));
                    myData.setLocation(array.getJSONObject(i).getString("location"));
                    myData.setNickname(array.getJSONObject(i).getString("nickname"));

                    myData.setContent(array.getJSONObject(i).getString("content"));
                    myData.setMoney(array.getJSONObject(i).getString("money"));
                    myData.setJiedan_time(array.getJSONObject(i).getString("jiedan_time"));
                    myData.setPaid_money(array.getJSONObject(i).getString("paid_money"));
                    myData.setBalance_money(array.getJSONObject(i).getString("balance_money"));
                    myData.setChengjiao_time(array.getJSONObject(i).getString("chengjiao_time"));
                    myData.setThegoods_id(array.getJSONObject(i).getString("thegoods_id"));
                    myData.setRemind(array.getJSONObject(i).getString("remind"));
                    myData.setFahuo_time(array.getJSONObject(i).getString("fahuo_time"));
                    myData.setDeal_id(array.getJSONObject(i).getString("deal_id"));
                    myData.setAppraise_id(array.getJSONObject(i).getString("appraise_id"));
                    myData.setEnd_time(array.getJSONObject(i).getString("end_time"));
                } catch (Exception e) {

                }

                mDaos.add(myData);
            }
        } else {
            // An empty page shows "no more" only for load-more. Both cases stop the indicators,
            // because addItemTop and addItemLast, which normally stop them, are not reached.
            if (!flag) {
                AppToast.show(getActivity(), "没有更多!");
                mListView.stopLoadMore();
                mListView.stopRefresh();
            } else {
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        }
        // A non-empty first page is put at the top and a later page at the end. Each adder also
        // stops its own indicator.
        if (mDaos.size() != 0) {
            if (flag) {
                mAdapter.addItemTop(mDaos);
            } else {
                mAdapter.addItemLast(mDaos);
            }
        }
    }

    /**
     * type 2 requests currentPage, which the caller has already incremented. Any other type clears
     * the list and restarts from page 1 with flag 0.
     */
    private void AddItemToContainer(int pageindex, int type) {
        if (type == 2) {
            onGetData(1, "http://203.0.113.10/api/Mybid/myList", AppData.UID, currentPage + "");
        } else {
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
            currentPage = 1;
            onGetData(0, "http://203.0.113.10/api/Mybid/myList", AppData.UID);
        }
    }

    /**
     * Loads url into img with the shared options. The progress callback is left empty, so progress
     * is not reported.
     */
    private void showImage(ImageView img, String url) {
        imageLoader.displayImage(url, img, options, new SimpleImageLoadingListener(),
                new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current,
                            int total) {
                    }
                });
    }

    /**
     * getCount reads mDatas, while getItem and getItemId return null and 0, so row data must be
     * read from mDatas by position.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Appends a later page in server order and stops the load-more footer.
         */
        public void addItemLast(List<Mybid5Data> datas) {
            mDatas.addAll(datas);
            mAdapter.notifyDataSetChanged();
            mListView.stopLoadMore();
        }

        // 新添加数据显示在ListView上部的方法
        public void addItemTop(ArrayList<Mybid5Data> datas) {
            // Walking backwards while calling addFirst keeps the batch in server order. For a
            // batch [a, b, c], c is added first, then b, then a, giving [a, b, c, ...].
            for (int i = datas.size() - 1; i > -1; i--) {
                mDatas.addFirst(datas.get(i));
            }
            mAdapter.notifyDataSetChanged();
            mListView.stopRefresh();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated and their views looked up only once. Recycled rows reuse the
            // ItemViewCache stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_manager_e, null);
                ItemViewCache mItemViewCache = new ItemViewCache();

                mItemViewCache.mName = (TextView) convertView.findViewById(R.id.name);
                mItemViewCache.Mtext = (TextView) convertView.findViewById(R.id.text);
                mItemViewCache.mBids = (TextView) convertView.findViewById(R.id.bids);
                mItemViewCache.Mjiedan_time = (TextView) convertView.findViewById(R.id.jiedan_time);
                mItemViewCache.Mjieqin_time = (TextView) convertView.findViewById(R.id.jieqin_time);
                mItemViewCache.Minfo = (LinearLayout) convertView.findViewById(R.id.info);
                mItemViewCache.Mwl = (TextView) convertView.findViewById(R.id.wl);
                mItemViewCache.Mpj = (TextView) convertView.findViewById(R.id.pj);

                convertView.setTag(mItemViewCache);
            }

            ItemViewCache viewCache = (ItemViewCache) convertView.getTag();

            // Text is rebuilt on every bind from mDatas at this position. A field left unset by a
            // failed parse is shown as the text "null" through string concatenation.
            viewCache.mName.setText("采购方：" + mDatas.get(position).getNickname());
            viewCache.Mtext.setText("采购描述：" + mDatas.get(position).getDesc() + "\n付款方式：" + mDatas.get(position).getPayment() + "\n工　　地：" + mDatas.get(position).getLocation());
            viewCache.mBids.setText("合计货款：" + mDatas.get(position).getMoney() + "\n已　收款：" + mDatas.get(position).getPaid_money() + "\n余　　款：" + mDatas.get(position).getBalance_money());
            viewCache.Mjiedan_time.setText("接单日期：" + mDatas.get(position).getJiedan_time());
            viewCache.Mjieqin_time.setText("结清余款日期：" + mDatas.get(position).getEnd_time());

            // Listeners are replaced on every bind, so a recycled row opens the record at its
            // current position rather than the one it first showed.
            viewCache.Mwl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(), WuliuShow.class);
                    // The shipping screen gets only the goods id of this record.
                    intent.putExtra("thegoods_id", mDatas.get(position).getThegoods_id());
                    startActivity(intent);
                }
            });

            viewCache.Mpj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(), AppraiseShow.class);
                    // The appraisal screen is keyed by the record's bid id.
                    intent.putExtra("bid_id", mDatas.get(position).getBid_id());
                    startActivity(intent);
                }
            });

            viewCache.Minfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(), BuyerMessageActivity.class);
                    // Opens the purchaser's details using request_uid, with a fixed title string.
                    intent.putExtra("user_id", mDatas.get(position).getRequest_uid());
                    intent.putExtra("title", "采购商");
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Holds one row's looked-up views so rebinding skips findViewById; stored in the row's tag by
     * getView.
     */
    private static class ItemViewCache {
        public TextView mName;
        public TextView Mtext;
        public TextView mBids;
        public TextView Mjiedan_time;
        public TextView Mjieqin_time;

        public LinearLayout Minfo;
        public TextView Mwl;
        public TextView Mpj;

    }
}
