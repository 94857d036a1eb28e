/*
 * Startup screen that decides where the app goes next. onCreate uploads earlier crash reports when
 * Wi-Fi is available, then calls normalLaunch. normalLaunch waits 1.5 seconds on the first launch
 * and otherwise goes straight to start, which opens HomeActivity when a stored account exists and
 * the welcome pager if not. The update callback drives an UpdateManager flow: check, confirm,
 * download with a progress dialog, then install or offer a retry, falling back to normalLaunch
 * when declined or on error. Two handlers form a chain in which a successful login request
 * triggers the user profile download, whose success stores the profile and opens HomeActivity.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.oblerio.CrashHandler;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.UpdateManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.utils.DialogBuilder;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;

import org.json.JSONObject;

public class WelcomeActivity extends Activity{
	private static final String TAG = "WelcomeActivity";
	Handler handler;
	private UpdateManager updateMan;
    private ProgressDialog updateProgressDialog;

    UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
        @Override
        public void downloadProgressChanged(int downloadProgress) {
            // The progress dialog exists only after the user accepts an update, so progress that
            // arrives while it is not showing is dropped.
            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                updateProgressDialog.setProgress(downloadProgress);
            }

        }

        @Override
        public void downloadCompleted(boolean success, CharSequence errorMsg) {
            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                updateProgressDialog.dismiss();
            }

            if (success) {
                // A completed download is handed back to UpdateManager to install. On failure, the
                // retry button starts the download again without reopening the progress dialog.
                updateMan.update();
            } else {
                DialogBuilder.confirm(WelcomeActivity.this, R.string.dialog_error_title,
                        R.string.dialog_downfailed_msg, R.string.dialog_downfailed_btndown,
                        new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateMan.downloadPackage();
							}
						}, R.string.dialog_downfailed_btnnext,
                        null);
            }
        }

        @Override
        public void downloadCanceled() {
        }

        @Override
        public void checkUpdateCompleted(boolean hasUpdate, CharSequence updateInfo) {
            if (hasUpdate) {
            	// The message is the update-info text placed between two string resources.
            	// Declining the update continues with the normal launch.
            	DialogBuilder.confirm(WelcomeActivity.this, getText(R.string.dialog_update_title),
                        getText(R.string.dialog_update_msg).toString() + updateInfo
                                + getText(R.string.dialog_update_msg2).toString(),
                        getText(R.string.dialog_update_btnupdate),
                        new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateProgressDialog = new ProgressDialog(WelcomeActivity.this);
		                        updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
		                        updateProgressDialog.setIndeterminate(false);
		                        updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		                        // Progress runs on the 0–100 scale set here. The dialog cannot be
		                        // cancelled, so it stays until the download completes or fails.
		                        updateProgressDialog.setMax(100);
		                        updateProgressDialog.setProgress(0);
		                        updateProgressDialog.setCancelable(false);
		                        updateProgressDialog.show();
		                        updateMan.downloadPackage();
							}
						}, getText(R.string.dialog_update_btnnext),
                        new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								normalLaunch();
								
							}
						});
            } else {
            	normalLaunch();
            }

        }

        @Override
        public void onError() {
        	// An update-check error does not block startup; it falls through to the normal launch.
        	normalLaunch();
        }

    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		sendCrashReportIfNeeded();
		normalLaunch();
	}

	public void sendCrashReportIfNeeded() {
        // Reports are uploaded only on Wi-Fi, and on other connections no upload is attempted
        // here.
        if (NetworkUtils.isWifiAvailable(this)) {
            CrashHandler.getInstance().sendPreviousReportsToServer();
        }
    }
	
    private void checkUpdate() {
		// A new UpdateManager is created for each check. updateMan must be set before any callback
		// that calls update or downloadPackage.
		updateMan = new UpdateManager(this, appUpdateCb);
        updateMan.checkUpdate();
	}


	private void normalLaunch() {
        // The 1.5 s delay applies only on first launch. The flag is cleared only when the delayed
        // task runs.
        if (YixinHealthyApplication.isFirstLaunch()) {
        	// Bound to the main looper, so start() runs on the UI thread.
        	handler = new Handler(getMainLooper());  
        	handler.postDelayed(new Runnable(){  
        		@Override  
        		public void run() {  
       			 	YixinHealthyApplication.setFirstLaunch(false);
       			 	start();
        			}  
        		}, 1500);
        } else {
        	start();
        }
    }
    
    private void start() {
    	try {
    		// An account count above zero goes to HomeActivity, otherwise to the login/register
    		// pager. Calling finish() keeps this screen out of the back stack.
    		if(BusinessLogic.getAccountNum() > 0) {
					Intent intent = new Intent();
					intent.setClass(this, HomeActivity.class);
					startActivity(intent);
					finish();
    		} else {
    			Intent intent = new Intent(this, WelcomeViewPagerActivity.class);
    			startActivity(intent);
    			finish();
    		}
    	} catch (SQLException e) {
    		LogUtil.e(TAG, e.getMessage(), e);
    	}
    }
    
    /**
     * A login reply with arg2 of 1 starts the user-profile download with userHandler as its
     * callback; 2 shows a network-error toast.
     */
    private Handler loginHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(android.os.Message msg) {
			int reqStatus = msg.arg2;
			if (reqStatus == 1) {
				BusinessLogic.downloadUserGeneral(new YHandler(userHandler, 1));
			} else if (reqStatus == 2) {
				ToastUtil.show2Bottom(getApplicationContext(), "网络不给力，请检查手机网络");
			}
        }
    };

	Handler userHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try{
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					JSONObject object = new JSONObject(rsp);
					int resultCode = object.getInt("resultCode");
					// Only resultCode 0 stores the parsed UserGeneral in the application and opens
					// HomeActivity. Other codes leave the screen as it is without a message.
					if (resultCode == 0) {
						UserGeneral userGeneral = JSON.parseObject(rsp, UserGeneral.class);
						YixinHealthyApplication.getAppContext().setUserGeneral(userGeneral);
						Intent intent = new Intent();
						intent.setClass(WelcomeActivity.this, HomeActivity.class);
						startActivity(intent);
						finish();
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(), "网络不给力，请检查手机网络");
				}
			}catch(Exception e){
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	};
}
