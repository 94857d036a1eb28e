/*
 * Shows the user's doctors in a list sorted by initial letter, with a side letter bar for jumping
 * to a section. loadData starts a download whose reply comes back on docotrHandler. The handler
 * parses result.doctorList into DoctorClinicInfo objects and hands them to setFilterData.
 * setFilterData tags each doctor with a letter, sorts the list and installs a fresh DoctorAdapter.
 * It relies on characterParser and pinyinComparator, which initView sets up through
 * initRightSlider. Tapping a row opens DoctorRoomActivity with that doctor.
 */
package com.oblerio.yixin.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.ui.adapters.DoctorAdapter;
import com.oblerio.yixin.ui.view.contact.CharacterParser;
import com.oblerio.yixin.ui.view.contact.FilterBar;
import com.oblerio.yixin.ui.view.contact.MyDoctorComparator;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的医生
 */
public class MyDoctorActivity extends AbsBaseActivity {
	private static final String TAG = "MyDoctorActivity";
	private FilterBar sideBar;
	private DoctorAdapter mDoctorAdapter;
	private ListView mListView;
	private List<DoctorClinicInfo> mDoctorList = new ArrayList<DoctorClinicInfo>();
	private MyDoctorComparator pinyinComparator;
	private TextView dialog;
	private CharacterParser characterParser;
	@SuppressLint("HandlerLeak")
	private Handler docotrHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				mProgressBar.setVisibility(View.GONE);
				// arg2 carries the request status: 1 means success and 2 means a connection
				// failure. Any other value only hides the progress bar, which is hidden before the
				// status is checked.
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					// 请求成功
					JSONObject json = new JSONObject((String) msg.obj);
					String doctorList = json.getJSONObject("result").getString(
							"doctorList");
					List<DoctorClinicInfo> resultList = JSON.parseArray(
							doctorList, DoctorClinicInfo.class);
					setFilterData(resultList);
				} else if (reqStatus == 2) {
					// 接口连接失败
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}
			} catch (Exception e) {
				// A missing result or doctorList key, or malformed JSON, lands here and is only
				// logged, so the list keeps whatever it showed before.
				Log.e(TAG, e.getMessage());
			}
		}
	};

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_my_doctor);
	}

	@Override
	public void initTitleBar() {
		((TextView) findViewById(R.id.center_tv))
				.setText(R.string.title_activity_my_doctor);

		View backArea = findViewById(R.id.left_tv);
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		mListView = (ListView) this.findViewById(R.id.lv_doctors);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyDoctorActivity.this,
						DoctorRoomActivity.class);
				Bundle bundle = new Bundle();
				// getItemAtPosition reads from the adapter, so the position maps to the sorted
				// mDoctorList entry and not to the server's order.
				bundle.putSerializable("DoctorClinicInfo", (DoctorClinicInfo) parent.getItemAtPosition(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		initRightSlider();
	}

	private void initRightSlider() {
		this.characterParser = CharacterParser.getInstance();
		this.pinyinComparator = new MyDoctorComparator();
		sideBar = (FilterBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setBarStyle(1);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new FilterBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (mDoctorAdapter != null) {
					// The touched letter's first character is looked up as a section. -1 means no
					// doctor is filed under it, so the list stays where it is. Before any data
					// arrives mDoctorAdapter is null and touches are ignored.
					int position = mDoctorAdapter.getPositionForSection(s
							.charAt(0));
					if (position != -1) {
						mListView.setSelection(position);
					}
				}
			}
		});
	}

	@Override
	public void loadData() {
		super.loadData();
		// The result arrives asynchronously on docotrHandler; until it does, mDoctorList is empty
		// and no adapter is set.
		BusinessLogic.downloadDoctorList(new YHandler(docotrHandler, 0), 0, 100);
	}

	private void setFilterData(List<DoctorClinicInfo> tempList) {
		// The list is cleared and then copied into, so the adapter always holds mDoctorList.
		// tagData runs on tempList, but it sets letters on the same objects that were copied into
		// mDoctorList.
		mDoctorList.clear();
		mDoctorList.addAll(tempList);
		tagData(tempList);
		Collections.sort(mDoctorList, pinyinComparator);
		// A new adapter is built on every reply, so mDoctorAdapter always matches the latest list.
		mDoctorAdapter = new DoctorAdapter(this, R.layout.listview_item_doctor,
				mDoctorList, true);
		mListView.setAdapter(mDoctorAdapter);
	}

	private void tagData(List<DoctorClinicInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			DoctorClinicInfo sortModel = list.get(i);
			// 汉字转换成拼音
			String selling = characterParser.getSelling(sortModel.getDoctorName());
			// If the spelling is "zhang", sortString is "Z" and the doctor is filed under Z. An
			// empty spelling gives "", and a spelling starting with a digit gives that digit.
			// Neither matches [A-Z], so both fall to "#".
			String sortString = selling.isEmpty() ? "" : selling.substring(0, 1)
					.toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
		}
	}

}
