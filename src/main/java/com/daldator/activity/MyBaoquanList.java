/*
 * Lists the user's baoquan records in a pull-to-refresh XListView, fetched page by page from the
 * server. onStart and pull-to-refresh reset currentPage to 1 and request with flag 1, which
 * replaces mMessageList. Load-more raises currentPage and requests with flag 2 plus the page
 * number, which appends to the list. getData turns each reply's "list" JSON into MyBaoquan objects
 * and hands them to the adapter, whose add methods also stop the matching list indicator. Tapping
 * a row's layout opens MyBaoquanListDetail with that record's URL.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.MyBaoquan;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBaoquanList extends Activity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener
{

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	private XListView mListView;
	private MessageNotificationAdapter mAdapter;
	private DisplayImageOptions options;
	/**
	 * The adapter's backing store, read by position in getView. Each change here is followed by
	 * notifyDataSetChanged.
	 */
	private LinkedList<MyBaoquan> mMessageList = new LinkedList<MyBaoquan>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The page number last requested. onStart and refresh reset it to 1, and load-more raises it
	 * before requesting.
	 */
	private int currentPage = 1;
	private ImageView Mhelp;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_baoquan_list);
		setBackView();
		setInte();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		currentPage = 1;
		onGetData(1, "http://203.0.113.10/api/Lianlian/baoquan_list", AppData.UID);
	}


	private void setBackView()
	{
		mBackButton = (RelativeLayout) this.findViewById(R.id.button_back);
		mBackTitle = (TextView) this.findViewById(R.id.button_title);
		mBackImage = (ImageView) this.findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("我的保全");
		mBackButton.setOnClickListener(this);
		Mhelp = (ImageView)this.findViewById(R.id.image_confirm);
		Mhelp.setImageResource(R.drawable.my_help2);
		Mhelp.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.button_back:
			this.finish();
			break;
		case R.id.image_confirm:
			Intent intent = new Intent(MyBaoquanList.this, MyHelpList.class);
			intent.putExtra("title", "我的保全");
			intent.putExtra("type", "4");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Turns on both pull-down refresh and pull-up load-more. This activity listens for both and
	 * for item clicks.
	 */
	private void setInte()
	{

		mListView = (XListView) this.findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new MessageNotificationAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

	}


	/**
	 * An item click returns result code 1 with an empty intent and closes the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		Intent intent = new Intent();
		setResult(1, intent);
		finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		if (mRequestQueue != null)
		{
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Flag 1 requests the first page with only user_id, and flag 2 also sends page from params[2].
	 * params[0] is the base URL and is passed with the map to AppNet.getEncryption. The same map
	 * becomes the POST body.
	 */
	private void onGetData(final int flag, String... params)
	{

		Map<String, String> map = new HashMap<String, String>();
		// 传递参数
		switch (flag)
		{
		case 2:
			map.put("user_id", params[1]);
			map.put("page", params[2]);

			break;
		case 1:
			map.put("user_id", params[1]);

			break;
		}

		final String url = AppNet.getEncryption(params[0], map);

		if (mRequestQueue == null)
		{
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;

		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						String errcode = null;
						String list = null;
						// Both flags require errcode to end in "0". Flag 1 passes isFirst true so
						// the list is replaced, and flag 2 passes false so rows are appended. If
						// errcode is read but "list" is missing, getData receives null and treats
						// it as an empty page.
						switch (flag)
						{
						case 2:
							try
							{
								errcode = response.getString("errcode");
								list = response.getString("list");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0"))
							{
								getData(list, false);
							}
							break;
						case 1:
							try
							{
								errcode = response.getString("errcode");
								list = response.getString("list");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0"))
							{
								getData(list, true);
								Log.e("kangte", "list loaded");
							}
							break;
						}
					}

				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Both indicators are stopped so no spinner stays visible. The toast
						// appears only when Volley supplies an error message.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (error.getMessage() != null)
						{
							AppToast.show(MyBaoquanList.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * When isFirst is true the list is cleared before parsing, so a first page always replaces
	 * earlier rows, even if the reply is empty.
	 */
	public void getData(String data, boolean isFirst)
	{
		// 重置
		if (isFirst)
		{
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<MyBaoquan> mScheduleList = new ArrayList<MyBaoquan>();
		// For an empty reply ("", "null", "[]" or null), both indicators are stopped. Only on
		// load-more does the user also get a toast saying there is nothing more.
		if (data == null || data.equals("") || data.equals("null")
				|| data.equals("[]"))
		{
			if (!isFirst)
			{
				AppToast.show(this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else
			{
				mListView.stopLoadMore();
				mListView.stopRefresh();

			}
		} else
		{
			MyBaoquan mData = null;
			JSONArray jsonArray = null;
			try
			{
				jsonArray = new JSONArray(data);
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}

			mScheduleList.clear();

			// If the string does not parse as a JSON array, jsonArray stays null and the loop runs
			// zero times. An item missing any key throws and is skipped, while the other items are
			// kept.
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++)
			{
				try
				{
					mData = new MyBaoquan();
					// 传递参数
					mData.setFile_type(jsonArray.getJSONObject(i).getString(
							"file_type"));
					mData.setUser_name(jsonArray.getJSONObject(i).getString(
							"user_name"));
					mData.setId_no(jsonArray.getJSONObject(i).getString("id_no"));
					mData.setBaoquan_id(jsonArray.getJSONObject(i).getString(
							"baoquan_id"));
					mData.setCreate_time(jsonArray.getJSONObject(i).getString(
							"create_time"));
					mData.setUrl(jsonArray.getJSONObject(i).getString("url"));
					
					mScheduleList.add(mData);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}

		if (mScheduleList.size() != 0)
		{
			if (isFirst)
			{
				mAdapter.addItemTop(mScheduleList);
			} else
			{
				mAdapter.addItemLast(mScheduleList);
			}
		}
	}

	/**
	 * Rows are bound from mMessageList by position. getItem and getItemId return null and 0.
	 */
	public class MessageNotificationAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mMessageList.size();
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

		public void addItemLast(List<MyBaoquan> datas)
		{
			mMessageList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * Inserts from the last element to the first so the batch keeps its order at the head. For
		 * [a, b, c] added to [x], the steps give [c, x], then [b, c, x], then [a, b, c, x].
		 */
		public void addItemTop(ArrayList<MyBaoquan> datas)
		{
			for (int i = datas.size() - 1; i > -1; i--)
			{
				mMessageList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			// A row view is inflated only when none is recycled. Its children are cached in a
			// ViewHolder tag, so later binds only reset text.
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyBaoquanList.this).inflate(
						R.layout.item_my_baoquan_list, null);
				viewHolder.Mfile_type = (TextView) convertView
						.findViewById(R.id.file_type);
				viewHolder.Muser_name = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.Mid_no = (TextView) convertView.findViewById(R.id.id_no);
				viewHolder.Mbaoquan_id = (TextView) convertView
						.findViewById(R.id.baoquan_id);
				viewHolder.Mcreate_time = (TextView) convertView
						.findViewById(R.id.create_time);
				viewHolder.mItemBankLayout = (LinearLayout)convertView.findViewById(R.id.item_bank_layout);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.Mfile_type.setText("类型："+mMessageList.get(position).getFile_type());
			viewHolder.Muser_name.setText("持有人："+mMessageList.get(position).getUser_name());
			viewHolder.Mid_no.setText("身份证号："+mMessageList.get(position).getId_no());
			viewHolder.Mbaoquan_id.setText("保全号："+mMessageList.get(position).getBaoquan_id());
			viewHolder.Mcreate_time.setText("日期："+mMessageList.get(position).getCreate_time());
			// The listener is rebuilt on each bind and looks up mMessageList at click time, using
			// this row's position.
			viewHolder.mItemBankLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(MyBaoquanList.this,
							MyBaoquanListDetail.class);
					intent.putExtra("url", mMessageList.get(position).getUrl());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	public final class ViewHolder
	{
		LinearLayout mItemBankLayout;
		TextView Mfile_type;
		TextView Muser_name;
		TextView Mid_no;
		TextView Mbaoquan_id;
		TextView Mcreate_time;

	}

	/**
	 * currentPage is raised here, but the refresh branch of AddItemToContainer sets it back to 1
	 * and clears the list.
	 */
	@Override
	public void onRefresh()
	{
		int page = ++currentPage;
		AddItemToContainer(page, 1);
	}

	@Override
	public void onLoadMore()
	{
		// For example, after page 1 is shown, currentPage becomes 2 and "2" is sent. An empty
		// reply leaves it at 2, so the next pull asks for page 3.
		int page = ++currentPage;
		AddItemToContainer(page, 2);
	}

	/**
	 * Type 2 means load-more and any other type means refresh. The page sent comes from
	 * currentPage.
	 */
	private void AddItemToContainer(final int pageindex, final int type)
	{
		if (type == 2)
		{
			onGetData(2, "http://203.0.113.10/api/Lianlian/baoquan_list", AppData.UID, currentPage + "");
		} else
		{
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(1, "http://203.0.113.10/api/Lianlian/baoquan_list", AppData.UID);
		}
	}
	
	private void  showImage(ImageView imageView,String url) {     
		  imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener());
		}

}
