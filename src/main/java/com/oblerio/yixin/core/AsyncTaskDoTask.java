package com.oblerio.yixin.core;

import java.util.HashMap;
import java.util.Map;

import com.oblerio.yixin.core.asynctask.ITaskDo;

/**
 * The generic reply needs no local work: the raw response is the result, and it counts as
 * success.
 */
class AsyncTaskDoTask implements ITaskDo {
	final AsyncTaskResponseHandler owner;
	AsyncTaskDoTask(AsyncTaskResponseHandler o) {
		this.owner = o;
	}

	@Override
	public Map<String, Object> exec(Object param) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("success", 1);
		retMap.put("result", param);
		return retMap;
	}
}
