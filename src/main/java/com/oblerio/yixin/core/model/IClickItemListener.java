/*
 * A callback invoked with the clicked BaseItemData item.
 */
package com.oblerio.yixin.core.model;

public interface IClickItemListener {
	/**
	 * @return true 表示已处理，false表示需要默认处理
	 */
	public boolean onClick(BaseItemData model);
}
