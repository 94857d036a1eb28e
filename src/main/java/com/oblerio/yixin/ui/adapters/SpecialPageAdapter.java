/*
 * Binds each PageInfo in the list to a row of listview_special_page_item, showing the page's name,
 * photo and doctor counts, description and a rounded icon that loads asynchronously. Rows are
 * recycled: a ViewHolder is built when a row is first inflated and stored as the view's tag, so
 * each row view runs findViewById only once.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblerio.yixin.core.model.PageInfo;
import com.oblerio.yixin.core.model.PageInst;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixinhealthy.R;

import java.util.List;

public class SpecialPageAdapter extends ArrayAdapter<PageInfo> {

    public SpecialPageAdapter(Context context, int textViewResourceId, List<PageInfo> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // convertView is null only when the list has no recycled row to offer; the layout is
        // inflated with attachToRoot false because the ListView adds the row itself.
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_special_page_item, parent, false);
            holder = new ViewHolder();

            holder.pageIcon = (ImageView) convertView.findViewById(R.id.page_icon);
            holder.pageName = (TextView) convertView.findViewById(R.id.page_name);
            holder.albumCount = (TextView) convertView.findViewById(R.id.album_count);
            holder.expertCount = (TextView) convertView.findViewById(R.id.expert_count);
            holder.description = (TextView) convertView.findViewById(R.id.news_count);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Name, image and description come from the wrapped PageInst, while the counts are read
        // from the PageInfo itself.
        PageInfo data = getItem(position);
        PageInst pageInfo = data.getPage();
        holder.pageName.setText(pageInfo.getName());
        // The counts are turned into decimal text before they are set.
        holder.albumCount.setText(String.valueOf(data.getPhotoCount()));
        holder.expertCount.setText(String.valueOf(data.getDoctorCount()));


        // The loader fills the icon asynchronously, using the rounded options from ImageUtil and a
        // new AnimateFirstDisplayListener on each bind.
        ImageLoader.getInstance().displayImage(pageInfo.getImage(), holder.pageIcon, ImageUtil.getRoundDisplayImageOptions(getContext()),new AnimateFirstDisplayListener());

        // A recycled row still shows the previous item's text, so a null description is cleared to
        // an empty string rather than left as it was.
        if(pageInfo.getDescription() != null)
            holder.description.setText(pageInfo.getDescription());
        else
            holder.description.setText("");
        return convertView;
    }

    /**
     * Holds the five child views of one row so they can be reused.
     */
    final class ViewHolder {
        ImageView pageIcon;
        TextView pageName;
        TextView albumCount;
        TextView expertCount;
        TextView description;
    }
}
