package com.oblerio.yixin.core.asynctask;

/**
 * 执行任务成功后的动作
 */
public interface ITaskOnSuccess {
	/**
	 * 执行任务成功后的处理逻辑
	 * @param o
	 */
	public void exec(Object o);
}
