package com.oblerio.yixin.core.asynctask;

import java.util.Map;

/**
 * Runs on the YAsyncTask background thread; "success" must be the Integer 1 to count as success.
 */
public interface ITaskDo {
	/**
	 * 执行任务的业务逻辑
	 * @param o
	 * @return Map： success:1 表示成功        result：更新的数据
	 */
	public Map<String, Object> exec(Object o);
}
