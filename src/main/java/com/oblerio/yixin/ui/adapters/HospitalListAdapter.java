/*
 * Shows a list of Hospital items, one name per row. Rows are recycled through a ViewHolder kept in
 * the view tag.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblerio.yixin.core.model.Hospital;
import com.oblerio.yixinhealthy.R;

import java.util.List;

public class HospitalListAdapter extends ArrayAdapter<Hospital> {

	public HospitalListAdapter(Context context, int textViewResourceId,
			List<Hospital> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the view, which the list does itself.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_hospital_item,
					parent,false);
			viewHolder = new ViewHolder();
			viewHolder.hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already holds its ViewHolder, so no findViewById runs on reuse.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Hospital hospital = getItem(position);
		// A name is only written when both the item and its name are non-null; otherwise the
		// TextView is cleared.
		if (hospital != null && hospital.getName() != null) {
			viewHolder.hospital.setText(getItem(position).getName());
		} else {
			viewHolder.hospital.setText("");
		}

		return convertView;
	}

	/**
	 * Caches the single name view so each rebind only sets text.
	 */
	class ViewHolder {
		TextView hospital;
	}
}
