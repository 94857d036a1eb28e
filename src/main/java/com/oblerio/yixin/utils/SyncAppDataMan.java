/*
 * Runs a two-step sync for weight, pressure, sugar and temperature data. Each sync method starts
 * an upload through BusinessLogic; on success the shared syncHandle starts the matching download
 * and then publishes the outcome as an event through MsgMan. The class is a lazily built singleton
 * whose handler is bound to the looper of the thread that first calls getInstance, so results are
 * dispatched on that thread. The document list sync has no upload step and only downloads.
 */
package com.oblerio.yixin.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.message.MsgMan;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncAppDataMan {
	public static final String TAG = "SyncAppDataMan";
	private static SyncAppDataMan instance = null;
	/**
	 * Upload action IDs are 0 to 3 and each matching download ID is exactly 10 higher, with 20
	 * used for the document list. All of them must stay distinct because one handler switches on
	 * them.
	 */
	private static final int SYNC_ACTION_ID_UPLOAD_WT = 0;
	private static final int SYNC_ACTION_ID_UPLOAD_BP = 1;
	private static final int SYNC_ACTION_ID_UPLOAD_GL = 2;
	private static final int SYNC_ACTION_ID_UPLOAD_TP = 3;

	private static final int SYNC_ACTION_ID_DOWNLOAD_WT = 10;
	private static final int SYNC_ACTION_ID_DOWNLOAD_BP = 11;
	private static final int SYNC_ACTION_ID_DOWNLOAD_GL = 12;
	private static final int SYNC_ACTION_ID_DOWNLOAD_TP = 13;
	
	private static final int SYNC_ACTION_ID_DOWNLOAD_DOCLIST = 20;
	private SyncAppDataMan self = this;
	
	// A successful upload is followed by a download of the same data type
	private Handler syncHandle = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			// The switch reads arg1 as the action ID and arg2 as the request status, where 1 means
			// the request succeeded. Any other status ends the chain and is published unchanged as
			// reqStatus with success 0.
			int actionId = msg.arg1;
			int reqStatus = msg.arg2;
			switch (actionId) {
			case SYNC_ACTION_ID_UPLOAD_WT:
				if (reqStatus == 1) {
					// The download gets a new YHandler with the download ID, so its reply returns
					// through this same handler to the matching download case below.
					BusinessLogic.downloadWeightData(new YHandler(syncHandle,SYNC_ACTION_ID_DOWNLOAD_WT), null);
				} else {
					self.broadcastEvent("EVENT_SYNC_WT_DATA", reqStatus, 0);
				}
				break;
			case SYNC_ACTION_ID_UPLOAD_BP:
				if (reqStatus == 1) {
					BusinessLogic.downloadPressureData(new YHandler(syncHandle,SYNC_ACTION_ID_DOWNLOAD_BP), null);
				} else {
					self.broadcastEvent("EVENT_SYNC_BP_DATA", reqStatus, 0);
				}
				break;
				
			case SYNC_ACTION_ID_UPLOAD_GL:
				if (reqStatus == 1) {
					BusinessLogic.downloadSugarData(new YHandler(syncHandle,SYNC_ACTION_ID_DOWNLOAD_GL), null);
				} else {
					self.broadcastEvent("EVENT_SYNC_GL_DATA", reqStatus, 0);
				}
				break;
				
			case SYNC_ACTION_ID_UPLOAD_TP:
				if (reqStatus == 1) {
					BusinessLogic.downloadTemperatureData(new YHandler(syncHandle,SYNC_ACTION_ID_DOWNLOAD_TP), null);
				} else {
					self.broadcastEvent("EVENT_SYNC_TP_DATA", reqStatus, 0);
				}
				break;
				
			case SYNC_ACTION_ID_DOWNLOAD_WT:
				if (reqStatus == 1) {
					try {
						// The reply is parsed as a JSON string in which resultCode 0 means
						// success. For example, {"resultCode":0} publishes reqStatus 1 with
						// success 1, and {"resultCode":3} publishes reqStatus 1 with success 0. A
						// parse error or a missing resultCode throws JSONException, which also
						// publishes success 0.
						String result = (String) msg.obj;
						JSONObject jsonObj = new JSONObject(result);
						int resultCode = jsonObj.getInt("resultCode");
						if(resultCode == 0) {
							self.broadcastEvent("EVENT_SYNC_WT_DATA", reqStatus, 1);
						}else {
							self.broadcastEvent("EVENT_SYNC_WT_DATA", reqStatus, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						self.broadcastEvent("EVENT_SYNC_WT_DATA", reqStatus, 0);
					}
				}else {
					self.broadcastEvent("EVENT_SYNC_WT_DATA", reqStatus, 0);
				}
				break;
			case SYNC_ACTION_ID_DOWNLOAD_BP:
				if (reqStatus == 1) {
					try {
						String result = (String) msg.obj;
						JSONObject jsonObj = new JSONObject(result);
						int resultCode = jsonObj.getInt("resultCode");
						if(resultCode == 0) {
							self.broadcastEvent("EVENT_SYNC_BP_DATA", reqStatus, 1);
						}else {
							self.broadcastEvent("EVENT_SYNC_BP_DATA", reqStatus, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						self.broadcastEvent("EVENT_SYNC_BP_DATA", reqStatus, 0);
					}
				}else
					self.broadcastEvent("EVENT_SYNC_BP_DATA", reqStatus, 0);
				break;
			case SYNC_ACTION_ID_DOWNLOAD_GL:
				if (reqStatus == 1) {
					try {
						String result = (String) msg.obj;
						JSONObject jsonObj = new JSONObject(result);
						int resultCode = jsonObj.getInt("resultCode");
						if(resultCode == 0) {
							self.broadcastEvent("EVENT_SYNC_GL_DATA", reqStatus, 1);
						}else {
							self.broadcastEvent("EVENT_SYNC_GL_DATA", reqStatus, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						self.broadcastEvent("EVENT_SYNC_GL_DATA", reqStatus, 0);
					}
				}else {
					self.broadcastEvent("EVENT_SYNC_GL_DATA", reqStatus, 0);
				}
				break;
			case SYNC_ACTION_ID_DOWNLOAD_TP:
				if (reqStatus == 1) {
					try {
						String result = (String) msg.obj;
						// Unlike the other data types, an empty temperature reply counts as
						// success without parsing; passing it to new JSONObject would throw
						// instead.
						if("".equals(result)) {
							self.broadcastEvent("EVENT_SYNC_TP_DATA", reqStatus, 1);
						}else{
							JSONObject jsonObj = new JSONObject(result);
							int resultCode = jsonObj.getInt("resultCode");
							if(resultCode == 0) {
								self.broadcastEvent("EVENT_SYNC_TP_DATA", reqStatus, 1);
							}else {
								self.broadcastEvent("EVENT_SYNC_TP_DATA", reqStatus, 0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						self.broadcastEvent("EVENT_SYNC_TP_DATA", reqStatus, 0);
					}
				}else {
					self.broadcastEvent("EVENT_SYNC_TP_DATA", reqStatus, 0);
				}
				break;
			case SYNC_ACTION_ID_DOWNLOAD_DOCLIST:
				// The document list reply is not parsed, so the request status alone decides
				// success.
				if (reqStatus == 1) {
					self.broadcastEvent("EVENT_SYNC_MYFILE_DOCLIST", reqStatus, 1);
				}else	{
					self.broadcastEvent("EVENT_SYNC_MYFILE_DOCLIST", reqStatus, 0);
				}
				break;
			default:
				break;
			}
		}

	};

	private SyncAppDataMan() {};
	
	/**
	 * The handler field is initialised when the first instance is built here, which binds it to
	 * the calling thread's looper.
	 */
	public static SyncAppDataMan getInstance() {
		if(instance == null) {
			instance = new SyncAppDataMan();
		}
		return instance;
	}
	
	/**
	 * Listeners receive a map with reqStatus and success. Success is 1 only after a download that
	 * returns resultCode 0, an empty temperature reply, or a successful document list request.
	 */
	private void broadcastEvent(String eventID, int reqStatus, int hasNew) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("reqStatus", reqStatus);
		param.put("success", hasNew);
		MsgMan.getInstance().publish(eventID, param);
	}
	
	public void syncWeightData(String type, String value) {
		try {
			// If the upload call throws, the event is published at once with reqStatus 0 and
			// success 0, so listeners still get an outcome for this call.
			BusinessLogic.uploadWeightData(new YHandler(syncHandle, SYNC_ACTION_ID_UPLOAD_WT));
		} catch (SQLException e) {
			e.printStackTrace();
			broadcastEvent("EVENT_SYNC_WT_DATA", 0, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			broadcastEvent("EVENT_SYNC_WT_DATA", 0, 0);
		}
	}

	public void syncBloodpressureData(String type, String value) {
		try {
			BusinessLogic.uploadPressureData(new YHandler(syncHandle, SYNC_ACTION_ID_UPLOAD_BP));
		} catch (SQLException e) {
			e.printStackTrace();
			broadcastEvent("EVENT_SYNC_BP_DATA", 0, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			broadcastEvent("EVENT_SYNC_BP_DATA", 0, 0);
		}
	}

	public void syncGlycemiaData(String type, String value) {
		try {
			BusinessLogic.uploadSugarData(new YHandler(syncHandle, SYNC_ACTION_ID_UPLOAD_GL));
		} catch (SQLException e) {
			e.printStackTrace();
			broadcastEvent("EVENT_SYNC_GL_DATA", 0, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			broadcastEvent("EVENT_SYNC_GL_DATA", 0, 0);
		}
	}

	public void syncTemperatureData(String type, String value) {
		try {
			BusinessLogic.uploadTemperatureData(new YHandler(syncHandle, SYNC_ACTION_ID_UPLOAD_TP));
		} catch (SQLException e) {
			e.printStackTrace();
			broadcastEvent("EVENT_SYNC_TP_DATA", 0, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			broadcastEvent("EVENT_SYNC_TP_DATA", 0, 0);
		}
	}
	
	public void syncMyFileDocList() {
		// Uses the document list action ID directly, so the reply goes straight to the
		// DOWNLOAD_DOCLIST case.
		BusinessLogic.downloadFileList(new YHandler(syncHandle,SYNC_ACTION_ID_DOWNLOAD_DOCLIST), 0, Integer.MAX_VALUE);
	}
	
	
}
