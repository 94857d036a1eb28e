/*
 * Shows one consultation case: the patient's profile, case category, description and up to eight
 * pictures sit in a list header, and every question with its answer follows as a row. onCreate
 * reads caseId and status from the launching intent, builds the header, footer and adapter, then
 * requests the case detail with getHandler as the reply target. getHandler parses the JSON reply,
 * fills the header and replaces the three question lists, with mDataList holding the plain
 * questions followed by the detail questions, an order QuestionAdapter relies on for numbering.
 * Only status 3 offers the add button, which opens ConsultContinueActivity, and a RESULT_OK return
 * sends the same request again.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ClinicCaseQuestion;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.ui.view.ExpandableHeightGridView;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultActivity extends Activity {

	// image
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	// consult
	private ListView lv_consult_detail;
	/**
	 * Inflated once in onCreate and added to the list; loadListHeader refills this same view on
	 * each successful reply.
	 */
	private View mListHeader;
	private View mListFooter;
	private QuestionAdapter mAdapter;
	/**
	 * Backing list of mAdapter: the contents of mQuestionList followed by those of
	 * mDetailQuestionList, rebuilt together in getHandler.
	 */
	private ArrayList<ClinicCaseQuestion> mDataList = new ArrayList<ClinicCaseQuestion>();
	private ArrayList<ClinicCaseQuestion> mQuestionList = new ArrayList<ClinicCaseQuestion>();
	/**
	 * QuestionHolder.populate calls contains on this list to decide whether a row gets the
	 * new-question title and restarted numbering.
	 */
	private ArrayList<ClinicCaseQuestion> mDetailQuestionList = new ArrayList<ClinicCaseQuestion>();

	public final int REQUESTCODE_ANSWER = 1;
	public final int maxImageNum = 8;
	/**
	 * Read from the intent with a default of 0, which falls into the default branch and hides the
	 * footer hint and button.
	 */
	private int status;
	private String caseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_consult);

		// listview
		lv_consult_detail = (ListView) findViewById(R.id.lv_consult_detail);

		caseId = getIntent().getStringExtra("caseId");
		status = getIntent().getIntExtra("status", 0);
		// header
		View headView = findViewById(R.id.in_header);
		TextView center = (TextView) headView.findViewById(R.id.tv_center);
		center.setText("大病咨询详情");
		TextView left = (TextView) headView.findViewById(R.id.tv_left);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mListHeader = getLayoutInflater().inflate(
				R.layout.listview_header_consult, null);
		mListFooter = getLayoutInflater().inflate(
				R.layout.listview_footer_consult, null);

		Button bt_add = (Button) mListFooter.findViewById(R.id.bt_add);
		TextView tv_hint = (TextView) mListFooter.findViewById(R.id.tv_hint);

			 // Only status 3 shows the hint and wires the add button; the listener uses caseId,
			 // which has already been read from the intent above.
			 switch(status){
			 case 3:
				 tv_hint.setVisibility(View.VISIBLE);
				 tv_hint.setText("医生已经回答您的问题，若有需求请增加追问。");
				 bt_add.setVisibility(View.VISIBLE);
					bt_add.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ConsultActivity.this,ConsultContinueActivity.class);
							intent.putExtra("caseId", caseId);
							// Request code 0 is passed, and onActivityResult does not check it, so
							// any RESULT_OK from the started screen triggers a reload.
							startActivityForResult(intent,0);
						}
					});
			 break;
			 default: 
				 tv_hint.setVisibility(View.GONE);
				 bt_add.setVisibility(View.GONE); break;
			 }
			 

		lv_consult_detail = (ListView) findViewById(R.id.lv_consult_detail);

		// Header and footer are added before setAdapter, which older ListView versions require.
		lv_consult_detail.addHeaderView(mListHeader);
		lv_consult_detail.addFooterView(mListFooter);
		// Resource id 0 is never used for inflation because getView is overridden; the adapter
		// shares mDataList, so getHandler updates rows by refilling that list and calling
		// notifyDataSetChanged.
		mAdapter = new QuestionAdapter(this, 0, mDataList);
		lv_consult_detail.setAdapter(mAdapter);
		// The reply comes back through getHandler; until then the header and footer show their
		// layout defaults and the list has no rows.
		BusinessLogic.getCaseDetail(new YHandler(getHandler, 0), caseId, "0");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ConsultContinueActivity sets RESULT_OK only after a successful save, so only then is the
		// detail fetched again; cancelling with back or the left button changes nothing.
		if(resultCode == RESULT_OK){
			BusinessLogic.getCaseDetail(new YHandler(getHandler, 0), caseId, "0");
		}
	}
	// load header
	private void loadListHeader(View listHeader, UserGeneral ug, String tag,String detail,JSONArray filelist) {
		// image
		ImageView iv_header = (ImageView) listHeader
				.findViewById(R.id.iv_header);
		TextView name = (TextView) listHeader.findViewById(R.id.tv_name);
		TextView sex = (TextView) listHeader.findViewById(R.id.tv_sex);
		TextView age = (TextView) listHeader.findViewById(R.id.tv_age);

		TextView tv_detail = (TextView) listHeader
				.findViewById(R.id.tv_detail);

		TextView tv_tag = (TextView) listHeader.findViewById(R.id.tv_tag);

		ExpandableHeightGridView gv_pic = (ExpandableHeightGridView) listHeader
				.findViewById(R.id.gv_pic);

		mImageLoader.displayImage(ug.getUserImageURL(),
				iv_header, options, animateFirstListener);

		name.setText(ug.getRealName());
		// A null sex hides the field; 0 selects the first label and any other value the second.
		if (ug.getSex() != null) {
			sex.setText(ug.getSex() == 0 ? "男" : "女");
			sex.setVisibility(View.VISIBLE);
		} else {
			sex.setVisibility(View.GONE);
		}
		
		age.setText("");
		tv_tag.setText(tag);
		
		tv_detail.setText(detail);
		
		List<String> piclist = new ArrayList<String>();
		try {
			// At most 8 entries are taken; a JSONException ends the loop but keeps the paths
			// already added, so the grid still shows those.
			for (int i = 0; i < filelist.length() && i < 8; i++) {
				JSONObject json = filelist.getJSONObject(i);
				String path = json.getString("path");
				piclist.add(path);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		PictureAdapter picAdapter = new PictureAdapter(this, 0,
				piclist);
		gv_pic.setAdapter(picAdapter);
		gv_pic.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// keep the header's children from taking focus
		((ViewGroup) listHeader)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	// load footer
	private void loadListFooter(View listFooter) {

	}

	// picture
	private class PictureAdapter extends ArrayAdapter<String> {

		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private DisplayImageOptions options;

		public PictureAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			Drawable defaultImagePic = getContext().getResources().getDrawable(
					R.drawable.image_holder_180);

			// The same drawable covers loading, empty URI and failure; images are cached in memory
			// and on disk and decoded at a power-of-two sample size.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultImagePic)
					.showImageForEmptyUri(defaultImagePic)
					.showImageOnFail(defaultImagePic).cacheInMemory(true)
					.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built only when there is no recycled view;
			// AbsListView.LayoutParams sized from dimension resources is used because the parent
			// is a grid.
			if (convertView == null) {
				ImageView iv = new ImageView(getContext());

				int width = ConsultActivity.this.getResources()
						.getDimensionPixelSize(R.dimen.gridview_picture_width);

				int height = ConsultActivity.this.getResources()
						.getDimensionPixelSize(R.dimen.gridview_picture_height);

				iv.setLayoutParams(new AbsListView.LayoutParams(width, height));
				convertView = iv;

			}

			// This runs for recycled cells too, so a reused ImageView is rebound to the URL at
			// this position.
			mImageLoader.displayImage(getItem(position),
					(ImageView) convertView, options, animateFirstListener);
			return convertView;
		}
	}

	// question
	public class QuestionAdapter extends ArrayAdapter<ClinicCaseQuestion> {
		/**
		 * Receives the questionId of each unanswered row as it is bound.
		 */
		List<String> mEditableList = new ArrayList<String>();

		public QuestionAdapter(Context context, int textViewResourceId,
				List<ClinicCaseQuestion> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QuestionHolder qh;
			// A recycled row already carries its QuestionHolder in the tag, so the findViewById
			// lookups run only once per inflated row.
			if (convertView != null) {
				qh = (QuestionHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.listview_item_consult_question, null);
				qh = new QuestionHolder(convertView);
				convertView.setTag(qh);
			}

			qh.populate(getItem(position), position);
			return convertView;
		}

		public class QuestionHolder {
			private TextView tv_title;
			private TextView tv_question;
			private TextView tv_answer;
			private TextView tv_to_answer;

			public QuestionHolder(View view) {
				tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_question = (TextView) view.findViewById(R.id.tv_question);

				tv_answer = (TextView) view.findViewById(R.id.tv_answer);
				tv_to_answer = (TextView) view.findViewById(R.id.tv_to_answer);
			}

			public void populate(ClinicCaseQuestion item, int position) {
				// title
				boolean isNewQuestion = mDetailQuestionList.contains(item);
				String title = null;
				if (isNewQuestion) {
					title = getResources().getString(R.string.text_new_question);
				} else {
					title = getResources().getString(R.string.text_question);
				}
				int number;
				if (isNewQuestion) {
					// Example: with 3 plain and 2 detail questions, positions 0–2 are numbered 1–3
					// with text_question, and positions 3 and 4 become 3−3+1=1 and 2 with
					// text_new_question.
					number = position - mQuestionList.size() + 1;
				} else {
					number = position + 1;
				}
				tv_title.setText(title + number);
				// question
				tv_question.setText(item.getContent());
				// answer
				if (item.getAnswer() != null && !"".equals(item.getAnswer())) {
					tv_answer.setVisibility(View.VISIBLE);
					tv_answer.setText(item.getAnswer());
					tv_to_answer.setVisibility(View.GONE);
				} else {
					mEditableList.add(item.getQuestionId());
					// INVISIBLE rather than GONE keeps the answer's space in the row layout.
					tv_answer.setVisibility(View.INVISIBLE);

					tv_to_answer.setVisibility(View.VISIBLE);

				}
			}

		}
	}
	
	boolean isBusy = false;

	/**
	 * Created with the looper of the thread constructing the activity, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler getHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				int reqStatus = msg.arg2;

				// arg2 of 1 carries a JSON string in obj and 2 means a network error; any other
				// value is ignored.
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					JSONObject json;
					try {
						json = new JSONObject(rsp);
						int resultCode = json.getInt("resultCode");
						if (resultCode == 0) {
							
							// resultMap and caseDetail are read as text and parsed again as
							// objects; a missing key throws JSONException before any list is
							// cleared, leaving the previous header and rows in place.
							JSONObject map = new JSONObject(json
									.getString("resultMap"));

							String questionList = map
									.getString("questionList");
 

							String detailQuestionList = map
									.getString("detailQuestionList");

							String userGeneral = map.getString("userGeneral");
							ArrayList<ClinicCaseQuestion> list1 = new Gson()
									.fromJson(
											questionList,
											new TypeToken<ArrayList<ClinicCaseQuestion>>() {
											}.getType());
							ArrayList<ClinicCaseQuestion> list2 = new Gson()
							.fromJson(
									detailQuestionList,
									new TypeToken<ArrayList<ClinicCaseQuestion>>() {
									}.getType());
							
							mUserGeneral = new Gson().fromJson(userGeneral, UserGeneral.class);
							
							String tag = new JSONObject(map.getString("caseDetail")).getString("caseModeText");
							String detail = new JSONObject(map.getString("caseDetail")).getString("caseContent");
							JSONArray filelist = map.getJSONArray("fileList");
							loadListHeader(mListHeader, mUserGeneral,tag,detail,filelist);
							loadListFooter(mListFooter);
							
							// mDataList must receive list1 before list2, because populate numbers
							// new questions by subtracting mQuestionList.size() from the position.
							mQuestionList.clear();
							mQuestionList.addAll(list1);
							mDetailQuestionList.clear();
							mDetailQuestionList.addAll(list2);
							mDataList.clear();
							mDataList.addAll(list1);
							mDataList.addAll(list2);
							mAdapter.notifyDataSetChanged();
							
						} else {
							// A nonzero resultCode only shows the server's resultMessage; the list
							// and header stay as they were.
							String resultMessage = json
									.getString("resultMessage");
							ToastUtil.show2Bottom(getApplicationContext(),
									resultMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}
			} catch (Exception e) {
				// The outer catch also absorbs non-JSON failures such as a ClassCastException on
				// obj, so nothing propagates out of handleMessage.
				e.printStackTrace();
			}
		}

	};

	/**
	 * Set from userGeneral on each successful reply and passed to loadListHeader.
	 */
	UserGeneral mUserGeneral;

}
