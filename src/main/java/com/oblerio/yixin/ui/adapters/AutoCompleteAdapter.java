/*
 * Supplies topic suggestions to an auto-complete text view: rows are drawn from topicsList, and
 * one lazily created TagFilter matches the typed input against a snapshot taken at construction.
 * Filtering always searches originData, while publishing rewrites topicsList in place, so the list
 * handed to the constructor ends up holding only the current matches and the snapshot is the only
 * full copy.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.oblerio.yixin.core.model.YugeQuestionTopic;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable{
	
	/**
	 * Shown list; this is the caller's own list object, cleared and refilled by every published
	 * filter result.
	 */
	List<YugeQuestionTopic> topicsList;
	/**
	 * Copy of the starting topics that every filter pass searches, so both narrowing and widening
	 * the input work; topics added to the caller's list later are not in it.
	 */
	List<YugeQuestionTopic> originData;
	Context context;
	TagFilter filter;

	public AutoCompleteAdapter(Context context, List<YugeQuestionTopic> objects) {
		super();
		this.context = context;
		this.topicsList = objects;
		originData = new ArrayList<YugeQuestionTopic>();
		originData.addAll(objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();	
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent,false);
			viewHolder.textView = (TextView)convertView;
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		YugeQuestionTopic topic = (YugeQuestionTopic)getItem(position);
		viewHolder.textView.setText(topic.getTopicName());
		viewHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return topicsList != null && topicsList.size() > 0?topicsList.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return topicsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public Filter getFilter() {
		if(filter == null){
			// Created on first request and then reused, so every caller shares one filter.
			filter = new TagFilter();
		}
		return filter;
	}
	
	class TagFilter  extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<YugeQuestionTopic> values = new ArrayList<YugeQuestionTopic>();
			for(YugeQuestionTopic topic: originData){
				// Case-sensitive substring test on the topic name; a null constraint matches
				// nothing, so clearing the input empties the suggestions. Input "cold" keeps
				// "common cold" but not "Cold".
				if(constraint != null && topic.getTopicName().contains(constraint)){
					values.add(topic);					
				}
			}
			results.values = values;
			results.count = values.size();
			return results;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			List<YugeQuestionTopic> filterResult = (List<YugeQuestionTopic>)results.values;
			// The old rows are dropped first, so an empty result leaves an empty list and zero
			// rows.
			if(topicsList.size() > 0)
				topicsList.clear();
			if(filterResult != null && filterResult.size() > 0){
				for(YugeQuestionTopic item:filterResult){
					topicsList.add(item);
					notifyDataSetChanged();
				}

			}
			notifyDataSetChanged();
		}
	}
	
	class ViewHolder{
		TextView textView;
	}
}
