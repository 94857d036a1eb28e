package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.common.utils.DateUtils;
import com.oblerio.yixin.core.model.MyServiceInfo;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.List;

public class ServiceAdapter extends ArrayAdapter<MyServiceInfo.ServiceInfoModel> {
	private Context mContext;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ServiceAdapter(Context context, int textViewResourceId,List<MyServiceInfo.ServiceInfoModel> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is given, and its holder is kept in the tag so reused
		// rows skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_peerconsult_item, null);
			holder = new ViewHolder();

			holder.dochead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.docName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
			holder.askcontent = (TextView) convertView.findViewById(R.id.tv_ask_content);
			holder.answerContent = (TextView) convertView.findViewById(R.id.tv_answer_content);
			holder.answerdocname = (TextView) convertView.findViewById(R.id.tv_docname);

			holder.hospitalname = (TextView) convertView.findViewById(R.id.tv_hospital);
			holder.departname = (TextView) convertView.findViewById(R.id.tv_department);

			holder.unread_count = (ImageView) convertView.findViewById(R.id.unread_count);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MyServiceInfo.ServiceInfoModel data = getItem(position);

		displayHeadImage(holder.dochead, data.getDoctorImageUrl());
		holder.docName.setText(data.getDoctorName());
		holder.askcontent.setText(data.getMetaMap().getContent());

		// With no latest message, the reply name is cleared and the time comes from the service
		// start date.
		if (data.getMetaMap().getLatestMessage() == null) {
			//没有最新一条消息
			holder.answerContent.setText("暂无回答");
			holder.answerdocname.setText(null);
			String timestr = DateUtils.timeStampToTimeStr2(DateUtils.convertEffdateToTimeStamp(data.getStartDate()));
			holder.timestamp.setText(timestr);
		} else {
			String content;

			content = data.getMetaMap().getLatestMessage().getMesssage();
			// Null or empty text falls back to the same "no answer" text as a missing message.
			if (content == null || "".equals(content)) {
				//如果消息内容为空
				content = "暂无回答";
			}
			// Text starting with "[pic:" marks a picture, so a fixed notice replaces the raw text.
			if (content.startsWith("[pic:")) {

				holder.answerContent.setText("有新的图片");
			} else {
				holder.answerContent.setText(content);
			}

			String displayName = "";
			// The real name is used unless it is null or empty; otherwise the display name is
			// used. A colon is appended either way.
			if (data.getMetaMap().getLatestMessage().getRealName() != null && !"".equals(data.getMetaMap().getLatestMessage().getRealName())) {
				displayName = data.getMetaMap().getLatestMessage().getRealName() + ":";
			} else {
				displayName = data.getMetaMap().getLatestMessage().getDisplayName() + ":";
			}

			holder.answerdocname.setText(displayName);
			holder.timestamp.setText(data.getMetaMap().getLatestMessage().getFormatedTime());
		}


		holder.hospitalname.setText(data.getHospitalName());

		holder.departname.setText(data.getDoctorName());  //暂时用医生姓名代替科室显示

		// Both branches set visibility because a recycled row may still show the mark from an
		// earlier item.
		if (data.getMetaMap().isHasNewMessage()) {
			holder.unread_count.setVisibility(View.VISIBLE);
		} else {
			holder.unread_count.setVisibility(View.GONE);
		}


		return convertView;
	}

	/**
	 * The view's current drawable is used as the loading, empty-URI and failure image. A recycled
	 * row therefore keeps its previous picture until the new one arrives. The rounded default is
	 * built only when the view has no drawable.
	 */
	private void displayHeadImage(ImageView iv_head, String image) {
		Drawable defaultImage = iv_head.getDrawable();
		if (defaultImage == null) {
			defaultImage = RoundCornerUtils.getRoundCornerDrawable(mContext.getApplicationContext(), R.drawable.default_head_image, 2.1311652E09F);
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.doctor_room_feed_image_width)))
				.build();
		mImageLoader.displayImage(image, iv_head, options, animateFirstListener);
	}
	final static class ViewHolder {
		ImageView dochead;//头像
		TextView docName;//[姓名]
		TextView timestamp;//[时间戳]
		TextView askcontent;//提问内容
		TextView answerContent;//回复内容
		TextView answerdocname;//回复的人名
		TextView hospitalname;//医院
		TextView departname;//科室
		ImageView unread_count;//未读消息提示
	}
}
