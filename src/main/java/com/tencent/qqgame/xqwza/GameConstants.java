/*
 * Keeps two public, non-final static app ID strings, both changeable at runtime.
 */
package com.tencent.qqgame.xqwza;

public class GameConstants {

	//qq 微信的 APPID
	public static String QQ_APPID = "YOUR_QQ_APPID";
	public static String WX_APPID = "YOUR_WX_APPID";
}
