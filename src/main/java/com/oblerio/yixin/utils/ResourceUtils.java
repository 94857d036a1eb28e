/*
 * Maps the four role keys in RoleType to Chinese display labels held in a static map filled at
 * class load. getRoleName returns null for any other key, including null.
 */
package com.oblerio.yixin.utils;

import java.util.HashMap;

public class ResourceUtils {

	public interface RoleType {
		String CREATOR = "creator";
		String MANAGER = "manager";
		String CIVILIAN = "civilian";
		String VISITOR = "visitor";
	}

	static final HashMap<String, String> roleNameMap = new HashMap<String, String>();

	static public String getRoleName(String key) {
		if (roleNameMap.containsKey(key)) {
			return roleNameMap.get(key);
		}

		return null;
	}

	static {
		roleNameMap.put(RoleType.CREATOR, "群主");
		roleNameMap.put(RoleType.MANAGER, "管理员");
		roleNameMap.put(RoleType.CIVILIAN, "群成员");
		roleNameMap.put(RoleType.VISITOR, "游客");
	}
}
