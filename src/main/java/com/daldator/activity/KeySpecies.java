/*
 * Lets the user keep up to five personal tags and browse a paged list of popular tags, with each
 * change sent to a server as a Volley POST request. onCreate loads the user's own tags into the
 * TagListView header and the first page of popular tags into the XListView. Every request goes
 * through onGetData, whose flag picks the parameters sent and how the JSON reply is applied.
 * mTagsList holds the server records and mTags the matching view tags, appended and removed
 * together so one index addresses both. Popular tags build up in mHotTags, which MyAdapter draws;
 * pull-to-refresh reloads page 1 and load-more asks for the next page.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.mine.dialog.CommonDialog;
import com.daldator.mine.dialog.EditDialog;
import com.daldator.tagview.Tag;
import com.daldator.tagview.TagListView;
import com.daldator.tagview.TagView;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述 : 关键品种
 */
public class KeySpecies extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener{
    private RelativeLayout mBackButton;
    private TextView mBackTitle,mBackConfirm;
    /**
     * View-side tags shown in mTagListView; entry i stands for mTagsList entry i, and that index
     * is what a delete request carries.
     */
    private final ArrayList<Tag> mTags = new ArrayList<Tag>();
    /**
     * Server-side records (id and text) of the user's tags; its size is what the five-tag limit
     * checks.
     */
    private ArrayList<Tags> mTagsList = new ArrayList<Tags>();
    private TagListView mTagListView;
    private TextView mAdd;
    private XListView mListView;
    private View mHeadView;
    private MyAdapter mAdapter;
    /**
     * Popular tags backing MyAdapter; a LinkedList so a refresh can push a batch onto the front.
     */
    private LinkedList<Tags> mHotTags = new LinkedList<Tags>();

    /**
     * Page of the popular list last requested; set back to 1 on refresh and raised by one before
     * each load-more request.
     */
    private int currentPage=1;
    /**
     * Created lazily on the first request and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_species);
        mListView = (XListView) findViewById(R.id.list);
        // Added below as a list header, so the user's tags and the add button scroll with the
        // popular list.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.head_key_species, null);
        mTagListView = (TagListView) mHeadView.findViewById(R.id.tagview);
        mAdd = (TextView) mHeadView.findViewById(R.id.add);
        mAdd.setOnClickListener(this);
        mListView.addHeaderView(mHeadView);

        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);

        setBackView();
        // Flag 0 fetches the user's own tags by user id and flag 3 fetches page 1 of popular tags;
        // both run asynchronously and may answer in either order.
        onGetData(0 ,"http://203.0.113.10/api/Tag/my" ,AppData.UID);
        onGetData(3 ,"http://203.0.113.10/api/Tag/top");

        mListView.setOnItemClickListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                KeySpecies.this.AddItemToContainer(++currentPage, 1);
            }

            @Override
            public void onLoadMore() {
                // Pre-increment so the request asks for the page after the last one loaded, e.g.
                // after page 1 it asks for page 2.
                KeySpecies.this.AddItemToContainer(++currentPage, 2);
            }
        });

        mTagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, final Tag tag) {
                CommonDialog dialog =  new CommonDialog(KeySpecies.this, "是否删除标签\"" + tagView.getText().toString() + "\"", "是否删除标签 \"" + tagView.getText().toString() + "\"");
                dialog.show();
                dialog.setSureListener(new CommonDialog.OnSureListener() {
                    @Override
                    public void onClick() {
                        // Finds the clicked tag's index by reference and passes it as a string;
                        // onGetData maps it to the server tag_id through mTagsList.
                        for (int i=0; i<mTagsList.size(); i++) {
                            if (mTags.get(i) == tag) {
                                onGetData(2 ,"http://203.0.113.10/api/Tag/del" ,AppData.UID ,i+"");
                                break;
                            }
                        }
                    }
                });

            }
        });
    }

    private void setBackView(){
        mBackButton = (RelativeLayout) findViewById(R.id.button_back);
        mBackTitle = (TextView) findViewById(R.id.button_title);
        mBackConfirm = (TextView) findViewById(R.id.button_confirm);
        mBackTitle.setText("品种标签");
        mBackButton.setOnClickListener(this);
        mBackConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.add:
                // A size above 4 means five tags already exist, so the limit is five.
                if(mTagsList.size() > 4)
                {
                    AppToast.show(this, "最多只能添加5个标签!");
                }else{
                    final EditDialog editDialog = new EditDialog(KeySpecies.this, "","输入标签(2~6个字)");
                    editDialog.show();
                    editDialog.setEditSureListener(new EditDialog.OnEditSureListener() {
                        @Override
                        public void onClick() {
                            // Flag 1 sends the typed text; the reply handler adds the tag locally
                            // only if the server accepts it.
                            onGetData(1 ,"http://203.0.113.10/api/Tag/add" ,AppData.UID ,editDialog.getEdittextString());
                        }
                    });
                }
                break;
        }
    }

    // params[0] 为请求地址, 其余为请求参数
    private void onGetData(final int flag ,final String... params)
    {
        //1.创建RequestQueue对象
        Map<String, String> map=new HashMap<String, String>();
        // Flags: 0 own tags, 1 add, 2 delete, 3 first popular page, 4 a given popular page. For
        // flag 2 the index is turned into a tag_id here, so it must still be valid when the
        // request is built.
        switch(flag)
        {
            case 0:
                map.put("user_id", params[1]);
                break;
            case 1:
                map.put("user_id", params[1]);
                map.put("value", params[2]);
                break;
            case 2:
                map.put("user_id", params[1]);
                map.put("tag_id", mTagsList.get(Integer.parseInt(params[2])).getTag_id());
                break;
            case 3:
                map.put("page", "1");
                break;
            case 4:
                map.put("page", params[1]);
                break;
        }
        // The same parameter map goes both into the URL through AppNet.getEncryption and into the
        // request body through AppNet.getMap.
        String newUrl=AppNet.getEncryption(params[0], map);
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue mQueue= mRequestQueue;
        //2.创建请求对象
        Request<JSONObject> mRequest = new NormalPostRequest(newUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String errcode=null;
                String tag_id="";
                String list="";
                // Each reply is handled by the flag captured when its request was made; a reply
                // counts as success when errcode is present and ends in "0".
                switch(flag)
                {
                    case 0://成功获取到我的标签列表,封装对象
                        try {
                            // If a key is missing the exception is printed and the values keep
                            // their defaults, a null errcode or an empty list, so nothing is
                            // applied.
                            errcode=jsonObject.getString("errcode");
                            list=jsonObject.getString("list");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(errcode!=null && errcode.endsWith("0"))
                        {
                            setTags(list);
                        }
                        break;
                    case 1:
                        try {
                            errcode=jsonObject.getString("errcode");
                            tag_id=jsonObject.getString("tag_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(errcode != null && errcode.endsWith("0"))
                        {
                            // Builds the record and the view tag together, the view tag's id being
                            // the next index, so both lists stay aligned.
                            Tags tags=new Tags();
                            tags.setValue(params[2]);
                            tags.setTag_id(tag_id);
                            Tag t=new Tag();
                            t.setTitle(params[2]);
                            t.setId(mTagsList.size());
                            mTags.add(t);
                            mTagsList.add(tags);
                            mTagListView.addTag(t);

                            // Message 2 goes to the main screen's handler whenever the user's tag
                            // set changes, here and after a delete.
                            if(MainActivity.sHandler!=null)
                            {
                                MainActivity.sHandler.sendEmptyMessage(2);
                            }
                        }else if(errcode.endsWith("7002")){
                            AppToast.show(KeySpecies.this,"标签已存在!");
                        }else if(errcode.endsWith("7001")){
                            AppToast.show(KeySpecies.this,"添加标签失败!");
                        }
                        break;
                    case 2:
                        try {
                            errcode=jsonObject.getString("errcode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(errcode != null && errcode.endsWith("0"))
                        {
                            // Uses the index captured when the request was sent, removing the view
                            // tag first and then that position from both lists.
                            mTagListView.removeTag(mTags.get(Integer.parseInt(params[2])));
                            // Passing a primitive int selects ArrayList.remove(int), so this
                            // removes by position, not by value.
                            mTags.remove(Integer.parseInt(params[2]));
                            mTagsList.remove(Integer.parseInt(params[2]));
                            AppToast.show(KeySpecies.this,"删除标签成功!");
                            if(MainActivity.sHandler!=null)
                            {
                                MainActivity.sHandler.sendEmptyMessage(2);
                            }
                        }
                        break;
                    case 3:
                        try {
                            errcode=jsonObject.getString("errcode");
                            list=jsonObject.getString("list");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(errcode != null && errcode.endsWith("0"))
                        {
                            // true means a refresh, so the batch is put at the front; flag 4
                            // passes false to append.
                            getListData(list,true);
                        }
                        break;
                    case 4:
                        try {
                            errcode=jsonObject.getString("errcode");
                            list=jsonObject.getString("list");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(errcode != null && errcode.endsWith("0"))
                        {
                            getListData(list,false);
                        }
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // The toast needs an error message, but both list animations are stopped in any
                // case, so the list is not left in a loading state.
                if(volleyError.getMessage() != null)
                {
                    AppToast.show(KeySpecies.this,"网络连接失败!");
                }
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        },AppNet.getMap(map));
        //3.请求队列添加请求
        mQueue.add(mRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatching when the screen is destroyed.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    private void setTags(String data){
        // An empty string, "null" or "[]" means the user has no tags, and nothing changes.
        if(data.equals("")||data.equals("null")||data==null||data.equals("[]"))
        {
            return;
        }
        JSONArray array = JsonTools.getJSONArray(data);
        // An entry missing a key is still added, with the missing fields left null.
        for(int i=0;i<array.length();i++)
        {
            Tags t=new Tags();
            try{
                t.setTag_id(array.getJSONObject(i).getString("tag_id"));
                t.setValue(array.getJSONObject(i).getString("value"));
            }catch (Exception e){

            }
            mTagsList.add(t);
        }

        // Builds view tags from the whole of mTagsList, each checked and with an id equal to its
        // position.
        for (int i=0; i<mTagsList.size(); i++ ) {
            Tag tag = new Tag();
            tag.setChecked(true);
            tag.setTitle(mTagsList.get(i).getValue());
            tag.setId(i);
            mTags.add(tag);
        }

        mTagListView.setTags(mTags);
    }

    private void getListData(String data,boolean flag)
    {
        ArrayList<Tags> list=new ArrayList<Tags>();
        // For an empty payload a load-more (flag false) shows a "no more" toast; either way both
        // animations stop.
        if(data.equals("")||data.equals("null")||data==null||data.equals("[]"))
        {
            if(flag==false)
            {
                AppToast.show(KeySpecies.this,"没有更多!");
                this.mListView.stopLoadMore();
                this.mListView.stopRefresh();
                return;
            }else{
                this.mListView.stopLoadMore();
                this.mListView.stopRefresh();
                return;
            }
        }
        JSONArray jsonArray = JsonTools.getJSONArray(data);
        for(int i=0;i<jsonArray.length();i++)
        {
            Tags tags=new Tags();
            try{
                tags.setTag_id(jsonArray.getJSONObject(i).getString("tag_id"));
                tags.setValue(jsonArray.getJSONObject(i).getString("value"));
            }catch (Exception e){

            }
            list.add(tags);
        }
        // A non-empty refresh batch goes to the front and a load-more batch to the end; the
        // adapter then stops the matching animation.
        if(list.size()!=0)
        {
            if(flag)
            {
                this.mAdapter.addItemTop(list);
            }else{
                this.mAdapter.addItemLast(list);
            }
        }
    }

    private void AddItemToContainer(int pageindex ,int type) {
        // For load-more currentPage has already been incremented by the listener; otherwise the
        // list is cleared and redrawn at once, reset to page 1 and fetched again.
        if (type == 2) {
            onGetData(4 ,"http://203.0.113.10/api/Tag/top" , currentPage+"");
        } else {
            mHotTags.clear();
            mAdapter.notifyDataSetChanged();
            currentPage=1;
            onGetData(3, "http://203.0.113.10/api/Tag/top");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        // Same five-tag limit as the add button.
        if(mTagsList.size() > 4)
        {
            AppToast.show(this, "最多只能添加5个标签!");
        }else{
            // The position is offset by 2 to index mHotTags, so the code treats the first two
            // rows, mHeadView among them, as non-data rows.
            CommonDialog dialog =  new CommonDialog(this, "","是否添加 \"" + mHotTags.get(position-2).getValue() + "\"标签吗?");
            dialog.show();
            dialog.setSureListener(new CommonDialog.OnSureListener() {
                @Override
                public void onClick() {
                    // Reuses the add flow (flag 1) with the popular tag's text; on success it
                    // joins the user's own tags.
                    onGetData(1 ,"http://203.0.113.10/api/Tag/add" ,AppData.UID ,mHotTags.get(position - 2).getValue());
                }
            });
        }
    }

    /**
     * Row holder that keeps the text view, so recycled rows skip findViewById.
     */
    private static class ItemViewCache    //ItemView组件的包装
    {
        public TextView mTextView;
    }

    private class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Row count comes straight from mHotTags; item clicks read mHotTags directly instead
            // of using getItem.
            return mHotTags.size();
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        /**
         * Appends a load-more batch, redraws and ends the load-more animation.
         */
        public void addItemLast(List<Tags> datas)
        {
            mHotTags.addAll(datas);
            KeySpecies.this.mAdapter.notifyDataSetChanged();
            KeySpecies.this.mListView.stopLoadMore();
        }

        public void addItemTop(ArrayList<Tags> datas)
        {
            // Walks backwards, adding each item at the front, so the batch keeps its order at the
            // top: [a,b,c] onto [x] gives [a,b,c,x].
            for(int i=datas.size()-1;i>-1;i--)
            {
                mHotTags.addFirst(datas.get(i));
            }
            KeySpecies.this.mAdapter.notifyDataSetChanged();
            KeySpecies.this.mListView.stopRefresh();
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent)
        {
            // Inflates and caches a row only when there is no recycled view to reuse.
            if(convertView==null)
            {
                convertView= LayoutInflater.from(KeySpecies.this).inflate(R.layout.item_key_species, null);
                ItemViewCache cache = new ItemViewCache();
                cache.mTextView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(cache);
            }
            ItemViewCache cache=(ItemViewCache)convertView.getTag();
            cache.mTextView.setText(mHotTags.get(index).getValue());
            return convertView;
        }
    }

    /**
     * Server tag record: its id, used for deletion, and its display text.
     */
    private class Tags
    {
        public String tag_id;
        public String value;

        public String getTag_id() {
            return tag_id;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

}
