/*
 * Defines file-extension strings and five document-type codes, 1 to 5. A static map from each code
 * to its display label is filled once when the class loads.
 */
package com.oblerio.yixin.core.model;

import java.util.HashMap;
import java.util.Map;

public class MyfileDocConst {
	//完全相同的文件类型
	public static final String FILE_TYPE_TXT=".txt;";
	//图像类型
	public static final String FILE_TYPE_IMAGE=".png;.jpg;.jpeg;.bmp;.gif";
	
	public static final int DOC_TYPE_BINGLI=1;
	public static final int DOC_TYPE_JKZL=2;
	public static final int DOC_TYPE_JCD=3;
	public static final int DOC_TYPE_HYD=4;
	public static final int DOC_TYPE_OTHER=5;
	
	/**
	 * This is a public, non-final HashMap, so any caller can add, replace or remove entries at
	 * runtime.
	 */
	public static Map<Integer,String> fileType=new HashMap<Integer, String>();
	static{
		fileType.put(DOC_TYPE_BINGLI, "病历");
		fileType.put(DOC_TYPE_JKZL, "健康资料");
		fileType.put(DOC_TYPE_JCD, "检查单");
		fileType.put(DOC_TYPE_HYD, "化验单");
		fileType.put(DOC_TYPE_OTHER, "其他");
	}
}
