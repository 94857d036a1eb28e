/*
 * Replaces one user's locally stored sugar records with the list returned by the server and
 * reports the outcome through the YHandler's system handler. onSuccess first reads resultCode: "7"
 * or "-1" publishes EVENT_LOGIN_EXPIRED and stops, and a body that cannot be read at once sends
 * arg2 0 with the parse error. Otherwise a YAsyncTask gets the body under "param". Its do step
 * parses every entry, deletes the user's old Sugar rows through the ORMLite DAO and saves each new
 * one with BusinessLogic.saveSugarLocal. The callbacks forward the task's result string with arg2
 * 1 or 0, and onFailure sends the throwable's text with arg2 2.
 */
package com.oblerio.yixin.core;

import android.os.Message;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.oblerio.yixin.core.asynctask.ITaskDo;
import com.oblerio.yixin.core.asynctask.ITaskOnFailure;
import com.oblerio.yixin.core.asynctask.ITaskOnSuccess;
import com.oblerio.yixin.core.asynctask.YAsyncTask;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.persistence.Sugar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SugarResponseHandler extends AsyncHttpResponseHandler {
    private final YHandler handler;
    /**
     * Owner of the rows being replaced; null selects the rows stored with an empty uuid and is
     * passed unchanged to saveSugarLocal.
     */
    private final String targetUserUUID;

    SugarResponseHandler(final YHandler handler, final String targetUserUUID) {
        super();
        this.handler = handler;
        this.targetUserUUID = targetUserUUID;
    }

    @Override
    public void onSuccess(final String response) {
        try {
            final String resultCode = new JSONObject(response).getString("resultCode");
            if ("7".equals(resultCode) || "-1".equals(resultCode)) {
                MsgMan.getInstance().publish("EVENT_LOGIN_EXPIRED", response);
                return;
            }
        } catch (JSONException ex) {
            // Here a parse failure ends the request: no task runs, nothing stored is touched and
            // the error text goes out with arg2 0.
            Log.e((String) null, ex.getMessage());
            final Message msg = handler.getSysHandle().obtainMessage();
            msg.arg1 = handler.getMessageId();
            msg.arg2 = 0;
            msg.obj = ex.getMessage();
            handler.getSysHandle().sendMessage(msg);
            return;
        }
        final YAsyncTask task = new YAsyncTask();
        final HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("param", response);
        paramMap.put("do", new ITaskDo() {
            @Override
            public Map<String, Object> exec(final Object param) {
                final HashMap<String, Object> retMap = new HashMap<String, Object>();
                final String rsp = (String) param;
                String retMessage;
                try {
                    // replace the locally stored sugar records of this user with the server's
                    final Dao<Sugar, Integer> sugarDao = BusinessLogic.databaseHelper.getSugarDao();
                    // Old rows are deleted only if the table exists, after the whole response has
                    // been parsed and before any new row is saved. A failed save therefore leaves
                    // this user with fewer records than before.
                    final JSONArray jsonArray = new JSONObject(rsp).getJSONObject("attrTableVM").getJSONArray("attrValueEntityList");
                    final List<String[]> values = new ArrayList<String[]>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry is itself an array; elements 0, 2 and 3 are read as objects
                        // and element 1 is ignored. A shorter entry or an element of another type
                        // throws JSONException, and no stored record is changed.
                        final JSONArray item = jsonArray.getJSONArray(i);
                        final JSONObject jsonObject = item.getJSONObject(0);
                        final JSONObject jsonObject2 = item.getJSONObject(2);
                        final JSONObject jsonObject3 = item.getJSONObject(3);
                        // Each array holds four strings in the order saveSugarLocal takes them:
                        // value of element 0, id and value of element 2, value of element 3.
                        values.add(new String[] {jsonObject.getString("value"), jsonObject2.getString("id"), jsonObject2.getString("value"), jsonObject3.getString("value")});
                    }
                    // If the table does not exist, nothing is deleted, but the saves below are
                    // still attempted.
                    if (sugarDao.isTableExists()) {
                        final QueryBuilder<Sugar, Integer> queryBuilder = sugarDao.queryBuilder();
                        if (targetUserUUID == null) {
                            // With a null UUID the filter is uuid = "", so only rows saved without
                            // an owner are removed.
                            queryBuilder.where().eq("uuid", "");
                        }
                        else {
                            queryBuilder.where().eq("uuid", targetUserUUID);
                        }
                        sugarDao.delete(queryBuilder.query());
                    }
                    boolean allSuccess = true;
                    // The loop keeps saving after a failed row, so the remaining rows are still
                    // stored; allSuccess only records that at least one save returned false.
                    for (final String[] value : values) {
                        if (!BusinessLogic.saveSugarLocal(targetUserUUID, value[0], value[1], value[2], value[3], 0)) {
                            allSuccess = false;
                        }
                    }
                    if (allSuccess) {
                        retMap.put("success", 1);
                    }
                    else {
                        retMap.put("success", 0);
                    }
                    // The raw body is the result whether success is 1 or 0, so the receiver gets
                    // the same text in both cases.
                    retMessage = rsp;
                }
                catch (JSONException ex) {
                    retMap.put("success", 0);
                    retMessage = ex.getMessage();
                    Log.e((String) null, ex.getMessage());
                }
                catch (SQLException ex2) {
                    retMap.put("success", 0);
                    retMessage = ex2.getMessage();
                    Log.e((String) null, ex2.getMessage());
                }
                retMap.put("result", retMessage);
                return retMap;
            }
        });
        paramMap.put("onSuccess", new ITaskOnSuccess() {
            @Override
            public void exec(final Object param) {
                final Message msg = handler.getSysHandle().obtainMessage();
                msg.arg1 = handler.getMessageId();
                msg.arg2 = 1;
                msg.obj = (String)param;
                handler.getSysHandle().sendMessage(msg);
            }
        });
        paramMap.put("onFailure", new ITaskOnFailure() {
            @Override
            public void exec(final Object param) {
                final Message msg = handler.getSysHandle().obtainMessage();
                msg.arg1 = handler.getMessageId();
                msg.arg2 = 0;
                msg.obj = (String)param;
                handler.getSysHandle().sendMessage(msg);
            }
        });
        task.execute(paramMap);
    }

    @Override
    public void onFailure(final Throwable t) {
        final Message msg = handler.getSysHandle().obtainMessage();
        msg.arg1 = handler.getMessageId();
        msg.arg2 = 2;
        // arg2 2 marks a transport failure, separate from the 0 used for parse and storage errors.
        msg.obj = t.toString();
        handler.getSysHandle().sendMessage(msg);
    }

    @Override
    public void onFinish() {
    }
}
