/*
 * Shows a grid of hospital departments fetched at startup and lets the user either open results
 * for one department or search doctors by name. onCreate wires the header, the grid and the search
 * box, then requests the department list. The reply reaches departmentHandler, which refills
 * mDepartmentList (shared with DepartmentAdapter) and refreshes the grid. Tapping a department
 * opens SearchResultActivity with only the department id. A name search instead calls
 * BusinessLogic.searchDoctorByName first, and searchNameHandler then starts SearchResultActivity
 * with the returned list. Each reply handler reads a status from msg.arg2 and its payload from
 * msg.obj.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ClinicHomePageInfoWithCase;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.core.model.HospitalDepartmentCatalog;
import com.oblerio.yixinhealthy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindDoctorActivity extends Activity {

    private GridView mDepartmentListGridView;
    private DepartmentAdapter mDepartmentAdapter;
    /**
     * Backing list for DepartmentAdapter; it is only cleared and refilled in place, never
     * reassigned, so the adapter always reads the same instance.
     */
    private List<HospitalDepartmentCatalog> mDepartmentList = new ArrayList<HospitalDepartmentCatalog>();
    private EditText mSearchText;
    private RelativeLayout mGrayForeground;
    /**
     * Name of the department last tapped in the grid, used to build the result screen title.
     */
    private String mDepartmentName = "";
    /**
     * Assigned at the end of onCreate; the editor listener reads it only when the user acts, which
     * happens after onCreate has returned.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_doctor);

        View headView = (View) findViewById(R.id.in_header);
        TextView tvCenter = (TextView) headView.findViewById(R.id.tv_center);
        tvCenter.setText(getString(R.string.title_activity_find_doctor));
        TextView tvLeft = (TextView) headView.findViewById(R.id.tv_left);
        tvLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FindDoctorActivity.this.finish();

            }
        });
        TextView tvRight = (TextView) headView.findViewById(R.id.tv_right);
        tvRight.setText("地区");
        tvRight.setTextSize(20);
        // The right header button switches to FindDoctorByPosition, a separate screen, and leaves
        // this one on the back stack.
        tvRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindDoctorActivity.this, FindDoctorByPosition.class);
                FindDoctorActivity.this.startActivity(intent);
                
            }
        });

        mDepartmentListGridView = (GridView) findViewById(R.id.gv_departments);

        mDepartmentAdapter = new DepartmentAdapter(this);
        mDepartmentListGridView.setAdapter(mDepartmentAdapter);
        mDepartmentListGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Items come from mDepartmentList, which departmentHandler fills only with
                // non-null entries, so getName is called on a real object.
                HospitalDepartmentCatalog item = (HospitalDepartmentCatalog) parent
                        .getItemAtPosition(position);
                mDepartmentName = item.getName();
                
                Intent intent = new Intent(FindDoctorActivity.this, SearchResultActivity.class);
                // The target screen gets the department id as a string plus a result type tag, not
                // a list of doctors, so it must load the results itself; compare
                // searchNameHandler, which passes a ready list.
                intent.putExtra("title",
                        mDepartmentName + "的搜索结果");
                intent.putExtra("result_type", "ClinicHomePageInfoWithCase");
                intent.putExtra("departmentId", String.valueOf(item.getId()));

                FindDoctorActivity.this.startActivity(intent);
            }
        });

        mGrayForeground = (RelativeLayout) findViewById(R.id.rl_gray);
        mGrayForeground.setVisibility(View.INVISIBLE);
        mSearchText = (EditText) findViewById(R.id.et_search_text);
        mSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The gray overlay stays visible while the box holds any text and hides again when
                // it is emptied, e.g. typing "a" shows it and deleting that character hides it.
                if (mSearchText.getText().toString().equals("")) {
                    mGrayForeground.setVisibility(View.INVISIBLE);
                } else {
                    mGrayForeground.setVisibility(View.VISIBLE);
                }

            }
        });
        mSearchText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String name = mSearchText.getText().toString();
                // An empty name shows a prompt and returns true, which consumes the action so the
                // editor does nothing further.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getApplicationContext(), "请输入医生的名字", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // A search starts only when a KeyEvent comes with the action; a call carrying only
                // an actionId and a null event falls through to return false without searching.
                if (event != null) {
                    // The dialog is non-cancelable, so it stays up until searchNameHandler
                    // dismisses it on a reply.
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("正在搜索...");
                    progressDialog.show();
                    BusinessLogic.searchDoctorByName(new YHandler(searchNameHandler, 0),
                            mSearchText.getText().toString(),
                            "0", "100");
                }
                // Returning false lets the editor also apply its default handling for this action.
                return false;
            }
        });
        
        progressDialog = new ProgressDialog(this);

        // Started last, after the adapter and handlers exist, so the reply always finds
        // mDepartmentAdapter set.
        BusinessLogic.downloadDepartmentList(new YHandler(departmentHandler, 0));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.find_doctor, menu);
        return true;
    }

    /**
     * Grid adapter that reads the activity's mDepartmentList directly; it reuses row views through
     * DepartmentHolder and picks an icon by department name.
     */
    class DepartmentAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        
        /**
         * Maps an exact department name string to a drawable id. A name not found here falls back
         * to a placeholder image in populateFromDepartment.
         */
        private Map<String, Integer> iconMap = new HashMap<>();

        public DepartmentAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            initIconMap();
        }
        
        private void initIconMap() {
            iconMap.put("内科", R.drawable.department_icon_neike);
            iconMap.put("神经内科", R.drawable.department_icon_shenjingneike);
            iconMap.put("心血管内科", R.drawable.department_icon_xinxueguanneike); 
            iconMap.put("血液科", R.drawable.department_icon_xueyeke);  
            iconMap.put("肾病科", R.drawable.department_icon_shenbingke); 
            iconMap.put("呼吸内科", R.drawable.department_icon_huxineike); 
            iconMap.put("免疫内科", R.drawable.department_icon_mianyineike); 
            iconMap.put("外科", R.drawable.department_icon_waike); 
            iconMap.put("泌尿外科", R.drawable.department_icon_miniaowaike);
            iconMap.put("胸外科", R.drawable.department_icon_xiongwaike); 
            iconMap.put("心血管外科", R.drawable.department_icon_xinxueguanwaike); 
            iconMap.put("神经外科", R.drawable.department_icon_shenjingwaike); 
            iconMap.put("肝胆外科", R.drawable.department_icon_gandanwaike); 
            iconMap.put("头颈外科", R.drawable.department_icon_toujingwaike); 
            iconMap.put("骨科", R.drawable.department_icon_guke); 
            iconMap.put("妇产科", R.drawable.department_icon_fuchanke); 
            iconMap.put("儿科", R.drawable.department_icon_erke);
            iconMap.put("眼科", R.drawable.department_icon_yanke); 
            iconMap.put("口腔科", R.drawable.department_icon_kouqiangke); 
            iconMap.put("耳鼻咽喉科", R.drawable.department_icon_erbiyanhouke);
            iconMap.put("肿瘤科", R.drawable.department_icon_zhongliuke); 
            iconMap.put("皮肤科", R.drawable.department_icon_pifuke); 
            iconMap.put("烧伤科", R.drawable.department_icon_shaoshangke);
            iconMap.put("精神心理科", R.drawable.department_icon_jingshenxinlike);
            iconMap.put("中医科", R.drawable.department_icon_zhongyike); 
            iconMap.put("理疗科", R.drawable.department_icon_liliaoke);
            iconMap.put("营养科", R.drawable.department_icon_yingyangke); 
            iconMap.put("放射科", R.drawable.department_icon_fangsheke);
            iconMap.put("重症监护室", R.drawable.department_icon_zhongzhengjianhushi);
            iconMap.put("急诊科", R.drawable.department_icon_jizhenke); 
            iconMap.put("检验科", R.drawable.department_icon_jianyanke); 
            iconMap.put("体检科", R.drawable.department_icon_tijianke);
            iconMap.put("生殖中心", R.drawable.department_icon_shengzhizhongxin);
            iconMap.put("男科", R.drawable.department_icon_nanke); 
            iconMap.put("中西医结合科", R.drawable.department_icon_zhongxiyijieheke);
            iconMap.put("麻醉科", R.drawable.department_icon_mazuike);
            iconMap.put("肛肠科", R.drawable.department_icon_gangchangke); 
            iconMap.put("传染病科", R.drawable.department_icon_chuanranbingke);
            iconMap.put("病理科", R.drawable.department_icon_binglike); 
            iconMap.put("超声科", R.drawable.department_icon_chaoshengke); 
            iconMap.put("医学影像科", R.drawable.department_icon_yixueyingxiangke); 
            iconMap.put("其他", R.drawable.department_icon_qita); 
            iconMap.put("社区", R.drawable.department_icon_shequ); 
        }

        @Override
        public int getCount() {
            // Never negative; an empty list gives 0 cells, which is the state until the department
            // reply arrives.
            return mDepartmentList == null ? 0 : mDepartmentList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDepartmentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so the onItemClick id argument carries no department
            // id; the click code reads item.getId() instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DepartmentHolder departmentHolder;

            // A fresh row is inflated only when there is no recycled view. A recycled row keeps
            // its holder in the tag, so findViewById runs once per row view rather than once per
            // bind.
            if (convertView == null) {
                // Inflated with a null parent, so layout params from the item XML root are not
                // applied against the grid.
                convertView = mInflater.inflate(R.layout.gridview_item_department, null);
                departmentHolder = new DepartmentHolder(convertView);
                convertView.setTag(departmentHolder);
            } else {
                departmentHolder = (DepartmentHolder) convertView.getTag();
            }

            departmentHolder.populateFromDepartment((HospitalDepartmentCatalog) this
                    .getItem(position));

            return convertView;
        }

        /**
         * Caches the two child views of one row so rebinding a recycled row only sets text and
         * image.
         */
        class DepartmentHolder {
            private TextView name = null;
            private ImageView iv_department = null;

            DepartmentHolder(View row) {
                name = (TextView) row.findViewById(R.id.tv_department_name);
                iv_department = (ImageView) row.findViewById(R.id.iv_department);
            }

            void populateFromDepartment(HospitalDepartmentCatalog item) {
                // A null item leaves the row showing whatever it held from its previous binding.
                if (item != null) {
                    name.setText(item.getName());
                    Drawable drawable;
                    // The lookup uses the exact name text; e.g. a name with an extra space would
                    // miss and get image_holder_120.
                    if(iconMap.containsKey(item.getName())){
                        drawable = getResources().getDrawable(iconMap.get(item.getName()));
                    } else {
                        drawable = getResources().getDrawable(R.drawable.image_holder_120);
                    }
                    iv_department.setImageDrawable(drawable);
                }
            }

        }
    }

    /**
     * Created in a field initializer on the thread building the activity, so it is bound to that
     * thread's Looper and handleMessage may touch views. Status 1 carries a department list, 2 a
     * network failure, and 0 a JSON string with resultMessage; any other value is ignored.
     */
    private Handler departmentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                List<HospitalDepartmentCatalog> temp = (List<HospitalDepartmentCatalog>) msg.obj;
                // Clearing before copying means a reply replaces the grid contents instead of
                // appending, so a repeated download does not duplicate cells.
                mDepartmentList.clear();
                for (HospitalDepartmentCatalog item : temp) {
                    // Null entries are dropped so every adapter item and every clicked item has a
                    // department object.
                    if (item != null) {
                        mDepartmentList.add(item);
                    }
                }
                mDepartmentAdapter.notifyDataSetChanged();
            } else if (reqStatus == 2) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error,
                        Toast.LENGTH_SHORT);
                // Raises the network-error toast toward the top of the screen with a 100 pixel
                // vertical offset.
                toast.setGravity(Gravity.TOP, 0, 100);
                toast.show();
            } else if (reqStatus == 0) {
                String rsp = (String) msg.obj;
                // If the body is not JSON or lacks resultMessage, the exception is only printed
                // and the user sees no message.
                try {
                    JSONObject json = new JSONObject(rsp);
                    String resultMessage = json.getString("resultMessage");
                    Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Handler searchCfgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int reqStatus = msg.arg2;
            progressDialog.dismiss();

            if (reqStatus == 1) {
                List<ClinicHomePageInfoWithCase> doctorList = (List<ClinicHomePageInfoWithCase>) msg.obj;
                
                Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
                Bundle bundle = new Bundle();
        		bundle.putSerializable("mDoctorList", (Serializable) doctorList);
        		intent.putExtras(bundle);
                intent.putExtra("title",
                        mDepartmentName + " 的搜索结果");
                intent.putExtra("result_type", "ClinicHomePageInfoWithCase");

                FindDoctorActivity.this.startActivity(intent);
            } else if (reqStatus == 2) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 100);
                toast.show();
            } else if (reqStatus == 0) {
                String rsp = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(rsp);
                    String resultMessage = json.getString("resultMessage");
                    Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * Handles the reply to searchDoctorByName using the same status codes as departmentHandler,
     * with the payload a list of DoctorClinicInfo on success.
     */
    private Handler searchNameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	 int reqStatus = msg.arg2;
             // Dismissed before checking the status, so the spinner closes on every reply,
             // including status values no branch handles.
             progressDialog.dismiss();

             if (reqStatus == 1) {
                 List<DoctorClinicInfo> doctorList = (List<DoctorClinicInfo>) msg.obj;
                 
                 Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
                 Bundle bundle = new Bundle();
         		 // The list travels in the Intent as a Serializable extra under mDoctorList, so
         		 // its element type must be serializable for the Intent to be delivered.
         		 bundle.putSerializable("mDoctorList", (Serializable) doctorList);
         		 intent.putExtras(bundle);
                 // This type tag tells SearchResultActivity the list holds DoctorClinicInfo,
                 // unlike the department path, which sends ClinicHomePageInfoWithCase with an id.
                 intent.putExtra("result_type", "DoctorClinicInfo");
                 intent.putExtra("title",
                         mSearchText.getText().toString() + " 的搜索结果");

                 FindDoctorActivity.this.startActivity(intent);
             } else if (reqStatus == 2) {
                 // Unlike departmentHandler, this network-error toast uses the default position.
                 Toast.makeText(getApplicationContext(), R.string.network_error,
                         Toast.LENGTH_SHORT).show();
             } else if (reqStatus == 0) {
                 String rsp = (String) msg.obj;
                 try {
                     JSONObject json = new JSONObject(rsp);
                     String resultMessage = json.getString("resultMessage");
                     Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT)
                             .show();
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
        }
    };

}
