/*
 * Shows locally stored weight readings in a list, under a header with a back button and a blank
 * right item. onCreate builds WeightListAdapter over weightList and then fills that same list from
 * BusinessLogic.getWeightLocalLatest. Each row is drawn by a WeightListHolder, which shows the
 * reading's getEntity_id() text and its value followed by the kg unit.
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
import com.oblerio.yixin.core.persistence.Weight;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HistoryWeightActivity extends Activity {
	/**
	 * Passed as the second argument of the local query, whose first argument is null.
	 */
	private static final long maxLength = 8;
	
	private ListView mListView;
	private WeightListAdapter weightListAdapter;
	private List<Weight> weightList = new ArrayList<Weight>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide native navigator
		setContentView(R.layout.activity_history_weight);
		
		View headView = this.findViewById(R.id.in_header);
        TextView tv = (TextView)headView.findViewById(R.id.tv_center);
        tv.setText(getString(R.string.nav_myapp_weight) + getString(R.string.common_record));
        TextView tv1 = (TextView)headView.findViewById(R.id.tv_left);
        tv1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				HistoryWeightActivity.this.finish();
			}
        });
        TextView tv2 = (TextView)headView.findViewById(R.id.tv_right);
        // Clears the right header text. No click listener is set on it in this screen.
        tv2.setText("");
        
        mListView = (ListView) this.findViewById(R.id.lv_list);
        weightListAdapter = new WeightListAdapter (getApplicationContext(), R.layout.listview_item_history, weightList);
        mListView.setAdapter(weightListAdapter);
        
        try {
			// If the query throws SQLException, the clear and addAll are skipped and weightList
			// stays empty, so no rows appear.
			List<Weight> list= BusinessLogic.getWeightLocalLatest (null, maxLength);
			// The adapter wraps this same list, and it is filled inside onCreate before the list
			// is first laid out, so no notifyDataSetChanged call is made.
			weightList.clear();
			weightList.addAll(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	class WeightListAdapter extends ArrayAdapter<Weight> {
		public WeightListAdapter (Context context, int textViewResourceId, List<Weight> objects) {
			super(context, textViewResourceId, objects);
		}
		/**
		 * A recycled row keeps its WeightListHolder in its tag, so findViewById runs once per
		 * inflated row rather than each time a row is shown.
		 */
		public View getView (int position, View convertView, ViewGroup parent){
			View row = convertView;
			WeightListHolder examinationHolder = null;
			
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.listview_item_history, null);
				examinationHolder = new WeightListHolder (row);
				row.setTag (examinationHolder);
			}
			else {
				examinationHolder = (WeightListHolder) row.getTag();
			}
			
			examinationHolder.populateFrom (getItem (position));
			return row;
		}
	}
	
	static class WeightListHolder {
		private TextView time = null;
		private TextView content = null;
		
		WeightListHolder (View row){
			time = (TextView) row.findViewById(R.id.timeTV);
			content = (TextView) row.findViewById(R.id.contentTV);
		}
		final static String strUnit="kg";
		void populateFrom (Weight item){
			time.setText (item.getEntity_id());
			// Example: a value of 62.5 is shown as "62.5  kg", with two spaces before the unit.
			content.setText (item.getValue() + "  " + WeightListHolder.strUnit);
		}
	}

}
