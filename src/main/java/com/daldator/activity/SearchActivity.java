/*
 * Runs a keyword search screen. Each edit to the search box sends a page-1 POST request through a
 * lazily created Volley queue. The JSON "list" field of the reply is parsed into SeasrchDemandData
 * rows and stored in the shared LinkedList mSerasrchDemandList, which the inner adapter renders.
 * currentPage is shared by the text watcher, pull-to-refresh and load-more. Refresh clears the
 * list and reloads page 1, while load-more requests the next page and appends it. Tapping a row
 * opens one of two detail screens, chosen by whether the poster's user id equals AppData.UID.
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
import com.daldator.dao.SeasrchDemandData;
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
 * 搜索页面
 */
public class SearchActivity extends Activity implements XListView.IXListViewListener {

	private EditText mSearchContentET;// 搜索内容编辑框
	private TextView mCancelTV;// 取消
	private XListView mListView;// 需求信息列表
	private SearchListAdapter mAdapter;// Adapter
	/**
	 * Shared image loader, used with options; options is rebuilt in getView each time a new row
	 * view is inflated.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private UpTime upTime = new UpTime();
	/**
	 * 1-based page number. A new search or a refresh resets it to 1, and load-more increments it
	 * before sending it as "page".
	 */
	private int currentPage = 1;// 当前页
	/**
	 * Backing data for the adapter. getRequestData and the adapter's add methods mutate it, and
	 * getView reads it by position.
	 */
	private LinkedList<SeasrchDemandData> mSerasrchDemandList = new LinkedList<SeasrchDemandData>();
	private LinearLayout ll_title;
	/**
	 * Created on first use in onGetData and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;// 请求队列

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mSearchContentET = (EditText) findViewById(R.id.search_content_edittext);
		mCancelTV = (TextView) findViewById(R.id.cancel_textview);
		mListView = (XListView) findViewById(R.id.listview);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		// Both pull gestures are enabled, and this activity receives their onRefresh and
		// onLoadMore callbacks.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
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
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The title row follows the trimmed text, so typing only spaces keeps it hidden.
				if (mSearchContentET.getText().toString().trim().length() > 0) {
					ll_title.setVisibility(View.VISIBLE);
				} else {
					ll_title.setVisibility(View.GONE);
				}
				// Every edit with non-blank text starts a new page-1 search. Blank text empties
				// the list locally and sends no request.
				if (mSearchContentET.getText().toString().trim().length() > 0) {
					currentPage = 1;
					onGetData(1, "http://203.0.113.1/api/Request/index", mSearchContentET.getText()
							.toString());
				} else {
					mSerasrchDemandList.clear();
					mAdapter.notifyDataSetChanged();
					mListView.stopLoadMore();
				}
			}
		});
	}

	/**
	 * Trims the URL and hands it to the image loader with the shared options; both listeners do
	 * nothing.
	 */
	private void setImage(ImageView img, String imgurl) {

		imageLoader.displayImage(imgurl.trim(), img, options,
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
	 * 发送请求，获取数据
	 */
	private void onGetData(final int flag, final String... params) {

		// params[0] is the URL and params[1] the keyword. Flag 2 also reads the page from
		// params[2], while flag 1 always sends "1". Any other flag sends no parameters.
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("keyword", params[1]);
			map.put("page", "1");
			map.put("user_id", AppData.UID);
			break;
		case 2:
			map.put("keyword", params[1]);
			map.put("page", params[2]);
			map.put("user_id", AppData.UID);
			break;
		default:
			break;
		}
		// 获取加密后的URL
		String url = AppNet.getEncryption(params[0], map);
		// 创建Volley请求队列
		if (mRequestQueue == null) {
			// One queue is built on the first call and reused by later searches.
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;

		// 使用Volley的Json请求，post提交参数
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// 处理返回的数据
						String strList;
						// The flag captured at send time picks the handling. Flag 1 replaces the
						// list and flag 2 appends to it.
						switch (flag) {

						case 1:
							try {
								// Only the last character of errcode is checked, so "0" and "10"
								// both go on to read the list.
								if (response.getString("errcode").endsWith("0")) {
									strList = response.getString("list");
									getRequestData(strList, true);
								}
							} catch (JSONException e) {
								// A missing errcode or list key leaves the displayed list as it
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
						default:
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 对返回的错误进行处理
						if (error.getMessage() != null) {

							AppToast.show(SearchActivity.this,"网络连接失败!");
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}, AppNet.getMap(map));

		// 把请求任务加入请求队列,执行请求
		requestQueue.add(request);

	}

	/**
	 * Turns a JSON array string into rows. isFirst=true clears the list first, so an empty first
	 * page leaves the screen empty.
	 */
	public void getRequestData(String data, boolean isFirst) {
		if (isFirst) {
			mSerasrchDemandList.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<SeasrchDemandData> DemandList = new ArrayList<SeasrchDemandData>();

		// "", "null" and "[]" all count as no results.
		if (data.equals("") || data.equals("null") || data == null || data.equals("[]")) {
			// An empty later page means there are no more results, so the user is told before the
			// indicators stop.
			if (!isFirst) {
				AppToast.show(SearchActivity.this,"没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
				return;
			}
			mListView.stopLoadMore();
			mListView.stopRefresh();
			return;
		}
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		DemandList.clear();
		// Each element is read on its own. An element missing any field is skipped, and the others
		// are still added.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				SeasrchDemandData mSeasrchDemandData = new SeasrchDemandData();
				mSeasrchDemandData.setRequest_id(jsonArray.getJSONObject(i).getString("request_id"));

				mSeasrchDemandData.setUser_id((jsonArray.getJSONObject(i).getString("user_id")));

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
		// isFirst puts the batch at the front; otherwise it goes at the end. The add method then
		// stops the matching indicator.
		if (DemandList.size() != 0) {
			if (isFirst) {
				mAdapter.addDemandItemTop(DemandList);

			} else {
				mAdapter.addDemandItemLast(DemandList);
			}
		}
	}

	/**
	 * Serves rows straight from the activity's mSerasrchDemandList, looked up by position.
	 */
	public class SearchListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSerasrchDemandList.size();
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
		 * Appends the page in server order and stops the load-more spinner.
		 */
		public void addDemandItemLast(List<SeasrchDemandData> datas) {
			mSerasrchDemandList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * Walking backwards with addFirst keeps the batch's order at the front. For example,
		 * [a,b,c] added to [x] gives [c,x], then [b,c,x], then [a,b,c,x].
		 */
		public void addDemandItemTop(ArrayList<SeasrchDemandData> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {

				mSerasrchDemandList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			ViewHolder viewHolder;
			// A new row caches its child views in a ViewHolder tag, and recycled rows reuse that
			// holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SearchActivity.this)
						.inflate(R.layout.item_search, null);
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_icon)
						// 设置在下载过程中显示的图片
						.showImageForEmptyUri(R.drawable.default_icon)
						// 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.drawable.default_icon)
						// 设置图片加载或解码过程中发生错误显示的图片
						.cacheInMemory(true)
						// 设置下载的图片是否缓存在内存中
						.cacheOnDisc(true)
						// 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true)
						// 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
						.build();// 构建完成
				// Any exception from init is ignored, so the row is still built.
				try {
					imageLoader.init(ImageLoaderConfiguration
							.createDefault(SearchActivity.this));
				} catch (Exception e) {

				}
				viewHolder.mItemHeadImg = (ImageView) convertView
						.findViewById(R.id.head_view);
				viewHolder.mItemNameTV = (TextView) convertView
						.findViewById(R.id.name_textview);
				viewHolder.mItemTimeTV = (TextView) convertView
						.findViewById(R.id.time_textview);
				viewHolder.mTel = (TextView) convertView.findViewById(R.id.tel);
				viewHolder.mItemContentTV = (TextView) convertView
						.findViewById(R.id.content_textview);
				viewHolder.mItemDetailsLayout = (LinearLayout) convertView
						.findViewById(R.id.details_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rebinding happens on every call, so a recycled view shows the data for its new
			// position.
			if (mSerasrchDemandList.size() != 0) {
				viewHolder.mItemNameTV
						.setText(mSerasrchDemandList.get(position).getNickname());
				viewHolder.mTel.setText(mSerasrchDemandList.get(position)
						.getMobile());
				viewHolder.mItemContentTV
						.setText("详情描述：" + mSerasrchDemandList.get(position).getDesc());
				// A create_time of the literal "null" is passed to upTime as an empty string.
				viewHolder.mItemTimeTV.setText(upTime
						.getUpTime((mSerasrchDemandList.get(position)
								.getCreate_time().equals("null")) ? ""
								: mSerasrchDemandList.get(position)
										.getCreate_time()));
				setImage(viewHolder.mItemHeadImg, mSerasrchDemandList
						.get(position).getAvatar());
				// These ids are captured per bind, so the click listener set below opens the row
				// it is currently showing.
				final String UserId = mSerasrchDemandList.get(position)
						.getUser_id();
				final String requstId = mSerasrchDemandList.get(position)
						.getRequest_id();

				viewHolder.mItemDetailsLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// For the user's own post, DemandDetailsActivity opens with
								// select_string "0". Anyone else's opens DemandDetailsActivity2
								// with only request_id.
								if (AppData.UID.equals(UserId)) {
									Intent intent = new Intent(
											SearchActivity.this,
											DemandDetailsActivity.class);
									intent.putExtra("request_id", requstId);
									intent.putExtra("select_string", "0");
									startActivity(intent);
								} else {
									Intent intent = new Intent(
											SearchActivity.this,
											DemandDetailsActivity2.class);
									intent.putExtra("request_id", requstId);
									startActivity(intent);
								}
							}
						});

			}
			return convertView;
		}

	}

	/**
	 * Child views of one search row, stored as the row view's tag.
	 */
	public final class ViewHolder {
		ImageView mItemHeadImg;// 头像
		TextView mItemNameTV;// 名字
		TextView mItemTimeTV;// 发布时间
		TextView mTel; // 电话
		TextView mItemTypeTV;// 类型
		TextView mItemContentTV;// 需求内容
		LinearLayout mItemDetailsLayout;// 详情
	}

	@Override
	public void onRefresh() {
		// The type-1 branch clears the list and resets currentPage to 1, so refresh always reloads
		// page 1 whatever value is passed.
		AddItemToContainer(++currentPage, 1);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers when the screen is destroyed.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		// Paging only happens when a keyword is present; otherwise the spinner is simply
		// dismissed.
		if (mSearchContentET.getText().toString().trim().length() > 0){
			AddItemToContainer(++currentPage, 2);
		} else {
			mListView.stopLoadMore();
		}
		
	}

	/**
	 * type 2 sends currentPage, which the caller has already incremented, so going from page 1
	 * requests "2". Any other type restarts the search at page 1 with an empty list.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(2, "http://203.0.113.1/api/Request/index", mSearchContentET.getText()
					.toString(), currentPage+"");
		} else {
			mSerasrchDemandList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(1, "http://203.0.113.1/api/Request/index", mSearchContentET.getText().toString());
		}
	}
}
