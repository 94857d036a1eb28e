/*
 * Shows the bind-doctor layout without a title bar and looks up its root RelativeLayout, with no
 * further behaviour.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.oblerio.yixinhealthy.R;

public class BindDoctorActivity extends Activity {
  RelativeLayout rl_bind_doctor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_bind_doctor);

    rl_bind_doctor = (RelativeLayout) findViewById(R.id.rl_bind_doctor);
  }
}
