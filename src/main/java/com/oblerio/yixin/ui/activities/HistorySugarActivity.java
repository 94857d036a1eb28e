/*
 * Shows locally stored sugar readings in a list, under a header with a back button and a blank
 * right item. onCreate builds SugarListAdapter over sugarList and then fills that same list from
 * BusinessLogic.getSugarLocalLatest. Each row is drawn by a SugarListHolder, which shows the
 * reading's getEntity_id() text and its value followed by the mmol/L unit.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.persistence.Sugar;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HistorySugarActivity extends Activity {
	/**
	 * Passed as the second argument of the local query, whose first argument is null.
	 */
	private static final long maxLength = 8;
	
	private ListView mListView;
	private SugarListAdapter sugarListAdapter;
	private List<Sugar> sugarList = new ArrayList<Sugar>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide native navigator
		setContentView(R.layout.activity_history_sugar);

		View headView = this.findViewById(R.id.in_header);
        TextView tv = (TextView)headView.findViewById(R.id.tv_center);
        tv.setText(getString(R.string.nav_myapp_glycemia) + getString(R.string.common_record));
        TextView tv1 = (TextView)headView.findViewById(R.id.tv_left);
        tv1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				HistorySugarActivity.this.finish();
			}
        });
        TextView tv2 = (TextView)headView.findViewById(R.id.tv_right);
        // Clears the right header text. No click listener is set on it in this screen.
        tv2.setText("");
        
        mListView = (ListView) this.findViewById(R.id.lv_list);
        sugarListAdapter = new SugarListAdapter (getApplicationContext(), R.layout.listview_item_history, sugarList);
        mListView.setAdapter(sugarListAdapter);
        
        try {
			// If the query throws SQLException, the clear and addAll are skipped and sugarList
			// stays empty, so no rows appear.
			List<Sugar> list= BusinessLogic.getSugarLocalLatest (null, maxLength);
			// The adapter wraps this same list, and it is filled inside onCreate before the list
			// is first laid out, so no notifyDataSetChanged call is made.
			sugarList.clear();
			sugarList.addAll(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	class SugarListAdapter extends ArrayAdapter<Sugar> {
		public SugarListAdapter (Context context, int textViewResourceId, List<Sugar> objects) {
			super(context, textViewResourceId, objects);
		}
		/**
		 * A recycled row keeps its SugarListHolder in its tag, so findViewById runs once per
		 * inflated row rather than each time a row is shown.
		 */
		public View getView (int position, View convertView, ViewGroup parent){
			View row = convertView;
			SugarListHolder examinationHolder = null;
			
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.listview_item_history, null);
				examinationHolder = new SugarListHolder (row);
				row.setTag (examinationHolder);
			}
			else {
				examinationHolder = (SugarListHolder) row.getTag();
			}
			
			examinationHolder.populateFrom (getItem (position));
			return row;
		}
	}
	
	static class SugarListHolder {
		private TextView time = null;
		private TextView content = null;
		
		SugarListHolder (View row){
			time = (TextView) row.findViewById(R.id.timeTV);
			content = (TextView) row.findViewById(R.id.contentTV);
		}
		final static String strUnit="mmol/L";
		void populateFrom (Sugar item){
			time.setText (item.getEntity_id());
			// Example: a value of 5.6 is shown as "5.6  mmol/L", with two spaces before the unit.
			content.setText (item.getValue() + "  " + SugarListHolder.strUnit);
		}
	}
	
}
