/*
 * Loads the request list for the user id in AppData.UID into a pull-to-refresh XListView, and
 * opens a detail screen when a row is tapped. Loading starts in lazyLoad once the views exist;
 * refresh and load-more both go through AddItemToContainer to onGetData, which posts a signed
 * Volley request. getListData parses the response's list string into RequestList3Data records, and
 * MyAdapter prepends or appends them to mDatas, the list that also backs onItemClick. currentPage
 * is shared by the listener callbacks and the failure path, which rolls it back after a failed
 * page load.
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
import com.daldator.dao.RequestList3Data;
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

public class ManagementWaitConfirmFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
	
	  private XListView mListView;
	   private MyAdapter mAdapter;
	  /**
	   * Backs both the adapter and onItemClick; a LinkedList so addItemTop can use addFirst.
	   */
	  private LinkedList<RequestList3Data> mDatas = new LinkedList<RequestList3Data>();
	  /**
	   * Set only after the list view and adapter exist, so lazyLoad cannot start a request whose
	   * response would touch a null mListView.
	   */
	  private boolean isPrepared;
	  /**
	   * Page number sent with load-more requests; incremented before each one, reset to 1 on
	   * refresh, and decremented by onLoadFailed when a page request fails.
	   */
	  private int currentPage=1;
	  protected ImageLoader imageLoader = ImageLoader.getInstance();
	  private DisplayImageOptions options;
	  private UpTime upTime=new UpTime();
	  private int mPosition1;
	  private int mPosition2;
	  private RequestQueue requestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_transaction_management, container, false);
		
		// Rows show the default_error drawable while loading, for empty URLs and on failure;
		// RGB_565 stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_error).showImageForEmptyUri(R.drawable.default_error)
				.showImageOnFail(R.drawable.default_error).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		
		mListView = (XListView) view.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The increment has no lasting effect, because status 1 resets currentPage to 1
				// before the request is sent.
				AddItemToContainer(++currentPage, 1);
			}

			@Override
			public void onLoadMore() {
				// Advances to the next page first; if that request fails, onLoadFailed subtracts
				// one so the next attempt asks for the same page again.
				AddItemToContainer(++currentPage, 2);
			}
		});
		isPrepared = true;
		lazyLoad();
		return view;
	}
	/**
	 * 加载图片
	 */
	private void showImage(ImageView iv_image, String iv_imageUrl) {
		imageLoader.displayImage(iv_imageUrl, iv_image, options,
				new SimpleImageLoadingListener());
		}

	
	 /**
	 * 给容器添加数据
	 */
	private void AddItemToContainer(int pageindex,int status) {
		// Status 2 appends the page held in currentPage, sent as a string; any other status
		// empties the list at once and requests the first set without a page parameter.
		if (status==2) {
			onGetData(1, "http://203.0.113.10/api/Request/myList3",AppData.UID,currentPage+"");
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage=1;
			onGetData(0, "http://203.0.113.10/api/Request/myList3", AppData.UID);
		}
	}

	/**
	 * 懒加载数据
	 */
	@Override
	protected void lazyLoad() {
		// isVisible comes from BaseFragment; both flags must hold, so a call before onCreateView
		// or while hidden fetches nothing.
		if (isPrepared && isVisible) {
			onGetData(0, "http://203.0.113.10/api/Request/myList3", AppData.UID);
		}
	}
	
	/**
	 * 加载图片
	 */
	private void setImage(ImageView imageView, String url) {
		// The URL is trimmed, so it must not be null; the loading and progress callbacks do
		// nothing.
		imageLoader.displayImage(url.trim(), imageView,
				options, new SimpleImageLoadingListener() {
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
	 * 截取时间
	 */
	private String getTimeString(String strTime) {
		// Reads fixed positions: characters 0–3 as year, 5–6 as month, 8–9 as day, so the input
		// must be at least 12 characters long or substring throws StringIndexOutOfBoundsException.
		String mYear = strTime.substring(0, 4);
		String mMoth = strTime.substring(5, 7);
		String mDay = strTime.substring(8, 10);
		String mHour = strTime.substring(10, 12);
		String mTime = mYear + "年" + mMoth + "月" + mDay + "日";
		return mTime;
	}
	
	@Override
	public void onDestroy() {
		if (requestQueue != null) {
			requestQueue.stop();
			// Nulling the stopped queue makes onGetData build a fresh one if another load is
			// requested.
			requestQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * params[0] is the endpoint, params[1] the user id and params[2] the page; flag 0 sends only
	 * the user id and later replaces the list, flag 1 also sends the page and appends. Any other
	 * flag still sends the request but ignores a successful response.
	 */
	private void onGetData(final int flag, String... params) {

		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("user_id", params[1]);
			break;
		case 1:
			map.put("user_id", params[1]);
			map.put("page", params[2]);
			break;
		}
		// 对请求参数进行签名加密
		String url = AppNet.getEncryption(params[0], map);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		// 这里使用了自定义的NormalPostRequest，他是继承Request类的
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						String list = "";
						switch (flag) {
						case 0:
							// If errcode is missing it stays null and the load fails; if only list
							// is missing, the empty default sends getListData into its no-data
							// branch.
							try {
								 errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Success is judged by the last character alone: an errcode of "0" or
							// "10" both pass.
							if (errcode != null && errcode.endsWith("0")) {
								getListData(list, true);
								Log.e("33232", list);
							} else {
								onLoadFailed(flag);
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
								getListData(list, false);
							} else {
								onLoadFailed(flag);
							}
							break;
						default:
							break;
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The toast appears only when Volley supplies a message, but the
						// indicators are stopped and the page rolled back either way.
						if (error.getMessage() != null) {
							AppToast.show(getActivity(), "网络连接失败!");
						}
						onLoadFailed(flag);
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	private void onLoadFailed(int flag) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Only load-more requests advanced currentPage, so only flag 1 rolls it back.
		if (flag == 1) {
			currentPage--;
		}
	}

	private void getListData(String dataInfo, boolean isFirst) {
		// A first-page result replaces everything, so old rows are dropped before parsing.
		if (isFirst) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<RequestList3Data> list = new ArrayList<RequestList3Data>();
			// An empty string, the literal text null, and an empty JSON array all count as no
			// data.
			if (!dataInfo.equals("") && !dataInfo.equals("null") && dataInfo != null
					&& !dataInfo.equals("[]")) {
				JSONArray jsonArray = JsonTools.getJSONArray(dataInfo);
				for (int i = 0; i < jsonArray.length(); i++) {
					RequestList3Data myData = new RequestList3Data();

					// Fields are read in order and any exception is swallowed, so a row missing a
					// key keeps the fields set before it and is still added.
					try {
						myData.setRequest_id(jsonArray.getJSONObject(i)
								.getString("request_id"));
						myData.setPayment(jsonArray.getJSONObject(i)
								.getString("payment"));
						myData.setOver_time(jsonArray.getJSONObject(i).getString(
								"over_time"));
						myData.setDesc(jsonArray.getJSONObject(i).getString(
								"desc"));
						myData.setLocation(jsonArray.getJSONObject(i).getString(
								"location"));
						myData.setIntention_money(jsonArray.getJSONObject(i).getString(
								"intention_money"));
						myData.setCreate_time(jsonArray.getJSONObject(i)
								.getString("create_time"));
						myData.setNickname(jsonArray.getJSONObject(i)
								.getString("nickname"));
						myData.setAvatar(jsonArray.getJSONObject(i)
								.getString("avatar"));
						myData.setMobile(jsonArray.getJSONObject(i)
								.getString("mobile"));
						myData.setMoney(jsonArray.getJSONObject(i)
								.getString("money"));
						myData.setContent(jsonArray.getJSONObject(i)
								.getString("content"));
					} catch (Exception e) {
					}
					list.add(myData);
				}

			} else {
				
				// Both branches stop the indicators themselves, because with no rows parsed
				// neither addItemTop nor addItemLast, which would otherwise stop them, is reached.
				if (!isFirst) {
					AppToast.show(getActivity(), "没有更多!");
					mListView.stopLoadMore();
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
					mListView.stopRefresh();
				}
			}
		
		// Rows are added only when at least one was parsed.
		if (list.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(list);
			} else {
				mAdapter.addItemLast(list);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(getActivity(),DemandDetailsActivity.class);
		// Subtracts one before indexing mDatas: a click reported at position 1 opens mDatas
		// element 0.
		intent.putExtra("request_id", mDatas.get(position-1).getRequest_id());
		intent.putExtra("select_string", "0");
		
		startActivity(intent);
	}
	
	
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		public void addItemLast(List<RequestList3Data> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		public void addItemTop(ArrayList<RequestList3Data> datas) {
			// Walks backwards while pushing to the front, so the batch keeps its order: for a, b,
			// c it adds c, then b, then a, leaving a, b, c ahead of any older rows.
			for (int i = datas.size() - 1; i > -1; i--) {

				mDatas.addFirst(datas.get(i));

			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemViewCache viewCache;
			// Inflates the row and looks up its five TextViews only for new rows; recycled rows
			// reuse the cache stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_manage_c, null);
				viewCache = new ItemViewCache();
				viewCache.Mgongdi = (TextView) convertView.findViewById(R.id.gongdi);
				viewCache.mText = (TextView) convertView.findViewById(R.id.text);
				viewCache.mTime = (TextView) convertView.findViewById(R.id.time);
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.mOrders = (TextView) convertView.findViewById(R.id.orders);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ItemViewCache) convertView.getTag();
			}
		
			viewCache.Mgongdi.setText("工　　地："+mDatas.get(position).getLocation());
			viewCache.mText.setText("详情描述："+mDatas.get(position).getDesc()+"\n"+"付款方式："+mDatas.get(position).getPayment());
			viewCache.mTime.setText("成交日期：" + upTime.getUpTime(mDatas.get(position).getCreate_time()));
			viewCache.mName.setText(mDatas.get(position).getNickname());
			// All three amount lines show the same money field.
			viewCache.mOrders.setText("合计货款：" + mDatas.get(position).getMoney()+"元"+"\n"+"已  付  款："+mDatas.get(position).getMoney()+"元"+"\n"
					+"应付余款："+mDatas.get(position).getMoney()+"元"+"\n"+"接单说明："+mDatas.get(position).getContent());
			return convertView;
		}

	}
	
	
	

	/**
	 * Holds one row's TextViews so getView skips findViewById when a row is recycled.
	 */
	private static class ItemViewCache {
		public TextView Mgongdi;//工地
		public TextView mText;// 详情
		public TextView mName;// 名字
		public TextView mOrders;// 订单
		public TextView mTime;// 成交日期
	}
	

}
