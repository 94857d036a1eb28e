/*
 * Collects a feedback message and a contact detail, checks them and uploads them through
 * BusinessLogic, showing a progress bar while the request runs. onCreate wires the views, then
 * initTitleBar, initSpinner and initData run in that order. initData restores a remembered contact
 * type and value from a JSON string kept in MyPreferenceManager. The contact is written back on
 * send, on back press and on the left title button, but only when the remember checkbox is ticked;
 * otherwise an empty string is stored.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.oblerio.yixin.common.utils.DensityUtil;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHandler;
import com.oblerio.yixin.utils.MyPreferenceManager;
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {

	/**
	 * Preference keys; KEY_CONTACT holds the JSON contact written by saveContact and read by
	 * initData.
	 */
	private static final String KEY_FEEDBACK = "feed_back_contact";
	private static final String KEY_CONTACT = "feed_back_content";
	private Context mActivity;
	private String mSaveType;
	private String mSaveContactContent;
	private TextView mTitleBarRightBtn;
	private ProgressBar mProgressBar;
	private EditText mContact;
	private EditText mContent;
	private TextView mContentCount;
	private String[] mContacts;
	/**
	 * Also applied as an InputFilter, so the editor itself stops at 240 characters.
	 */
	private static final int CONTENT_MAX_LENGTH = 240;
	private static final int CONTENT_MIN_LENGTH = 2;
	private static final int CONTACT_MAX_LENGTH = 40;
	private CheckBox mRemeberContact;
	/**
	 * Index into mContacts chosen in the spinner; the upload sends the label at this index, not
	 * the number.
	 */
	private int mSelectContactTypeIndex;
	private Spinner mSpinner;
	private ToggleButton mToggleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContacts = getResources().getStringArray(R.array.contact_type);
		setContentView(R.layout.activity_feedback);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_common);
		mContact = ((EditText) findViewById(R.id.contact));
		mContact.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				CONTACT_MAX_LENGTH) });
		mContent = ((EditText) findViewById(R.id.content));
		mContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				CONTENT_MAX_LENGTH) });
		mContentCount = ((TextView) findViewById(R.id.content_count));
		mContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters left, e.g. 10 typed gives 230, and enables sending only for
				// non-empty text.
				String content = mContent.getText().toString();
				mContentCount.setText(String.valueOf(CONTENT_MAX_LENGTH
						- content.length()));
				mTitleBarRightBtn.setEnabled(content.length() > 0);
			}
		});
		mRemeberContact = ((CheckBox) findViewById(R.id.contact_checkbox));
		// initTitleBar must run before initData, because initData's setText fires this watcher,
		// which touches mTitleBarRightBtn.
		initTitleBar();
		// initSpinner must precede initData, which calls setSelection on mSpinner.
		initSpinner();
		initData();
	}

	private void initData() {
		// An empty stored value means no contact was remembered, so the restore is skipped.
		String localContact = MyPreferenceManager.getString(
				KEY_CONTACT, "");
		if (!TextUtils.isEmpty(localContact)) {
			try {
				JSONObject json = new JSONObject(localContact);
				// optInt yields 0 when the key is absent; malformed JSON or an index past the
				// array end is caught below.
				int index = json.optInt("contact_type");
				mSpinner.setSelection(index);
				String type = mContacts[index];
				// Kept so the spinner callback can refill the contact field only when the restored
				// type is selected again.
				mSaveType = type;
				mSaveContactContent = json.optString("contact_content");
				mContact.setText(mSaveContactContent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Filled only from the preference at KEY_FEEDBACK.
		String localContent = MyPreferenceManager.getString(
				KEY_FEEDBACK, "");
		if (!TextUtils.isEmpty(localContent)) {
			mContent.setText(localContent);
		}
	}

	private void initTitleBar() {
		View headView = findViewById(R.id.in_header);
		TextView tv = ((TextView) headView.findViewById(R.id.tv_center));
		tv.setText(getString(R.string.feedback_title));
		TextView tv1 = ((TextView) headView.findViewById(R.id.tv_left));
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same save sequence as onBackPressed, so leaving by either route stores the
				// contact the same way.
				saveFeedback(mContent.getText().toString());
				checkSaveContactIfNeeded();
				finish();
			}
		});
		mTitleBarRightBtn = ((TextView) headView.findViewById(R.id.tv_right));
		mTitleBarRightBtn.setText(R.string.feedback_send);
		mTitleBarRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(v);
			}
		});
	}

	public void initSpinner() {
		mSpinner = ((Spinner) findViewById(R.id.contact_spinner));
		final String[] contacts = getResources().getStringArray(
				R.array.contact_type);
		// Builds plain black TextViews with 10dp padding, reusing convertView when the spinner
		// supplies one.
		mSpinner.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view;
				if (convertView != null) {
					view = ((TextView) convertView);
				} else {
					int padding = DensityUtil.dip2px(mActivity, 10f);
					view = new TextView(mActivity);
					view.setTextColor(0xff000000);
					view.setPadding(padding, padding, padding, padding);
				}
				view.setText(contacts[position]);
				return view;
			}

			@Override
			public long getItemId(int position) {
				// Id mixes the label hash with its position, so two equal labels still get
				// different ids.
				return contacts[position].hashCode() + position;
			}

			@Override
			public Object getItem(int position) {
				return contacts[position];
			}

			@Override
			public int getCount() {
				return contacts.length;
			}
		});
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View selectedView, int position, long id) {
				// Switching to any type other than the remembered one clears the field, so a value
				// typed for one type is not carried over to another.
				if (!TextUtils.isEmpty(mSaveType) && contacts[position].equals(mSaveType)) {
					mContact.setText(mSaveContactContent);
				}else {
					mContact.setText("");
				}
				mSelectContactTypeIndex = position;
				// Positions 0, 3 and 5 get a text keyboard; every other position gets a numeric
				// one.
				if (position == 0 || position == 3 || position == 5) {
					mContact.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mContact.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void send(View v) {
		String feedbackContent = (mContent.getText().toString()).trim();
		String feedbackContact = mContact.getText().toString().trim();
		// Both values are trimmed before checking, so whitespace alone counts as empty.
		if (!isContentValid(feedbackContent) || !isContactValid(feedbackContact)) {
			return;
		}
		// The contact is stored before the request, so it survives whether the upload succeeds or
		// fails.
		checkSaveContactIfNeeded();
		mProgressBar.setVisibility(View.VISIBLE);
		// Disabled until a callback re-enables it, which blocks a second upload while one is
		// pending.
		mTitleBarRightBtn.setEnabled(false);

		BusinessLogic.uploadFeedback(new YHandler(new YixinHandler() {
			@Override
			protected void onSuccess(String result) {
				ToastUtil.show2Bottom(mActivity,
						R.string.feedback_send_success, 1);
				// On success the stored feedback is reset to an empty string before the screen
				// closes.
				saveFeedback("");
				finish();
				mTitleBarRightBtn.setEnabled(true);
				mProgressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			protected void onFailure(String errorMsgt) {
				ToastUtil.show2Bottom(mActivity,
						R.string.feedback_send_fail);
				mTitleBarRightBtn.setEnabled(true);
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		}, 0), feedbackContent, mContacts[mSelectContactTypeIndex],
				feedbackContact);
	}

	@Override
	public void onBackPressed() {
		saveFeedback(mContent.getText().toString());
		checkSaveContactIfNeeded();
		super.onBackPressed();
	}

	private void checkSaveContactIfNeeded() {
		if (mRemeberContact.isChecked()) {
			saveContact(getJsonContact().toString());
		} else {
			// Writing an empty string makes initData skip the restore next time.
			saveContact("");
		}
	}

	private void saveContact(String content) {
		MyPreferenceManager.commitString(KEY_CONTACT, content);
	}

	private void saveFeedback(String content) {
	}

	/**
	 * Produces {"contact_type": index, "contact_content": text}, the shape initData parses.
	 */
	private JSONObject getJsonContact() {
		JSONObject contact = new JSONObject();
		try {
			contact.put("contact_type", mSelectContactTypeIndex);
			contact.put("contact_content", mContact.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contact;
	}

	private boolean isContentValid(String content) {
		// Requires more than two characters: "ok" (length 2) is rejected, "yes" passes.
		if (TextUtils.isEmpty(content) || content.length() <= CONTENT_MIN_LENGTH) {
			ToastUtil.show2Bottom(mActivity,
					R.string.feedback_content_too_short);

			return false;
		} else if (content.length() > CONTENT_MAX_LENGTH) {
			ToastUtil.show2Bottom(mActivity,
					getString(R.string.feedback_content_too_long, CONTENT_MAX_LENGTH));
			return false;
		}
		return true;
	}

	private boolean isContactValid(String content) {
		// A contact is required whatever type is selected; only its length is capped.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show2Bottom(this, R.string.feedback_contact_empty);
			return false;
		} else if (content.length() > CONTACT_MAX_LENGTH) {
			ToastUtil.show2Bottom(mActivity,
					getString(R.string.feedback_contact_too_long, CONTACT_MAX_LENGTH));
			return false;
		}
		return true;
	}

}
