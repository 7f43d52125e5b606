/*
 * Shows one user's supply entries as a paged, pull-to-refresh list in which each row has a
 * description, a date header and up to nine thumbnails. A pull or load-more gesture calls
 * AddItemToContainer, which calls onGetData; the Volley response goes to getData, which parses the
 * JSON into SupplyDao objects and hands them to MyAdapter to put at the top or the bottom of the
 * shared mDatas list. Tapping a row or a thumbnail opens PullViewPager and records the row's index
 * in mPosition. A later message to the static sUpdate handler removes that recorded row.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.SupplyDao;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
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
 * The activity is its own click listener for the header button and its own item-click listener for
 * the list, so onClick and onItemClick receive those events directly.
 */
public class SupplyList extends Activity implements OnClickListener,
		OnItemClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle, mBackConfirm;
	private XListView mLisView;
	private MyAdapter mAdapter;
	/**
	 * Read once from the launching intent's "user_id" extra and sent both as the view_uid request
	 * parameter and as the "UserId" extra to PullViewPager.
	 */
	private String UserId;
	/**
	 * Single backing store for the adapter; a LinkedList so addItemTop can use addFirst, while
	 * getView reads it by index.
	 */
	private LinkedList<SupplyDao> mDatas = new LinkedList<SupplyDao>();
	/**
	 * Page counter for load-more: it is incremented before each request and reset to 1 on refresh;
	 * nothing lowers it again after a failed or empty page.
	 */
	private int currentPage = 1;// 第一次加载页
	/**
	 * Image loader singleton that showImage uses; onCreate initialises it before any row is drawn.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();// 展示图片对象

	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * Being static, it holds the handler created by the latest onCreate; any message it receives
	 * removes the row at mPosition.
	 */
	public static Handler sUpdate;
	/**
	 * Index into mDatas of the last row the user opened; -1 until the first click, and it must be
	 * a valid index when sUpdate gets a message.
	 */
	private int mPosition = -1;
	/**
	 * Created lazily by onGetData and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_list);
		Intent intent = getIntent();
		// getExtras() is called without a null check, so the launching intent must carry extras.
		UserId = intent.getExtras().getString("user_id");
		setBackView();
		mLisView = (XListView) findViewById(R.id.list);
		// Every loading, empty-URI and failure state shows the same default drawable; RGB_565
		// decoding uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the bitmap
		// memory of thumbnails.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_error)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_error) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();// 构建完成

		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		// The loader is initialised before the adapter is attached, because getView calls
		// showImage, which needs an initialised loader.
		imageLoader.init(configuration);
		// Colour int 0 is fully transparent, so pressed rows get no highlight.
		mLisView.setSelector(new ColorDrawable(0)); // 点击时候点亮位图，得到一个没有颜色的颜色
		// 创建并且设置数据
		mAdapter = new MyAdapter();
		mLisView.setAdapter(mAdapter);

		// 设置刷新和更多
		mLisView.setPullLoadEnable(true);
		// Both gestures go through AddItemToContainer; the second argument chooses the path, 1 for
		// a full reload and 2 for appending the next page.
		mLisView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The increment is cancelled by AddItemToContainer, which sets currentPage back to
				// 1 on the reload path.
				AddItemToContainer(++currentPage, 1);
			}

			@Override
			public void onLoadMore() {
				// With currentPage at 1 this asks for page 2, then 3 on the next load-more, and so
				// on.
				AddItemToContainer(++currentPage, 2);
			}
		});

		mLisView.setOnItemClickListener(this);
		// Initial load uses flag 0, which sends no page parameter, and its rows go to the top of
		// the list.
		onGetData(0, "http://203.0.113.10/api/Supply/index", UserId);
		// 收到消息时删除最近打开的条目
		sUpdate = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.i("SupplyList", "第几个----------------：" + mPosition);
				// LinkedList.remove(int) throws IndexOutOfBoundsException when mPosition is still
				// -1 or no longer fits the list, for example after a refresh has cleared mDatas.
				mDatas.remove(mPosition);
				mAdapter.notifyDataSetChanged();

			}
		};
	}

	/**
	 * Binds the header bar: the title text ends up as the list title and the confirm text stays
	 * empty.
	 */
	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("返回");
		mBackConfirm.setText("");
		mBackTitle.setText("供应列表");
		// Both views get this activity as listener, but onClick only handles button_back, so a
		// click on the confirm view does nothing.
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * arg[0] is the endpoint, arg[1] the viewed user id and, for flag 1 only, arg[2] the page
	 * number as text. Flag 0 sends size and view_uid, and flag 1 adds page. The same flag later
	 * picks where the parsed rows go, 0 to the top and 1 to the bottom.
	 */
	private void onGetData(final int flag, String... arg) {
		Map<String, String> data = new HashMap<String, String>();
		switch (flag) {
		case 0:
			data.put("size", "10");
			data.put("view_uid", arg[1]);
			break;
		case 1:
			data.put("size", "10");
			data.put("view_uid", arg[1]);
			data.put("page", arg[2]);
			break;
		}
		// The endpoint and the parameter map go through AppNet.getEncryption to build the request
		// URL, and AppNet.getMap(data) builds the map passed with the request below.
		String url = AppNet.getEncryption(arg[0], data);
		// One queue per activity instance, made on the first request and reused after that.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		// Response handling is split by the captured flag: flag 0 calls getData with true (insert
		// at top) and flag 1 with false (append).
		Request<JSONObject> stringRequest = new NormalPostRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						String list = null;
						switch (flag) {
						case 0:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								// A missing key leaves errcode or list null; a null errcode skips
								// getData, so no rows are added.
								e.printStackTrace();
							}
							// Only a code whose last character is '0' counts as success; any other
							// code is dropped without a toast or stopping the list's indicators.
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, true);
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
								getData(list, false);
							}
							break;
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppToast.show(SupplyList.this, "网络连接失败!");
						mLisView.stopRefresh();
						mLisView.stopLoadMore();
					}
				}, AppNet.getMap(data));
		mRequestQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Row view holder stored as the convertView tag, so findViewById runs only when a row view is
	 * first inflated and not on each rebind.
	 */
	private static class ItemViewCache {
		public ImageView mImageView1, mImageView2, mImageView3, mImageView4,
				mImageView5, mImageView6, mImageView7, mImageView8,
				mImageView9, Mimage11;
		public TextView message;
		private TextView day;
		private TextView month;
		public TextView num;
		private RelativeLayout mImages;
		/**
		 * Three rows of the thumbnail grid: Mll1 holds images 1–3, Mll2 images 4–6 and Mll3 images
		 * 7–9, as the visibility branches in getView show.
		 */
		public LinearLayout Mll1, Mll2, Mll3;
		public LinearLayout mData_ll;
	}

	/**
	 * Turns the server's "list" JSON text into SupplyDao rows and sends them to the adapter; flage
	 * true means the first page (insert at top), false means a later page (append and report an
	 * empty page).
	 */
	protected void getData(String list, boolean flage) {
		ArrayList<SupplyDao> dynamics = new ArrayList<SupplyDao>();
		dynamics.clear();
		// An empty, "null" or "[]" list string skips parsing; on an appended page it shows the
		// no-more toast and stops the indicators, while on the first page it does nothing.
		if (list == null || list.equals("") || list.equals("null")
				|| list.equals("[]")) {
			if (!flage) {
				AppToast.show(SupplyList.this, "没有更多!");
				// 停止刷新和更多
				mLisView.stopLoadMore();
				mLisView.stopRefresh();
			}
		} else {
			JSONArray jsonArray = JsonTools.getJSONArray(list);
			for (int y = 0; y < jsonArray.length(); y++) {
				if (jsonArray.equals("") || jsonArray.equals("null")
						|| jsonArray == null || jsonArray.equals("[]")) {
				} else {
					// Fields are read in order inside one try, so a missing key stops the reads
					// there: the fields before it stay set, the later ones stay unset, and the row
					// is still added.
					SupplyDao mDao = new SupplyDao();
					String img = "";
					try {
						mDao.setSupply_id(jsonArray.getJSONObject(y)
								.getString("supply_id"));
						mDao.setUser_id(jsonArray.getJSONObject(y).getString(
								"user_id"));
						mDao.setDesc(jsonArray.getJSONObject(y)
								.getString("desc"));
						mDao.setCreate_time(jsonArray.getJSONObject(y)
								.getString("create_time"));
						mDao.setAvatar(jsonArray.getJSONObject(y).getString(
								"avatar"));
						// img is read last; if an earlier key fails it stays "" and is handed to
						// JsonTools.getJSONArray as-is.
						img = jsonArray.getJSONObject(y).getString("img");
					} catch (Exception e) {
					}
					ArrayList<String> list2 = new ArrayList<String>();
					JSONArray jsonArray2 = JsonTools.getJSONArray(img);
					if (jsonArray2.equals("") || jsonArray2.equals("null")
							|| jsonArray2 == null || jsonArray2.equals("[]")) {

					} else {
						// Each image element must be an object with a "url" key; elements that
						// fail are skipped, so list2 can be shorter than the JSON array.
						for (int j = 0; j < jsonArray2.length(); j++) {
							try {
								list2.add(jsonArray2.getJSONObject(j)
										.getString("url"));
							} catch (Exception e) {
							}
						}
						// setImg is only reached in this branch, and getView calls getImg().size()
						// on every row.
						mDao.setImg(list2);
					}
					dynamics.add(mDao);
				}
			}
		}
		// Checking again after parsing covers a non-empty list string that yielded no rows, with
		// the same toast rules as the early empty case.
		if (dynamics.size() == 0) {
			if (!flage) {
				AppToast.show(SupplyList.this, "没有更多!");
				// 停止刷新和更多
				mLisView.stopLoadMore();
				mLisView.stopRefresh();
			}
		} else {
			// The first page goes to the top and later pages to the bottom; each adapter method
			// also stops its own indicator.
			if (flage) {
				mAdapter.addItemTop(dynamics);
			} else {
				mAdapter.addItemLast(dynamics);
			}

		}
	}

	/**
	 * Adapter over the activity's mDatas; it holds no data of its own, and getItem and getItemId
	 * return placeholders.
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * Appends a page in server order, redraws and ends the load-more indicator.
		 */
		public void addItemLast(List<SupplyDao> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mLisView.stopLoadMore();
		}

		/**
		 * Walks the new rows from last to first, calling addFirst each time, so they keep server
		 * order in front of the existing rows: [A,B,C] added to [X] gives [A,B,C,X].
		 */
		public void addItemTop(ArrayList<SupplyDao> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}

			mAdapter.notifyDataSetChanged();
			mLisView.stopRefresh();
		}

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
		 * Binds one row: the description, a month/day header shown only where the date changes,
		 * and a thumbnail grid sized to the image count; it then reattaches the thumbnail click
		 * listeners.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemViewCache viewCache;
			// A new view gets its holder filled once; a recycled view reuses the holder from its
			// tag, so every field set below must be reset for each row, not only set when true.
			if (convertView == null) {
				convertView = LayoutInflater.from(SupplyList.this).inflate(
						R.layout.item_supply_list, null);
				viewCache = new ItemViewCache();
				viewCache.mImages = (RelativeLayout) convertView
						.findViewById(R.id.images);
				viewCache.mImageView1 = (ImageView) convertView
						.findViewById(R.id.image1);
				viewCache.mImageView2 = (ImageView) convertView
						.findViewById(R.id.image2);
				viewCache.mImageView3 = (ImageView) convertView
						.findViewById(R.id.image3);
				viewCache.mImageView4 = (ImageView) convertView
						.findViewById(R.id.image4);
				viewCache.mImageView5 = (ImageView) convertView
						.findViewById(R.id.image5);
				viewCache.mImageView6 = (ImageView) convertView
						.findViewById(R.id.image6);
				viewCache.mImageView7 = (ImageView) convertView
						.findViewById(R.id.image7);
				viewCache.mImageView8 = (ImageView) convertView
						.findViewById(R.id.image8);
				viewCache.mImageView9 = (ImageView) convertView
						.findViewById(R.id.image9);
				viewCache.Mll1 = (LinearLayout) convertView
						.findViewById(R.id.ll1);
				viewCache.Mll2 = (LinearLayout) convertView
						.findViewById(R.id.ll2);
				viewCache.Mll3 = (LinearLayout) convertView
						.findViewById(R.id.ll3);
				viewCache.mData_ll = (LinearLayout) convertView
						.findViewById(R.id.date_ll);
				viewCache.message = (TextView) convertView
						.findViewById(R.id.message);
				viewCache.month = (TextView) convertView
						.findViewById(R.id.month);
				viewCache.day = (TextView) convertView.findViewById(R.id.day);
				viewCache.num = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ItemViewCache) convertView.getTag();
			}
			// substring(0, 10) throws StringIndexOutOfBoundsException if create_time has fewer
			// than 10 characters, so every row needs at least that many.
			String create_time = mDatas.get(position).getCreate_time()
					.substring(0, 10);
			viewCache.num.setText("共" + mDatas.get(position).getImg().size()
					+ "张");
			viewCache.message.setText(mDatas.get(position).getDesc());
			// Compares the first 10 characters with the previous row's; since both sides have 10
			// characters, endsWith here means equality. Only the first row of each run of the same
			// date shows month and day.
			if (position == 0
					|| !mDatas.get(position).getCreate_time().substring(0, 10)
							.endsWith(mDatas.get(position - 1).getCreate_time()
									.substring(0, 10))) {
				// Characters 5–6 are parsed as the month, so "03" gives 3 and the label "三月"; a
				// value outside 1–12 matches no case and leaves the old month text of a recycled
				// view.
				int intMonth = Integer.parseInt(mDatas.get(position)
						.getCreate_time().substring(5, 7));
				switch (intMonth) {
				case 1:
					viewCache.month.setText("一月");
					break;
				case 2:
					viewCache.month.setText("二月");
					break;
				case 3:
					viewCache.month.setText("三月");
					break;
				case 4:
					viewCache.month.setText("四月");
					break;
				case 5:
					viewCache.month.setText("五月");
					break;
				case 6:
					viewCache.month.setText("六月");
					break;
				case 7:
					viewCache.month.setText("七月");
					break;
				case 8:
					viewCache.month.setText("八月");
					break;
				case 9:
					viewCache.month.setText("九月");
					break;
				case 10:
					viewCache.month.setText("十月");
					break;
				case 11:
					viewCache.month.setText("十一月");
					break;
				case 12:
					viewCache.month.setText("十二月");
					break;
				}
				// Characters 8–9 are shown as the day.
				viewCache.day.setText(mDatas.get(position).getCreate_time()
						.substring(8, 10));
			} else {
				// Blanking both fields is needed because a recycled view may still show a header
				// from another row.
				viewCache.month.setText("");
				viewCache.day.setText("");
			}
			viewCache.num.setVisibility(View.GONE);

			// With no images the whole grid is hidden and the text is limited to 2 lines on the
			// text_background colour; the branches below show the grid and use a white background.
			if (mDatas.get(position).getImg().size() == 0) {
				viewCache.mImages.setVisibility(View.GONE);
				viewCache.message.setMaxLines(2);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.text_background));
			} else if (mDatas.get(position).getImg().size() == 1) {
				// Each count branch loads exactly that many URLs into the first slots and hides
				// the rest, so recycled slots do not show stale thumbnails.
				showImage(viewCache.mImageView1, mDatas.get(position).getImg()
						.get(0));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.GONE);
				viewCache.mImageView3.setVisibility(View.GONE);
				viewCache.mImageView4.setVisibility(View.GONE);
				viewCache.mImageView5.setVisibility(View.GONE);
				viewCache.mImageView6.setVisibility(View.GONE);
				viewCache.mImageView7.setVisibility(View.GONE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				// Counts 1–3 fit in the first grid row, so the other two rows are hidden.
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.GONE);
				viewCache.Mll3.setVisibility(View.GONE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			} else if (mDatas.get(position).getImg().size() == 2) {
				showImage(viewCache.mImageView1, mDatas.get(position).getImg()
						.get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg()
						.get(1));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.GONE);
				viewCache.mImageView4.setVisibility(View.GONE);
				viewCache.mImageView5.setVisibility(View.GONE);
				viewCache.mImageView6.setVisibility(View.GONE);
				viewCache.mImageView7.setVisibility(View.GONE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.GONE);
				viewCache.Mll3.setVisibility(View.GONE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			} else if (mDatas.get(position).getImg().size() == 3) {
				showImage(viewCache.mImageView1, mDatas.get(position).getImg()
						.get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg()
						.get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg()
						.get(2));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.GONE);
				viewCache.mImageView5.setVisibility(View.GONE);
				viewCache.mImageView6.setVisibility(View.GONE);
				viewCache.mImageView7.setVisibility(View.GONE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.GONE);
				viewCache.Mll3.setVisibility(View.GONE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			} else if (mDatas.get(position).getImg().size() == 4) {
				showImage(viewCache.mImageView1, mDatas.get(position).getImg()
						.get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg()
						.get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg()
						.get(2));
				showImage(viewCache.mImageView4, mDatas.get(position).getImg()
						.get(3));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.VISIBLE);
				viewCache.mImageView5.setVisibility(View.GONE);
				viewCache.mImageView6.setVisibility(View.GONE);
				viewCache.mImageView7.setVisibility(View.GONE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				// Counts 4–6 need the first two grid rows.
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.VISIBLE);
				viewCache.Mll3.setVisibility(View.GONE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			} else if (mDatas.get(position).getImg().size() == 5) {
				showImage(viewCache.mImageView1, mDatas.get(position).getImg()
						.get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg()
						.get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg()
						.get(2));
				showImage(viewCache.mImageView4, mDatas.get(position).getImg()
						.get(3));
				showImage(viewCache.mImageView5, mDatas.get(position).getImg()
						.get(4));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.VISIBLE);
				viewCache.mImageView5.setVisibility(View.VISIBLE);
				viewCache.mImageView6.setVisibility(View.GONE);
				viewCache.mImageView7.setVisibility(View.GONE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.VISIBLE);
				viewCache.Mll3.setVisibility(View.GONE);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			} else if (mDatas.get(position).getImg().size() == 6) {
				showImage(viewCache.mImageView1, mDatas.get(position).getImg()
						.get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg()
						.get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg()
						.get(2));
				showImage(viewCache.mImageView4, mDatas.get(position).getImg()
						.get(3));
				showImage(viewCache.mImageView5, mDatas.get(position).getImg()
						.get(4));
				showImage(viewCache.mImageView6, mDatas.get(position).getImg()
						.get(5));

				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.VISIBLE);
				viewCache.mImageView5.setVisibility(View.VISIBLE);
				viewCache.mImageView6.setVisibility(View.VISIBLE);
				viewCache.mImageView7.setVisibility(View.GONE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.VISIBLE);
				viewCache.Mll3.setVisibility(View.GONE);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			} else if (mDatas.get(position).getImg().size() == 7) {
				showImage(viewCache.mImageView1, mDatas.get(position).getImg()
						.get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg()
						.get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg()
						.get(2));
				showImage(viewCache.mImageView4, mDatas.get(position).getImg()
						.get(3));
				showImage(viewCache.mImageView5, mDatas.get(position).getImg()
						.get(4));
				showImage(viewCache.mImageView6, mDatas.get(position).getImg()
						.get(5));
				showImage(viewCache.mImageView7, mDatas.get(position).getImg()
						.get(6));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.VISIBLE);
				viewCache.mImageView5.setVisibility(View.VISIBLE);
				viewCache.mImageView6.setVisibility(View.VISIBLE);
				viewCache.mImageView7.setVisibility(View.VISIBLE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				// Counts 7–9 need all three grid rows.
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.VISIBLE);
				viewCache.Mll3.setVisibility(View.VISIBLE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			} else if (mDatas.get(position).getImg().size() == 8) {
				showImage(viewCache.mImageView1, mDatas.get(position).getImg()
						.get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg()
						.get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg()
						.get(2));
				showImage(viewCache.mImageView4, mDatas.get(position).getImg()
						.get(3));
				showImage(viewCache.mImageView5, mDatas.get(position).getImg()
						.get(4));
				showImage(viewCache.mImageView6, mDatas.get(position).getImg()
						.get(5));
				showImage(viewCache.mImageView7, mDatas.get(position).getImg()
						.get(6));
				showImage(viewCache.mImageView8, mDatas.get(position).getImg()
						.get(7));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.VISIBLE);
				viewCache.mImageView5.setVisibility(View.VISIBLE);
				viewCache.mImageView6.setVisibility(View.VISIBLE);
				viewCache.mImageView7.setVisibility(View.VISIBLE);
				viewCache.mImageView8.setVisibility(View.VISIBLE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.VISIBLE);
				viewCache.Mll3.setVisibility(View.VISIBLE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			} else if (mDatas.get(position).getImg().size() == 9) {
				showImage(viewCache.mImageView1, mDatas.get(position).getImg()
						.get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg()
						.get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg()
						.get(2));
				showImage(viewCache.mImageView4, mDatas.get(position).getImg()
						.get(3));
				showImage(viewCache.mImageView5, mDatas.get(position).getImg()
						.get(4));
				showImage(viewCache.mImageView6, mDatas.get(position).getImg()
						.get(5));
				showImage(viewCache.mImageView7, mDatas.get(position).getImg()
						.get(6));
				showImage(viewCache.mImageView8, mDatas.get(position).getImg()
						.get(7));
				showImage(viewCache.mImageView9, mDatas.get(position).getImg()
						.get(8));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.VISIBLE);
				viewCache.mImageView5.setVisibility(View.VISIBLE);
				viewCache.mImageView6.setVisibility(View.VISIBLE);
				viewCache.mImageView7.setVisibility(View.VISIBLE);
				viewCache.mImageView8.setVisibility(View.VISIBLE);
				viewCache.mImageView9.setVisibility(View.VISIBLE);
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.VISIBLE);
				viewCache.Mll3.setVisibility(View.VISIBLE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			}

			// Listeners are set again on each bind so that the captured final position matches the
			// row now using this recycled view.
			viewCache.mImageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SupplyList.this,
							PullViewPager.class);
					intent.putStringArrayListExtra("list",
							mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 0);
					// Recording the row before starting PullViewPager is what lets a later sUpdate
					// message remove this exact row.
					mPosition = position;
					startActivity(intent);
				}
			});
			viewCache.mImageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SupplyList.this,
							PullViewPager.class);
					intent.putStringArrayListExtra("list",
							mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 0);
					mPosition = position;
					startActivity(intent);
				}
			});
			viewCache.mImageView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SupplyList.this,
							PullViewPager.class);
					intent.putStringArrayListExtra("list",
							mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					// The "position" extra is a fixed number for each image slot, not the image's
					// index; image3 and image5 send 1, while image1, image2 and image4 send 0.
					intent.putExtra("position", 1);
					mPosition = position;
					startActivity(intent);
				}
			});
			viewCache.mImageView4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SupplyList.this,
							PullViewPager.class);
					intent.putStringArrayListExtra("list",
							mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 0);
					mPosition = position;
					startActivity(intent);
				}
			});
			viewCache.mImageView5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SupplyList.this,
							PullViewPager.class);
					intent.putStringArrayListExtra("list",
							mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 1);
					mPosition = position;
					startActivity(intent);
				}
			});
			viewCache.mImageView6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SupplyList.this,
							PullViewPager.class);
					intent.putStringArrayListExtra("list",
							mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					// Image6 and image7 choose their "position" value from the image count: more
					// than 3 images gives 2 and 3, otherwise 1 and 2.
					if (mDatas.get(position).getImg().size() > 3) {
						intent.putExtra("position", 2);
					} else {
						intent.putExtra("position", 1);
					}
					mPosition = position;
					startActivity(intent);
				}
			});
			viewCache.mImageView7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SupplyList.this,
							PullViewPager.class);
					intent.putStringArrayListExtra("list",
							mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					if (mDatas.get(position).getImg().size() > 3) {
						intent.putExtra("position", 3);
					} else {
						intent.putExtra("position", 2);
					}
					mPosition = position;
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Loads a URL into the view using the shared options, so the default drawable shows while
	 * loading and on failure; the progress callback is empty.
	 */
	private void showImage(ImageView mImg, String string) {
		imageLoader.displayImage(string, mImg, options,
				new SimpleImageLoadingListener(),
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}

	/**
	 * Flag 2 fetches page pagein and appends it; any other flag clears the list and reloads the
	 * first page.
	 */
	private void AddItemToContainer(int pagein, int flag) {
		if (flag == 2) {
			onGetData(1, "http://203.0.113.10/api/Supply/index", UserId,
					pagein + "");
		} else {
			// Clearing and redrawing before the request means an empty list is shown until the
			// first page arrives, and the reloaded rows then go to the top of that empty list.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			// Resetting here means the next load-more asks for page 2 again.
			currentPage = 1;
			onGetData(0, "http://203.0.113.10/api/Supply/index", UserId);
		}
	}

	/**
	 * The code treats list position n as mDatas index n-1, so tapping list position 1 opens the
	 * first entry in mDatas.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(SupplyList.this, PullViewPager.class);
		// This is the same extra set as the thumbnail listeners send, without the "position"
		// extra.
		intent.putStringArrayListExtra("list", mDatas.get(position - 1)
				.getImg());
		intent.putExtra("string", mDatas.get(position - 1).getDesc());
		intent.putExtra("id", mDatas.get(position - 1).getSupply_id());
		intent.putExtra("isUser", true);
		intent.putExtra("UserId", UserId);
		// Stores the mDatas index, not the list position, because the sUpdate handler removes from
		// mDatas by index.
		mPosition = position - 1;
		startActivity(intent);
	}
}
