/*
 * Shows a paged, pull-to-refresh list of banks with logo, name and info, and hands the chosen bank
 * back to the caller. onStart posts page 1 to the bank_list endpoint. A response whose errcode
 * ends in "0" has its "list" array parsed by getData into mMessageList, which is replaced on a
 * first load or refresh and extended on load-more. Tapping a row, through the list or the row
 * layout's own click listener, puts the bank's logo and name in the result with code 1 and closes
 * the screen. Requests share one Volley queue, created on first use and stopped in onDestroy.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.daldator.dao.MyBank;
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

public class MyBankList extends Activity implements View.OnClickListener,XListView.IXListViewListener,
AdapterView.OnItemClickListener{

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;

	private XListView mListView;
	private MessageNotificationAdapter mAdapter;
	/**
	 * Backing store that both the adapter and onItemClick index by row position, after header rows
	 * are subtracted.
	 */
	private LinkedList<MyBank> mMessageList = new LinkedList<MyBank>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private String titleBig;
	/**
	 * Page number of the last load-more request. onStart and refresh set it back to 1.
	 */
	private int currentPage = 1;// 当前页数，初识为第一页
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bank_list);
		setBackView();
		setInte();
	}

	@Override
	public void onStart(){
		super.onStart();
		currentPage = 1;
		// Flag 1 with page "1" makes getData replace any existing rows, so the list reloads each
		// time the screen starts.
		onGetData(1, "http://203.0.113.10/api/Lianlian/bank_list", 1+"");
	}

	private void setBackView(){
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("银行限额");
		mBackButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;

		default:
			break;
		}
	}


	private void setInte(){
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new MessageNotificationAdapter();
		mListView.setAdapter(mAdapter);
		// Item clicks and the per-row click listener in getView both end in onItemClick.
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// XListView counts its header rows in position, so they are subtracted to index
		// mMessageList. With one header, a tap at position 1 selects element 0. getView's listener
		// adds the same header count back, so both paths pick the same bank.
		position -= mListView.getHeaderViewsCount();
		Intent intent = new Intent();
		intent.putExtra("logo", mMessageList.get(position).getLogo()); // 将计算的值回传回去
		intent.putExtra("name", mMessageList.get(position).getName()); // 将计算的值回传回去
		intent.putExtra("name", mMessageList.get(position).getName()); // 将计算的值回传回去
		// Result code 1 carries the "logo" and "name" extras back to the screen that started this
		// one for a result.
		setResult(1, intent);
		finish();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	/**
	 * Both flags send only the page number in strings[1]. The flag decides whether getData
	 * replaces the list (1) or appends to it (2).
	 */
	private void onGetData(final int flag, String... strings) {
		// 创建hashMap对象
		Map<String, String> map = new HashMap<String, String>();
		// 将参数放进去
		switch (flag) {
		case 1:// 一进来就有这条信息要显示
			map.put("page", strings[1]);// 查询页数
			break;

		case 2:
			map.put("page", strings[1]);// 查询页数
			break;

		default:
			break;
		}
		// The map is used both to build the request URL and, through AppNet.getMap, as the POST
		// parameters.
		String url = AppNet.getEncryption(strings[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;// 返回的错误代码
						String list = null;
						// 数据
						switch (flag) {
						case 1:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// An errcode whose last character is '0' counts as success. Otherwise,
							// or if a key is missing, the response is dropped.
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, true);
							}

							break;
						case 2:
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

						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Stops both pull indicators on any failure. The toast appears only when
						// the error has a message.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if(error.getMessage()!=null)
							AppToast.show(MyBankList.this, "网络连接失败!");
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * TorF true empties mMessageList and puts the parsed banks at the top. False appends them for
	 * load-more. Each element needs "logo", "name" and "info"; an element missing one is skipped
	 * by the catch inside the loop.
	 */
	public void getData(String data,boolean TorF){
		if(TorF){
			mMessageList.clear();//如果是刷新首先要清空list
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<MyBank> mScheduleList = new ArrayList<MyBank>();
		
		// An empty string, "null" or "[]" means no more banks. Both indicators stop, and only a
		// load-more shows the "no more" toast.
		if(!data.equals("") && !data.equals("null") && data !=null &&!data.equals("[]")){
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mScheduleList.clear();
			for(int i = 0;i < jsonArray.length();i++){
				try {
					MyBank mData = new MyBank();
					mData.setLogo(jsonArray.getJSONObject(i).getString("logo"));
					mData.setName(jsonArray.getJSONObject(i).getString("name"));
					mData.setInfo(jsonArray.getJSONObject(i).getString("info"));
					mScheduleList.add(mData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			if(TorF == false){
				AppToast.show(MyBankList.this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}else{
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}

		// An empty batch changes nothing. Otherwise the add methods notify the adapter and stop
		// the matching indicator.
		if(mScheduleList.size() != 0){
			if(TorF){
				mAdapter.addItemTop(mScheduleList);
			}else{
				mAdapter.addItemLast(mScheduleList);
			}
		}
	}
	@Override
	public void onRefresh() {
		// The raised page number is overwritten by the refresh branch of AddItemToContainer, which
		// always fetches page 1.
		AddItemToContainer(++currentPage, 1);

	}

	@Override
	public void onLoadMore() {
		// currentPage is raised before the request and sent as the page. After the initial page 1,
		// this asks for page 2.
		AddItemToContainer(++currentPage, 2);
	}

	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(2, "http://203.0.113.10/api/Lianlian/bank_list",currentPage+"");
		} else {
			// Clearing and notifying at once empties the list on screen while page 1 is fetched
			// again.
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(1, "http://203.0.113.10/api/Lianlian/bank_list",1+"");
		}
	}

	public class MessageNotificationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessageList.size();
		}


		@Override
		public Object getItem(int position) {
			return null;
		}


		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<MyBank> datas) {
			mMessageList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * Inserts the batch from last to first with addFirst, so the banks keep the server's order
		 * at the top of the list.
		 */
		public void addItemTop(ArrayList<MyBank> datas) { 
			for (int i = datas.size() - 1; i > -1; i--) { 
				mMessageList.addFirst(datas.get(i)); 
			} 
			mAdapter.notifyDataSetChanged(); 
			mListView.stopRefresh(); 
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {

			ViewHolder viewHolder;
			// Row views are inflated only when none is recycled. Their children are cached in a
			// ViewHolder tag for reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyBankList.this).inflate(
						R.layout.item_my_bank_list, null);
				viewHolder.mBank_icon = (ImageView) convertView
						.findViewById(R.id.bank_icon);
				viewHolder.mName = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.mInfo = (TextView) convertView
						.findViewById(R.id.info);
				viewHolder.mItemBankLayout = (LinearLayout) convertView.findViewById(R.id.item_bank_layout);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.mName.setText(mMessageList.get(position).getName());
			viewHolder.mInfo.setText(mMessageList.get(position).getInfo());
			// The bank logo URL is handed to the image loader, which fills the icon view in the
			// background.
			showImage(viewHolder.mBank_icon, mMessageList.get(position).getLogo());
			// A new listener is set on every bind, capturing this row's position, so a recycled
			// view reports the row it now shows.
			viewHolder.mItemBankLayout.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					onItemClick(mListView, v, position + mListView.getHeaderViewsCount(), 0);
				}
			});
			return convertView;		
		}
	}

	public final class ViewHolder {
		LinearLayout mItemBankLayout;
		ImageView mBank_icon;
		TextView mName;
		TextView mInfo;
	}
	/**
	 * Passes the options field and a do-nothing loading listener to displayImage for the given
	 * URL.
	 */
	private void showImage(ImageView imageView, String url) {
		//加载图像
		imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener());
	}
}
