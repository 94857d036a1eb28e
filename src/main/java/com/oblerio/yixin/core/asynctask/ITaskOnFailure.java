package com.oblerio.yixin.core.asynctask;

/**
 * 执行任务失败后的动作
 */
public interface ITaskOnFailure {
	/**
	 * 执行任务失败后的处理逻辑
	 * @param o
	 */
	public void exec(Object o);
}
