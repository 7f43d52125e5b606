/*
 * Shows the current user's "waiting for goods" transaction records in a pull-to-refresh list, and
 * tapping a row opens its details screen. The first load runs through lazyLoad once the views
 * exist and the fragment is visible. Pull-to-refresh and load-more go through AddItemToContainer
 * to onGetData, which POSTs an encrypted request with Volley. A successful reply is parsed by
 * getListData into mDatas through the adapter; a failure goes to stopLoading. mDatas and
 * currentPage are shared by every step, and currentPage must roll back when a page request fails.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.daldator.activity.DemandDetailsActivity;
import com.daldator.dao.RequestList4Data;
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

/**
 * 交易管理-待收货
 */
public class ManagementWaitGoodsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Becomes true only at the end of onCreateView, so lazyLoad cannot touch mListView or mAdapter
	 * before they exist.
	 */
	private boolean isPrepared;//视图是否已准备好
	private MyAdapter mAdapter;//声明控件
	/**
	 * The single backing list for the adapter, the click handler and the parser; adapter index 0
	 * is the first record.
	 */
	private LinkedList<RequestList4Data> mDatas = new LinkedList<>();//声明数据集合
	private XListView mListView;//声明控件
	private int mPosition1, mPosition2;//声明变量
	/**
	 * Page number sent with load-more requests; it is raised before a request and lowered again by
	 * stopLoading(1) if that request fails.
	 */
	private int currentPage = 1;//声明变量
	protected ImageLoader imageLoader = ImageLoader.getInstance();//获取图片加载实例
	private DisplayImageOptions options;//显示图片的配置
	private UpTime upTime = new UpTime();//实例化工具类
	/**
	 * Created on first use in onGetData and stopped and cleared in onDestroy, so at most one queue
	 * lives per fragment instance.
	 */
	private RequestQueue mRequestQueue;//Volley请求队列

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_transaction_management, container, false);
		//使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error) //设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_error) //设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_error) //设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片以如何的编码方式显示
				.build();//构建完成
		//使用ImageLoaderConfiguration.createDefault()方法加载默认配置
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		mListView = (XListView) view.findViewById(R.id.listview);//获取ListView
		mListView.setOnItemClickListener(this);//监听条目的点击事件
		mAdapter = new MyAdapter();//实例化适配器
		mListView.setAdapter(mAdapter);//给ListView设置适配器
		mListView.setPullLoadEnable(true);//设置可以加载
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Type 1 clears the rows and refetches the first page without a page parameter;
				// AddItemToContainer resets currentPage to 1, so the increment here does not last.
				AddItemToContainer(++currentPage, 1);//加载数据
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request. For example, with page 1 shown,
				// load-more sends page=2; if that fails, stopLoading(1) brings currentPage back to
				// 1.
				AddItemToContainer(++currentPage, 2);//加载数据
			}
		});
		// Set before lazyLoad so the first fetch can run now if the fragment is already visible.
		isPrepared = true;//设置准备好了
		lazyLoad();//执行懒加载
		return view;
	}


	/**
	 * 加载图片
	 *
	 * @param imageView 图片控件
	 * @param url       图片路径
	 */
	private void showImage(ImageView imageView, String url) {
		//使用ImageLoader加载图片,   String url, ImageView imageView, DisplayImageOptions options,ImageLoadingListener listener
		imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener());
	}

	/**
	 * 刷新数据
	 *
	 * @param pageindex 页码
	 * @param type      类型
	 */
	private void AddItemToContainer(int pageindex, int type) {
		String string = "http://203.0.113.10/api/Request/myList4";
		if (type == 2) {
			// Flag 1 makes onGetData send currentPage, already incremented by the caller, as the
			// "page" field.
			onGetData(1, string, AppData.UID, currentPage + "");//网络请求
		} else {
			// Old rows are cleared before the request is sent, so a failed refresh leaves an empty
			// list rather than stale data.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, string, AppData.UID);//网络请求
		}
	}

	@Override
	protected void lazyLoad() {
		// Both conditions are needed: the fetch uses views built in onCreateView, and it should
		// run only when the user can see the page.
		if (!isPrepared || !isVisible) { //视图是否已准备好,视图是否已经对用户可见
			return;
		}
		String string = "http://203.0.113.10/api/Request/myList4";//接口
		onGetData(0, string, AppData.UID);//进行网络请求
	}

	/**
	 * 进行网络请求
	 *
	 * @param flag 标志
	 */
	private void onGetData(final int flag, String... params) {
		// params[0] is the endpoint and params[1] the user id. Flag 1 adds params[2] as the page,
		// and flag 2 adds params[2] and params[3] as request and bid ids. Any other flag sends
		// only an empty map.
		Map<String, String> map = new HashMap<>();
		switch (flag) {
			case 0:
				map.put("user_id", params[1]);
				break;
			case 1:
				map.put("user_id", params[1]);//用户的ID
				map.put("page", params[2]);//分页
				break;
			case 2:
				map.put("user_id", params[1]);//用户的ID
				map.put("request_id", params[2]);//需求ID
				map.put("bid_id", params[3]);//招募ID
				break;
		}
		//加密
		String url = AppNet.getEncryption(params[0], map);
		//Volley请求队列
		if (mRequestQueue == null) {
			// Needs an attached activity for its context, which is why the queue is created here
			// rather than in a field initializer.
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		RequestQueue requestQueue = mRequestQueue;
		//以post的方式提交请求
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Both default to "". If getString throws, errcode stays "", fails endsWith("0"),
				// and the request is treated as failed.
				String errcode = "";
				String list = "";
				switch (flag) {
					case 0:
						try {
							errcode = response.getString("errcode");
							list = response.getString("list");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Success is any errcode whose text ends in 0; flag 0 then replaces the
						// whole list.
						if (errcode != null && errcode.endsWith("0")) {
							getListData(list, true);//解析数据
							Log.e("kangte", list);
						} else {
							// Flag 0 only stops the indicators and leaves currentPage unchanged.
							stopLoading(flag);
						}
						break;
					case 1:
						try {
							errcode = response.getString("errcode");
							list = response.getString("list");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							// Flag 1 appends the page to the end of the existing rows.
							getListData(list, false);//解析数据
						} else {
							stopLoading(flag);
						}
						break;
					case 3:
						try {
							errcode = response.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							AppToast.show(getActivity(), "您已经确认发货");
						}
						break;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The toast appears only when Volley supplies a message, but stopLoading always
				// runs so the spinner stops and a failed page is rolled back.
				if (error.getMessage() != null) {
					AppToast.show(getActivity(), "网络连接失败!");
				}
				stopLoading(flag);
			}
		}, AppNet.getMap(map));
		//将请求添加到RequestQueue里面
		requestQueue.add(request);
	}

	/**
	 * 解析数据
	 *
	 * @param data 数据
	 * @param flag 标志
	 */
	private void getListData(String data, boolean flag) {
		// True for a first-page load: existing rows are dropped so the reply replaces them instead
		// of stacking on top.
		if (flag) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<RequestList4Data> list = new ArrayList<>();
		// "", "null" and "[]" all count as no data. Only a load-more (flag false) shows the "no
		// more" toast; both paths stop both indicators.
		if (data.equals("") || data.equals("null") || data == null || data.equals("[]")) {
			if (!flag) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} else {
			JSONArray jsonArray = JsonTools.getJSONArray(data);
			// A missing key makes getString throw partway through. The record is still added with
			// only the fields set before the failure.
			for (int i = 0; i < jsonArray.length(); i++) {
				RequestList4Data myData = new RequestList4Data();
				try {
					myData.setRequest_id(jsonArray.getJSONObject(i).getString("request_id"));
					myData.setBid_id(jsonArray.getJSONObject(i).getString("bid_id"));
					myData.setPayment(jsonArray.getJSONObject(i).getString("payment"));
					myData.setOver_time(jsonArray.getJSONObject(i).getString("over_time"));
					myData.setDesc(jsonArray.getJSONObject(i).getString("desc"));
					myData.setLocation(jsonArray.getJSONObject(i).getString("location"));
					myData.setIntention_money(jsonArray.getJSONObject(i).getString("intention_money"));
					myData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
					myData.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
					myData.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
					myData.setMobile(jsonArray.getJSONObject(i).getString("mobile"));
					myData.setMoney(jsonArray.getJSONObject(i).getString("money"));
					myData.setContent(jsonArray.getJSONObject(i).getString("content"));
					myData.setDriver(jsonArray.getJSONObject(i).getString("driver"));
					myData.setCarnumber(jsonArray.getJSONObject(i).getString("carnumber"));
					myData.setTel(jsonArray.getJSONObject(i).getString("tel"));
				} catch (Exception e) {
				}
				list.add(myData);
			}
		}
		// An empty parse adds nothing; in that case the indicators were already stopped in the
		// branch above.
		if (list.size() != 0) {
			if (flag) {
				mAdapter.addItemTop(list);
			} else {
				mAdapter.addItemLast(list);//将刷新到的数据添加到Adapter中
			}
		}
	}

	/**
	 * 停止刷新和加载
	 *
	 * @param flag 标志
	 */
	private void stopLoading(int flag) {
		// Both indicators are stopped because the caller's flag does not say which one is running.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if (flag == 1) {
			currentPage--;
		}
	}

	@Override
	public void onDestroy() {
		// Stopping the queue halts its processing, and nulling it makes a later onGetData build a
		// fresh one.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), DemandDetailsActivity.class);
		// The click position is shifted down by one before indexing mDatas, so list position 1
		// opens mDatas index 0.
		intent.putExtra("request_id", mDatas.get(position - 1).getRequest_id());
		intent.putExtra("select_string", "0");
		startActivity(intent);
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		public void addItemLast(List<RequestList4Data> datas) {
			// Appends in reply order, then refreshes the list and ends the load-more indicator.
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		public void addItemTop(ArrayList<RequestList4Data> datas) {
			// Walking backwards with addFirst keeps the reply order. For example, [A,B,C] ends up
			// as A,B,C at the top, not C,B,A.
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from mDatas in getView and onItemClick, so getItem and
			// getItemId are not relied on.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered, and its TextViews are
			// cached in the tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_manage_d, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.Mgongdi = (TextView) convertView.findViewById(R.id.gongdi);
				viewCache.mText = (TextView) convertView.findViewById(R.id.text);
				viewCache.mTime = (TextView) convertView.findViewById(R.id.time);
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.mOrders = (TextView) convertView.findViewById(R.id.orders);
				convertView.setTag(viewCache);
			}
			//取出缓存视图
			ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
			viewCache.Mgongdi.setText("工　　地：" + mDatas.get(position).getLocation());
			viewCache.mText.setText("详情描述：" + mDatas.get(position).getDesc() + "\n付款方式：" + mDatas.get(position).getPayment());
			// create_time is passed through UpTime before display; every other field is shown as
			// received.
			viewCache.mTime.setText("成交日期:" + upTime.getUpTime(mDatas.get(position).getCreate_time()));
			viewCache.mName.setText(mDatas.get(position).getNickname());
			viewCache.mOrders.setText("合计价格：" + mDatas.get(position).getMoney() + "元\n接单备注：" + mDatas.get(position).getContent());
			return convertView;
		}
	}


	private void setImage(ImageView imageView, String url) {
		imageLoader.displayImage(url.trim(), imageView, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
				}
				,
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
					}
				}
		);
	}

	private String getTimeString(String time) {//字符串时间转换为年月日
		String mYear = time.substring(0, 4);//获得年份
		String mMoth = time.substring(5, 7);//获取月份
		String mDay = time.substring(8, 10);//获取日子
		time.substring(10, 12);//获取时
		String mTime = mYear + "年" + mMoth + "月" + mDay + "日";
		return mTime;
	}


	/**
	 * 缓存条目视图，优化ListView
	 */
	private static class ItemViewCache {
		/**
		 * Holds one row's views, filled once at inflation and reused each time that row view is
		 * recycled.
		 */
		public TextView Mgongdi;
		public TextView mText;
		public TextView mTime;
		public TextView mName;
		public TextView mOrders;
		public TextView mPutWayGoods;
	}
}
