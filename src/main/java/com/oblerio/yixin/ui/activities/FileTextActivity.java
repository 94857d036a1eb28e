/*
 * Displays the text of a local file whose path comes from the "filepath" intent extra, under a
 * header whose back button closes the screen.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.oblerio.yixin.utils.StringUtil;
import com.oblerio.yixinhealthy.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FileTextActivity extends Activity {
	private TextView mContentTv;

	private String mFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_file_text);
		View headView = findViewById(R.id.in_header);
		((TextView) headView.findViewById(R.id.tv_center)).setText(R.string.title_activity_file_text);
		TextView tv = (TextView) headView.findViewById(R.id.tv_left);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FileTextActivity.this.finish();
			}
		});
		((TextView) headView.findViewById(R.id.tv_right)).setText("");

		mFilePath = getIntent().getStringExtra("filepath");
		mContentTv = (TextView) findViewById(R.id.tv_content);

		File fileObj = new File(mFilePath);
		// A missing file leaves the content view empty and shows no message.
		if (fileObj.exists()) {
			fileObj.setReadOnly();
			try {
				// The charset is detected once for the whole file and used to decode all of its
				// bytes after they are read in 1024-byte chunks.
				String charset = StringUtil.getCharset(fileObj);
				FileInputStream fileInput = new FileInputStream(fileObj);

				ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int realSize = 0;
				// read returns -1 at end of file, which ends the loop; each pass appends only the
				// bytes actually read, so a short last chunk adds no stale buffer bytes.
				while ((realSize = fileInput.read(buffer)) > 0) {
					byteOutput.write(buffer, 0, realSize);
				}
				fileInput.close();

				// Decoding the full byte array at once keeps intact any multi-byte character that
				// straddles a 1024-byte chunk boundary.
				String fileContent = new String(byteOutput.toByteArray(), charset);
				mContentTv.setText(fileContent);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
