/*
 * Shows a list of HealthLog entries downloaded from the network, and lets the user open an entry
 * or add a new one. onCreate wires up the header buttons and the list, then starts a download
 * whose reply reaches commonLogHandler. The handler parses the JSON, replaces the contents of
 * statusList and tells StatusListAdapter to redraw. Tapping a row opens TextViewActivity with that
 * entry's text and date. The add button starts NewStatusActivity for a result, and
 * onActivityResult may then download the list again. statusList is the one list that both the
 * handler and the adapter work on.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.HealthLog;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryStatusActivity extends Activity {
	private ListView mListView;
	/**
	 * Backing list for statusListAdapter. The handler replaces its contents in place, so the
	 * adapter keeps reading the same list object.
	 */
	private List<HealthLog> statusList = new ArrayList<HealthLog>();
	private StatusListAdapter statusListAdapter;
	
	/**
	 * Built while the activity is constructed on the main thread, so myLooper() gives the UI
	 * looper and handleMessage can update the adapter directly.
	 */
	private Handler commonLogHandler = new Handler(Looper.myLooper()){
		public void handleMessage(Message msg){
			// arg2 carries the request outcome. With 1, msg.obj holds the JSON response string; 2
			// shows a network-error toast; any other value is ignored.
			int reqStatus = msg.arg2;
	    	if(reqStatus == 1){ 	
	    		String rsp = (String) msg.obj;
	    		try {
		    		JSONObject json = new JSONObject(rsp);
		    		// The text of the response's commonLogList field is parsed by Gson as a list
		    		// of HealthLog, using the TypeToken to keep the generic element type.
		    		List<HealthLog> list = new Gson().fromJson (json.getString("commonLogList"),
								new TypeToken<List<HealthLog>>() {}.getType());
		    		// Clearing and then adding keeps the adapter's list reference. If parsing
		    		// throws, these steps are skipped and the rows already shown stay.
		    		statusList.clear();
		    		statusList.addAll(list);
		    		statusListAdapter.notifyDataSetChanged();
	    		} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		
	    		if(statusList.size() == 0){
					
				}
	    	}
	    	else if(reqStatus == 2){
	    		ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
	    	}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide native navigator
		setContentView(R.layout.activity_history_status);
		
		View headView = this.findViewById(R.id.in_header);
        
        TextView tv = (TextView)headView.findViewById(R.id.tv_center);
        tv.setText(getString(R.string.nav_myapp_status));
        
        TextView tv1 = (TextView)headView.findViewById(R.id.tv_left);
        tv1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				HistoryStatusActivity.this.finish();
			}
        });
        
        TextView tv2 = (TextView)headView.findViewById(R.id.tv_right);
        Drawable t = getResources().getDrawable(R.drawable.android_add_navibar);
        // setCompoundDrawables draws with the drawable's own bounds. They are set to its intrinsic
        // size first, or the icon would have zero size.
        t.setBounds(0, 0, t.getIntrinsicWidth(), t.getIntrinsicHeight());
        tv2.setCompoundDrawables(null, null, t, null);
        tv2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent (getApplicationContext(), NewStatusActivity.class);
				// Request code 0 is the value onActivityResult checks before deciding to reload.
				HistoryStatusActivity.this.startActivityForResult(intent, 0);
			}
        	
        });
        
        
        mListView = (ListView) this.findViewById(R.id.lv_list);
        //adapter
        statusListAdapter = new StatusListAdapter (getApplicationContext(), R.layout.listview_item_history_status, statusList);
        mListView.setAdapter(statusListAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped row's HealthLog to the viewer as extras: its content, its full
				// display date and a fixed title string.
				Intent intent = new Intent (HistoryStatusActivity.this, TextViewActivity.class);
				intent.putExtra("content", ((HealthLog) parent.getItemAtPosition(position)).getContent());
				intent.putExtra("time", ((HealthLog) parent.getItemAtPosition(position)).getDisplayFullDate());
				intent.putExtra("title", "健康日记");
				startActivity(intent);
			}
        });
        
        // load content list from network
        BusinessLogic.downloadCommonLogHistory(new YHandler(commonLogHandler, 0));
	}
	
	@Override
    protected void  onActivityResult  (int requestCode, int resultCode, Intent data){
  	   super.onActivityResult (requestCode, resultCode, data);
		   // Downloads the list again only for request code 0 with result code 0. Any other pair
		   // leaves the current rows unchanged.
		   if(requestCode == 0){
			   if(resultCode == 0){
				   BusinessLogic.downloadCommonLogHistory(new YHandler(commonLogHandler, 0));
			   }
		   }
    }
	
	class StatusListAdapter extends ArrayAdapter<HealthLog> {
		public StatusListAdapter (Context context, int textViewResourceId, List<HealthLog> objects) {
			super(context, textViewResourceId, objects);
		}
		/**
		 * When the list recycles a row, convertView is reused and its holder is read from the tag.
		 * A new row and holder are inflated only when none is given, and either way the holder is
		 * refilled for this position.
		 */
		public View getView (int position, View convertView, ViewGroup parent){
			View row = convertView;
			StatusListHolder statusListHolder = null;
			
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.listview_item_history_status, null);
				statusListHolder = new StatusListHolder (row);
				row.setTag (statusListHolder);
			}
			else {
				statusListHolder = (StatusListHolder) row.getTag();
			}
			
			statusListHolder.populateFrom (getItem (position));
			return row;
		}
	}
	
	class StatusListHolder {
		private TextView time = null;
		private TextView content = null;
		
		/**
		 * Android DateFormat pattern: four-digit year, month and day, then the hour and two-digit
		 * minutes.
		 */
		private String strFormat ="yyyy-MM-dd k:mm";
		
		StatusListHolder (View row){
			time = (TextView) row.findViewById(R.id.timeTV);
			content = (TextView) row.findViewById(R.id.contentTV);
		}
		
		void populateFrom (HealthLog item){
			time.setText(DateFormat.format(strFormat, item.getDatetime()));
			content.setText (item.getContent());
		}
	}
	
}
