/*
 * Lets the user pick extra channels from the candidate list stored in the channel configuration
 * database, and returns the picked channel codes to the calling activity. onCreate loads every
 * candidate row into listData, a list of maps that the inner adapter reads for its counts, rows
 * and keys. A tap on a row toggles it in the adapter's two selection lists and repaints the list.
 * Channels whose user_chosen value equals the chosen status are drawn disabled and ignore taps.
 * Both the finish button and Back end the activity with RESULT_CODE_FINISH and a
 * "CANDIDATE_CHOSED" string list, which is empty on Back.
 */
package com.galberel.zealer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galberel.zealer.db.ZealerConfigDatabaseAdapter;
import com.galberel.zealer.db.ZealerDatabaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @描述 候选频道列表
 */
public class CandidateChannelList extends Activity {
    private CandidateChannelAdapter adapter;
    private ListView channelsListView;
    private ZealerConfigDatabaseAdapter databaseAdapter;
    /**
     * Rows built by readCandidateChannelList; the adapter reads this field directly. Each map
     * holds itemImage (a drawable id), itemTitle (the name), itemTag (the channel code) and
     * isItemChosen (the user_chosen flag).
     */
    private List<Map<String, Object>> listData;
    
    /**
     * Sent as the result code by both the finish button and Back, so only the returned list
     * differs between them.
     */
    public static final int RESULT_CODE_FINISH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.candidate_channel_list);
        
        // Must be created before readCandidateChannelList runs, since that method opens and closes
        // the database through it.
        databaseAdapter = new ZealerConfigDatabaseAdapter(this);
        listData = readCandidateChannelList();
        adapter = new CandidateChannelAdapter(this);
        
        channelsListView = (ListView) this.findViewById(R.id.channelsListView);
        channelsListView.setAdapter(adapter);
        // The highlighted rows are tracked in the adapter's own selectItemList and drawn in
        // getView; the list's checked state is never read.
        channelsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        channelsListView.setOnItemClickListener(channelItemClickListener);
        channelsListView.setSelectionFromTop(3, 50);
    
        findViewById(R.id.imgbtn_finish_choose).setOnClickListener(finishChooseClickListener);
    }
    
    /**
     * 
     * @描述 从数据库中读取候选频道列表
     */
    public List<Map<String, Object>> readCandidateChannelList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        
        // Opened and closed inside this method, so the database is open only while the cursor is
        // read.
        databaseAdapter.openChannelConfigDB();
        Cursor cursor = databaseAdapter.getCandidateChannels();
        if (cursor != null) {
            while(cursor.moveToNext()){
            	String channelName = cursor.getString(cursor.getColumnIndex("channel_name"));
            	String channelCode = cursor.getString(cursor.getColumnIndex("channel_code"));
            	String imgName = cursor.getString(cursor.getColumnIndex("channel_img"));
            	int isUserChosen = cursor.getInt(cursor.getColumnIndex("user_chosen"));
            	// Looks the image name up as a drawable of this package: for example, "news"
            	// becomes "<package>:drawable/news". getIdentifier returns 0 when no such drawable
            	// exists, and then the default channel image is used.
            	int imgId = this.getResources().getIdentifier(this.getPackageName() + ":drawable/" + imgName, null, null);
            	if(imgId == 0){
            		imgId = R.drawable.channal_default_img; 
            	}
                
                Map<String, Object> channel = new HashMap<String, Object>();
                channel.put("itemImage", imgId);
                channel.put("itemTitle", channelName);
                channel.put("itemTag", channelCode);
                channel.put("isItemChosen", isUserChosen);
                
                list.add(channel);
               }
            cursor.close();
        }
        databaseAdapter.closeChannelConfigDB();
        
        return list;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Closes the channel database when the activity ends; readCandidateChannelList has already
        // closed it after loading.
        databaseAdapter.closeChannelConfigDB();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports the same result code as the finish button but with an empty list, so
            // the caller gets no channels even when rows were tapped.
            Intent data = new Intent();
            Bundle resultBundle = new Bundle();
            ArrayList<String> emptyCandidate = new ArrayList<String>();
            resultBundle.putStringArrayList("CANDIDATE_CHOSED", emptyCandidate);
            data.putExtras(resultBundle);
            this.setResult(RESULT_CODE_FINISH, data);
            this.finish();
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    AdapterView.OnItemClickListener channelItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.setSelectItem(position);
            // Invalidating makes the list rebuild its rows, so getView redraws the chosen or idle
            // background for the toggled row.
            adapter.notifyDataSetInvalidated();
        }
    };
    
    View.OnClickListener finishChooseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter's own list goes into the bundle as it stands, holding the channel codes
            // in tap order.
            ArrayList<String> selectedList = adapter.getSelectedCandidateKeys();
            
            Bundle resultBundle = new Bundle();
            resultBundle.putStringArrayList("CANDIDATE_CHOSED", selectedList);
            
            Intent data = new Intent();
            data.putExtras(resultBundle);
            
            CandidateChannelList.this.setResult(RESULT_CODE_FINISH, data);
            CandidateChannelList.this.finish();
        }
    };
    
    /**
     * Holds a row's views, so a recycled row needn't look them up again with findViewById.
     */
    public final class ViewHolder{  
        ImageView candidateIcon; 
        TextView candidateLabel;   
    }  
    
    public class CandidateChannelAdapter extends BaseAdapter {  
        private LayoutInflater mInflater;  
        /**
         * Positions of the highlighted rows; getView colours a row by whether its position is in
         * this list.
         */
        private List<Integer> selectItemList = new ArrayList<Integer>();
        /**
         * Channel codes of the same rows, kept in step with selectItemList by setSelectItem.
         */
        private ArrayList<String> selectedCandidateKey = new ArrayList<String>();
        private int selectItem = -1;
      
        public CandidateChannelAdapter(Context context){  
            this.mInflater = LayoutInflater.from(context);  
        }  
      
        public int getCount() {  
            return listData.size();  
        }  
      
        public Object getItem(int position) {  
            Object listItem = null;
            // Returns null for positions at or past the end instead of throwing.
            if (listData == null || listData.size() <= position) {
                listItem = null;
            }else{
                listItem = listData.get(position);
            }
            return listItem;  
        }  
      
        public long getItemId(int position) {  
            return position;  
        }  
        
        /**
         * A channel the user already has (isItemChosen 1) is not enabled, so the list takes no tap
         * on its row.
         */
        @Override
        public boolean isEnabled(int position) {
            return ZealerDatabaseAdapter.CHANNEL_STATUS_CHOSEN != (Integer)listData.get(position).get("isItemChosen");
        }
      
        public View getView(int position, View convertView, ViewGroup parent) {  
            ViewHolder holder = null;  
            // A new row is inflated and its holder stored as the view's tag; a recycled row gets
            // its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();  
                convertView = mInflater.inflate(R.layout.candidate_channel_item, null);  
                holder.candidateIcon = (ImageView) convertView.findViewById(R.id.channelListItemImage);  
                holder.candidateLabel = (TextView)convertView.findViewById(R.id.channelListItemTitle);   
                convertView.setTag(holder);  
            } else {
                holder = (ViewHolder) convertView.getTag();  
            }
            
            holder.candidateIcon.setImageResource((Integer)listData.get(position).get("itemImage"));
            // The tags keep the chosen flag and the channel code on the row's own views.
            holder.candidateIcon.setTag(listData.get(position).get("isItemChosen"));
            holder.candidateLabel.setText((String)listData.get(position).get("itemTitle"));
            holder.candidateLabel.setTag(listData.get(position).get("itemTag"));
            
            // The background is set on every call, because a recycled view still carries the
            // previous row's background.
            if(selectItemList.contains(position)){
                convertView.setBackgroundResource(R.drawable.shape_candidate_chose);
            }else{
                convertView.setBackgroundResource(R.drawable.shape_candidate_idle);
            }
            
            // Applied after the chosen or idle background; isEnabled keeps such a row from being
            // tapped at all.
            int isItemCustomize = (Integer)listData.get(position).get("isItemChosen");
            if (ZealerDatabaseAdapter.CHANNEL_STATUS_CHOSEN == isItemCustomize) {
                convertView.setEnabled(false);
                convertView.setBackgroundResource(R.drawable.shape_candidate_disable);
            }
            
            return convertView;  
        }
        
        public void setSelectItem(int selectItem) {
            // Toggles a row. For example, a tap on row 2 with code "tech" adds 2 and "tech"; a
            // second tap removes both.
            String selectedItemKey = (String)listData.get(selectItem).get("itemTag");
            
            if (selectItemList.contains(selectItem)) {
                // The cast makes remove take the Integer object rather than an index; without it,
                // remove(2) would drop whatever sits at index 2 of the list.
                selectItemList.remove((Integer)selectItem);
                selectedCandidateKey.remove(selectedItemKey);
            }else{
                selectItemList.add(selectItem);
                selectedCandidateKey.add(selectedItemKey);
            }
        }
        
        /**
         * Returns the adapter's own list, not a copy, so later taps change what a holder of it
         * sees.
         */
        public ArrayList<String> getSelectedCandidateKeys(){
            return selectedCandidateKey;
        }
    }
}
