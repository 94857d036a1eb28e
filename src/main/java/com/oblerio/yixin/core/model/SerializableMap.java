/*
 * Wraps a String-keyed map in a Serializable holder so that it can travel as one Intent extra.
 * Serialization succeeds only if the map and all its values are serializable too.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 用于 Intent 传递 Map。
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
