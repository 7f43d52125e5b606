/*
 * Shows the current user's demands that are waiting for a response as a pull-to-refresh, paged
 * list, and lets the user delete a demand or open its details. Both requests (list and delete) go
 * through one lazily created Volley queue. JSON replies are parsed into BussinessManagerDao items,
 * each holding nested AppraiseDao entries, and stored in mDatas, which MyAdapter renders. Refresh
 * and delete reset paging to page 1 and clear the list before reloading it; load-more appends the
 * next page. The appraise buttons record which item and entry were clicked, and onActivityResult
 * uses those indexes to mark that entry as evaluated in place.
 */
package com.daldator.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.activity.Appraise;
import com.daldator.activity.AppraisePlus;
import com.daldator.activity.DemandDetailsActivity;
import com.daldator.dao.AppraiseDao;
import com.daldator.dao.BussinessManagerDao;
import com.daldator.mine.dialog.CommonDialog;
import com.daldator.mine.view.MyListView;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagementAllFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Backing list for MyAdapter; a LinkedList so addItemTop can prepend with addFirst while
     * addItemLast appends a page.
     */
    private LinkedList<BussinessManagerDao> mDatas = new LinkedList<>();
    private MyAdapter mAdapter;
    private XListView mListView;

    private boolean isPrepared; //视图是否已准备好
    /**
     * Set back to 1 by every refresh or delete reload, and incremented before each load-more
     * request, so the first load-more after a reset asks for page 2.
     */
    private int currentPage = 1;      // 当前页
    //图片
    private DisplayImageOptions options;
    /**
     * Shared Universal Image Loader singleton, initialised in onCreateView and used by showImage
     * for avatars.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Formats the create_time of each row for the publish-date text.
     */
    private UpTime upTime = new UpTime();
    /**
     * Index into mDatas of the demand whose appraise button was last tapped; read back in
     * onActivityResult.
     */
    private int mPosition1;
    /**
     * Index of the tapped appraise entry inside that demand's appraise list; set together with
     * mPosition1 before launching the appraise screen.
     */
    private int mPosition2;
    /**
     * Created on first use by onGetData or onGetData2 and shared by both; stopped and cleared in
     * onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching, since the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_transaction_management, container, false);
        mListView = (XListView) view.findViewById(R.id.listview);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        // Enables the pull-up footer, so onLoadMore can fire.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // The increment has no lasting effect here: flag 1 makes AddItemToContainer reset
                // currentPage to 1 and reload the first page.
                AddItemToContainer(++currentPage, 1);
            }

            @Override
            public void onLoadMore() {
                // Advances the page first, so AddItemToContainer sends the new value as the page
                // parameter; for example 1 becomes 2 and page "2" is requested.
                AddItemToContainer(++currentPage, 2);
            }
        });
        mListView.setOnItemClickListener(this);

        // Display options for every showImage call: the same drawable is shown while loading, for
        // an empty URI and on failure, and images are cached in memory and on disk and decoded as
        // RGB_565 to use less memory than ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_error)            // 加载图片时的等待图片
                .showImageForEmptyUri(R.drawable.default_error)            // 地址为空时的图片
                .showImageOnFail(R.drawable.default_error)                // 加载图片失败的图片
                .cacheInMemory(true)                                    //缓存到内存
                .cacheOnDisc(true)
                .considerExifParams(true)                                //考虑EXIF方向信息
                .bitmapConfig(Bitmap.Config.RGB_565)                    //设置图片的解码格式
                .build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        // Must be set before lazyLoad, which returns early until the view exists.
        isPrepared = true;
        lazyLoad();


        return view;
    }

    @Override
    protected void lazyLoad() {
        // Loads only once both the view is built and the inherited isVisible flag is set, so the
        // request waits until the fragment is actually shown.
        if (!isPrepared || !isVisible) {
            return;
        }
        // Flag 0 fetches the first page without a page parameter and replaces the list contents.
        onGetData(0, "http://203.0.113.1/api/Request/myList", AppData.UID);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers; nulling it lets a later onGetData or
        // onGetData2 create a fresh queue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * 获取数据
     */
    private void onGetData(final int flag, String... params) {
        // params[0] is the endpoint, params[1] the user id, and params[2] the page number (read
        // only for flag 1); flag 0 loads the first page and flag 1 appends a further page.
        String requestUrl = null;
        Map<String, String> map = new HashMap<>();
        switch (flag) {
            case 0:
                map.put("user_id", params[1]);
                map.put("state", "wait_respond");
                break;
            case 1:
                map.put("user_id", params[1]);
                map.put("page", params[2]);
                map.put("state", "wait_respond");
                break;
        }
        // The endpoint and parameter map both go through AppNet.getEncryption to build the final
        // URL; the same map is also sent as the POST body via AppNet.getMap.
        requestUrl = AppNet.getEncryption(params[0], map);


        // Lazy creation keeps a single queue for the fragment's lifetime instead of one per
        // request.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getActivity());
        }
        RequestQueue requestQueue = mRequestQueue;
        Request<JSONObject> request = new NormalPostRequest(requestUrl,    //请求地址
                new Response.Listener<JSONObject>() {                    //当返回值的类型是json时

                    @Override
                    public void onResponse(JSONObject arg0) {            //请求成功执行

                        String errcode = null;
                        String list = "";
                        switch (flag) {
                            case 0:
                                try {
                                    errcode = arg0.getString("errcode");
                                    list = arg0.getString("list");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Success is any errcode whose last character is 0; if "errcode"
                                // or "list" cannot be read, errcode stays null and the reply is
                                // ignored.
                                if (errcode != null && errcode.endsWith("0")) {
                                    // true means first page: getListData clears mDatas and
                                    // prepends the parsed items.
                                    getListData(list, true);
                                }
                                break;
                            case 1:
                                try {
                                    errcode = arg0.getString("errcode");
                                    list = arg0.getString("list");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (errcode != null && errcode.endsWith("0")) {
                                    // false means a later page: parsed items are appended and an
                                    // empty reply shows the no-more toast.
                                    getListData(list, false);
                                }
                                break;
                        }

                    }
                }, new Response.ErrorListener() {                        //当抛出异常时执行的方法

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("kangte", arg0.getMessage() + "      //");
                // The toast appears only when Volley supplies a message, but the error is logged
                // either way.
                if (arg0.getMessage() != null) {
                    AppToast.show(getActivity(), "网络连接失败!");
                }
                // Both indicators are stopped because the failed request could have come from
                // either a refresh or a load-more.
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        }, AppNet.getMap(map));

        requestQueue.add(request);
    }

    /**
     * 删除请求
     */
    private void onGetData2(final int flag, String... params) {
        // params[0] is the delete endpoint, params[1] the user id and params[2] the request_id of
        // the demand to remove; flag 0 is the only case handled.
        String requestUrl = null;
        Map<String, String> map = new HashMap<>();
        switch (flag) {
            case 0:
                map.put("user_id", params[1]);
                map.put("request_id", params[2]);
                break;
        }
        // Built the same way as the list request, so both endpoints receive the same encrypted URL
        // form and POST map.
        requestUrl = AppNet.getEncryption(params[0], map);

        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getActivity());
        }
        RequestQueue requestQueue = mRequestQueue;
        Request<JSONObject> request = new NormalPostRequest(requestUrl,    //请求地址
                new Response.Listener<JSONObject>() {                    //当返回值的类型是json时

                    @Override
                    public void onResponse(JSONObject arg0) {            //请求成功执行

                        String errcode = null;
                        switch (flag) {
                            case 0:
                                try {
                                    errcode = arg0.getString("errcode");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Same success test as the list request: the errcode must end in
                                // 0.
                                if (errcode != null && errcode.endsWith("0")) {
                                    mAdapter.notifyDataSetChanged();
                                    AppToast.show(getActivity(), "删除成功!");
                                    // Reloads from page 1 instead of removing the row locally, so
                                    // the list reflects the server after deletion.
                                    AddItemToContainer(++currentPage, 1);
                                }
                                break;
                        }

                    }
                }, new Response.ErrorListener() {                        //当抛出异常时执行的方法

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("kangte", arg0.getMessage() + "      //");
                if (arg0.getMessage() != null) {
                    AppToast.show(getActivity(), "网络连接失败!");
                }
            }
        }, AppNet.getMap(map));

        requestQueue.add(request);
    }

    /**
     * 解析返回的列表数据
     */
    private void getListData(String list, boolean flag) {
        // On a first-page load the old rows are cleared and the adapter notified before parsing,
        // so an empty reply leaves an empty list.
        if (flag) {
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        }
        ArrayList<BussinessManagerDao> mDaos = new ArrayList<>();
        // The strings "", "null" and "[]" all mean no items; both indicators are stopped either
        // way, but the no-more toast is shown only for a later page.
        if (list.equals("") || list.equals("null") || list == null || list.equals("[]")) {
            if (!flag) {
                AppToast.show(getActivity(), "没有更多!");
                //关闭
                mListView.stopLoadMore();
                mListView.stopRefresh();
            } else {
                //关闭
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        } else {
            // Each array element becomes one BussinessManagerDao, with its "appraise" field parsed
            // as a nested array of AppraiseDao.
            JSONArray array = JsonTools.getJSONArray(list);
            for (int i = 0; i < array.length(); i++) {
                BussinessManagerDao dao = new BussinessManagerDao();
                // Any exception while reading a field is swallowed, and the partly filled dao is
                // still added at the line after the catch, so one malformed element neither aborts
                // the loop nor is dropped.
                try {
                    dao.setDesc(array.getJSONObject(i).getString("desc"));
                    dao.setRequest_id(array.getJSONObject(i).getString("request_id"));
                    dao.setState(array.getJSONObject(i).getString("state"));
                    dao.setBid_num(array.getJSONObject(i).getString("bid_num"));
                    String appraise = array.getJSONObject(i).getString("appraise");
                    dao.setCreate_time(array.getJSONObject(i).getString("create_time"));
                    dao.setPayment(array.getJSONObject(i).getString("payment"));
                    dao.setProvince(array.getJSONObject(i).getString("province"));
                    dao.setCity(array.getJSONObject(i).getString("city"));
                    dao.setDistrict(array.getJSONObject(i).getString("district"));
                    dao.setIntention_money(array.getJSONObject(i).getString("intention_money"));
                    dao.setLocation(array.getJSONObject(i).getString("location"));
                    dao.setOver_time(array.getJSONObject(i).getString("over_time"));

                    ArrayList<AppraiseDao> appraiseDaos = new ArrayList<>();
                    // An empty-like appraise value gives an empty list, so a row always gets a
                    // non-null appraise list once parsing reaches setAppraise.
                    if (appraise.equals("") || appraise.equals("null")
                            || appraise == null || appraise.equals("[]")) {
                    } else {
                        JSONArray array2 = JsonTools.getJSONArray(appraise);
                        for (int j = 0; j < array2.length(); j++) {
                            AppraiseDao dao1 = new AppraiseDao();
                            dao1.setNickname(array2.getJSONObject(j).getString("nickname"));
                            dao1.setIs_appraise(array2.getJSONObject(j).getString("is_appraise"));
                            dao1.setAvatar(array2.getJSONObject(j).getString("avatar"));
                            dao1.setIs_p_appraise(array2.getJSONObject(j).getString("is_p_appraise"));
                            dao1.setReceive_id(array2.getJSONObject(j).getString("receive_id"));
                            dao1.setBid_id(array2.getJSONObject(j).getString("bid_id"));
                            dao1.setAppraise_id(array2.getJSONObject(j).getString("appraise_id"));
                            appraiseDaos.add(dao1);
                        }
                    }

                    dao.setAppraise(appraiseDaos);


                } catch (Exception e) {

                }
                mDaos.add(dao);
            }
        }
        // Only a non-empty page reaches the adapter; each of its add methods also stops the
        // matching indicator.
        if (mDaos.size() != 0) {
            if (flag) {
                mAdapter.addItemTop(mDaos);
            } else {
                mAdapter.addItemLast(mDaos);
            }
        }
    }

    /**
     * pageindex is not read; the page number sent comes from the currentPage field. Flag 2 fetches
     * the next page, and any other flag clears the list, resets paging to 1 and reloads.
     */
    private void AddItemToContainer(int pageindex, int flag) {
        if (flag == 2) {
            onGetData(1, "http://203.0.113.1/api/Request/myList", AppData.UID, currentPage + "");
        } else {
            // Clearing before the request means the list shows empty until the first page arrives.
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
            currentPage = 1;
            onGetData(0, "http://203.0.113.1/api/Request/myList", AppData.UID);
        }

    }

    /**
     * Loads the image at URL face into iv with the shared options; the plain
     * SimpleImageLoadingListener adds no callback behaviour.
     */
    private void showImage(ImageView iv, String face) {
        imageLoader.displayImage(face, iv, options, new SimpleImageLoadingListener());
    }

    //数据适配器
    private class MyAdapter extends BaseAdapter {

        /**
         * Row count follows mDatas directly, so every change to mDatas must be followed by
         * notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return mDatas.size();
        }

        /**
         * Appends a later page in server order and closes the load-more footer.
         */
        public void addItemLast(List<BussinessManagerDao> datas) {
            mDatas.addAll(datas);
            mAdapter.notifyDataSetChanged();
            mListView.stopLoadMore();
        }

        /**
         * Walks the page backwards so repeated addFirst keeps server order: for [A, B, C] it
         * prepends C, then B, then A, giving [A, B, C, ...old rows].
         */
        public void addItemTop(ArrayList<BussinessManagerDao> datas) {
            for (int i = datas.size() - 1; i > -1; i--) {
                mDatas.addFirst(datas.get(i));
            }
            mAdapter.notifyDataSetChanged();
            mListView.stopRefresh();
        }


        /**
         * Returns null, so callers read rows from mDatas by position instead, as onItemClick does.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Holder pattern: child views are looked up once per inflated row and kept in the tag;
         * recycled rows only rebind text and listeners.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflated with a null parent, so the row is built from its layout alone.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_manage_a, null);
                ItemViewCache temp = new ItemViewCache();
                temp.Mendtime = (TextView) convertView.findViewById(R.id.endtime);
                temp.mText = (TextView) convertView.findViewById(R.id.text);
                temp.mTime = (TextView) convertView.findViewById(R.id.time);
                temp.mYXJ = (TextView) convertView.findViewById(R.id.yxj);

                temp.mDel = (TextView) convertView.findViewById(R.id.del);

                temp.mListView = (MyListView) convertView.findViewById(R.id.list);
                convertView.setTag(temp);
            }

            ItemViewCache cache = (ItemViewCache) convertView.getTag();
            // getTimeString needs over_time to be at least 12 characters long, otherwise substring
            // throws.
            cache.Mendtime.setText("截止日期：" + getTimeString(mDatas.get(position).getOver_time()));
            cache.mText.setText("详情描述：" + mDatas.get(position).getDesc() + "\n" + "付款方式：" + mDatas.get(position).getPayment() + "\n"
                    + "工　　地：" + mDatas.get(position).getLocation());
            cache.mTime.setText("发布日期：" + upTime.getUpTime(mDatas.get(position).getCreate_time()));
            cache.mYXJ.setText("意向金：" + mDatas.get(position).getIntention_money() + "元");
            // A deposit of exactly "0" hides the line; visibility is set in both branches so a
            // recycled row does not keep the previous row's state.
            if (mDatas.get(position).getIntention_money().equals("0")) {
                cache.mYXJ.setVisibility(View.GONE);
            } else {
                cache.mYXJ.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind so a recycled row deletes the demand at its
            // current position, not the one it first showed.
            cache.mDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CommonDialog dialog = new CommonDialog(getActivity(), "提示：", "确定删除?");
                    dialog.show();
                    dialog.setSureListener(new CommonDialog.OnSureListener() {
                        @Override
                        public void onClick() {
                            // The request_id is read from mDatas when the user confirms, not when
                            // the dialog opens, so it is whatever row currently sits at that
                            // position.
                            onGetData2(0, "http://203.0.113.1/api/Request/del", AppData.UID, mDatas.get(position).getRequest_id());
                        }
                    });
                }
            });

            return convertView;
        }
    }

    //缓存Item中的控件
    private static class ItemViewCache {
        //名字
        public TextView mName;
        //头像
        public ImageView mHeadView;
        //评价...
        public TextView mButton1;
        //评价...
        public TextView mButton2;

        public MyListView mListView;
        //截止日期
        public TextView Mendtime;
        //详细描述
        public TextView mText;
        //发布日期
        public TextView mTime;
        //意向金
        public TextView mYXJ;
        //状态
        public TextView mStatus;
        public TextView mDel;
    }

    /**
     * Rebuilds the date from fixed character positions: year from 0–3, month from 5–6 and day from
     * 8–9, each followed by its Chinese unit; any separator at indexes 4 and 7 is skipped.
     */
    private String getTimeString(String time) {
        String year = time.substring(0, 4);
        String moth = time.substring(5, 7);
        String day = time.substring(8, 10);
        String hour = time.substring(10, 12);
        String re_time = year + "年" + moth + "月" + day + "日";
        return re_time;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 1 comes back from the appraise screen and marks only is_appraise; resultCode
        // 2 from the follow-up screen marks both flags. The indexes saved at launch are only
        // correct if mDatas has not been reloaded in the meantime.
        if (resultCode == 1) {
            // The dao is edited in place and written back, then notifyDataSetChanged redraws the
            // buttons from the new flags.
            BussinessManagerDao dao = mDatas.get(mPosition1);
            ArrayList<AppraiseDao> mList = dao.getAppraise();
            AppraiseDao dao1 = mList.get(mPosition2);
            dao1.setIs_appraise("1");
            mList.set(mPosition2, dao1);
            dao.setAppraise(mList);
            mDatas.set(mPosition1, dao);
            mAdapter.notifyDataSetChanged();
        } else if (resultCode == 2) {
            BussinessManagerDao dao = mDatas.get(mPosition1);
            ArrayList<AppraiseDao> mList = dao.getAppraise();
            AppraiseDao dao1 = mList.get(mPosition2);
            dao1.setIs_appraise("1");
            dao1.setIs_p_appraise("1");
            mList.set(mPosition2, dao1);
            dao.setAppraise(mList);
            mDatas.set(mPosition1, dao);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Renders the appraise entries of one demand, chosen by the mDatas index passed to the
     * constructor.
     */
    private class MyListViewAdapter extends BaseAdapter {
        int mPosition = 0;

        public MyListViewAdapter(int position) {
            this.mPosition = position;
        }

        @Override
        public int getCount() {
            // The row count is the size of that demand's appraise list, read live from mDatas.
            return mDatas.get(mPosition).getAppraise().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Uses the same ItemViewCache type as MyAdapter but fills only the name, avatar and
            // two button fields.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_management_item, null);
                ItemViewCache temp = new ItemViewCache();
                temp.mName = (TextView) view.findViewById(R.id.name);
                temp.mHeadView = (ImageView) view.findViewById(R.id.head_view);
                temp.mButton1 = (TextView) view.findViewById(R.id.button1);
                temp.mButton2 = (TextView) view.findViewById(R.id.button2);
                view.setTag(temp);
            }
            ItemViewCache cache = (ItemViewCache) view.getTag();
            cache.mName.setText(mDatas.get(mPosition).getAppraise().get(position).getNickname());
            showImage(cache.mHeadView, mDatas.get(mPosition).getAppraise().get(position).getAvatar());
            // Records both indexes before starting the activity so onActivityResult can find the
            // entry; request code 1 opens the first evaluation.
            cache.mButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Appraise.class);
                    Log.e("kangte", mDatas.get(mPosition).getAppraise().get(position).getBid_id() + "          ++");
                    intent.putExtra("bid_id", mDatas.get(mPosition).getAppraise().get(position).getBid_id());
                    intent.putExtra("receive_id", mDatas.get(mPosition).getAppraise().get(position).getReceive_id());
                    intent.putExtra("name", mDatas.get(mPosition).getAppraise().get(position).getNickname());
                    intent.putExtra("avatar", mDatas.get(mPosition).getAppraise().get(position).getAvatar());
                    mPosition1 = mPosition;
                    mPosition2 = position;
                    startActivityForResult(intent, 1);
                }
            });
            // Request code 2 opens the follow-up evaluation with the same extras as the first
            // button.
            cache.mButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AppraisePlus.class);
                    intent.putExtra("bid_id", mDatas.get(mPosition).getAppraise().get(position).getBid_id());
                    intent.putExtra("receive_id", mDatas.get(mPosition).getAppraise().get(position).getReceive_id());
                    intent.putExtra("name", mDatas.get(mPosition).getAppraise().get(position).getNickname());
                    intent.putExtra("avatar", mDatas.get(mPosition).getAppraise().get(position).getAvatar());
                    mPosition1 = mPosition;
                    mPosition2 = position;
                    startActivityForResult(intent, 2);
                }
            });
            // Three states, each tested as "ends with 0": not yet evaluated shows only the
            // evaluate button; evaluated but without a follow-up shows a disabled first button and
            // an active follow-up button; both done shows two disabled labels.
            if (mDatas.get(mPosition).getAppraise().get(position).getIs_appraise().endsWith("0")) {
                cache.mButton2.setVisibility(View.GONE);
                cache.mButton1.setText("对其评价");
                cache.mButton1.setBackgroundColor(getResources().getColor(R.color.app_color));
                cache.mButton1.setTextColor(Color.WHITE);
                cache.mButton2.setClickable(true);
            } else if (mDatas.get(mPosition).getAppraise().get(position).getIs_p_appraise().endsWith("0")) {
                cache.mButton1.setVisibility(View.VISIBLE);
                cache.mButton2.setVisibility(View.VISIBLE);
                cache.mButton1.setText("  已评价  ");
                cache.mButton2.setText("追加评价");
                cache.mButton2.setBackgroundColor(getResources().getColor(R.color.app_color));
                cache.mButton2.setTextColor(Color.WHITE);
                cache.mButton2.setClickable(true);
                // setClickable(false) comes after setOnClickListener because Android's
                // setOnClickListener marks the view clickable again; the reverse order would leave
                // the button active.
                cache.mButton1.setClickable(false);
                cache.mButton1.setBackground(getResources().getDrawable(R.drawable.sharp_managerxt));
                cache.mButton1.setTextColor(Color.BLACK);
            } else {
                cache.mButton1.setVisibility(View.VISIBLE);
                cache.mButton2.setVisibility(View.VISIBLE);
                cache.mButton1.setText("  已评价  ");
                cache.mButton2.setText("  已追评  ");
                cache.mButton2.setTextColor(Color.BLACK);
                // Both buttons are disabled here, so neither activity can be launched again for
                // this entry.
                cache.mButton2.setClickable(false);
                cache.mButton1.setClickable(false);
                cache.mButton1.setTextColor(Color.BLACK);
            }
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DemandDetailsActivity.class);
        // The clicked position is reduced by one before indexing mDatas, and select_string is
        // always "0" for this screen.
        intent.putExtra("request_id", mDatas.get(position - 1).getRequest_id());
        intent.putExtra("select_string", "0");
        startActivity(intent);
    }
}
