/*
 * Starts an automatic login when a bus message arrives and turns its JSON reply into a bus event:
 * resultCode 0 publishes EVENT_AUTO_LOGIN_SUCCESS, any other code publishes
 * EVENT_AUTO_LOGIN_FAILED, and both carry the raw reply text.
 */
package com.oblerio.yixin.core;

import android.os.Handler;
import android.util.Log;

import com.oblerio.yixin.core.message.IMsgListener;
import com.oblerio.yixin.core.message.Msg;
import com.oblerio.yixin.core.message.MsgMan;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

class AutoLoginListener implements IMsgListener{

	@Override
	public void handleMsg(Msg msg) {
		try {
			BusinessLogic.autoLogin(
					new YHandler(
							new Handler(){
								// msg.obj must hold the reply as a String. A reply that is not
								// JSON, or that has no resultCode, is only logged, so neither
								// event fires.
								public void handleMessage(android.os.Message msg) {
									try {
										String response = (String)msg.obj;
										int resultCode = new JSONObject(response).getInt("resultCode"); 
										if(resultCode != 0){
											MsgMan.getInstance().publish("EVENT_AUTO_LOGIN_FAILED",response);
										}else{
											MsgMan.getInstance().publish("EVENT_AUTO_LOGIN_SUCCESS",response);
										}
									} catch (JSONException e) {
										Log.e(null, e.getMessage());
									}
								};
							},0));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
