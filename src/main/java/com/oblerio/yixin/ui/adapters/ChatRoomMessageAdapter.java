/*
 * Shows chat room messages as a two-type list: messages whose sender UUID equals the current
 * user's go on the right layout and the rest on the left, and ListView recycles rows only within a
 * type. getView picks the type, reuses or inflates a row with its ChatRoomMessageHolder, and
 * populateFrom fills the avatar, optional name, time, rich text and a stack of pictures. Tapping
 * an avatar opens a user profile for ordinary senders or, for doctors, asks ServiceManager for the
 * doctor and passes handler, which on a result code of 0 opens DoctorRoomActivity. Tapping a
 * picture opens ImageViewActivity, and a long press on the text copies it.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.ServiceManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ChatRoomMessage;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.ui.activities.DoctorRoomActivity;
import com.oblerio.yixin.ui.activities.ImageViewActivity;
import com.oblerio.yixin.ui.activities.NewUserInfoActivity;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.List;

import org.json.JSONObject;

public class ChatRoomMessageAdapter extends ArrayAdapter<ChatRoomMessage> {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * May be null; the long-press listener checks it before copying.
	 */
	private ClipboardManager mClipboardManager;
	private ServiceManager serviceManager;
	
	private String mMyUuid;
	// 图片
	private int maxWidth;
	/**
	 * Picture caps of 1/2.5 of the screen size, e.g. 432 by 768 px on 1080 by 1920; each picture
	 * frame is also sized chatImageWidth by chatImageHeight.
	 */
	private int maxHeight;
	private int PictureDividerHeight;
	private int PictureMargin;
	private int chatImageHeight;
	private int chatImageWidth;

	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions optionsHead;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	// 文字提示高度
	private int textHeight;
	
	/**
	 * Applies to every row; set once in the constructor.
	 */
	private boolean showName= true;
	
	/**
	 * Reads the outcome kind from arg2, not what. A value of 1 carries a JSON string in obj:
	 * resultCode 0 means success, and the "doctor" object is mapped by fastjson to
	 * DoctorClinicInfo and handed to DoctorRoomActivity as a Serializable extra, while any other
	 * code shows resultMessage. A value of 2 shows the network error text. Other values do
	 * nothing, and any parse failure is only logged.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				int what = msg.arg2;
				if (what == 1) {
					String result = (String) msg.obj;
					JSONObject object = new JSONObject(result);
					int code = object.getInt("resultCode");
					if (code == 0) {
						String doctor = object.getString("doctor");
						DoctorClinicInfo info = JSON.parseObject(doctor,
								DoctorClinicInfo.class);
						Intent intent = new Intent(getContext(),
								DoctorRoomActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("DoctorClinicInfo", info);
						intent.putExtras(bundle);
						getContext().startActivity(intent);
						
					} else {
						String message = object.getString("resultMessage");
						ToastUtil.show2Bottom(getContext(), message);
					}

				} else if (what == 2) {
					ToastUtil.show2Bottom(getContext(), R.string.network_error);
				}
			} catch (Exception e) {
				LogUtil.e("ChatRoomMessageAdapter", e.getMessage(), e);
			}
		}
	};
	
	// 获取的表情资源
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// FaceUtils can return null here, so bounds are set only on a real drawable; the size
			// is a textHeight square.
			Drawable drawable = FaceUtils.getDrawable(getContext(), source);
			if (drawable != null) {
				drawable.setBounds(0, 0, textHeight, textHeight);
			}
			return drawable;
		}
	};
	
	/**
	 * The values must stay within 0 to getViewTypeCount() - 1, as the ListView contract requires.
	 */
	interface MessageType {
		public static final int RIGHT = 0; // 本人聊天信息
		public static final int LEFT = 1; // 别人聊天信息
	}
	
	@Override
	public int getItemViewType(int position) {
		ChatRoomMessage item = getItem(position);
		// Equality with mMyUuid decides the side; the item's UUID must be non-null.
		if (item.getUuid().equals(mMyUuid)) {
			return MessageType.RIGHT;
		} else {
			return MessageType.LEFT;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// One type per side; ListView keeps a separate recycle pool per type, so a convertView
		// always matches the item's layout.
		return 2;
	}
	
	public ChatRoomMessageAdapter(Context context, List<ChatRoomMessage> objects,String myUuid,boolean showName) {
		super(context, 0, objects);
		mContext = context;
		inflater = LayoutInflater.from(context);
		mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		serviceManager = new ServiceManager();
		mMyUuid = myUuid;
		this.showName = showName;
		
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		maxWidth = (int) (dm.widthPixels / 2.5);
		maxHeight = (int) (dm.heightPixels / 2.5);
		PictureDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.picture_padding);
		PictureMargin = context.getResources().getDimensionPixelSize(R.dimen.image_width_chat_head);
		chatImageHeight = context.getResources().getDimensionPixelSize(R.dimen.chat_image_height);
		chatImageWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_image_width);
		
		int textSize = 24;
		// 24 dp scaled by density, e.g. 72 px at density 3.0; used as the emoji size.
		textHeight = (int)(textSize * context.getResources().getDisplayMetrics().density);
		// 图片加载
		Drawable defaultImagePic = getContext().getResources().getDrawable(
				R.drawable.image_holder_180);
		// Message pictures: a placeholder while loading, for an empty URI and on failure, cached
		// in memory and on disk, and decoded at a power-of-two subsample.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImagePic)
				.showImageForEmptyUri(defaultImagePic)
				.showImageOnFail(defaultImagePic).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		
		// 头像加载，圆角显示
		Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(context, R.drawable.unknow, 2.13116517E9f);
		// Avatars: a rounded placeholder from RoundCornerUtils, drawn with rounded corners whose
		// radius is the public_comment_item_image_width dimension.
		optionsHead = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.public_comment_item_image_width)))
				.build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 消息
		com.oblerio.yixin.core.model.ChatRoomMessage item = getItem(position);
		// 消息时间显示
		boolean isShowTime = true;
		if(position >= 1){
			com.oblerio.yixin.core.model.ChatRoomMessage lastItem = getItem(position - 1);
			// Same rule as the feed list but with a 5-minute window of 300,000 ms: messages at 0
			// and 200,000 ms share one label, shown only on the first. The first row always shows
			// its time.
			Long gap = Long.valueOf(item.getTimestamp()) - Long.valueOf(lastItem.getTimestamp());
			// 间隔小于5分钟不显示时间
			if(gap < 5 * 60 * 1000){
				isShowTime = false;
			}
		}
		
		// 布局中ViewHolder处理
		ChatRoomMessageHolder viewHolder = null;
		int type = getItemViewType(position);
		// Both branches fill the same holder fields and differ only in layout; the tag keeps the
		// holder with the row so a reused view skips the lookups.
		if (type == MessageType.LEFT) {
			if (convertView == null) {
				viewHolder = new ChatRoomMessageHolder();
				convertView = inflater.inflate(R.layout.listview_item_chat_text_left, parent, false);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.picture_box = (FrameLayout) convertView.findViewById(R.id.picture_box);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChatRoomMessageHolder) convertView.getTag();
			}

		} else {
			if (convertView == null) {
				viewHolder = new ChatRoomMessageHolder();
				convertView = inflater.inflate(R.layout.listview_item_chat_text_right, parent,false);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.picture_box = (FrameLayout) convertView.findViewById(R.id.picture_box);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChatRoomMessageHolder) convertView.getTag();
			}
		}
		viewHolder.populateFrom(item,isShowTime,showName);
		
		return convertView;
	}
	
	private class ChatRoomMessageHolder{
		private TextView tv_content = null;
		private TextView tv_time = null;
		private TextView tv_name = null;
		private ImageView iv_head = null;
		private FrameLayout picture_box = null;
		
		@SuppressWarnings("deprecation")
		void populateFrom(final ChatRoomMessage item,boolean isShowTime,boolean showName){
			String headImage = item.getImage();
			// Avatar paths lacking an http or https scheme are made absolute by prefixing the site
			// host; the image value must be non-null.
			if (!headImage.startsWith("http://") && !headImage.startsWith("https://")) {
				headImage = "http://www.sample-site.example" + headImage;
			}
			mImageLoader.displayImage(headImage, iv_head, optionsHead,
					animateFirstListener);
			
			// The listener is replaced on every bind, so a recycled row acts on its current
			// message.
			iv_head.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A null doctor id marks an ordinary user, opened in NewUserInfoActivity from
					// the message's uuid, name and raw image path; otherwise the doctor is looked
					// up by id, with handler wrapped in a YHandler.
					if (item.getDoctorId() == null) {
						Intent intent = new Intent(getContext(),NewUserInfoActivity.class);
						MinUserInfo minUserInfo = new MinUserInfo();
						minUserInfo.setUuid(item.getUuid());
						minUserInfo.setDisplayName(item.getDisplayName());
						minUserInfo.setPictureURL(item.getImage());
						intent.putExtra("MinUserInfo", minUserInfo);
						intent.putExtra("TYPE", "MinUserInfo");
						getContext().startActivity(intent);
					} else {// 医生
						serviceManager.getDoctorById(new YHandler(handler,0),
								item.getDoctorId());
					}
				}
			});
			
			// Both branches set visibility because a recycled row may still carry the previous
			// message's state.
			if (isShowTime) {		
				tv_time.setText(DateFormat.format("MM-dd k:mm", Long.valueOf(item.getTimestamp())));
				tv_time.setVisibility(View.VISIBLE);
			}else{
				tv_time.setVisibility(View.GONE);
			}
			
			if (item.getDoctorId() == null) {
				tv_name.setText(item.getDisplayName());
			} else{
				// Doctors show their real name with a suffix; others show their display name.
				tv_name.setText(item.getRealName()+" 医生");
			}
			tv_name.setVisibility(showName ? View.VISIBLE : View.GONE);
			
			// 设置内容
			String message = item.getMesssage();
			// Picture URLs in the message are rewritten before rendering and extraction:
			// "p_300_300.jpg" becomes "p_feed.jpg", and "p.jpg!feed" becomes "p.jpg".
			message = message.replace("300_300", "feed");
			message = message.replace("!feed", "");
			FeedUtil.setCommentContentTextRich(tv_content,message,imageGetter,getContext());
			// 设置是否显示内容
			final String tempContent = tv_content.getText().toString();
			// Visibility and the copy listener depend on the rendered text, so a long press copies
			// that text rather than the raw message; returning false leaves the event unconsumed.
			if (tempContent == null || tempContent.length() == 0) {
				tv_content.setVisibility(View.GONE);
			}else{
				tv_content.setVisibility(View.VISIBLE);
				
				tv_content.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if (null != mClipboardManager) {
							mClipboardManager.setText(tempContent);
							ToastUtil.show2Bottom(mContext,"已成功复制到剪贴板");
						}
						return false;
					}
				});
			}
			
			// A recycled row still holds earlier pictures, so the box is emptied before this
			// message's pictures are added.
			picture_box.removeAllViews();
			if(FeedUtil.checkPic(message)){
				List<String> picUrls = FeedUtil.getPicUrls(message);
				for (String iPicUrl : picUrls) {
					// Any picture hides the text and shows the picture box.
					tv_content.setVisibility(View.GONE);
					picture_box.setVisibility(View.VISIBLE);
					
					ImageView iv = new ImageView(getContext());
					iv.setMaxWidth(maxWidth);
					iv.setMaxHeight(maxHeight);
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ScaleType.FIT_CENTER);
					iv.setPadding(0, PictureDividerHeight, 0, 0);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							chatImageWidth,
							chatImageHeight);
					// Pictures stack vertically in the FrameLayout through the top margin: the
					// third picture, with two children already present, starts at 2 ×
					// chatImageHeight.
					lp.topMargin = picture_box.getChildCount() * chatImageHeight;
					// Gravity follows the bubble side, and a margin equal to the
					// image_width_chat_head dimension is added on that side.
					if(item.getUuid().equals(mMyUuid)){
						lp.gravity = Gravity.RIGHT;
						lp.rightMargin = PictureMargin;
					}else{
						lp.gravity = Gravity.LEFT;
						lp.leftMargin = PictureMargin;
					}
					iv.setLayoutParams(lp);

					// A trailing "!feed" is stripped before loading; a tap opens the URL with
					// "_300_300" removed in ImageViewActivity under "path_str".
					if (iPicUrl.endsWith("!feed")) {
						iPicUrl = iPicUrl.substring(0, iPicUrl.length() - "!feed".length());
					}
					mImageLoader.displayImage(iPicUrl, iv, options,
							animateFirstListener);

					final String url = iPicUrl.replace("_300_300", "");
					iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									getContext(),
									ImageViewActivity.class);
							intent.putExtra("path_str", url);
							getContext().startActivity(intent);
						}
					});
					picture_box.addView(iv);
				}
			}
		}
	}
}
