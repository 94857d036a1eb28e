/*
 * Shows locally stored temperature readings in a list, under a header with a back button and a
 * blank right item. onCreate builds TemperatureListAdapter over temperatureList and then fills
 * that same list from BusinessLogic.getTemperatureLocalLatest. Each row is drawn by a
 * TemperatureListHolder, which shows the reading's date and its temperature followed by the ℃
 * unit.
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
import com.oblerio.yixin.core.persistence.Temperature;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HistoryTemperatureActivity extends Activity {	
	/**
	 * Passed as the second argument of the local query, whose first argument is null.
	 */
	private static final long maxLength = 8;
	
	private ListView mListView;
	private TemperatureListAdapter temperatureListAdapter;
	private List<Temperature> temperatureList = new ArrayList<Temperature>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide native navigator
		setContentView(R.layout.activity_history_weight);
		
		View headView = this.findViewById(R.id.in_header);
        TextView tv = (TextView)headView.findViewById(R.id.tv_center);
        tv.setText(getString(R.string.nav_myapp_temperature) +  getString(R.string.common_record));
        TextView tv1 = (TextView)headView.findViewById(R.id.tv_left);
        tv1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				HistoryTemperatureActivity.this.finish();
			}
        });
        TextView tv2 = (TextView)headView.findViewById(R.id.tv_right);
        // Clears the right header text. No click listener is set on it in this screen.
        tv2.setText("");
        
        mListView = (ListView) this.findViewById(R.id.lv_list);
        temperatureListAdapter = new TemperatureListAdapter (getApplicationContext(), R.layout.listview_item_history, temperatureList);
        mListView.setAdapter(temperatureListAdapter);
        
        try {
			// If the query throws SQLException, the clear and addAll are skipped and
			// temperatureList stays empty, so no rows appear.
			List<Temperature> list= BusinessLogic.getTemperatureLocalLatest (null, maxLength);
			// The adapter wraps this same list, and it is filled inside onCreate before the list
			// is first laid out, so no notifyDataSetChanged call is made.
			temperatureList.clear();
			temperatureList.addAll(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}


	}
	
	class TemperatureListAdapter extends ArrayAdapter<Temperature> {
		public TemperatureListAdapter (Context context, int textViewResourceId, List<Temperature> objects) {
			super(context, textViewResourceId, objects);
		}
		/**
		 * A recycled row keeps its TemperatureListHolder in its tag, so the two findViewById
		 * lookups run only once per inflated row, while every call still refills the row for its
		 * position.
		 */
		public View getView (int position, View convertView, ViewGroup parent){
			View row = convertView;
			TemperatureListHolder examinationHolder = null;
			
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.listview_item_history, null);
				examinationHolder = new TemperatureListHolder (row);
				row.setTag (examinationHolder);
			}
			else {
				examinationHolder = (TemperatureListHolder) row.getTag();
			}
			
			examinationHolder.populateFrom (getItem (position));
			return row;
		}
	}
	
	/**
	 * Static, because it only holds the row's two text views and needs nothing from the activity.
	 */
	static class TemperatureListHolder {
		private TextView time = null;
		private TextView content = null;
		
		TemperatureListHolder (View row){
			time = (TextView) row.findViewById(R.id.timeTV);
			content = (TextView) row.findViewById(R.id.contentTV);
		}
		final static String strUnit="℃";
		void populateFrom (Temperature item){
			time.setText (item.getDate());
			// Example: a temperature of 36.5 is shown as "36.5  ℃", with two spaces before the
			// unit.
			content.setText (item.getTemperature() + "  " + TemperatureListHolder.strUnit);
		}
	}

	
}
