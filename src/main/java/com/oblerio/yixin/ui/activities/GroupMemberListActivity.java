/*
 * Shows the members of one group in a list. A caller starts it through actionStart with a group
 * id. onCreate builds the header and the list, and initOthers binds FriendsAdapter to mMemberList
 * and then sends the member request for that id. The reply reaches membersHandler, which parses
 * the JSON, refills mMemberList in place and notifies the adapter. Tapping a row opens
 * NewUserInfoActivity for that member. The list stays empty until a successful reply arrives, and
 * failures only show a toast or write a log line.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.ui.adapters.FriendsAdapter;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupMemberListActivity extends Activity {
    private final static String TAG = "GroupMemberListActivity";

    /**
     * Created once and never reassigned. FriendsAdapter is built over this instance, so updates
     * must clear and refill it rather than assign a new list.
     */
    private List<MinUserInfo> mMemberList = new ArrayList<MinUserInfo>();
    private ListView mListView;
    private FriendsAdapter mMemberAdapter;

    /**
     * Stores the id under the "groupId" key, which initOthers reads back. The two keys must match,
     * or the request is sent with a null id.
     */
    public static void actionStart(Context context, String groupId) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_group_member_list);
        initTitle();
        initOthers();
    }

    private void initTitle() {
        View headView = (View) findViewById(R.id.in_header);
        TextView centerTv = (TextView) headView.findViewById(R.id.center_tv);
        centerTv.setText("群成员列表");
        View back = headView.findViewById(R.id.left_tv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initOthers() {
        mListView = (ListView) findViewById(R.id.lv_members);
        mMemberAdapter = new FriendsAdapter(
                getApplication(), 0, mMemberList);
        mListView.setAdapter(mMemberAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GroupMemberListActivity.this, NewUserInfoActivity.class);
                // The whole row object travels as an extra. The "TYPE" value tells the receiving
                // screen which extra key holds it.
                intent.putExtra("MinUserInfo", (MinUserInfo) parent.getItemAtPosition(position));
                intent.putExtra("TYPE", "MinUserInfo");
                startActivity(intent);
            }
        });

        // Read only after the adapter is set, so the list is already bound when the reply lands.
        final String groupId = getIntent().getStringExtra("groupId");
        BusinessLogic.getGroupMemberList(new YHandler(membersHandler, 0), groupId);
    }

    /**
     * Built during field initialisation, which for an activity runs on the main thread.
     * Looper.myLooper() is therefore the main looper, and handleMessage can touch views directly.
     */
    private Handler membersHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                // 1: request succeeded, 2: network failure
                if (reqStatus == 1) {
                    // msg.obj carries the response body text. A reply like
                    // {"resultCode":0,"memberList":[...]} replaces the rows, and any other result
                    // code shows resultMessage instead.
                    JSONObject jsonObj = new JSONObject(msg.obj.toString());
                    int resultCode = jsonObj.getInt("resultCode");
                    if (resultCode == 0) {
                        // If resultCode is 0 but memberList is absent, the current rows stay as
                        // they are.
                        if (jsonObj.has("memberList")) {
                            String strList = jsonObj.getString("memberList");
                            List<MinUserInfo> tempList = new Gson().fromJson(strList, new TypeToken<List<MinUserInfo>>() {}.getType());
                            mMemberList.clear();
                            mMemberList.addAll(tempList);
                            mMemberAdapter.notifyDataSetChanged();
                        }
                    } else ToastUtil.show2Bottom(getApplicationContext(), jsonObj.getString("resultMessage"));
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                // A parse error or missing key is only logged, and the screen keeps its previous
                // rows.
                Log.e(TAG, e.getMessage());
            }
        }
    };

}
