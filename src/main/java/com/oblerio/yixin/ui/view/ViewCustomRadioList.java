/*
 * Shows a titled group of radio buttons built from parallel id and text arrays, and publishes the
 * id of a tapped button through MsgMan under a caller-chosen message id. setItemsData rebuilds
 * both the buttons and the BaseItemData list, linking each item and its button both ways through
 * the button tag and the item's ext param. That link lets setItemChecked find a button from an id,
 * and lets the click listener find an id from a button. One shared instance is kept and handed out
 * through getInstance.
 */
package com.oblerio.yixin.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.BaseItemData;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

public class ViewCustomRadioList implements IView {
	private static ViewCustomRadioList instance = null;
	private Activity activity;
	private View view;
	private TextView mTitle;
	private RadioGroup mRadioGroup;
	private List<BaseItemData> mListItems;
	private String mMsgID;
	
	/**
	 * Reads the BaseItemData that setItemsData stored as the button's tag and publishes its id,
	 * boxed as an Integer. mMsgID is read at click time, so a later setListenerMsgID applies to
	 * clicks that follow.
	 */
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseItemData itemData = (BaseItemData)v.getTag();
			MsgMan.getInstance().publish(mMsgID, Integer.valueOf(itemData.getId()));
		}
	};
	
	public ViewCustomRadioList(Activity activity) {
		this.activity = activity;
		view = this.activity.getLayoutInflater().inflate(R.layout.ui_view_myfile_typelist, null);
		mTitle = (TextView)view.findViewById(R.id.custom_radiogroup_title);
		mRadioGroup = (RadioGroup)view.findViewById(R.id.custom_radiogroup);
		init();
	}
	
	/**
	 * The view is inflated again whenever a different activity asks for the list, so the shared
	 * instance and its RadioButtons always belong to the latest activity.
	 */
	public static ViewCustomRadioList getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new ViewCustomRadioList(activity);
		}

		if (instance.activity != activity) {
			instance.activity = activity;
			instance.reset();
		}

		return instance;
	}
	
	private void init() {
		mListItems = new ArrayList<BaseItemData>();
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	/**
	 * ids and texts are parallel arrays, and texts must be at least as long as ids or the loop
	 * throws ArrayIndexOutOfBoundsException. Old buttons and items are cleared first, so a second
	 * call replaces the list instead of appending to it.
	 */
	public void setItemsData(int[] ids, String[] texts) {
		mRadioGroup.removeAllViews();
		mListItems.clear();
		for (int i = 0; i < ids.length; i++) {
			BaseItemData item = new BaseItemData(ids[i], texts[i]);
			mListItems.add(item);
			RadioButton rb = new RadioButton(activity);
			rb.setText(texts[i]);
			rb.setTag(item);
			// Back-link from item to button, used by setItemChecked.
			item.setExtParam(rb);
			rb.setOnClickListener(onItemClickListener);
			mRadioGroup.addView(rb);
		}
	}
	
	/**
	 * Checks only the first item with a matching id; an unknown id leaves the group unchanged.
	 * Calling setChecked from code does not fire the click listener, so no message is published.
	 */
	public void setItemChecked(int id) {
		for (BaseItemData itemData : mListItems) {
			if (itemData.getId() == id) {
				((RadioButton)itemData.getExtParam()).setChecked(true);
				break;
			}
		}
	}
	
	public void setListenerMsgID(String msgID) {
		mMsgID = msgID;
	}
	
	@Override
	public View getView() {
		// Tags the root with this object, so code holding only the View can reach the list again.
		view.setTag(this);
		return view;
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void update() {
		
	}

	@Override
	public void release() {
		
	}
}
