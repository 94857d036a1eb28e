/*
 * Compile-time switches for crash log sending, debug mode, statistics and per-level logging. As
 * static final booleans they are inlined into the code that reads them, which must be recompiled
 * when one changes.
 */
package com.oblerio.yixin.env;

public class EnvConstants {

	public static final boolean SEND_CRASH_LOG = false;

	public static final boolean DEBUG_MODE = true;

	// 统计信息的macros
	public static final boolean DO_STAT = false;

	/*
	 * 一些等级的logging控制
	 */
	public static final boolean DBG_TOAST = true;
	public static final boolean DBG_V = true;
	public static final boolean DBG_D = true;
	public static final boolean DBG_I = true;
	public static final boolean DBG_W = true;
	public static final boolean DBG_E = true;
	public static final boolean DBG_F = true;

	private EnvConstants() {
		// prevent instantiation
	}
}
