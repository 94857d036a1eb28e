/*
 * Shared base for activities: onCreate removes the title bar, locks portrait orientation and sets
 * the soft-input mode. It also tracks MsgMan listeners so onDestroy unregisters them. Subclasses
 * must supply switchExpandStatus and isSlidingAble, and may override the Init/Update/DeInit hooks,
 * which return true by default.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.oblerio.yixin.core.message.IMsgListener;
import com.oblerio.yixin.core.message.MsgMan;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Activity基类
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Pairs a message id with its listener so the same pair can be handed back to MsgMan when
	 * unregistering.
	 */
	class PackMsgListener {
		public String msgId;
		public IMsgListener msgListener;

		public PackMsgListener(String msgId, IMsgListener msgListener) {
			this.msgId = msgId;
			this.msgListener = msgListener;
		}
	}

	/**
	 * Stays 0 unless a subclass assigns it; getId returns this value.
	 */
	protected int ACTIVITY_ID;

	/**
	 * Holds only pairs that MsgMan accepted, and is emptied in onDestroy.
	 */
	private List<PackMsgListener> mPackMsgList = new ArrayList<PackMsgListener>();

	/**
	 * requestWindowFeature must run before any content is set, so subclasses need to call
	 * super.onCreate before their own setContentView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 手机竖屏

        // 防止键盘挤压布局
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		unRegisterListener();
		super.onDestroy();
	}

	public abstract void switchExpandStatus(boolean shouldExpand);
	
	public abstract boolean isSlidingAble();
	
	public int getId() {
		return ACTIVITY_ID;
	}

	public boolean Init(Bundle data) {
		return true;
	}

	public boolean Update(Bundle data) {
		return true;
	}

	public boolean DeInit(Bundle data) {
		return true;
	}

	/**
	 * A pair is recorded only when MsgMan reports success, so a refused registration is never
	 * unregistered later.
	 */
	protected boolean registerListener(String msgId, IMsgListener msgListener) {
		boolean bRet = false;

		bRet = MsgMan.getInstance().registerListener(msgId, msgListener);
		if (bRet) {
			mPackMsgList.add(new PackMsgListener(msgId, msgListener));
		}

		return bRet;
	}

	/**
	 * Unregisters every recorded pair, then clears the list so a second call does nothing; the
	 * result is always true.
	 */
	private boolean unRegisterListener() {
		boolean bRet = true;

		for (PackMsgListener pms : mPackMsgList) {
			MsgMan.getInstance().unRegisterListener(pms.msgId, pms.msgListener);
		}

		mPackMsgList.clear();

		return bRet;
	}
}
