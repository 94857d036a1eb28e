/*
 * Shows a list page with a back button, an empty right header label and four rows. Each row opens
 * its own notification settings activity (weight, pressure, sugar, temperature) through an
 * explicit Intent. All of this is wired once in init, after the layout has been set, and the
 * activity keeps no state between clicks.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixinhealthy.R;

/**
 * 消息push界面
 *
 */
public class ActivityNotification extends BaseActivity {

    public static final String TAG="ActivityNotification";
    private LayoutInflater inflater;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        // init looks up the header and the rows inside this layout, so the layout has to be set
        // first.
        setContentView(inflater.inflate(R.layout.ui_page_notification_list,null));
        init();
    }
    @Override

    public boolean isSlidingAble() {
        // Sliding is turned off for this page.
        return false;
    }

    @Override
    public void switchExpandStatus(boolean expand) {

    }

    private void init()
    {
        //导航栏 返回
        View headView = findViewById(R.id.in_header);
        TextView tv = (TextView) headView.findViewById(R.id.tv_center);
        // The title comes from a string resource rather than from the layout.
        tv.setText(getString(R.string.title_activity_option_inside));
        TextView backTv = (TextView)headView.findViewById(R.id.tv_left);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView btnRight=(TextView)headView.findViewById(R.id.tv_right);
        // Setting empty text leaves the right header view in place but shows no label.
        btnRight.setText("");
        //各项功能按钮处理
        RelativeLayout ll = (RelativeLayout)findViewById(R.id.layout_notification_item_weight);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent names its target class directly, and each click starts that activity
                // again.
                Intent intent = new Intent(getApplicationContext(),NotificationWeightActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout ll1 = (RelativeLayout)findViewById(R.id.layout_notification_item_pressure);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),NotificationPressureActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout ll2 = (RelativeLayout)findViewById(R.id.layout_notification_item_sugar);
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),NotificationSugarActivity.class);
                startActivity(intent);
            }
        });

        // The last row follows the same pattern as the three above, opening the temperature
        // screen.
        RelativeLayout ll3 = (RelativeLayout)findViewById(R.id.layout_notification_item_temperature);
        ll3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),NotificationTemperatureActivity.class);
                startActivity(intent);
            }
        });
    }
}
