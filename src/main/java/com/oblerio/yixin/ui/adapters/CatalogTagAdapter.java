/*
 * Renders each question catalog as one list row, with the catalog name above a FlowLayout that
 * holds one tag view per topic. Clicking a tag calls back into the owning AddTopicActivity: it
 * first marks the page as modified and then adds the topic. That is why the adapter keeps the
 * activity itself rather than a plain Context.
 */
package com.oblerio.yixin.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.core.model.YugeQuestionCatalog;
import com.oblerio.yixin.core.model.YugeQuestionTopic;
import com.oblerio.yixin.ui.activities.AddTopicActivity;
import com.oblerio.yixin.ui.view.FlowLayout;
import com.oblerio.yixinhealthy.R;

import java.util.List;

/**
 * 添加话题页 (AddTopicActivity) 的全部话题：每行一个分类, 分类名下是它的话题标签 (tag_item),
 * 点一个标签就把该话题加入已选话题。
 */
public class CatalogTagAdapter extends ArrayAdapter<YugeQuestionCatalog> {

	private AddTopicActivity mActivity;
	private LayoutInflater mInflater;

	public CatalogTagAdapter(AddTopicActivity context, int textViewResourceId,
							 List<YugeQuestionCatalog> objects) {
		super(context, textViewResourceId, objects);
		mActivity = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_catalog_tag, parent, false);
			holder = new ViewHolder();
			holder.flowLayout = (FlowLayout) convertView.findViewById(R.id.flowLayout);
			// 分类名放在标签上面
			holder.catalogName = new TextView(getContext());
			holder.catalogName.setTextColor(0xFF757575);
			holder.catalogName.setTextSize(13);
			((LinearLayout) convertView).addView(holder.catalogName, 0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		YugeQuestionCatalog catalog = getItem(position);
		String name = catalog.getCatalogName();
		// A catalog with a null or empty name hides the header, so no blank line is left.
		if (name != null && name.length() > 0) {
			holder.catalogName.setText(name);
			holder.catalogName.setVisibility(View.VISIBLE);
		} else {
			holder.catalogName.setVisibility(View.GONE);
		}

		// 复用的行先清掉上一个分类的标签
		holder.flowLayout.removeAllViews();
		// Tags are rebuilt on every bind; a null topic list leaves the row showing only the name.
		List<YugeQuestionTopic> topics = catalog.getTopicList();
		if (topics != null) {
			for (final YugeQuestionTopic topic : topics) {
				TextView tag = (TextView) mInflater.inflate(R.layout.tag_item, holder.flowLayout, false);
				tag.setText(topic.getTopicName());
				tag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The modified flag is set before the topic is added, on every tag click,
						// including repeated clicks on the same tag.
						mActivity.setModifyFlag(true);
						mActivity.addTopic(topic);
					}
				});
				holder.flowLayout.addView(tag);
			}
		}
		return convertView;
	}

	final class ViewHolder {
		TextView catalogName;
		FlowLayout flowLayout;
	}
}
