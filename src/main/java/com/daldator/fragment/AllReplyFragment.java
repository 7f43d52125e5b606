/*
 * Shows the replies attached to one request, whose id arrives as the "rid" argument, in a
 * pull-to-refresh list, and lets the user post either a plain reply or a reply aimed at an
 * existing row. Every network call goes through onGetData, whose int flag picks both the posted
 * parameters and how the JSON response is handled: 1 loads the first page, 2 appends a later page,
 * and 3 and 4 post a reply and then reload page one. Parsed rows land in mAllReplyList, the one
 * list the inner adapter reads; getData fills it, and the adapter's addItemTop/addItemLast also
 * end the list's refresh or load-more state. Tapping a row stores that row's user and reply ids
 * and switches the send button to flag 4 until a targeted post succeeds.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.activity.BuyerMessageActivity;
import com.daldator.dao.ReplyData;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class AllReplyFragment extends BaseFragment implements XListView.IXListViewListener{
	private XListView mListView;
	private ImageView sendImg;
	private EditText replyET;
	/**
	 * Empty means the next send is a plain reply (flag 3); a row tap fills it with a prefix naming
	 * that row's author, which switches the send to flag 4.
	 */
	private String replyName="";
	/**
	 * User id and reply id of the tapped row, posted as puid and pid by flag 4.
	 */
	private String replyPuid="";
	private String replyPid="";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	AllReplyAdapter mAdapter;
	/**
	 * Backing list for the adapter; a LinkedList so addItemTop can prepend with addFirst.
	 */
	private LinkedList<ReplyData> mAllReplyList = new LinkedList<ReplyData>();
	/**
	 * Page last requested: load-more pre-increments it, a failed page request (flag 2) rolls it
	 * back, and a refresh resets it to 1.
	 */
	private int currentPage = 1;
	private String rid;
	private boolean isSelect = false;
	/**
	 * Created on the first request and stopped and cleared in onDestroy.
	 */
	private RequestQueue requestQueue;
	
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all_reply, container, false);
		// Requires the fragment to be created with an arguments bundle holding "rid"; the first
		// load is queued before the list and adapter exist, which works because Volley delivers
		// the response later on the main thread.
		rid = getArguments().getString("rid");
		Log.e("ReplyFragment", "chuagnguolai----------------:"+rid);
		onGetData(1, "http://203.0.113.10/api/Reply/index", AppData.UID,rid); //加载数据
		mListView = (XListView) view.findViewById(R.id.listLV);
		sendImg = (ImageView) view.findViewById(R.id.sendImg);//发表信息
		replyET = (EditText) view.findViewById(R.id.replyET);//发表内容
		mAdapter = new AllReplyAdapter();
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setAdapter(mAdapter);
		
		sendImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Blank text, or the literal strings "null" or "[]", is refused with a toast
				// instead of being posted.
				if (!replyET.getText().toString().equals("")&&!replyET.getText().toString().equals(
						"null")&&replyET.getText().toString() != null
						&&!replyET.getText().toString().equals("[]")) {
					Log.i("ReplyFragment", "---55555555555---------------ppp"+rid);
					//回复
					if ("".equals(replyName)) {
						onGetData(3, "http://203.0.113.10/api/Reply/add", AppData.UID,rid,replyET.getText().toString());
					}else {
						onGetData(4, "http://203.0.113.10/api/Reply/add", AppData.UID,rid,replyET.getText().toString(),replyPuid,replyPid);
					}
				}else {
					Toast.makeText(getActivity(), "回复为空", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		return view;
	}
	/**
	 * 加载数据
	 * @param flag
	 * @param key 第一个为接口地址，其余为请求参数
	 */
	private void onGetData(final int flag,String... key) {
		// key[0] is the endpoint in every call and key[1..] fill the map in a flag-specific order;
		// flag 4 needs six values (url, user, request, content, puid, pid), and fewer would throw
		// ArrayIndexOutOfBoundsException.
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("user_id", key[1]);
			map.put("request_id", key[2]);
			break;
		case 2:
			map.put("user_id", key[1]);
			map.put("request_id", key[2]);
			map.put("page", key[3]);
			break;
		case 3://发表信息
			map.put("user_id", key[1]);
			map.put("request_id", key[2]);
			map.put("content", key[3]);
			break;
		case 4:
			map.put("user_id", key[1]);
			map.put("request_id", key[2]);
			map.put("content", key[3]);
			map.put("puid", key[4]);
			map.put("pid", key[5]);
			break;
		default:
			break;
		}
		// The parameter map is passed both to AppNet.getEncryption, which yields the request URL,
		// and to AppNet.getMap for the request body at the end of the constructor call.
		String url = AppNet.getEncryption(key[0], map);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getActivity());
		}
		Request<JSONObject> request = new NormalPostRequest(url,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Both stay null if a key is missing, so a malformed response fails the
					// success check below and the list is left as it was.
					String errcode = null;
					String list = null;
					switch (flag) {
					case 1:
						try {
							errcode = response.getString("errcode");
							list = response.getString("list");
						} catch (JSONException e) {
							e.getMessage();
							e.printStackTrace();
						}
						// A response counts as success only when errcode is present and ends with
						// "0", e.g. "0"; flag 1 then replaces the list through getData(list,
						// true).
						if (errcode != null && errcode.endsWith("0")) {
							getData(list,true);
						}
						break;
					case 2:
						try {
							errcode = response.getString("errcode");
							list = response.getString("list");
						} catch (JSONException e) {
							e.getMessage();
							e.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							getData(list, false);
						} 
						break;
					case 3:
						try {
							errcode = response.getString("errcode");
							response.getString("reply_id");
						} catch (JSONException e) {
							e.getMessage();
							e.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							Log.e("ReplyFragment", "------------回复成功--------3-----");
							// After a successful post the input is cleared and page one is
							// reloaded so the new reply shows up.
							replyET.setText("");
							onGetData(1, "http://203.0.113.10/api/Reply/index", AppData.UID,rid);
						}
						break;
					case 4:
						try {
							errcode = response.getString("errcode");
							response.getString("reply_id");
						} catch (JSONException e) {
							e.getMessage();
							e.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							Log.e("ReplyFragment", "------------指定回复成功----4---------");
							replyET.setText("");
							replyET.setHint("");
							// Clearing replyName returns the send button to plain-reply mode (flag
							// 3).
							replyName = "";
							replyPuid = "";
							replyPuid = "";
							onGetData(1, "http://203.0.113.10/api/Reply/index", AppData.UID,rid);
						}
						break;
					default:
						break;
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("ReplyNet", error.getMessage() + "      //");
					// A failed load-more undoes the increment from onLoadMore, so the same page is
					// requested again next time.
					if (flag == 2) {
						currentPage--;
					}
					if (mListView != null) {
						// Both list indicators are stopped whichever request failed, so the list
						// does not stay in a loading state.
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
					if (error.getMessage() != null) {
						AppToast.show(getActivity(), "网络连接失败!");
					}
				}
			}, AppNet.getMap(map));
		requestQueue.add(request);
	}
	DisplayImageOptions options;
		/**
		 * 设置显示图片
		 * 
		 * @param imageView
		 * @param path
		 */
		private void setImage(final ImageView imageView, String path) {
			// The path is trimmed before loading, so a null avatar would throw; the start,
			// complete and progress callbacks do nothing.
			imageLoader.displayImage(path.trim(), imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				}
			},
			new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String arg0, View arg1, int current,
					int total) {
			}
		});
	}
		/**
		 * A first-page call (isFirst) clears mAllReplyList before parsing; an empty, "null" or
		 * "[]" payload adds nothing and only stops the indicators, with a "no more" toast on
		 * load-more.
		 */
		public void getData(String data, boolean isFirst) {
			Log.i("ReplyFragment", "---------清空了------------"+isFirst);
			if (isFirst) {
				mAllReplyList.clear();
				Log.i("ReplyFragment", "---------清空了------------");
			}
			ArrayList<ReplyData> mReplyList = new ArrayList<ReplyData>();

			if (data == null || data.equals("") || data.equals("null")
					|| data.equals("[]")) {
				if (!isFirst) {
					AppToast.show(getActivity(), "没有更多!");
					mListView.stopLoadMore();
					mListView.stopRefresh();
				}else {
					mListView.stopLoadMore();
					mListView.stopRefresh();
				}
			} else {	
				JSONArray jsonArray = null;
				ReplyData mReplyData;
				try {
					// If the payload is not a JSON array, jsonArray stays null and the loop
					// condition skips parsing, so no rows are added.
					jsonArray = new JSONArray(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mReplyList.clear();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

					// Each row is parsed on its own: a row missing any of the ten keys is dropped
					// while the others are kept.
					try {
						mReplyData = new ReplyData();
						mReplyData.setReply_id(jsonArray.getJSONObject(i).getString("reply_id"));
						mReplyData.setRequest_id(jsonArray.getJSONObject(i).getString("request_id"));
						mReplyData.setPid(jsonArray.getJSONObject(i).getString("pid"));
						mReplyData.setPuid(jsonArray.getJSONObject(i).getString("puid"));
						mReplyData.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
						mReplyData.setContent(jsonArray.getJSONObject(i).getString("content"));
						mReplyData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
						mReplyData.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
						mReplyData.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
						mReplyData.setP_nickname(jsonArray.getJSONObject(i).getString("p_nickname"));
						mReplyList.add(mReplyData);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			
			// Parsed first-page rows go to the top and later pages to the end; each add also stops
			// the matching list indicator.
			if (mReplyList.size() != 0) {
				if (isFirst) {
					mAdapter.addItemTop(mReplyList);
				} else {
					mAdapter.addItemLast(mReplyList);
				}
			}

			// Called even when no rows were parsed, so a cleared first page shows up as an empty
			// list.
			mAdapter.notifyDataSetChanged();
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
		/*
		 * 下拉刷新接口
		 */
		@Override
		public void onRefresh() {
			// The increment has no lasting effect: AddItemToContainer with type 1 resets
			// currentPage to 1 and reloads the first page.
			AddItemToContainer(++currentPage, 1);
		}
		/*
		 * 上拉加载接口
		 */
		@Override
		public void onLoadMore() {
			// Load-more moves to the next page; after the first load currentPage is 1, so this
			// asks for page 2.
			AddItemToContainer(++currentPage, 2);
		}
		private void AddItemToContainer(int pageindex, int type) {
			if (type == 2) {
				// The page number is sent as a string built from currentPage, already incremented
				// by onLoadMore.
				onGetData(2, "http://203.0.113.10/api/Reply/index", AppData.UID,rid,currentPage+"");
			}else {
				// Clearing and notifying before the request empties the list at once instead of
				// waiting for the response.
				mAllReplyList.clear();
				mAdapter.notifyDataSetChanged();
				 currentPage = 1;
				onGetData(1, "http://203.0.113.10/api/Reply/index", AppData.UID,rid);
			}
		}
		/**
		 * 设置数据
		 */
	    public class AllReplyAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				// The adapter holds no data of its own; it reads the fragment's mAllReplyList, so
				// changes made elsewhere show on the next notify.
				return mAllReplyList.size();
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
			 * 上拉加载时添加方法
			 * @param datas
			 */
			public void addItemLast(List<ReplyData> datas) {
				mAllReplyList.addAll(datas);
				mAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			}

			/**
			 * 下拉刷新时添加方法
			 * @param ma
			 */
			public void addItemTop(ArrayList<ReplyData> ma) {
				// Walking ma backwards while calling addFirst keeps its order: rows [a, b, c] end
				// up as a, b, c at the head of the list.
				for (int i = ma.size() - 1; i > -1; i--) {
					mAllReplyList.addFirst(ma.get(i));
				}
				mAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// Row views are recycled: a new row is inflated and its child views cached in a
				// ViewHolder tag only when convertView is null.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_all_reply,null);
					viewHolder.mHeadView = (ImageView) convertView.findViewById(R.id.head_view);
					viewHolder.mNameTV = (TextView) convertView.findViewById(R.id.name_textview);
					viewHolder.mTimeTV = (TextView) convertView.findViewById(R.id.time_textview);
					viewHolder.mContentTV = (TextView) convertView.findViewById(R.id.id_content_tv);
					viewHolder.mReplyLayout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.mNameTV.setText(mAllReplyList.get(position).getNickname());
				viewHolder.mTimeTV.setText(mAllReplyList.get(position).getCreate_time());
				// A puid of "0" marks a top-level reply; any other value shows the content
				// prefixed with the reply marker and the parent's p_nickname.
				if (mAllReplyList.get(position).getPuid().equals("0")) {
					viewHolder.mContentTV.setText(mAllReplyList.get(position).getContent());
				}else {
					viewHolder.mContentTV.setText("回复"+mAllReplyList.get(position).getP_nickname()+":"+mAllReplyList.get(position).getContent());
				}
				setImage(viewHolder.mHeadView,mAllReplyList.get(position).getAvatar());// 设置头像
				// Copied into a final local so the click listener opens the profile of the user
				// this row was bound to.
				final String userId = mAllReplyList.get(position).getUser_id();
				viewHolder.mHeadView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {//买家设置
						Intent intent = new Intent(getActivity(), BuyerMessageActivity.class);
						intent.putExtra("user_id", userId);
						getActivity().startActivity(intent);
					}
				});
				
				final TextView nameTV=viewHolder.mNameTV;
				// Tapping the row sets the input hint and stores this row's user and reply ids;
				// position is read from the list at tap time.
				viewHolder.mReplyLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// A non-empty replyName is what the send handler checks to choose flag 4.
						replyName = "回复"+nameTV.getText().toString()+"：";
						replyET.setHint(replyName);
						replyPuid = mAllReplyList.get(position).getUser_id();
						replyPid = mAllReplyList.get(position).getReply_id();
						replyET.requestFocus();
					}
				});
				return convertView;
			}
			
		}
	/**
	 * Holds one row's views and is stored as the row's tag, so getView skips findViewById on
	 * recycled rows.
	 */
	public final class ViewHolder {
		ImageView mHeadView;
		TextView mNameTV,mTimeTV,mContentTV;
		LinearLayout mReplyLayout;
	}

}
