/*
 * Builds FileInputTypeActivity, checks its header title, checks rb_file_type_4 and taps the
 * header's right button; the screen must then finish with RESULT_OK and the label of the checked
 * type, "化验单", under the "file_input_type" extra.
 */
package com.oblerio.yixin.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblerio.yixinhealthy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.oblerio.yixin.AppTest;

public class FileInputTypeActivityTest extends AppTest {
	@Test
	public void savingReturnsTheCheckedTypesLabel() {
		Activity activity = Robolectric.buildActivity(FileInputTypeActivity.class).setup().get();
		View header = activity.findViewById(R.id.in_header);
		assertEquals("文件名称", ((TextView) header.findViewById(R.id.tv_center)).getText().toString());

		((RadioButton) activity.findViewById(R.id.rb_file_type_4)).setChecked(true);
		header.findViewById(R.id.tv_right).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("化验单", shadowOf(activity).getResultIntent().getStringExtra("file_input_type"));
	}
}
