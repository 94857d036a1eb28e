/*
 * Starts a ShareSDK login on one of three platforms and reports the outcome as a toast. Each login
 * method fetches its platform and passes it to authorize, which registers this object as listener,
 * enables SSO and requests the user profile. The listener callbacks post a message to a handler
 * created on the constructing thread, and handleMessage shows the matching toast there. The
 * context sits in a static field, so the most recently constructed manager's context serves every
 * toast.
 */
package cn.sharesdk.onekeyshare.thirdpartylogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ThirdPartyLoginManager implements PlatformActionListener, Handler.Callback{
	 private static final int MSG_AUTH_CANCEL = 2;
     private static final int MSG_AUTH_ERROR= 3;
     private static final int MSG_AUTH_COMPLETE = 4;
     private static Context mContext;
     private Handler handler;
     
     @SuppressLint("HandlerLeak")
	public ThirdPartyLoginManager(Context context){
    	 // The handler binds to the calling thread's Looper, so the constructor must run on a
    	 // thread that has one, and handleMessage then runs on that thread.
    	 this.handler = new Handler(this);
    	 // Overwrites the static context shared by every instance.
    	 mContext = context;
    	 ShareSDK.initSDK(mContext);

     }

     public void weixinLogin() {
    	 Platform platform = ShareSDK.getPlatform(Wechat.NAME);
    	 authorize(platform);
     }
     
     public void sinaweiboLogin() {
    	 Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
    	 authorize(platform);
     }
     
     public void qqLogin() {
    	 Platform platform = ShareSDK.getPlatform(QZone.NAME);
    	 authorize(platform);
     }
     
     public void onCancel(Platform platform, int action) {
         // Only the user-info action, which authorize starts, is reported; any other action is
         // ignored.
         if (action == Platform.ACTION_USER_INFOR) {
              handler.sendEmptyMessage(MSG_AUTH_CANCEL);
         }   
     }
 
     public void onComplete(Platform platform, int action,
              HashMap<String, Object> res) {
         if (action == Platform.ACTION_USER_INFOR) {
              Message msg = new Message();
              msg.what = MSG_AUTH_COMPLETE;
              // Platform name goes at index 0 and the result map at index 1; handleMessage reads
              // them back in this order.
              msg.obj = new Object[] {platform.getName(), res};
              handler.sendMessage(msg);
         }   
     }
 
     public void onError(Platform platform, int action, Throwable t) {
         if (action == Platform.ACTION_USER_INFOR) {
              handler.sendEmptyMessage(MSG_AUTH_ERROR);
         }
         // Printed for every action, even when no message is posted.
         t.printStackTrace();
     }	
     
    
     private void authorize(Platform plat) {
          // A null platform makes the login do nothing: no listener, no callback, no toast.
          if(plat != null) {
              plat.setPlatformActionListener(this);
              plat.SSOSetting(true);
              // This profile request is what produces the ACTION_USER_INFOR callbacks checked
              // above.
              plat.showUser(null);
          }   
     }
 
     public boolean handleMessage(Message msg) {
          switch (msg.what) {
              case MSG_AUTH_CANCEL: {
            	  Toast.makeText(mContext, "取消授权", Toast.LENGTH_SHORT).show();
              } break;
              case MSG_AUTH_ERROR: {
            	  Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
              } break;
              case MSG_AUTH_COMPLETE: {
                  Toast.makeText(mContext, "授权成功", Toast.LENGTH_SHORT).show();
                  Object[] objs = (Object[]) msg.obj;
                  String platName = (String) objs[0];
                  HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
              } break;
          }
          // Returning false lets the Handler's own handleMessage run after this callback as well.
          return false;
     }
		
}
