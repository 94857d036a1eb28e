/*
 * Lets the user forward a feed item with added text. onCreate reads the GeneralFeed from the
 * launching intent, maps its entity name to an entity type and prefills the text when the feed is
 * itself a share. The publish button uploads the forward. On resultCode 0 the handler closes the
 * screen and publishes EVENT_FORWARD_FINISH; any other result code, or a network error, shows a
 * toast.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForwardFeedActivity extends Activity {

	private GeneralFeed mGeneralFeed;

	/**
	 * Kept as "page" for any entity name other than clinic, personal or group; for example,
	 * personal becomes feed and group becomes groupfeed.
	 */
	private String mEntityType = "page";

	private EditText mContentEt;

	private Handler forwardOldHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int reqStatus = msg.arg2;
			if (reqStatus == 1) {
				try {
					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					int resultCode = jsonObj.getInt("resultCode");
					if (resultCode == 0) {
						// finish does not stop this method, so the event is still published after
						// the screen is told to close.
						ForwardFeedActivity.this.finish();
						MsgMan.getInstance().publish(
								"EVENT_FORWARD_FINISH", "");
					} else {
						ToastUtil.show2Bottom(getApplicationContext(),
								jsonObj.getString("resultMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (reqStatus == 2) {
				ToastUtil.show2Bottom(getApplicationContext(),
						R.string.network_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forward_feed);
		// Shows the soft keyboard as soon as the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		View headView = findViewById(R.id.in_header);
		TextView tvCenter = (TextView) headView.findViewById(R.id.tv_center);
		tvCenter.setText(getString(R.string.nav_myapp_forward));
		TextView tvLeft = (TextView) headView.findViewById(R.id.tv_left);
		tvLeft.setText("取消");
		tvLeft.setCompoundDrawables(null, null, null, null);
		tvLeft.setTextSize(20);
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForwardFeedActivity.this.finish();
			}
		});
		final TextView tvRight = (TextView) headView.findViewById(R.id.tv_right);
		tvRight.setText("发布");
		tvRight.setTextSize(20);

		Bundle bundle = getIntent().getExtras();
		// Needs the extras, the feed, its entity name and its user to be non-null, or onCreate
		// throws.
		mGeneralFeed = (GeneralFeed) bundle.getSerializable("GeneralFeed");
		final String entityName = mGeneralFeed.getEntityName();
		final String userUuid = mGeneralFeed.getUser().getUUID();
		if (entityName.equals("clinic")) {
			mEntityType = "clinic";
		} else if (entityName.equals("personal")) {
			mEntityType = "feed";
		} else if (entityName.equals("group")) {
			mEntityType = "groupfeed";
		}

		mContentEt = (EditText) findViewById(R.id.et_content);
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the feed forwards another one, the inner feed's id is sent, so forwarding a
				// forward targets the first post.
				String feedId = mGeneralFeed.getFeedId();
				if (mGeneralFeed.getSharedFeed() != null) {
					feedId = mGeneralFeed.getSharedFeed().getFeedId();
				}
				BusinessLogic.uploadForward(new YHandler(forwardOldHandler, 0),
						mEntityType, entityName, feedId, userUuid,
						mContentEt.getText().toString(), "2");
			}
		});
		if (mGeneralFeed.getSharedFeed() != null) {
			// Prefills a chain such as "//@Name:text" and puts the cursor at position 0 so new
			// words go before the quoted part.
			mContentEt.setText("//@" + mGeneralFeed.getUser().getDisplayName()
					+ ":" + mGeneralFeed.getContent());
			mContentEt.setSelection(0);
		}
	}
}
