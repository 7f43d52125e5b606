/*
 * Lists the current user's evaluations, fetched page by page from a server and shown in a
 * pull-to-refresh list with an avatar, text, time and rating bar per row. onCreate configures the
 * image loader, builds the views and fires the first request. onGetData posts each request through
 * one lazily created Volley queue, and its listener passes the returned list text to getListData,
 * which parses it into Appraise objects and hands them to the adapter. mData is the shared state:
 * the adapter reads it, while getListData and AddItemToContainer change it. currentPage tracks the
 * page last asked for.
 */
package com.daldator.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.makeramen.RoundedImageView;
import com.lorvenia.R;
import com.daldator.dao.Appraise;
import com.daldator.mine.view.MyRatingBar;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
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

public class EvaluationActivity extends Activity implements OnClickListener
{
	/**
	 * ImageLoader is a process-wide singleton; onCreate initialises it before any row can call
	 * showImage.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;

	private XListView mListView;
	private ListViewAdapter mAdapter;

	private LinkedList<Appraise> mData = new LinkedList<Appraise>();

	/**
	 * Starts at 1 because the first request asks for the first page without sending a page number.
	 */
	private int currentPage = 1;

	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_evaluation);

		// Loading, empty-URI and failure cases all show the same placeholder; RGB_565 uses two
		// bytes per pixel instead of four and drops alpha.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_error)
				.showImageForEmptyUri(R.drawable.default_error).showImageOnFail(R.drawable.default_error)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(EvaluationActivity.this));

		setBackView();
		setView();

		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				// The raised value does not last: AddItemToContainer with type 1 sets currentPage
				// back to 1 and reloads the first page.
				AddItemToContainer(++currentPage, 1);
			}

			@Override
			public void onLoadMore()
			{
				// currentPage is raised before the call, so after the first load (page 1) the
				// first load-more asks for page 2, the next for page 3.
				AddItemToContainer(++currentPage, 2);
			}
		});
		String url = "http://203.0.113.10/api/Appraise/my";
		// Flag 0 is the first-page request; params[0] is the URL and params[1] the user id.
		onGetData(0, url, AppData.UID);
	}

	@Override
	protected void onDestroy()
	{
		// Stopping halts the queue's dispatch threads; clearing the field means onGetData would
		// build a new queue if called again.
		if (mRequestQueue != null)
		{
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	private void setView()
	{
		mListView = (XListView) findViewById(R.id.list);
		mAdapter = new ListViewAdapter();
		mListView.setAdapter(mAdapter);
	}

	private void setBackView()
	{
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("我的评价");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Flag 0 needs params of URL and user id; flag 1 also needs the page number as params[2], or
	 * the indexing throws. Any other flag sends no parameters.
	 */
	private void onGetData(final int flag, final String... params)
	{
		Map<String, String> map = new HashMap<String, String>();
		switch (flag)
		{
		case 0:
			map.put("user_id", params[1]);
			break;
		case 1:
			map.put("user_id", params[1]);
			map.put("page", params[2]);
			break;
		default:
			break;
		}
		// The request URL is produced by AppNet.getEncryption from the base URL and the same map
		// that AppNet.getMap turns into the POST body.
		String url = AppNet.getEncryption(params[0], map);
		// The queue is made on the first call and reused by every later one.
		if (mRequestQueue == null)
		{
			mRequestQueue = Volley.newRequestQueue(EvaluationActivity.this);
		}
		RequestQueue requestQueue = mRequestQueue;

		Request<JSONObject> request = new NormalPostRequest(url, new Listener<JSONObject>()
		{
			public void onResponse(JSONObject jsonObject)
			{
				String errcode = null;
				String list = "";
				switch (flag)
				{
				case 0:
					try
					{
						errcode = jsonObject.getString("errcode");
						list = jsonObject.getString("list");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// Success means errcode ends in the digit 0; if either field is missing,
					// errcode stays null and nothing is shown.
					if (errcode != null && errcode.endsWith("0"))
					{
						// true marks a first page: rows go to the top of the list and the refresh
						// indicator stops.
						EvaluationActivity.this.getListData(list, true);
					}
					break;
				case 1:
					try
					{
						errcode = jsonObject.getString("errcode");
						list = jsonObject.getString("list");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0"))
					{
						// false marks a later page: rows are appended and the load-more indicator
						// stops.
						EvaluationActivity.this.getListData(list, false);
					}
					break;
				default:
					break;
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				// Both indicators are stopped because the failed request may have been either a
				// refresh or a load-more.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// The toast appears only when the error carries a message.
				if (arg0.getMessage() != null)
				{
					AppToast.show(EvaluationActivity.this, "网络连接失败!");
				}
			}
		}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * Empty, "null" or "[]" text means no rows; on a later page the user is told there is no more,
	 * and in both cases the indicators stop.
	 */
	private void getListData(String data, boolean isFirst)
	{
		ArrayList<Appraise> list = new ArrayList<Appraise>();
		if (!data.equals("") && !data.equals("null") && data != null && !data.equals("[]"))
		{
			JSONArray jsonArray = JsonTools.getJSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				Appraise tags = new Appraise();
				// A missing field throws and is swallowed, so the item is still added with the
				// fields set before the failure.
				try
				{
					tags.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
					tags.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
					tags.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
					tags.setContent(jsonArray.getJSONObject(i).getString("content"));
					tags.setGrade(jsonArray.getJSONObject(i).getString("grade"));
					tags.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
				}
				catch (Exception e)
				{
				}
				list.add(tags);
			}
		}
		else
		{
			if (!isFirst)
			{
				AppToast.show(EvaluationActivity.this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
			else
			{
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}
		// Only a non-empty batch reaches the adapter, which stops the matching indicator itself.
		if (list.size() != 0)
		{
			if (isFirst)
			{
				mAdapter.addItemTop(list);
			}
			else
			{
				mAdapter.addItemLast(list);
			}
		}
	}

	/**
	 * Holds one row's views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ItemViewCache
	{
		public TextView mName;
		public TextView mText;
		public TextView mTime;
		public RoundedImageView mHeadView;
		private MyRatingBar mRatingBar;
	}

	private class ListViewAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mData.size();
		}

		public void addItemLast(List<Appraise> datas)
		{
			mData.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		public void addItemTop(ArrayList<Appraise> datas)
		{
			// Walking the batch backwards with addFirst keeps server order at the head: for [a, b,
			// c], c goes in first, then b, then a, leaving a, b, c at the front.
			for (int i = datas.size() - 1; i > -1; i--)
			{
				mData.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Views are inflated only when no recycled row is offered; otherwise the cached holder
			// is reused.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(EvaluationActivity.this).inflate(R.layout.item_ecaluation, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.mText = (TextView) convertView.findViewById(R.id.text);
				viewCache.mTime = (TextView) convertView.findViewById(R.id.time);
				viewCache.mHeadView = (RoundedImageView) convertView.findViewById(R.id.head_view);
				viewCache.mRatingBar = (MyRatingBar) convertView.findViewById(R.id.room_ratingbar);
				convertView.setTag(viewCache);
			}
			ItemViewCache viewCache = (ItemViewCache) convertView.getTag();

			viewCache.mName.setText(mData.get(position).getNickname());
			viewCache.mTime.setText(mData.get(position).getCreate_time());
			viewCache.mText.setText(mData.get(position).getContent());
			// The grade must be numeric text; Float.parseFloat throws on anything else, including
			// null.
			viewCache.mRatingBar.setRating(Float.parseFloat(mData.get(position).getGrade()));
			showImage(viewCache.mHeadView, mData.get(position).getAvatar());

			return convertView;
		}

	}

	private void showImage(ImageView imageView, String url)
	{
		imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener());
	}

	// type 2 loads the next page; any other type reloads from page 1
	private void AddItemToContainer(int pageindex, int type)
	{
		String url;
		// Load-more keeps the existing rows and asks for currentPage with flag 1.
		if (type == 2)
		{
			url = "http://203.0.113.10/api/Appraise/my";
			onGetData(1, url, AppData.UID, currentPage + "");
		}
		else
		{
			// A reload empties mData and redraws first, so the list stays blank until the first
			// page arrives and is added at the top.
			mData.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			url = "http://203.0.113.10/api/Appraise/my";
			onGetData(0, url, AppData.UID);
		}
	}
}
