package com.oblerio.yixin.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixinhealthy.R;

/**
 * @类功能描述  带侧滑菜单切换按钮的界面的父类 
 */
public abstract class SliderFragment extends Fragment{
	private SliderListener sliderListener;
	private MessageReceiver messageReceiver ;
	
	private TextView textViewNotificationCount;
	private View mNoNetworkView;
	public void setSliderListener(SliderListener sliderListener) {
		this.sliderListener = sliderListener;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement SliderListener. Attaching anywhere else fails here, so
		// the toggle click can call sliderListener without a null check, unless setSliderListener
		// later passes null.
		if (activity instanceof SliderListener){
			sliderListener = (SliderListener) activity;
		}else{
			throw new ClassCastException("activity is not instanceof SliderListener");
		}
		super.onAttach(activity);
	}
	
	public abstract int getLayout();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.oblerio.yixin.action.new_notification");
		intentFilter.addAction("com.oblerio.yixin.action.NoNetwork");
		intentFilter.addAction("com.oblerio.yixin.action.NetworkResume");
		// Priority only decides delivery order for ordered broadcasts. Higher values are delivered
		// first.
		intentFilter.setPriority(1000);
		messageReceiver = new MessageReceiver();
		// Registered on the activity in onCreate and unregistered in onDestroy. Keep the two in
		// the same lifecycle pair, because unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		getActivity().registerReceiver(messageReceiver, intentFilter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(messageReceiver);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout from getLayout() must contain ll_left_tv, no_network and notification_count,
		// because each view is used without a null check.
		View view = inflater.inflate(getLayout(), container, false);
		View toggleButton = view.findViewById(R.id.ll_left_tv);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sliderListener.toggleSlider();
			}
		});
		
		//显示网络状态
		mNoNetworkView = view.findViewById(R.id.no_network);
		// Set the initial state from current connectivity, because the NoNetwork and NetworkResume
		// broadcasts only report later changes.
		if( NetworkUtils.isNetworkAvailable(getActivity()) ){
			mNoNetworkView.setVisibility(View.GONE);
		}else{
			mNoNetworkView.setVisibility(View.VISIBLE);
		}
		//有无未读消息 的提示
		
		textViewNotificationCount = (TextView)view.findViewById(R.id.notification_count);
		
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-read the count on every resume. The badge shows only when the count is above zero and
		// the notification has not been clicked.
		int count = YixinHealthyApplication.getAppContext().getNotificationCount();
		if( count > 0 && !YixinHealthyApplication.getAppContext().isNotificationClick() ){
			textViewNotificationCount.setText(String.valueOf(count));
			textViewNotificationCount.setVisibility(View.VISIBLE);
		}else{
			textViewNotificationCount.setVisibility(View.GONE);
		}
	}
	
	
	//通知栏消息的点击事件
	public void onNotificationMessageClicked(String channelId){
		
	}
	
	public void onNewMessageArrived(){
		
	}
	
	/** 滑动布局滑动事件监听接口 */
	public interface SliderListener {
		/** 切换滑动布局显示 */
		void toggleSlider();
	}
	
	/**
	 * Handles broadcasts for this fragment's activity while the fragment exists.
	 */
	class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive( Context context, Intent intent ) {
			final String action = intent.getAction();
			if (action.equals("com.oblerio.yixin.action.ChatMessageReceiveWhenClickNotification") ) {
				String channelId = intent.getStringExtra("channelId");
				onNotificationMessageClicked(channelId);
			}
			
			// The receiver is live from onCreate, before onCreateView assigns the view, so an
			// early broadcast must be ignored here.
			if( mNoNetworkView != null ){
				if (action.equals("com.oblerio.yixin.action.NoNetwork")) {
					mNoNetworkView.setVisibility(View.VISIBLE);
	           	}
				if (action.equals("com.oblerio.yixin.action.NetworkResume")) {
					mNoNetworkView.setVisibility(View.GONE);
				}
			}
		}
	}
}
