/*
 * Shows one station's detail screen. The header fields and the remaining-slot count come from
 * Intent extras, an image comes from one POST call, and a paged list of sub entries comes from
 * another. Both calls go through one Volley queue that is created on first use. onGetData routes
 * each reply by its flag: flag 1 goes to getData, which loads the image, and flag 2 goes to
 * getData2, which fills myList through the adapter. Pull-to-refresh and load-more from XListView
 * call AddItemToContainer, which rebuilds or extends that same list.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.daldator.dao.FwzSubData;
import com.daldator.dao.ImgData;
import com.daldator.map.AMapUtil;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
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

public class FwzlistDetails extends Activity implements View.OnClickListener,XListView.IXListViewListener, AdapterView.OnItemClickListener{
	
	private  ImageView Mmyimg;
	private  TextView Mname;
	private  TextView Maddress;
	private  ImageView Mmap;
	private  ImageView Mtelcall;
	private  TextView Mcount;
	private  LinearLayout McountTxt;

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	private XListView mListView;
	private MessageNotificationAdapter mAdapter;
	private String ids;
	private String tel,area,user_id,lng,lat;
	private ImgData myData = new ImgData();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private LinkedList<FwzSubData> myList = new LinkedList<FwzSubData>();
	private int currentPage = 1;
	private RequestQueue mRequestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwz);
		setBackView();
		// setBackView has to run before setViews, because setViews writes the title into
		// mBackTitle, which setBackView looks up.
		setInte();		
		setViews();
		Intent intent = this.getIntent();
		user_id=intent.getExtras().getString("user_id");
		// The id extra is sent as the image call's ids parameter. The list call gets two args and
		// so sends no page, which makes getData2 treat its reply as the first page.
		onGetData(1,"http://203.0.113.10/api/Station/imgs",intent.getExtras().getString("id"));
		onGetData(2,"http://203.0.113.10/api/Station/sublists",intent.getExtras().getString("user_id"));
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatchers, so queued calls are not processed once the
		// activity is gone.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	
	private void setViews() {	
		Intent intent = this.getIntent();
		ids=intent.getExtras().getString("id");
		Mmyimg=(ImageView) findViewById(R.id.myimg);
		Mname=(TextView) findViewById(R.id.name);
		Maddress=(TextView) findViewById(R.id.address);
		Mmap=(ImageView) findViewById(R.id.map);
		Mtelcall=(ImageView) findViewById(R.id.telcall);
		mListView = (XListView) findViewById(R.id.listview);
		McountTxt=(LinearLayout) findViewById(R.id.countTxt);
		mBackTitle.setText(intent.getExtras().getString("area")+"授权服务站");
		Mcount=(TextView) findViewById(R.id.count);	
		// count must be a numeric string, or parseInt throws. For example, "2" shows 5-2=3
		// remaining slots and "5" hides the row. Values below 0 or above 5 match no branch and
		// leave the row as the layout sets it.
		int counts=Integer.parseInt(intent.getExtras().getString("count"));
		mListView.setVisibility(View.VISIBLE);
		if(counts==0){
			McountTxt.setVisibility(View.VISIBLE);
			int coun=5-counts;
			Mcount.setText("副站长余"+coun+"名额位");
		}else if(counts<5&&counts>0){
			McountTxt.setVisibility(View.VISIBLE);
			int coun=5-counts;
			Mcount.setText("副站长余"+coun+"名额位");
		}else if(counts==5){
			McountTxt.setVisibility(View.GONE);
		}
		Mname.setText(intent.getExtras().getString("name"));
		Maddress.setText(intent.getExtras().getString("address"));
		tel=intent.getExtras().getString("tel");
		area=intent.getExtras().getString("area");
		user_id=intent.getExtras().getString("user_id");
		lng=intent.getExtras().getString("lng");
		lat=intent.getExtras().getString("lat");
		// All three views send their clicks to onClick, which tells them apart by view id.
		Mmap.setOnClickListener(this);
		Mtelcall.setOnClickListener(this);
		McountTxt.setOnClickListener(this);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackButton.setOnClickListener(this);
	}
	
	private void setInte() {
		mListView = (XListView) findViewById(R.id.listview);
		//设置上拉/下拉刷新功能的监听
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		// The adapter reads myList directly, so every change to myList needs notifyDataSetChanged
		// before the list redraws.
		mAdapter = new MessageNotificationAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			this.finish();
			break;
		case R.id.telcall:
			// ACTION_CALL places the call without a dialer step, which Android allows only when
			// the CALL_PHONE permission is held.
			Intent PhoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+tel)); 
        	startActivity(PhoneIntent);
			break;
		case R.id.countTxt:
			Intent intent = new Intent(this, FwzSubAdd.class);
			intent.putExtra("area", area);
			// The screen's user_id is passed on under the key class_id.
			intent.putExtra("class_id", user_id);
			startActivity(intent);
			break;
		case R.id.map:
			// The navigation app is detected by its package name, and the lat and lng strings from
			// the extras are passed to it unchanged.
			if (AMapUtil.isInstallByRead("com.autonavi.minimap")) {
				AMapUtil.goToNaviActivity(FwzlistDetails.this, "test", null, lat,lng, "1", "2");
			} else {
				AppToast.show(FwzlistDetails.this, "您尚未安装高德地图或地图版本过低");
			}
			break;
		default:
			break;
		}
	}
	
	private void showImage(ImageView img, String adrr) {
		imageLoader.displayImage(adrr, img, options, new SimpleImageLoadingListener());
	}
	
	/**
	 * 获取网络数据(post)
	 */
	private void onGetData(final int flag, final String... args) {
		// args[0] is always the endpoint. Flag 1 sends ids=args[1]. Flag 2 sends user_id=args[1],
		// plus page=args[2] only when a third argument is given.
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("ids", args[1]);
			break;
		case 2:
			map.put("user_id", args[1]);
			if (args.length > 2) map.put("page", args[2]);
			break;
		default:
			break;
		}
		
		// The same map is used twice: here to build the URL, and again through AppNet.getMap as
		// the last argument to NormalPostRequest.
		String url = AppNet.getEncryption(args[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				String errcode = null;
				String list = null;
		    	switch (flag) {
				case 1:
					try {
						errcode = response.getString("errcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Any errcode ending in 0 counts as success, so both "0" and "10" pass. A
					// missing key leaves errcode null, and the reply is ignored.
					if(errcode != null && errcode.endsWith("0")){
						getData(response.toString());
					}
					break;
				case 2:
					try {
						errcode = response.getString("errcode");
						list=response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(errcode != null && errcode.endsWith("0")){
						// args.length <= 2 means no page was sent, so getData2 clears and
						// prepends. A paged reply is appended instead.
						getData2(list, args.length <= 2);
						Log.w("====================", list);
					}
					break;
				default:
					break;
				}
				
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Both loading indicators are stopped so the list does not stay spinning after a
				// failure. The toast appears only when the error carries a message.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (error.getMessage() != null) {
					AppToast.show(FwzlistDetails.this, "网络连接失败!");
				}
			}

		}, AppNet.getMap(map));
		
		requestQueue.add(request);
	}
	
	private void getData(String data) {
		if(!data.equals("") && !data.equals("null") && data != null && !data.equals("[]")) {
			JSONObject response = JsonTools.getJsonObject(data);
			// The whole reply is saved through AppPreferences before the url is read out of it.
			AppPreferences.setUserData(FwzlistDetails.this, response.toString());
			try {
				myData.setUrl(response.getString("url"));
			} catch (Exception e) {
				Log.e("appdev", e.getMessage() + "//");
			}
			// The -m800x400 suffix is appended to the url. If the url is missing, the exception is
			// only logged and the image is shown from whatever url myData held before.
			showImage(Mmyimg, myData.getUrl()+"-m800x400");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
	}
	
	/**
	 * Rows are built straight from the activity's myList. getItem and getItemId are not used for
	 * lookups here.
	 */
	public class MessageNotificationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			return myList.size();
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
		 * Appends a page and stops only the load-more indicator.
		 */
		public void addItemLast(List<FwzSubData> datas) {
			myList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		public void addItemTop(LinkedList<FwzSubData> myList) {
			//往前面添加数据 
			for (int i = myList.size() - 1; i > -1; i--) {
				FwzlistDetails.this.myList.addFirst(myList.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//重用convertView进行效率优化
			ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(FwzlistDetails.this).inflate(R.layout.item_my_fwz_sub,null);
				viewHolder.Mname2=(TextView) convertView.findViewById(R.id.name2);
				viewHolder.Mtelcall2=(TextView) convertView.findViewById(R.id.telcall2);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}			
			viewHolder.Mname2.setText(myList.get(position).getName());
			viewHolder.Mtelcall2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			return convertView;
		}
	}
	public final class ViewHolder{
		TextView Mname2;
		TextView Mtelcall2;
	}

	@Override
	public void onRefresh() {
		// The increment has no lasting effect here. Type 1 makes AddItemToContainer reset
		// currentPage to 1 and reload without a page.
		AddItemToContainer(++currentPage, 1);		
	}

	@Override
	public void onLoadMore() {
		// After the first load currentPage is 1, so the first pull-up requests page 2, the next
		// one page 3, and so on.
		AddItemToContainer(++currentPage, 2);
	}

	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(2,"http://203.0.113.10/api/Station/sublists",user_id,currentPage+"");
		} else {
			// Refresh clears the list and resets the page before sending. The reply comes back
			// without a page, so getData2 treats it as the first page.
			myList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(2,"http://203.0.113.10/api/Station/sublists",user_id);
		}
	}
	
	public void getData2(String data, boolean isFirst) {
		if (isFirst) {
			myList.clear();
			mAdapter.notifyDataSetChanged();
		}
		JSONArray jsonArray = null;
		ArrayList<FwzSubData> mData = new ArrayList<FwzSubData>();
		FwzSubData mDatas;
		// An empty string, "null" or "[]" counts as no data. On load-more this shows the "no more"
		// toast, and both indicators are stopped in either case.
		if (!data.equals("") && !data.equals("null") 
				&& data != null && !data.equals("[]")) {
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mData.clear();
			// Each element needs both name and tel. An element missing either one is skipped after
			// its stack trace is printed, and the rest are kept.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					mDatas = new FwzSubData();
					mDatas.setName(jsonArray.getJSONObject(i).getString("name"));
					mDatas.setTel(jsonArray.getJSONObject(i).getString("tel"));
					mData.add(mDatas);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!isFirst) {
				AppToast.show(this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}
		// Nothing is added when no element parsed. The first page goes through addItemTop onto the
		// list that was just cleared, and later pages go through addItemLast.
		if(mData.size() != 0){
			if (isFirst) {
				mAdapter.addItemTop(new LinkedList<FwzSubData>(mData));
			} else {
				mAdapter.addItemLast(mData);
			}
		}
	}
}
