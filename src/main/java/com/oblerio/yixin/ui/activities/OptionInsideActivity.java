/*
 * Runs the settings screen: each row of the layout opens another screen, toggles push, confirms
 * logout or starts an update check. An update check starts when the row is tapped: that creates an
 * UpdateManager with updateCallback and calls checkUpdate. checkUpdateCompleted then offers a
 * confirm dialog, and accepting it builds the progress dialog and calls downloadPackage. Progress
 * events move that dialog, and completion either calls update() or offers a retry. The fields
 * updateManager and updateProgressDialog are shared between the click handlers and the callback,
 * and both stay null until the matching tap has happened.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.oblerio.yixin.common.push.PushHelper;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.UpdateManager;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.utils.DialogBuilder;
import com.oblerio.yixin.utils.MyPreferenceManager;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;

public class OptionInsideActivity extends Activity {

	private RelativeLayout mRemindOption;
	private RelativeLayout mchangePwd;
	private RelativeLayout mExit;
	private RelativeLayout mAbout;
	private UpdateManager updateManager;
	private ProgressDialog updateProgressDialog;
	private RelativeLayout mFeedbackLayout;
	/** 推送开关 */
	private Switch switch_push;

	/**
	 * Receives UpdateManager events; the methods that touch updateManager depend on it having been
	 * assigned in the check-update click before checkUpdate was called.
	 */
	UpdateManager.UpdateCallback updateCallback = new UpdateManager.UpdateCallback() {
		@Override
		public void downloadProgressChanged(int p) {
			// The dialog exists only after the user accepted the update, so progress reported
			// before that, or after dismissal, is dropped; with the max of 100 set below, p = 40
			// fills 40% of the bar.
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.setProgress(p);
			}
		}
		@Override
		public void downloadCompleted(boolean success, CharSequence errorMsg) {
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.dismiss();
			}
			// Success hands control to updateManager.update(); failure offers a retry whose second
			// button has a null listener, so it only closes the dialog.
			if (success) {
				updateManager.update();
			} else {
				// 提示下载失败，是否重新下载
				DialogBuilder.confirm(OptionInsideActivity.this,
						R.string.dialog_error_title,
						R.string.dialog_downfailed_msg,
						R.string.dialog_downfailed_btndown,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The progress dialog was dismissed above and is not rebuilt here,
								// so progress from this retry finds it not showing and is not
								// displayed.
								updateManager.downloadPackage();
							}
						},
						R.string.dialog_downfailed_btnnext,
						null);
			}
		}
		@Override
		public void downloadCanceled() {

		}
		@Override
		public void checkUpdateCompleted(boolean hasUpdate, CharSequence updateInfo) {
			if (hasUpdate) {
				DialogBuilder.confirm(
						OptionInsideActivity.this,
						getText(R.string.dialog_update_title),
						getText(R.string.dialog_update_msg).toString() + updateInfo
								+ getText(R.string.dialog_update_msg2).toString(),
						getText(R.string.dialog_update_btnupdate),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateProgressDialog = new ProgressDialog(OptionInsideActivity.this);
								updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
								updateProgressDialog.setIndeterminate(false);
								updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								updateProgressDialog.setMax(100);
								updateProgressDialog.setProgress(0);
								// Not cancelable, so the dialog closes only through the dismiss in
								// downloadCompleted.
								updateProgressDialog.setCancelable(false);
								updateProgressDialog.show();
								updateManager.downloadPackage();
							}
						},
						getText(R.string.dialog_update_btnnext),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
            } else {
                // Shown when the check reports no update.
                ToastUtil.show2Bottom(getApplicationContext(), "\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c");
            }
		}
        @Override
        public void onError() {
            ToastUtil.show2Bottom(getApplicationContext(),R.string.network_error);
        }
    };
	private RelativeLayout rl_check_update;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_option_inside);

        // The header is an included layout whose center, left and right text views act as title,
        // back button and an emptied right action.
        View headView = (View) findViewById(R.id.in_header);
        TextView tv = (TextView) headView.findViewById(R.id.tv_center);
        tv.setText(getString(R.string.title_activity_option_inside));

        TextView tv1 = (TextView) headView.findViewById(R.id.tv_left);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        TextView tv2 = (TextView) headView.findViewById(R.id.tv_right);
        tv2.setText("");
		mRemindOption = (RelativeLayout) findViewById(R.id.rl_remind_option);
		// 修改密码按钮
		mchangePwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		mAbout = (RelativeLayout) findViewById(R.id.rl_about_yuge);
		mExit = (RelativeLayout) findViewById(R.id.rl_exit);
		// 检查更新
		rl_check_update = (RelativeLayout) findViewById(R.id.rl_check_update);
		mFeedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
		mFeedbackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OptionInsideActivity.this,
						FeedbackActivity.class);
				startActivity(intent);
			}
		});
		//是否启用推送
		switch_push = (Switch)findViewById(R.id.switch_push);
		// Defaults to true when the "Push" key was never stored, so the switch starts on until the
		// user turns it off.
		boolean isPush = MyPreferenceManager.getBoolean("Push", true);
		switch_push.setChecked(isPush);
		// The listener is attached after setChecked, so restoring the saved state does not fire it
		// or touch push tags.
		switch_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The preference is saved even with no current user; the tag calls below only run
				// when a UserGeneral exists.
				MyPreferenceManager.commitBoolean("Push", isChecked);
				UserGeneral ug = YixinHealthyApplication.getAppContext().getUserGeneral();
				if(ug != null){
					// The tag combines a fixed prefix with the user's UUID, so turning the switch
					// on adds this user's tag, and turning it off removes that tag and then stops
					// push.
					String tag = "yuge" + ug.getUUID();
					if(isChecked){
						PushHelper.setTag(YixinHealthyApplication.getAppContext(), tag);
					}else{
						PushHelper.deleteTag(YixinHealthyApplication.getAppContext(), tag);
						PushHelper.stopPush(YixinHealthyApplication.getAppContext());
					}
				}
			}
		});

		mRemindOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(),
                        ActivityNotification.class);
                startActivity(intent);
            }
        });

		mchangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						ChangePwdActivity.class);
				startActivity(intent);
			}
		});

		mExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(OptionInsideActivity.this)
				.setTitle(R.string.confirm_quit)
				.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// logout is declared to throw SQLException; if it does, finish, the event
						// and the login launch are all skipped and the screen stays open, with
						// only a stack trace printed.
						try {
							// 注销用户数据
							BusinessLogic.logout();
							finish();
							// Published on the MsgMan singleton with the event name "EVENT_LOGOUT"
							// and an empty payload.
							MsgMan.getInstance().publish("EVENT_LOGOUT", "");
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), LoginActivity.class);
							startActivity(intent);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
					}
				})
				.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog!=null){
							dialog.dismiss();
						}
					}
				}).show();
			}
		});
		mAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
            }
        });
		rl_check_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A zero delay still defers the work to a later pass of the main looper, after
				// this click returns; each tap builds a new UpdateManager and replaces the field
				// the callback reads.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						updateManager = new UpdateManager(OptionInsideActivity.this, updateCallback);
						updateManager.checkUpdate();
					}
				}, 0);
			}
		});
	}


}
