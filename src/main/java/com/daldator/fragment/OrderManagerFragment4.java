/*
 * Shows a paged list of the current user's bid records of type "four", fetched by Volley POST
 * requests and shown in an XListView with pull-to-refresh and load-more. The first load and every
 * refresh use flag 0, which sends no page and replaces the list, while load-more uses flag 1,
 * which sends a page number and appends. Responses go through setData into Mybid4Data objects kept
 * in mDatas, the list the inner adapter draws from. Each row's button opens Appraise for a result
 * and records the row in mPosition, so that onActivityResult can remove that row; the row's info
 * area opens BuyerMessageActivity.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.activity.Appraise;
import com.daldator.activity.BuyerMessageActivity;
import com.daldator.dao.Mybid4Data;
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
 * 订单管理
 */
public class OrderManagerFragment4 extends BaseFragment {
	private MyAdapter mAdapter;
	private XListView mListView;
	/**
	 * Page last requested; the first load counts as page 1, so the first load-more asks for page
	 * 2.
	 */
	private int currentPage = 1;
	/**
	 * Backing list of the adapter, shared by setData, AddItemToContainer and onActivityResult; a
	 * LinkedList so addItemTop can use addFirst.
	 */
	private LinkedList<Mybid4Data> mDatas = new LinkedList<Mybid4Data>();
	
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Row index saved when a row's button is clicked, read back in onActivityResult to know which
	 * record to remove.
	 */
	private int mPosition;

	private UpTime upTime = new UpTime();

	/**
	 * Created on the first request and reused after that; onDestroy stops it and nulls it, so a
	 * later onGetData would build a new one.
	 */
	private RequestQueue requestQueue;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.fragment_transaction_management, container, false);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_error)// 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_error)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_error) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565).build();// 设置图片的解码类型

		// Sets up the shared ImageLoader singleton with default settings before any image is shown
		// through showImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		mAdapter = new MyAdapter();
		mListView = (XListView) contentView.findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);

		// Initial load with flag 0, so the server gets no page parameter and setData replaces any
		// existing rows.
		onGetData(0, "http://203.0.113.10/api/Mybid/myList", AppData.UID);
		mListView.setPullLoadEnable(true);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Type 1 makes AddItemToContainer reset currentPage to 1 and reload from scratch,
				// so the increment here has no lasting effect.
				OrderManagerFragment4.this.AddItemToContainer(++currentPage, 1);
			}

			@Override
			public void onLoadMore() {
				// Advances the page before the call, so AddItemToContainer sends the new value,
				// e.g. 1 becomes 2.
				OrderManagerFragment4.this.AddItemToContainer(++currentPage, 2);
			}
		});

		return contentView;
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onDestroy() {
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * params holds, in order, the endpoint URL, the user id and, for flag 1 only, the page as a
	 * string; flag 0 reads only the first two.
	 */
	private void onGetData(final int flag, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("user_id", params[1]);
			map.put("type", "four");
			break;
		case 1:
			map.put("user_id", params[1]);
			map.put("type", "four");
			map.put("page", params[2]);
			break;
		}
		// The same parameter map is passed both to build the final URL and, through AppNet.getMap,
		// as the POST body.
		String url = AppNet.getEncryption(params[0], map);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getActivity());
		}
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String errcode = null;
				String list = "";
				// The flag from the call is captured, so each response knows whether to replace
				// (0) or append (1) rows.
				switch (flag) {
				case 0:
					try {
						errcode = response.getString("errcode");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A response counts as success only when errcode is present and ends with "0";
					// otherwise nothing happens and the list's refresh or load-more state is not
					// stopped here.
					if (errcode != null && errcode.endsWith("0")) {
						OrderManagerFragment4.this.setData(list, true);
						Log.e("kangte", list);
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
						OrderManagerFragment4.this.setData(list, false);
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On network failure the toast is shown only when the error carries a message, but
				// both loading indicators are stopped either way.
				Log.e("kangte", error.getMessage() + "      //");
				if (error.getMessage() != null) {
					AppToast.show(OrderManagerFragment4.this.getActivity(), "网络连接失败!");
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, AppNet.getMap(map));

		requestQueue.add(request);
	}

	private void setData(String data, boolean isFirst) {

		// For a fresh load the old rows are cleared and the adapter told at once, before parsing
		// the new data.
		if (isFirst) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<Mybid4Data> mDaos = new ArrayList<Mybid4Data>();
		// An empty string, "null" or "[]" from the server means no records: for load-more a toast
		// is shown, and both indicators are stopped either way.
		if (data.equals("") || data.equals("null") || data == null || data.equals("[]")) {
			if (!isFirst) {
				AppToast.show(this.getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}

		} else {
			JSONArray array = JsonTools.getJSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				Mybid4Data mDao = new Mybid4Data();
				// Any missing field stops filling this record, but the record is still added below
				// with the fields set up to that point.
				try {
					mDao.setRequest_id(array.getJSONObject(i).getString("request_id"));
					mDao.setBid_id(array.getJSONObject(i).getString("bid_id"));
					mDao.setRequest_uid(array.getJSONObject(i).getString("request_uid"));
					mDao.setDesc(array.getJSONObject(i).getString("desc"));
					mDao.setOver_time(array.getJSONObject(i).getString("over_time"));
					mDao.setPayment(array.getJSONObject(i).getString("payment"));
					mDao.setLocation(array.getJSONObject(i).getString("location"));
					mDao.setNickname(array.getJSONObject(i).getString("nickname"));
					mDao.setContent(array.getJSONObject(i).getString("content"));
					mDao.setMoney(array.getJSONObject(i).getString("money"));
					mDao.setJiedan_time(array.getJSONObject(i).getString("jiedan_time"));
					mDao.setPaid_money(array.getJSONObject(i).getString("paid_money"));
					mDao.setBalance_money(array.getJSONObject(i).getString("balance_money"));
					mDao.setChengjiao_time(array.getJSONObject(i).getString("chengjiao_time"));
					mDao.setThegoods_id(array.getJSONObject(i).getString("thegoods_id"));
					mDao.setRemind(array.getJSONObject(i).getString("remind"));
					mDao.setFahuo_time(array.getJSONObject(i).getString("fahuo_time"));
					mDao.setDeal_id(array.getJSONObject(i).getString("deal_id"));
					mDao.setEnd_time(array.getJSONObject(i).getString("end_time"));
				} catch (Exception e) {
				}

				mDaos.add(mDao);

			}
		}
		// Nothing is passed to the adapter when the page had no records, so the adapter's add
		// methods are never called with an empty list.
		if (mDaos.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(mDaos);
			} else {
				mAdapter.addItemLast(mDaos);
			}
		}

	}

	private void AddItemToContainer(int pageindex, int type) {
		// Type 2 is load-more and asks for the current page with flag 1; any other type clears the
		// list, resets the page to 1 and reloads with flag 0.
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
	 * Reads rows straight from mDatas; getItem and getItemId are not used to look up records,
	 * since the click handlers read mDatas by position directly.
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

		// 向ListView尾部加入新内容
		public void addItemLast(List<Mybid4Data> datas) {
			// Appends the new page in order and ends the load-more indicator.
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		// 刷新时，向listview顶部加入新内容
		public void addItemTop(ArrayList<Mybid4Data> datas) {
			// Goes from last to first so the addFirst calls keep the server order, e.g. [a, b, c]
			// is added c, then b, then a, leaving a first.
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given, and stores the child views in
			// the tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_manager_d, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.Mtext = (TextView) convertView.findViewById(R.id.text);
				viewCache.mBids = (TextView) convertView.findViewById(R.id.bids);
				viewCache.Mjiedan_time = (TextView) convertView.findViewById(R.id.jiedan_time);
				viewCache.Mjieqin_time = (TextView) convertView.findViewById(R.id.jieqin_time);
				viewCache.Minfo = (LinearLayout) convertView.findViewById(R.id.info);
				viewCache.mButton = (TextView) convertView.findViewById(R.id.button);
				convertView.setTag(viewCache);
			}
			ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
			viewCache.mName.setText("采购方：" + mDatas.get(position).getNickname());
			viewCache.Mtext.setText("采购描述：" + mDatas.get(position).getDesc() + "\n付款方式：" + mDatas.get(position).getPayment()
					+ "\n工　　地：" + mDatas.get(position).getLocation());
			viewCache.mBids.setText("合计货款：" + mDatas.get(position).getMoney() + "\n已  收  款：" + mDatas.get(position).getPaid_money()
					+ "\n余　　款：" + mDatas.get(position).getBalance_money());
			viewCache.Mjiedan_time.setText("接单日期：" + mDatas.get(position).getJiedan_time());
			viewCache.Mjieqin_time.setText("结清余款日期：" + mDatas.get(position).getEnd_time());
			// Listeners are set again on every bind, so a recycled row always acts on its current
			// position.
			viewCache.mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saved before the activity starts; onActivityResult relies on it still
					// pointing at this row.
					mPosition = position;
					Intent intent = new Intent(getActivity(), Appraise.class);
					intent.putExtra("request_id", mDatas.get(position).getRequest_id());
					intent.putExtra("bid_id", mDatas.get(position).getBid_id());
					intent.putExtra("bid_uid", mDatas.get(position).getRequest_uid());
					intent.putExtra("type", "2");
					intent.putExtra("name", mDatas.get(position).getNickname());
					// Request code 1 is sent, but onActivityResult checks only the result code.
					startActivityForResult(intent, 1);
				}
			});
			viewCache.Minfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BuyerMessageActivity.class);
					intent.putExtra("user_id", mDatas.get(position).getRequest_uid());
					intent.putExtra("title", "采购商");
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's child views, kept as the view's tag by getView.
	 */
	private static class ItemViewCache {
		public TextView mName;
		public TextView mBids;
		public TextView Mtext;
		public TextView Mjiedan_time;
		public TextView Mjieqin_time;
		public TextView mButton;
		public LinearLayout Minfo;
	}

	/**********************************************************************ImageLoader*********************************************************************/

	private void showImage(ImageView img, String uri) {
		// Shows an image with the options built in onCreateView, passing listeners that do
		// nothing.
		imageLoader.displayImage(uri, img, options, new SimpleImageLoadingListener(),
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
					}
				});
	}

	/*************************************************************ImageLoader*********************************************************************/

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from the started activity removes the row saved in mPosition and
		// redraws the list; any other code leaves the list unchanged.
		switch (resultCode) {
		case 1:
			mDatas.remove(mPosition);
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

}
