/*
 * Base type for the bridge that sends messages to the game engine. It holds the delimiters used to
 * pack those messages, the codes for plugin kinds, and the string IDs for login agents. Subclasses
 * supply SendMessage.
 */
package com.pribevan.mars.core.plugin;

public abstract class OperationBase
{
	//用於SendMessage的分割符號
	protected static String DELIMITER = "@@@";
	//用於參數分割符號
	protected static String DELIMITER_V = "###";
	//遊戲使用的插件種類
	public static final int PLUGIN_NATIVE = 1;
	public static final int PLUGIN_UNITY = 2;
	public static final String PLATFORM_MARS_AGENT = "1";
	
    // 遊戲內部代理商
    // 權限管理AgentID
    public static final String PERMISSIONMANARGER_AGENT = "0";
	// GoogleAgentID
    public static final String PLATFORM_GOOGLE_AGENT = "2";
	// 遊戲人UjmsAgentID
    public static final String PLATFORM_PRIBEVAN_AGENT = "3";
    // TwitterAgentID
    public static final String PLATFORM_TWITTER_AGENT = "6";
    // 電話認證手機認證AgentID
    public static final String PLATFORM_TELEPHONE_VERIFY_AGENT = "7";
	// facebookAgentID
    public static final String PLATFORM_FACEBOOK_AGENT = "4";
	//instagramAgentID
    public static final String PLATFORM_INSTAGRAM_AGENT = "8";
	//mobileMailAgentID
    public static final String PLATFORM_MOBILEMAIL_AGENT = "9";
	//realTimeVoiceAgentID
    public static final String PLATFORM_REAL_TIME_VOICE_AGENT = "10";
    // 電話號碼註冊
    public static final String PLATFORM_TELEPHONE_LOGIN_AGENT = "11";
    // 擴充參數
    public static final String PLATFORM_EXTENDED_AGENT = "12";
    
    /**
     * This shares the value "1" with PLATFORM_MARS_AGENT, so an ID can only be read correctly
     * together with the set of constants it belongs to.
     */
    public static final String EXTENDED_PLATFORM_ONE_STORE_AGENT = "1";
    
	/**
	 * 向遊戲引擎發送訊息
	 *
	 * @param gameObjName        名稱 OR ID
	 * @param methodName         方法名稱
	 * @param parameters         參數
	 */
	public abstract void SendMessage(String gameObjName, String methodName, String[] parameters);
}
