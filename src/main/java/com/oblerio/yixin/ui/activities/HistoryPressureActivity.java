/*
 * Lists the most recent locally stored blood-pressure readings. onCreate builds the header, binds
 * PressureListAdapter to pressureList, and then fills that list once from
 * BusinessLogic.getPressureLocalLatest with maxLength as the count. Each row is drawn by a
 * PressureListHolder that is reused through the row view's tag. The list is not reloaded on
 * resume, so readings saved while this screen exists appear only when it is created again.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.persistence.Pressure;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HistoryPressureActivity extends Activity{
    /**
     * Row count passed to the local pressure query. HealthyRecordActivity passes 1 to the same
     * method when it needs a single row.
     */
    private static final long maxLength = 8L;

    private ListView mListView;
    private PressureListAdapter pressureListAdapter;

    /**
     * Backing list handed to the ArrayAdapter. It is refilled in place with clear and addAll, and
     * notifyDataSetChanged then redraws the rows.
     */
    private List<Pressure> pressureList = new ArrayList<Pressure>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history_pressure);

        // ----------标题栏-------------
        View headView = (View) this.findViewById(R.id.in_header);
        TextView centerTv = (TextView) headView.findViewById(R.id.tv_center);
        centerTv.setText(getString(R.string.nav_myapp_bloodpressure) + getString(R.string.common_record));
        TextView leftTv = (TextView) headView.findViewById(R.id.tv_left);
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView rightTv = (TextView) headView.findViewById(R.id.tv_right);
        rightTv.setText("");

        mListView = (ListView) findViewById(R.id.lv_list);
        pressureListAdapter = new PressureListAdapter(
                HistoryPressureActivity.this, R.layout.listview_item_history,pressureList);
        mListView.setAdapter(pressureListAdapter);

        try {
            List<Pressure> list = BusinessLogic.getPressureLocalLatest(null, maxLength);
            pressureList.clear();
            pressureList.addAll(list);
            pressureListAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            // On a query error the list stays empty and the screen shows no rows.
            e.printStackTrace();
        }
    }



    // *************--------------------- 血压记录适配器 ------------------*******************
    class PressureListAdapter extends ArrayAdapter<Pressure> {
        public PressureListAdapter(Context context, int textViewResourceId, List<Pressure> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PressureListHolder examinationHolder;
            // A recycled row already carries its holder in the tag, so inflation and the
            // findViewById lookups happen only for newly created rows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.listview_item_history, null);
                examinationHolder = new PressureListHolder(convertView);
                convertView.setTag(examinationHolder);
            } else {
                examinationHolder = (PressureListHolder) convertView.getTag();
            }
            examinationHolder.populateFrom(getItem(position));
            return convertView;
        }

    }

    static class PressureListHolder {
        private TextView time = null;
        private TextView content = null;
        static final String strUnit = "mmHg";

        PressureListHolder(View row) {
            time = (TextView) row.findViewById(R.id.timeTV);
            content = (TextView) row.findViewById(R.id.contentTV);
        }

        /**
         * For high 120, low 80 and heartbeat 72, the content reads "120/80  mmHg    72  bpm", and
         * the entity id is used as the time text.
         */
        void populateFrom(Pressure item) {
            time.setText(item.getEntity_id());
            content.setText(item.getHigh_pressure() + "/" + item.getLow_pressure() + "  " + strUnit + "    " + item.getHeartbeat() +"  bpm");
        }

    }
}
