/*
 * Lists regions fetched from the server so the user can open the hospitals of a tapped region, and
 * searches doctors by a name typed into the text field. The activity only hosts one fragment. The
 * fragment starts the region query in onCreate and shares regionList with its adapter, so the
 * reply handler fills that list and the rows refresh. A name search shows a non-cancelable
 * progress dialog that the search handler dismisses before it forwards the results to
 * DoctorListActivity or shows a toast. In both handlers msg.arg2 is the request status: 1 means a
 * reply to use and 2 shows the network-error toast.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.core.model.GeneralRegion;
import com.oblerio.yixinhealthy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindDoctorByPosition extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_doctor_by_position);
		// Adds the fragment only on first creation; after a recreate the fragment manager restores
		// the existing one, so adding again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}
	

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		private EditText mSearchText;

		/**
		 * The adapter wraps this same list object, so the handler must change it in place with
		 * clear and addAll rather than assign a new list.
		 */
		private List<GeneralRegion> regionList = new ArrayList<GeneralRegion>();
		private String currentLocation = "正在获取地点信息";

		private TextView tv_current_position;
		private ListView lv_positions;

		private ProgressDialog progressDialog;
		
		private GeneralRegionAdapter mGeneralRegionAdapter;

		public PlaceholderFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Built here, before the query is sent, so the adapter exists when the reply calls
			// notifyDataSetChanged; resource id 0 does no harm because getView inflates its own
			// row layout.
			mGeneralRegionAdapter = new GeneralRegionAdapter(getActivity(), 0, regionList);
			// Sent before any view exists; the reply only touches the adapter and its list, so it
			// does not need the ListView yet.
			BusinessLogic.queryPositionList(new YHandler(positionHandler, 0));
		}
		/**
		 * Bound to the looper of the thread that builds the fragment, so handleMessage runs on
		 * that thread.
		 */
		private Handler positionHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The outer catch also covers non-JSON failures, such as getActivity() returning
				// null when a reply arrives after the fragment is detached.
				try {
					int reqStatus = msg.arg2;
					if (reqStatus == 1) {
						String rsp = (String) msg.obj;
						try {
							JSONObject jsonObject = new JSONObject(rsp);
							int resultCode = jsonObject.getInt("resultCode");
							List<GeneralRegion> tempList = null;
							// On resultCode 0 the list is always cleared, so a reply without
							// "regionList" empties the screen instead of keeping old rows.
							if (resultCode == 0) {
								if (jsonObject.has("regionList")) {
									// getString hands the array's JSON text to Gson, and the
									// TypeToken keeps the element type so the items come back as
									// GeneralRegion.
									tempList = new Gson().fromJson(
											jsonObject.getString("regionList"),
											new TypeToken<List<GeneralRegion>>() {
											}.getType());
								
								}
								regionList.clear();
								if (tempList != null) {
									regionList.addAll(tempList);
								}
								mGeneralRegionAdapter.notifyDataSetChanged();
							} else {
								ToastUtil.show2Bottom(getActivity().getApplicationContext(),
										jsonObject.getString("resultMessage"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (reqStatus == 2) {
						ToastUtil.show2Bottom(getActivity().getApplicationContext(),
								R.string.network_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		/**
		 * Unlike positionHandler, status 1 here carries an already built list of DoctorClinicInfo
		 * in msg.obj, and status 0 carries raw JSON with an error message.
		 */
		private Handler searchNameHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int reqStatus = msg.arg2;
				// Dismissed before any branch so the non-cancelable dialog comes down for every
				// status.
				progressDialog.dismiss();
				if (reqStatus == 1) {
					List<DoctorClinicInfo> list = (List<DoctorClinicInfo>) msg.obj;
					Intent intent = new Intent(getActivity().getApplicationContext(),
							DoctorListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mDoctorList", (Serializable) list);
					intent.putExtras(bundle);
					intent.putExtra("result_type", "DoctorClinicInfo");
					// The title reuses the current field text; for example, a search for 王 gives
					// "王 的搜索结果".
					intent.putExtra("title", mSearchText.getText().toString()
							+ " 的搜索结果");
					startActivity(intent);
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getActivity().getApplicationContext(),
							R.string.network_error);
				} else if (reqStatus == 0) {
					String rsp = (String) msg.obj;
					try {
						String resultMessage = new JSONObject(rsp).getString("resultMessage");
						ToastUtil.show2Bottom(getActivity().getApplicationContext(), resultMessage);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_find_doctor_by_position, container, false);
			return rootView;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			lv_positions = (ListView) view.findViewById(R.id.lv_positions);
			lv_positions.setAdapter(mGeneralRegionAdapter);
			lv_positions.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getItemAtPosition returns the GeneralRegion at that row of regionList, whose
					// code and name go to the hospital list.
					GeneralRegion region = (GeneralRegion) parent.getItemAtPosition(position);
					HospitalListActivity.actionStart(getActivity(), region.getRegionCode(),region.getRegionName());
				}
				
			});
			tv_current_position = (TextView) view
					.findViewById(R.id.tv_current_position);

			mSearchText = (EditText) view.findViewById(R.id.et_search_text);
			mSearchText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							String name = mSearchText.getText().toString();
							// An empty field only shows a toast; returning true consumes the
							// action so no search is sent.
							if (TextUtils.isEmpty(name)) {
								ToastUtil.show2Bottom(
										getActivity().getApplicationContext(), "请输入关键词");
								return true;
							}
							// A search is sent only when the callback comes with a KeyEvent; a
							// null event just returns false.
							if (event != null) {
								progressDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressDialog.setIndeterminate(true);
								progressDialog.setCancelable(false);
								progressDialog.setMessage("正在搜索...");
								progressDialog.show();
								BusinessLogic.searchDoctorByName(new YHandler(
										searchNameHandler, 0), mSearchText
										.getText().toString(), "0", "100");
							}
							return false;
						}
					});

			// Created after the listener is set, which works because the listener only runs later
			// on user input.
			progressDialog = new ProgressDialog(getActivity());
			
			View headView = view.findViewById(R.id.in_header);
			TextView tvCenter = (TextView) headView.findViewById(R.id.tv_center);
			tvCenter.setText("选择地区");
			TextView tvLeft = (TextView) headView.findViewById(R.id.tv_left);
			tvLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}

		@Override
		public void onStop() {
			super.onStop();
		}
		
		class GeneralRegionAdapter extends ArrayAdapter<GeneralRegion>{

			public GeneralRegionAdapter(Context context, int textViewResourceId,
					List<GeneralRegion> objects) {
				super(context, textViewResourceId, objects);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				GeneralRegionHolder generalRegionHolder;
				
				// Recycled rows already carry their holder in the tag, so findViewById runs only
				// once per inflated row.
				if (convertView != null) {
					generalRegionHolder = (GeneralRegionHolder) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_position, null);
					generalRegionHolder = new GeneralRegionHolder(convertView);
					convertView.setTag(generalRegionHolder);
				}
				generalRegionHolder.populate(getItem(position));
				return convertView;
			}
			
			class GeneralRegionHolder{
				private TextView tv_position;
				public GeneralRegionHolder(View view) {
					tv_position = (TextView) view.findViewById(R.id.tv_position);
				}
				
				void populate(GeneralRegion item){
					 tv_position.setText(item.getRegionName());
				}
			}
			
		}

	}

}
