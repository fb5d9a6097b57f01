package com.pribevan.mars;

import com.pribevan.mars.core.MarsDefineBase;

/**
 * Global settings held in mutable statics; the server-set group below is overwritten when settings
 * arrive.
 */
public class MarsDefine extends MarsDefineBase
{
	//SDK版本: "名稱.版本號", 名稱用於 SystemSetting / SystemData 的命名空間
	public static String VERSION = "Mars.3.0.0";
	//"" = 正式環境, 其它值為 Prefs / SystemSetting key 的前綴
	public static String ENVIRONMENT_TYPE = "";
	public static boolean USE_SYSTEM_DATA = false;
	public static boolean USE_PRIBEVAN_FACEBOOK = false;
	//給過審核用的邏輯
	public static boolean ENABLE_ANOTHER_PROMO_REVIEW_RULE = false;
	//0: 未取得設定, 1: 取得中, 2: 已取得
	public static volatile int CLIENT_SETTING_STATUS = 0;
	public static int FLAG_SET_NICKNAME = 1;

	//由 server 設定 (RequestSettings)
	public static int ENABLE_ASK_USERRULE = 0;
	public static int ENABLE_ASK_PRIVACY = 0;
	public static int AGREEMENT_COUNTDOWN = 5;
	public static String FAN_PAGE_URL = "";
	public static String NEWS_URL = "";
	public static String FAQ_URL = "";
}
