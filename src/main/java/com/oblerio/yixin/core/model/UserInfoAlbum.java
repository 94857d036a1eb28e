package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 用户相册（UserInfoVo.photos 的元素）。
 */
public class UserInfoAlbum implements Serializable {

	private static final long serialVersionUID = 1L;
}
