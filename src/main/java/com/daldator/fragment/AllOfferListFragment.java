/*
 * Shows the offers (bids) made against one request, chosen by the "rid" argument, in a
 * pull-to-refresh list, and lets the user tick bids and confirm them. onGetData builds a parameter
 * map for one of three modes (first page, confirm, next page), posts it through a shared Volley
 * queue, and hands the returned list to getData. getData fills mBidList, which the list adapter
 * and the per-row image grids all read from. The server's "status" field decides whether ticking
 * and confirming are possible. Image display options are built, and the loader initialised, inside
 * GridAdapter.getView.
 */
package com.daldator.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.makeramen.RoundedImageView;
import com.lorvenia.R;
import com.daldator.activity.DemandPhotoActivity;
import com.daldator.activity.MerchantsMessageActivity;
import com.daldator.dao.OfferData;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllOfferListFragment extends BaseFragment implements XListView.IXListViewListener{
	//上拉下拉的listView 
	private XListView mListView;
	/**
	 * Confirm button; its image, click handling and clickability are set from status by
	 * setAffirmImg.
	 */
	private ImageView mAffirmImg;
	private TextView mTiXingTV;
	/**
	 * Last "status" from a first-page or next-page response; "0" enables ticking and confirming,
	 * "1" disables the button, and row rendering reads it too.
	 */
	private String status="";
	private String bid_ids = "";
	/**
	 * bid_id values the user has ticked; row clicks add and remove them, and the confirm dialog
	 * joins them into one request.
	 */
	List<String> bidList = new ArrayList<String>();
	//用来装载数据
	private LinkedList<OfferData> mBidList = new LinkedList<OfferData>();
	/**
	 * Page sent with next-page requests; reset to 1 on refresh and incremented before each
	 * load-more.
	 */
	private int currentPage = 1;
	String rid;
	//测试数据
	int[] test = new int[]{2,0,2,6,8,4,3,5,1,2};
	//全局adapter
	AllOfferListAdapter mAdapter;
	/**
	 * Created on the first request from the application context; stopped and cleared in onDestroy.
	 */
	private RequestQueue mRequestQueue;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * The first-page request goes out before the views are looked up; Volley delivers the response
	 * later on the main thread, so the views are assigned by then. A missing arguments bundle
	 * would throw here.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all_offer_list, container,false);
		
		rid = getArguments().getString("rid");
		onGetData(1,"http://203.0.113.1/api/Bid/index",AppData.UID,rid);
		
		mListView = (XListView) view.findViewById(R.id.listLV);
		mAffirmImg = (ImageView) view.findViewById(R.id.affirm_img);
		mTiXingTV = (TextView) view.findViewById(R.id.tixing_textview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		
		
		mAdapter = new AllOfferListAdapter();
		mListView.setAdapter(mAdapter);

		
		return view;
	}
	
	 /**
	  * Only "0" and "1" change the button; any other status leaves it as it was. The click
	  * listener checks bidList at click time, so tapping with nothing ticked opens no dialog.
	  */
	 public void setAffirmImg(){
		    	if("0".equals(status)){
		    		mAffirmImg.setImageResource(R.drawable.soho_1_btn);
		    		mAffirmImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							 if(bidList.size() != 0)
								 IsOfferDialog();
								}
		    		});
		    		mAffirmImg.setClickable(true);
		    	}
		    	if("1".equals(status)){
		    		mAffirmImg.setImageResource(R.drawable.soho_js_btn);
		    		mAffirmImg.setClickable(false);
		    		mTiXingTV.setText("等待接单人响应");
		    	}
			}
	 
	 /********************************************
	 *             	加载图片                   * 
	 ********************************************/
	 private void setImage(ImageView mImage,String url){
	    	
	    	imageLoader.displayImage(url.trim(), mImage, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						}
						
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
						}
					});
	    }
	 
	/********************************************
	*          获取网络数据               * 
	********************************************/
	private void onGetData(final int ONE,String...uri){
			Map<String, String> params = new HashMap<String, String>();
			switch (ONE) {
			case 1:
				params.put("user_id", uri[1]);
				params.put("request_id", uri[2]);
				break;
			case 2:
				params.put("user_id", uri[1]);
				params.put("request_id", uri[2]);
				params.put("bid_id", uri[3]);
				break;
			case 3:
				params.put("user_id", uri[1]);
				params.put("request_id", uri[2]);
				params.put("page", uri[3]);
				break;
			}
			// The request URL is derived from the endpoint and the params by AppNet, and the same
			// params go in the POST body through AppNet.getMap.
			String encryptionNet = AppNet.getEncryption(uri[0], params); 
			if (mRequestQueue == null)
				mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
			RequestQueue requestQueue = mRequestQueue;
	        Request<JSONObject> request = new NormalPostRequest(encryptionNet,
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject response) {
	                        Log.e("offerlog","response----->"+response.toString());
	                    	String errcode = null;
	    					String list = null;
	    					// ONE is captured as final so the callback knows which mode produced
	    					// this response.
	    					switch (ONE) {
	    					case 1:
	    						try {
	    							errcode = response.getString("errcode");
	    							list = response.getString("list");
	    							status = response.getString("status");
	    						} catch (JSONException e) {
	    							e.getMessage();
	    							e.printStackTrace();
	    						}
	    						// Success is any errcode ending in "0", e.g. "0"; a missing field
	    						// leaves errcode null, so nothing is shown. setAffirmImg runs
	    						// before getData so the button and the redrawn rows use the new
	    						// status.
	    						if (errcode != null && errcode.endsWith("0")){
	    							setAffirmImg();
	    							getData(list,true);}
	    						break;
	    					case 2:
	    						try {
	    							errcode = response.getString("errcode");
	    						} catch (JSONException e) {
	    							e.getMessage();
	    							e.printStackTrace();
	    						}
	    						// After a successful confirm the first page is reloaded, and the
	    						// button is switched to the waiting state at once instead of
	    						// waiting for that reload.
	    						if (errcode != null && errcode.endsWith("0")){
	    							onGetData(1,"http://203.0.113.1/api/Bid/index",AppData.UID,rid);
	    							mAffirmImg.setImageResource(R.drawable.soho_js_btn);
		    		        		mTiXingTV.setText("等待接单人响应");
	    						}
	    						break;
	    					case 3:
	    						try {
	    							errcode = response.getString("errcode");
	    							list = response.getString("list");
	    							status = response.getString("status");
	    						} catch (JSONException e) {
	    							e.getMessage();
	    							e.printStackTrace();
	    						}
	    						// Status is updated here too, but only the list is appended; the
	    						// button is not redrawn.
	    						if (errcode != null && errcode.endsWith("0"))
	    							getData(list,false);
	    						break;
	    					}
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	// Both indicators are stopped so a failed request cannot leave the
	                    	// list spinning; the toast appears only when the error carries a
	                    	// message.
	                    	Log.e("netlog", error.getMessage()+"      //");
	                    	mListView.stopRefresh();
	                    	mListView.stopLoadMore();
	                    	if(error.getMessage()!=null)
	                    		AppToast.show(getActivity(), "网络连接失败!");
	                    }
	                }, AppNet.getMap(params));             
	            requestQueue.add(request);
		}
	/********************************************
	*             取所有的数据                     * 
	********************************************/
	public void getData(String list,boolean isFirst) {
		if(isFirst)
			mBidList.clear();
		ArrayList<OfferData> mOfferList = new ArrayList<OfferData>();
		if (list == null || list.equals("") || list.equals("null") || list.equals("[]")) {
			if(isFirst){
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}else{
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}else{
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(list);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mOfferList.clear();
			// Each entry has its own try, so an entry missing any field or with a bad img value is
			// dropped without losing the rest.
			for (int i=0; i<jsonArray.length(); i++) {
				try {
					OfferData mOfferData = new OfferData();
					mOfferData.setBid_id(jsonArray.getJSONObject(i).getString("bid_id"));
					mOfferData.setRequest_id(jsonArray.getJSONObject(i).getString("request_id"));
					mOfferData.setIs_select(jsonArray.getJSONObject(i).getString("is_select"));
					mOfferData.setIs_appraise(jsonArray.getJSONObject(i).getString("is_appraise"));
					mOfferData.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
					mOfferData.setContent(jsonArray.getJSONObject(i).getString("content"));
					mOfferData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
					mOfferData.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
					mOfferData.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
					// img arrives as a string holding a JSON array of objects with a "url" field,
					// and is parsed into its own array.
					mOfferData.setImg(new JSONArray(jsonArray.getJSONObject(i).getString("img")));
					mOfferData.setMoney(jsonArray.getJSONObject(i).getString("money"));
					mOfferList.add(mOfferData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Rows are added only when something parsed, and the add methods also stop the matching
		// indicator; notify always runs, so a cleared list redraws empty.
		if(mOfferList.size() != 0){
			if(isFirst){
				 mAdapter.addItemTop(mOfferList);
			}else{
				mAdapter.addItemLast(mOfferList);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
    protected void lazyLoad() {
    	
    }
	
	@Override
	public void onDestroy() {
		// A request after this would build a new queue, since onGetData recreates it when null.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		// The increment has no lasting effect: type 1 resets currentPage to 1 and reloads the
		// first page.
		AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// Incrementing first means that from page 1 the first load-more asks for page 2; the
		// request reads the field, which holds the same value as pageindex.
		AddItemToContainer(++currentPage, 2);
	}
	
	private void AddItemToContainer(int pageindex, int type) {
        if (type == 2) {
        	onGetData(3,"http://203.0.113.1/api/Bid/index",AppData.UID,rid,String.valueOf(currentPage));
        } else {
        	// Rows are cleared and redrawn before the request so old offers vanish while it runs.
        	mBidList.clear();
        	mAdapter.notifyDataSetChanged();
        	currentPage=1;
        	onGetData(1,"http://203.0.113.1/api/Bid/index",AppData.UID,rid);
        }
    }
	
	/**
	 * Confirm joins bidList with commas, e.g. ["12","15"] becomes "12,15", and sends it in confirm
	 * mode; cancel just closes. Both buttons close the dialog.
	 */
	public void IsOfferDialog(){
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		LayoutInflater factory = LayoutInflater.from(getActivity());
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		dlg.getWindow().setLayout(-1, -1);
		LinearLayout views = (LinearLayout) factory.inflate(R.layout.dialog_is_offer, null);
		dlg.setView(views);
		TextView mTitleTV = (TextView) views.findViewById(R.id.title_textview);
		TextView cancelTV = (TextView) views.findViewById(R.id.cancelTV);
		TextView confirmTV = (TextView) views.findViewById(R.id.confirmTV);
		
		mTitleTV.setText("确定接单后就不能修改，是否确定接单");
		
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		
		confirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String bidString = "";
				for (int i = 0; i < bidList.size(); i++) { 
					if(i == 0)
						bidString = bidList.get(0);
					else
						bidString = bidString +","+ bidList.get(i);
				}
				onGetData(2,"http://203.0.113.1/api/Mybid/confirm",AppData.UID,rid,bidString);
				dlg.cancel();
			}
		});
		
		
		dlg.show();
	}
	
	/********************************************
	 *             	   自定义GridView  		    * 
	********************************************/
	private static class GridImg{
		public  ImageView   mImage; 
	}
	/**
	 * count holds the row index in mBidList whose images this grid shows, not a number of items.
	 */
	private class GridAdapter extends BaseAdapter{
		private int count;
		public GridAdapter(int count){
			this.count = count;
		}
      	@Override
		public int getCount() {
			// One cell for each entry in that offer's img array.
			return mBidList.get(count).getImg().length();
		}
      	
		@Override
		public Object getItem(int position) {
			return  null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridImg gridImg;
			// On first inflation the display options are rebuilt and the loader initialised; any
			// exception from init is swallowed.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_square_grid, null);
				gridImg = new GridImg();
				options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				try{
					imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
				}catch(Exception e){ }
				gridImg.mImage = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(gridImg);
			}else{
				gridImg = (GridImg) convertView.getTag();
			}
			// URLs come from the same offer's img array that getCount measured.
			JSONArray imgArry = mBidList.get(count).getImg();
			List<String> imgList = new ArrayList<String>();
			for (int i0=0;i0<imgArry.length(); i0++) {
				try {
					String url = imgArry.getJSONObject(position).getString("url");
					imgList.add(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.e("offerlog",imgList.get(position));
			Log.e("offerlog",imgList.size()+"");
			if(imgList.size() != 0){
				setImage(gridImg.mImage,imgList.get(position));
			}
			return convertView;
		}
	}
	/********************************************
	 *                    Adapter    	            * 
	********************************************/
	public class AllOfferListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			Log.i("offerlog","有几条数据-------------------："+mBidList.size());
			return mBidList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void addItemLast(List<OfferData> datas){
			mBidList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}
		
		public void addItemTop(ArrayList<OfferData> datas){
			// Walking backwards with addFirst keeps server order: [a,b,c] adds c, then b, then a,
			// so the front reads a,b,c.
			for (int i = datas.size()-1; i > -1; i--) {
				mBidList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_all_offer_list,null);
				viewHolder.mItemHeadView    = (RoundedImageView) convertView.findViewById(R.id.head_view);
				viewHolder.mItemSelectImg  = (ImageView) convertView.findViewById(R.id.item_select_img);//kuang_3 没选中 kuang_2选中
				viewHolder.mItemNameTV     = (TextView) convertView.findViewById(R.id.item_name_textview);
				viewHolder.mItemTimeTV     = (TextView) convertView.findViewById(R.id.item_time_textview);
				viewHolder.mItemAddressTV  = (TextView) convertView.findViewById(R.id.item_address_textview);
				viewHolder.mItentContentTV = (TextView) convertView.findViewById(R.id.item_content_textview);
				viewHolder.mGridView  	  = (GridView) convertView.findViewById(R.id.grid);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			setImage(viewHolder.mItemHeadView,mBidList.get(position).getAvatar());
			viewHolder.mItemNameTV.setText(mBidList.get(position).getNickname());
			viewHolder.mItemTimeTV.setText(mBidList.get(position).getCreate_time());
			viewHolder.mItentContentTV.setText("合计价格："+mBidList.get(position).getMoney()+"元\n详情描述："+mBidList.get(position).getContent());
			// With status "0", a locally ticked bid shows the ticked icon, else is_select "0"
			// shows the unselected icon and any other value the selected one. Otherwise only
			// is_select "1" or "0" set an icon, and other values leave it unchanged.
			if("0".equals(status)){
				if(bidList.contains(mBidList.get(position).getBid_id())){
					viewHolder.mItemSelectImg.setImageResource(R.drawable.soho_kuang_1_icon);
				}else if(("0").equals(mBidList.get(position).getIs_select())){
					viewHolder.mItemSelectImg.setImageResource(R.drawable.soho_kuang_3_icon);
				}else{
					viewHolder.mItemSelectImg.setImageResource(R.drawable.soho_kuang_2_icon);
				}
			}else{
				if(("1").equals(mBidList.get(position).getIs_select()))
					viewHolder.mItemSelectImg.setImageResource(R.drawable.soho_kuang_2_icon);
				if(("0").equals(mBidList.get(position).getIs_select()))
					viewHolder.mItemSelectImg.setImageResource(R.drawable.soho_kuang_3_icon);
			}
			// A fresh grid adapter is made on every bind, keyed to this row's position.
			viewHolder.mGridView.setAdapter(new GridAdapter(position));
			// Final copy so the click listener can swap the icon.
			final ImageView mIsSelect = viewHolder.mItemSelectImg;
			if("0".equals(status)){
				viewHolder.mItemSelectImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Tapping toggles the bid: it is added if absent, otherwise every matching
						// entry is removed through the iterator.
						if(!bidList.contains(mBidList.get(position).getBid_id())){
							mIsSelect.setImageResource(R.drawable.soho_kuang_1_icon);
							bidList.add(mBidList.get(position).getBid_id());
						}
						else{
							mIsSelect.setImageResource(R.drawable.soho_kuang_3_icon);
							 Iterator<String> itr = bidList.iterator();  
				              while(itr.hasNext()){  
				                  String delContent = itr.next();  
				                  if(delContent.equals(mBidList.get(position).getBid_id()))  
				                 	 itr.remove();  
				              }
						}
						
					}
				});
			}
			// Captured per bind so tapping the avatar opens the message screen for this row's
			// user.
			final String userId = mBidList.get(position).getUser_id();
			viewHolder.mItemHeadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),MerchantsMessageActivity.class);
					intent.putExtra("user_id", userId);
					getActivity().startActivity(intent);
				}
			});
			
			// Builds the offer's full URL list and opens the photo screen at the tapped cell's
			// index, with isUser set to false.
			viewHolder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					JSONArray imgArry = mBidList.get(position).getImg();
					ArrayList<String> imgList = new ArrayList<String>();
					for (int i0=0;i0<imgArry.length(); i0++) {
						try {
							String url = imgArry.getJSONObject(i0).getString("url");
							imgList.add(url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					Intent intent = new Intent(getActivity(),DemandPhotoActivity.class);
					intent.putStringArrayListExtra("list", imgList);
					intent.putExtra("position", arg2);
					intent.putExtra("isUser", false);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		RoundedImageView mItemHeadView;
		ImageView mItemSelectImg, mImage;
		TextView mItemNameTV, mItemTimeTV, mItemAddressTV,mItentContentTV;
		GridView mGridView;
	}
}
