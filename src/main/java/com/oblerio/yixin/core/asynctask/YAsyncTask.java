/*
 * Runs a caller-supplied task on AsyncTask's worker thread. The first map supplies the argument,
 * the ITaskDo and both callbacks. The map returned by the task picks which callback runs and gives
 * it the value under "result". Both callbacks also run on the worker thread.
 */
package com.oblerio.yixin.core.asynctask;

import android.os.AsyncTask;

import java.util.Map;

/**
 * 框架要封装的AsyncTask，统一控制错误
 * 
 */
public class YAsyncTask extends AsyncTask<Map<String, Object>, Void, Void> {

	/**
	 * 在后台执行任务，根据返回Map中的success标识调用成功或失败回调
	 * 
	 * @param params
	 * 
	 *            Map: param 方法体的原始参数, do 异步任务的具体逻辑,
	 *            onSuccess 成功回调, onFailure 失败回调
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Void doInBackground(Map<String, Object>... params) {
		// 从Map中构造成员变量
		Map<String, Object> paramMap = params[0];

		Object param = paramMap.get("param");
		ITaskDo _do = (ITaskDo) paramMap.get("do");
		ITaskOnSuccess onSuccess = (ITaskOnSuccess) paramMap.get("onSuccess");
		ITaskOnFailure onFailure = (ITaskOnFailure) paramMap.get("onFailure");

		// 执行任务
		Map<String, Object> resultMap = _do.exec(param);

		// 运行回调
		if (resultMap.get("success") != null
				&& (Integer)resultMap.get("success") == 1) {
			// Taken only when "success" holds the Integer 1; a missing key or 0 goes to onFailure.
			onSuccess.exec(resultMap.get("result"));
		} else {
			onFailure.exec(resultMap.get("result"));
		}
		return null;
	}

}
