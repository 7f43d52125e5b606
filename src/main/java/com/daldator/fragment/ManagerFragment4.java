/*
 * Shows the current user's transactions of type "four" in a pull-to-refresh list and lets the user
 * pay, or confirm as settled, the remaining balance of each one. Once the view exists and the
 * fragment is visible, lazyLoad requests the first page and the user's account balance.
 * getListData parses list replies into mDatas, which MyAdapter renders. Every server call goes
 * through onGetData, whose integer flag chooses both the POST parameters and how the JSON reply is
 * handled, with args[0] always the endpoint. Paying a balance is a two-step chain: a password
 * check (flag 3) whose success sends the payment request (flag 4).
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.daldator.activity.MerchantsMessageActivity;
import com.daldator.activity.MyMoney;
import com.daldator.dao.Myrequest4Data;
import com.daldator.dao.UserMoneyDataDao;
import com.daldator.mine.dialog.CommonDialog;
import com.daldator.mine.dialog.SetPassword;
import com.daldator.mine.dialog.TextDialog;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerFragment4 extends BaseFragment {

	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Backing list shared by the adapter and the loaders; a LinkedList so refresh batches can be
	 * pushed to the front with addFirst.
	 */
	private LinkedList<Myrequest4Data> mDatas = new LinkedList<Myrequest4Data>();
	private int mPosition1,mPosition2;
	/**
	 * Page of the most recent load-more request; set back to 1 whenever the list is reloaded from
	 * the top.
	 */
	private int currentPage = 1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private UpTime upTime = new UpTime();
	private UserMoneyDataDao mUserData = new UserMoneyDataDao();
	/** 标志位，标志已经初始化完成 */
	private boolean isPrepared;;
	/** 订单id */
	private String Srequest_id;
	/** 竞标id */
	private String Sbid_id;
	/**竞标人id*/
	private String Sbid_uid;
	/** 成交id */
	private String Sdeal_id;
	/** 获取我的的余额 **/
	private String Mybalance_moneys;
	/** 请求队列 */
	private RequestQueue mRequestQueue;

	/**
	 * Stops the dispatchers of the shared queue and drops it, so any later onGetData call builds a
	 * fresh queue.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_transaction_management, container, false);
			// 图片加载配置
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_error)
					.showImageForEmptyUri(R.drawable.default_error)
					.showImageOnFail(R.drawable.default_error)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The singleton loader must be initialised before any displayImage call made through
			// showImage.
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
			
			mListView = (XListView) view.findViewById(R.id.listview);
			mAdapter = new MyAdapter();
			mListView.setAdapter(mAdapter);
			// Enables the footer whose pull triggers onLoadMore.
			mListView.setPullLoadEnable(true);
			mListView.setXListViewListener(new XListView.IXListViewListener() {

				public void onRefresh() {
					// Pull-down: AddItemToContainer's refresh branch resets currentPage to 1 and
					// requests the first page, so the increment here does not carry over.
					AddItemToContainer(++currentPage, 1);
				}

				@Override
				public void onLoadMore() {
					// Advances the page before requesting it, so after page 1 the request asks for
					// page 2.
					AddItemToContainer(++currentPage, 2);
				}
			});
		 
			// Must be set before lazyLoad runs, because its guard returns without loading while
			// this is false.
			isPrepared = true;
		    /**初始化的时候去加载数据**/
			 lazyLoad();
			return view;
	}

	/** 加载图片 */
	private void showImage(ImageView imageView, String Imageurl) {
		imageLoader.displayImage(Imageurl, imageView, options,
				new SimpleImageLoadingListener());
	}
	
	/**
	 * Type 2 appends the page held in currentPage (flag 1). Any other type empties the list,
	 * redraws it, resets paging and reloads the first page (flag 0).
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(1,"http://203.0.113.10/api/Myrequest/myList", AppData.UID,currentPage + "");
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage=1;
			onGetData(0,"http://203.0.113.10/api/Myrequest/myList", AppData.UID);
			
		}
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from BaseFragment; together the two checks hold the first load back
		// until the view exists and the fragment is shown.
		if (!isPrepared || !isVisible) {
            return;
        }else{
        	//加载我的交易情况
        	onGetData(0,"http://203.0.113.10/api/Myrequest/myList", AppData.UID);
        	//获取会员余额
        	onGetData(5,"http://203.0.113.10/api/User/money",AppData.UID);
        }
	}
    
	/**
	 * Each case fills the parameter map from args by position, so callers must pass at least as
	 * many values as the case reads; flag 4, for example, reads args[1] through args[5]. An
	 * unknown flag sends an empty map.
	 */
	private void onGetData(final int flag,final String... args) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("user_id", args[1]);
			map.put("type", "four");
			break;
		case 1:
			map.put("user_id", args[1]);
			map.put("type", "four");
			map.put("page", args[2]);
			break;
		case 2:
			map.put("request_id", args[1]);
			map.put("bid_id", args[2]);
			map.put("user_id",args[3]);
			break;
		case 3:
			map.put("user_id", args[1]);
			map.put("password",args[2]);
			break;
		case 4:
			map.put("request_id", args[1]);
			map.put("bid_id", args[2]);
			map.put("user_id", args[3]);
			map.put("bid_uid", args[4]);
			map.put("deal_id", args[5]);
			break;
		case 5:
			map.put("user_id", args[1]);
			break;
		default:
			break;
		}
		// The same parameter map is folded into the URL by AppNet.getEncryption and is also handed
		// to the request through AppNet.getMap.
		String encryptionUrl = AppNet.getEncryption(args[0], map);
		// 新建一个请求队列
		if (mRequestQueue == null) {
			// Created lazily on the first call from the application context, so the queue does not
			// hold the activity.
			mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		RequestQueue requestQueue = mRequestQueue;

		// 请求 解析JSON
		Request<JSONObject> myReq = new NormalPostRequest(encryptionUrl,
				new Response.Listener<JSONObject>() {

					// Every case reads errcode and treats the reply as a success when that string
					// ends in "0". A missing key leaves errcode null, so the case takes no action.
					public void onResponse(JSONObject res) {
						// 请求成功
						String errcode = null;
						String data = "";
						switch (flag) {
						case 0:
							try {
								errcode = res.getString("errcode");
								data = res.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// Passing true makes the first page replace the current rows
								// instead of being added to them.
								getListData(data, true);
								Log.e("kangte", data);
							}
							break;
						case 1:
							try {
								errcode = res.getString("errcode");
								data = res.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getListData(data, false);
							}
							break;
						case 2:
							try {
								errcode = res.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								AppToast.show(getActivity(), "余款已结清");
							}
							break;
						case 3:
							try {
								errcode = res.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								AppToast.show(getActivity(), "支付成功!");
								// Relays the order ids that the row click passed as
								// args[3]..args[6] and inserts the current user as user_id. For
								// example, (url, UID, pwd, req, bid, bidUid, deal) becomes flag 4
								// with (url, req, bid, UID, bidUid, deal).
								onGetData(4,"http://203.0.113.10/api/Myrequest/payBalance",args[3],args[4],AppData.UID,args[5],args[6]);
							} else {
								AppToast.show(getActivity(), "密码错误!");
							}
							break;
						case 4:
							try {
								errcode = res.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								AppToast.show(getActivity(), "余款支付成功");
							}
							break;
						case 5:
							try {
								errcode = res.getString("errcode");
								// Stored before errcode is checked, so the field holds whatever
								// the server sent. It stays null until the first reply carrying
								// this key arrives, and the pay button checks for that null.
								Mybalance_moneys = res.getString("balance_money");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								Mybalance_moneys = Mybalance_moneys;
							}
							break;
						default:
							break;
						}

					}

				}, new Response.ErrorListener() {

					// Shared by every flag, so any failed call, not just a list load, also stops
					// both list indicators.
					public void onErrorResponse(VolleyError error) {
						// 请求失败
						if (error.getMessage() != null) {
							AppToast.show(getActivity(), "网络连接失败!");
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}, AppNet.getMap(map));

		// 将请求加入到请求队列
		requestQueue.add(myReq);
	}
	
	/** 取列表数据 */
	private void getListData(String values, boolean isUpRef) {
		// On refresh the old rows are dropped first, so the new page replaces them rather than
		// stacking above them.
		if (isUpRef) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<Myrequest4Data> datas = new ArrayList<Myrequest4Data>();
		if (values.equals("") || values.equals("null") || values == null
				|| values.equals("[]")) {
			// On an empty reply a refresh only stops the indicators, while a load-more also tells
			// the user there is nothing more.
			if (isUpRef) {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} else {
			JSONArray arr = JsonTools.getJSONArray(values);
			for (int i = 0; i < arr.length(); i++) {
				Myrequest4Data Data = new Myrequest4Data();
				// A missing key throws and the exception is swallowed, so the item is still added
				// with only the fields read before the failure.
				try {
					Data.setRequest_id(arr.getJSONObject(i).getString(
							"request_id"));
					Data.setUser_id(arr.getJSONObject(i).getString("user_id"));
					Data.setOver_time(arr.getJSONObject(i).getString("over_time"));
					Data.setFabu_time(arr.getJSONObject(i).getString("fabu_time"));
					Data.setDesc(arr.getJSONObject(i).getString("desc"));
					Data.setPayment(arr.getJSONObject(i).getString("payment"));
					Data.setLocation(arr.getJSONObject(i).getString("location"));
					Data.setYxj(arr.getJSONObject(i).getString("yxj"));
					Data.setNickname(arr.getJSONObject(i).getString("nickname"));
					Data.setChengjiao_time(arr.getJSONObject(i).getString("chengjiao_time"));
					Data.setMoney(arr.getJSONObject(i).getString("money"));
					Data.setPaid_money(arr.getJSONObject(i).getString("paid_money"));
					Data.setBalance_money(arr.getJSONObject(i).getString("balance_money"));
					Data.setContent(arr.getJSONObject(i).getString("content"));
					Data.setBid_id(arr.getJSONObject(i).getString("bid_id"));
					Data.setYanshou_time(arr.getJSONObject(i).getString("yanshou_time"));
					Data.setDeal_id(arr.getJSONObject(i).getString("deal_id"));
					Data.setBid_uid(arr.getJSONObject(i).getString("bid_uid"));
					Data.setUser_bid(arr.getJSONObject(i).getString("user_bid"));
				} catch (Exception e) {
				}
				datas.add(Data);
			}
		}
		// Refresh batches go to the front and load-more batches to the end; each add method also
		// stops its matching indicator.
		if (datas.size() != 0) {
			if (isUpRef) {
				mAdapter.addItemTop(datas);
			} else {
				mAdapter.addItemLast(datas);
			}
		}
	}
	
	// ViewHolder内部类用于缓存
	private static class ItemViewCache {
		/**
		 * Holds the row's child views so findViewById runs only when a row is first inflated.
		 */
		public TextView Mgongdi,mText, mName, mOrders, Mzfyk,Mykyjq;
		public LinearLayout Minfo;
	}
	
	/**
	 * Adapter over the outer mDatas. Its add methods also end the matching pull indicator, which
	 * is how a successful load stops the spinner.
	 */
	private class MyAdapter extends BaseAdapter {

		public int getCount() {
			return mDatas.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<Myrequest4Data> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}
		public void addItemTop(ArrayList<Myrequest4Data> datas) {
			// Walks the batch backward while pushing to the front so the batch keeps its order:
			// [A,B,C] pushes C, then B, then A, and the list starts A, B, C.
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemViewCache viewCache = null;
			// Only new rows are inflated and given a holder; recycled rows get theirs back from
			// the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_manage_d, null);
				viewCache = new ItemViewCache();
				viewCache.Mgongdi = (TextView)convertView.findViewById(R.id.gongdi);
				viewCache.mText = (TextView) convertView.findViewById(R.id.text);
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.mOrders = (TextView) convertView.findViewById(R.id.orders);
				viewCache.Mzfyk = (TextView) convertView.findViewById(R.id.zfyk);
				viewCache.Mykyjq = (TextView) convertView.findViewById(R.id.ykyjq);
				viewCache.Minfo = (LinearLayout) convertView.findViewById(R.id.info);
				convertView.setTag(viewCache);
			}
			// These fields are overwritten on every bind, so they hold the ids of the row drawn
			// last. The click handlers below read mDatas by position instead.
			Srequest_id=mDatas.get(position).getRequest_id()+"";
			Sbid_id=mDatas.get(position).getBid_id()+"";
			Sbid_uid=mDatas.get(position).getBid_uid()+"";
			Sdeal_id=mDatas.get(position).getDeal_id()+"";
			viewCache = (ItemViewCache) convertView.getTag();
			// 从位置上获取当前条目的数据源
			viewCache.Mgongdi.setText("工　　地：" + mDatas.get(position).getLocation());
			viewCache.mText.setText("详情描述：" + mDatas.get(position).getDesc()
					+ "\n付款方式：" + mDatas.get(position).getPayment());
			viewCache.mName.setText(mDatas.get(position).getNickname());
			viewCache.mOrders.setText("验收日期："+ mDatas.get(position).getYanshou_time() +"\n合计货款："
					+ mDatas.get(position).getMoney() + "元\n已 付   款："
					+ mDatas.get(position).getPaid_money() + "元\n应付余款："
					+ mDatas.get(position).getBalance_money() + "元\n接单备注："
					+ mDatas.get(position).getContent());
			
			// Exact string match: only "0.00" shows the settled button, and any other text,
			// including "0", shows the pay button.
			if(mDatas.get(position).getBalance_money().equals("0.00")){
				viewCache.Mykyjq.setVisibility(View.VISIBLE);
				viewCache.Mzfyk.setVisibility(View.GONE);
			}else{
				viewCache.Mykyjq.setVisibility(View.GONE);
				viewCache.Mzfyk.setVisibility(View.VISIBLE);
			}
			
			// Listeners are set again on every bind so a recycled view acts on its new position.
			viewCache.Mzfyk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String Mybalance_money=Mybalance_moneys;
					// If the balance is not yet known, the tap only fetches it again, and the user
					// must tap once more to pay.
					if (Mybalance_money == null) {
						//余额尚未获取到，重新获取会员余额
						onGetData(5,"http://203.0.113.10/api/User/money",AppData.UID);
						return;
					}
					String balance_money=mDatas.get(position).getBalance_money();
					// Drops the last three characters, the point and two decimals, so only whole
					// units are compared. For example, a balance of "99.99" gives 99 and an owed
					// "100.00" gives 100, so 99 < 100 shows the top-up dialog, while "100.50"
					// against "100.20" compare equal and pass. Both strings need at least three
					// characters and a numeric integer part, or an exception is thrown.
					String mybs=Mybalance_money.substring(0,Mybalance_money.length()-3);
					String bs=balance_money.substring(0,balance_money.length()-3);
					int myb=Integer.parseInt(mybs);
					int b=Integer.parseInt(bs);
					if(myb<b){
						CommonDialog commonDialog=new CommonDialog(getActivity(), "提示：", "抱歉您的余额不足!请去充值。");
						commonDialog.show();
						commonDialog.setSureListener(new CommonDialog.OnSureListener() {		
							@Override
							public void onClick() {
								Intent intent=new Intent(getActivity(), MyMoney.class);
								startActivity(intent);
							}
						});
					}else{
						// Confirming this password dialog starts the flag 3 check, which on
						// success sends the flag 4 payment.
						final SetPassword commonDialog=new SetPassword(getActivity(), "请输入支付密码");
						commonDialog.show();
						commonDialog.setEditSureListener(new com.daldator.mine.dialog.SetPassword.OnEditSureListener() {
							
							@Override
							public void onClick() {
								
								//密码验证，通过后再支付余款
								onGetData(3,"http://203.0.113.10/api/Myuser/password",AppData.UID,commonDialog.getEdittextString(),mDatas.get(position).getRequest_id(), mDatas.get(position).getBid_id()
										 ,mDatas.get(position).getBid_uid(),mDatas.get(position).getDeal_id());
							}
						});
					}
				}
			});
			
			viewCache.Mykyjq.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Asks the user to confirm; on confirm a flag 2 request settles this row's
					// order.
					TextDialog commonDialog=new TextDialog(getActivity(), "余款已结清", "余款是否已结清?");
					commonDialog.show();
					commonDialog.setSureListener(new CommonDialog.OnSureListener() {
						
						@Override
						public void onClick() {
							Log.e("kangte", "-----------");
							//结清请求
							onGetData(2,"http://203.0.113.10/api/Myrequest/balanceSettle",mDatas.get(position).getRequest_id(), mDatas.get(position).getBid_id(),AppData.UID);
						}
					});
				}
			});
			
			// Opens the merchant page for the row's user_bid value.
			viewCache.Minfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(getActivity(), MerchantsMessageActivity.class);
					intent.putExtra("user_id", mDatas.get(position).getUser_bid());
					intent.putExtra("title", "商户信息");
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
	
}
