/*
 * Shows hospital departments for a region and opens a doctor search for the one tapped. onCreate
 * reads positionId from the intent, builds the adapter over departmentList, adds
 * PlaceholderFragment and asks BusinessLogic for the list. departmentHandler fills the list from
 * the response and refreshes the adapter. The fragment's ListView uses the same adapter through a
 * static field, and tapping an item starts SearchResultActivity with the region and department
 * IDs.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ClinicHomePageInfo;
import com.oblerio.yixin.core.model.HospitalDepartmentCatalog;
import com.oblerio.yixinhealthy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DepartmentActivity extends Activity {

	/**
	 * The adapter holds this list by reference, and the handler changes it in place so the adapter
	 * sees each update.
	 */
	private List<HospitalDepartmentCatalog> departmentList = new ArrayList<HospitalDepartmentCatalog>();

	/**
	 * Static so the static fragment can bind it; each onCreate replaces it, and onDestroy clears
	 * it only if it still belongs to that activity.
	 */
	private static DepartmentAdapter mDepartmentAdapter;

	private Handler departmentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				// arg2 carries the request status: 1 means a response string is in obj, 2 means a
				// network failure, and other values are ignored.
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					String rsp = (String) (msg.obj);
					JSONObject jsonObject = new JSONObject(rsp);
					int resultCode = jsonObject.getInt("resultCode");
					List<HospitalDepartmentCatalog> tempList = null;
					if (resultCode == 0) {
						// Reads the key departmenList; when it is absent, tempList stays null and
						// the list is cleared to empty.
						if (jsonObject.has("departmenList")) {
							tempList = new Gson().fromJson(jsonObject.getString("departmenList"),
									new TypeToken<List<HospitalDepartmentCatalog>>() {
									}.getType());
						}
						// Clearing and then calling addAll keeps the same list object the adapter
						// wraps; assigning a new list would leave the adapter showing the old one.
						departmentList.clear();
						if (tempList != null) {
							departmentList.addAll(tempList);
						}
						mDepartmentAdapter.notifyDataSetChanged();
					} else {
						// A non-zero resultCode leaves the current list untouched and shows
						// resultMessage.
						Toast.makeText(getApplicationContext(), jsonObject.getString("resultMessage"),
								Toast.LENGTH_SHORT).show();
					}
				} else if (reqStatus == 2) {
					Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Static for the same reason as the adapter: the click listener in the static fragment sends
	 * it as regionCode.
	 */
	static String positionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_department);

		positionId = getIntent().getStringExtra("positionId");
		// Built before the fragment is added and the query is sent, since both the fragment's list
		// and the response handler read the static adapter.
		mDepartmentAdapter = new DepartmentAdapter(this, 0, departmentList);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}

		// The response comes back through departmentHandler, which reads arg2 and obj as described
		// there.
		BusinessLogic.queryDepartmentList(new YHandler(departmentHandler, 0), positionId);
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have stored its own adapter here, so only this activity's
		// own adapter is released.
		if (mDepartmentAdapter != null && mDepartmentAdapter.getContext() == this) {
			mDepartmentAdapter = null;
		}
		super.onDestroy();
	}

	private class DepartmentAdapter extends ArrayAdapter<HospitalDepartmentCatalog> {

		public DepartmentAdapter(Context context, int textViewResourceId, List<HospitalDepartmentCatalog> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DepartmentHolder departmentHolder;

			// Recycled rows keep their holder in the tag, so findViewById runs only once per
			// inflated row.
			if (convertView != null) {
				departmentHolder = (DepartmentHolder) convertView.getTag();
			} else {
				// Inflated with a null parent, so the layout parameters on the item layout's root
				// are not applied.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_department, null);
				departmentHolder = new DepartmentHolder(convertView);
				convertView.setTag(departmentHolder);
			}

			departmentHolder.populate(getItem(position));
			return convertView;
		}

		class DepartmentHolder {
			private TextView tv_department;

			public DepartmentHolder(View view) {
				tv_department = (TextView) view.findViewById(R.id.tv_department);
			}

			void populate(HospitalDepartmentCatalog item) {
				tv_department.setText(item.getName());
			}
		}

	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		private ListView lv_departments;

		public PlaceholderFragment() {
		}

		String mDepartmentName;

		private Handler doctorsHandler = new Handler(Looper.myLooper()) {

			@Override
			public void handleMessage(Message msg) {

				try {
					if (getActivity() != null) {
						int reqStatus = msg.arg2;
						if (reqStatus == 1) {
							String rsp = (String) (msg.obj);
							JSONObject jsonObject = new JSONObject(rsp);
							int resultCode = jsonObject.getInt("resultCode");
							List<ClinicHomePageInfo> tempList = null;
							if (resultCode == 0) {
								if (jsonObject.has("doctorList")) {
									tempList = new Gson().fromJson(jsonObject.getString("doctorList"),
											new TypeToken<List<ClinicHomePageInfo>>() {
											}.getType());
								}
								Intent intent = new Intent(getActivity(), SearchResultActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("mDoctorList", (Serializable) tempList);
								intent.putExtras(bundle);
								intent.putExtra("title", mDepartmentName + " 的搜索结果");
								intent.putExtra("result_type", "ClinicHomePageInfo");
								startActivity(intent);
							} else {
								Toast.makeText(getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT)
										.show();
							}
						} else if (reqStatus == 2) {
							Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_department, container, false);
			return rootView;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			// Binds to the activity's static adapter, which onCreate sets before adding this
			// fragment.
			lv_departments = (ListView) view.findViewById(R.id.lv_departments);
			lv_departments.setAdapter(mDepartmentAdapter);
			lv_departments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					HospitalDepartmentCatalog item = (HospitalDepartmentCatalog) parent.getItemAtPosition(position);
					// The name is kept in mDepartmentName and also titles the results screen.
					mDepartmentName = item.getName();
					Intent intent = new Intent(getActivity(), SearchResultActivity.class);
					intent.putExtra("title", mDepartmentName + " 的搜索结果");
					intent.putExtra("result_type", "ClinicHomePageInfo");
					// regionCode is the static positionId from the activity's intent, and
					// departmentId is the item ID as a string.
					intent.putExtra("regionCode", positionId);
					intent.putExtra("departmentId", String.valueOf(item.getId()));
					startActivity(intent);
				}

			});
			View headView = view.findViewById(R.id.in_header);
			TextView tv_center = (TextView) headView.findViewById(R.id.tv_center);
			tv_center.setText("选择科室");
			TextView tv_left = (TextView) headView.findViewById(R.id.tv_left);
			tv_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The header's left text acts as a back button and finishes the host activity.
					getActivity().finish();
				}
			});
		}

	}
}
