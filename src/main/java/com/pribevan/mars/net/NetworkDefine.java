/*
 * Holds the constants the network agents share: encoding-mode codes, numeric command IDs and their
 * reply IDs, log-type codes, service URLs, and the keys used to encode outgoing text and decode
 * replies. The URLs and keys are computed once during class initialization. URLs come from string
 * resources, and keys come from XXTEA-encrypting fixed string pairs. En_EncryptString and
 * Decrypt_Reply apply QuHash with separate keys. En_ProtoString produces an XXTEA-encrypted token
 * holding a fresh random number. AgentID lists the agents NetMgr builds.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.common.ujrandom.Random;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.XXTEA;
import com.pribevan.mars.core.net.NetworkDefineBase;

/**
 * Extends NetworkDefineBase, which supplies the NetState type that NetMgr.GetState returns.
 */
public class NetworkDefine extends NetworkDefineBase {
	public static final int JSPLAIN					=    	0;
	public static final int BASE64					=		1;
	public static final int ENCRYPTED				=		2;
	public static final int QUHASH					=		3;
	public static final int TOTAL					=		6;
	
	/**
	 * Command IDs sent to the server, followed by their reply IDs. Many replies are the request ID
	 * plus one, but the numbering is not uniform, so refer to the named constant rather than
	 * computing a reply ID.
	 */
	public static final int    SENDLOGTOSERVER				=	30;
	public static final int    SENDLOGTOCLIENT				=	31;
	public static final int    VERIFYDESIGNVERSION		    =   52;
	public static final int	   VERIFYDESIGNVERSION_REPLY    =   53;
	public static final int	   GMINSTRUCTION			    =   54;
	public static final int	   GMINSTRUCTION_REPLY		    =   55;
	/**
	 * Has no matching request constant in this table.
	 */
	public static final int	   SERVICEERROR_REPLY		    =   56;
	public static final int	   REQUESTBINDPLATFORM		    =   36;
	public static final int    REQUESTBINDPLATFORM_REPLY    =   37;
	public static final int	   REQUESTUNBINDPLATFORM        =   38;
	public static final int	   REQUESTUNBINDPLATFORM_REPLY  =   39;
	/**
	 * 40, 41 and 43 are requests, and 42 and 45 are the replies named after 40 and 43. 44 sits
	 * between them as a separate request.
	 */
	public static final int    REQUESTHASHEDACCOUNTID		=	40;
	public static final int	   REQUESTHASHEDACCOUNTIDBYSNS  =   41;  
	public static final int    REQUESTHASHEDACCOUNTID_REPLY =   42;
	public static final int	   REQUESTHASHEDACCOUNTIDBYPLAYERID        =   43; 
	public static final int	   LOGINBYHASHEDACCOUNTID        =   44; 
	public static final int	   REQUESTHASHEDACCOUNTIDBYPLAYERID_REPLY  =   45; 
	public static final int    SIMULATETOKEN                =   46;
	public static final int    SIMULATETOKEN_REPLY          =   47;	
	public static final int    LOGIN						=   48;
	public static final int    LOGIN_REPLY                  =   49;
	public static final int    BATCHCOMMAND				    =   50;
	public static final int    BATCHCOMMAND_REPLY           =   51;
	/**
	 * These reply IDs are formed by appending a 1 to the request ID, so they break the plus-one
	 * pattern: 80 becomes 801 and 84 becomes 841.
	 */
	public static final int    REQUESTMOBILEMAILACCOUNT            =   80;
	public static final int    REQUESTMOBILEMAILACCOUNT_REPLY      =   801;
	public static final int    REQUESTMOBILEMAILACCOUNTBYSNS       =   81;
	public static final int    REQUESTMOBILEMAILACCOUNTBYSNS_REPLY =   811;
	public static final int    LOGINBYMOBILEMAILACCOUNT            =   82;
	public static final int    LOGINBYMOBILEMAILACCOUNT_REPLY      =   821;
	public static final int    MODIFYMOBILEMAILACCOUNTPASSWORD     =   84;
	public static final int    MODIFYMOBILEMAILACCOUNTPASSWORD_REPLY =   841;
	/**
	 * Uses 83 although it is listed after 84.
	 */
	public static final int    FORGOTMOBILEMAILACCOUNT               =   83;
	public static final int    FORGOTMOBILEMAILACCOUNT_REPLY         =   831;
	public static final int    UJAPI_REPLY                  =   85;
    public static final int    UJWEB_BILLING_GETTOKEN       =   86;
	public static final int    UJWEB_BILLING_GETTOKEN_REPLY =   87;
	public static final int    RequestTelephoneVerifyStatus                =   88;
    public static final int    RequestTelephoneVerifyStatus_reply          =   89;
    public static final int    RequestTelephoneBindAction                  =   90;
    public static final int    RequestTelephoneBindAction_reply            =   91;
	public static final int    RequestTelephonePassAction                  =   92;
    public static final int    RequestTelephonePassAction_reply            =   93;
	public static final int    RequestUploadSessionKey                  =   94;
    public static final int    RequestUploadSessionKey_reply            =   95;
	public static final int    GETWEBVIEWUJTOKEN             =   63;
    public static final int    GETWEBVIEWUJTOKEN_REPLY       =   64;
	
	
	/**
	 * The V2 lookups, 69 and 72, have no reply constants of their own here.
	 */
	public static final int    MODIFYPLAYERIDPASSWORD          =   70;
	public static final int    MODIFYPLAYERIDPASSWORD_REPLY    =   71;
	public static final int    REQUESTHASHEDACCOUNTIDBYSNSV2            =   72;
	public static final int	   REQUESTPLAYERBINDSNSDATA                  =   73;
	public static final int	   REQUESTPLAYERBINDSNSDATA_REPLY              =   74;
	public static final int    REQUESTHASHEDACCOUNTIDV2        =   69;
	
	public static final int    REGISTERPUSHSERVICEID        =   65;
	public static final int    REGISTERPUSHSERVICEID_REPLY  =   66;
	
    public static final int    BILLINGACTIONV2              =   67;
	public static final int    BILLINGACTIONV2_REPLY        =   68;
	
    public static final int    REQUESTSETNICKNAME            =   101;
    public static final int    REQUESTSETNICKNAME_REPLY      =   102;
    
    public static final int    HostInfoAction            =   103;
    public static final int    HostInfoAction_reply      =   104;
    public static final int    SteamAction            =   105;
    public static final int    SteamAction_reply      =   106;   
    public static final int    RequestAskUserRuleStatus            =   107;
    public static final int    RequestAskUserRuleStatus_reply      =   108;  // 查詢是否有新的條款需要使用者確認
    public static final int    RequestTelephoneLoginAction            =   109;
    public static final int    RequestTelephoneLoginAction_reply      =   110; // 手機號碼登入
    public static final int    OneStoreAction            =   111;
    public static final int    OneStoreAction_reply      =   112;  
	

	/**
	 * 11 and 12 are lower than every other command ID, so the table is not sorted. Check a new ID
	 * against all existing values for collisions.
	 */
	public static final int    REQUESTSETTINGS                       =   11;
	public static final int    REQUESTSETTINGS_REPLY                 =   12;
	
	/**
	 * Each code is a one-digit string, so compare codes with equals rather than ==.
	 */
	public static final String LogType_Error					="0";
	public static final String LogType_Assert					="1";
	public static final String LogType_Warning					="2";
	public static final String LogType_Log						="3";
	public static final String LogType_Exception				="4";
	public static final String LogType_Info						="5";
	    
	/**
	 * Read from string resources once when the class initializes. NetMgr passes these values to
	 * its agents in its constructor, so reassigning a non-final URL afterwards leaves
	 * already-registered agents unchanged. URL_MARS_WEBAPI is the only final one.
	 */
	public static String URL_MARS_SERVICE  =   UjTools.GetStringResource("Mars_Service");  // Service Url
    public static final String URL_MARS_WEBAPI =   UjTools.GetStringResource("Mars_WebApi");  // WebApi Url
    public static String URL_VOICE_UPLOAD_API = UjTools.GetStringResource("Mars_Voice_UploadServer");
    public static String URL_VOICE_DOWNLOAD_API = UjTools.GetStringResource("Mars_Voice_DownloadServer");
    public static String URL_IMAGE_PERSONAL_UPLOAD_API = UjTools.GetStringResource("Mars_Image_Personal_UploadServer");
    public static String URL_IMAGE_MESSAGE_UPLOAD_API = UjTools.GetStringResource("Mars_Image_Message_UploadServer");
    
    /**
     * Each key is derived at class initialization by XXTEA-encrypting a fixed plaintext with a
     * fixed key. The encoding methods use the resulting strings, not the literals. Changing either
     * literal changes the derived key and any output that depends on it.
     */
    private static String _en_en_key = XXTEA.Encrypt("9aapruc&", "S4u?Hu");
	@SuppressWarnings("unused")
	private static String _en_js_key = XXTEA.Encrypt("-uy!WA=8sw", "k3k8&3e=Es9U&Rax");
	private static String _en_js_q_key = XXTEA.Encrypt("=8sw", "&3jax");
	@SuppressWarnings("unused")
	private static String _en_reply_key = XXTEA.Encrypt("9*uvatu", "ey*Stu9a");
	private static String _en_reply_q_key = XXTEA.Encrypt("atu", "8*+=");
	
	/**
	 * QuHash-encrypts outgoing text with the derived _en_js_q_key.
	 */
	public static String En_EncryptString(String source) {
		return QuHash.Encrypt(source, _en_js_q_key);
	}

	/**
	 * Uses _en_reply_q_key rather than the outgoing key, so replies and outgoing text are keyed
	 * separately.
	 */
	public static String Decrypt_Reply(String source) {
		return QuHash.Decrypt(source, _en_reply_q_key);
	}
	
	/**
	 * Builds "rnd,666-rnd,3" and XXTEA-encrypts it. The first two fields always sum to 666: rnd
	 * 100 gives "100,566,3", and a negative rnd such as -5 gives "-5,671,3". Each call draws a new
	 * random value.
	 */
	public static String En_ProtoString() {
		int rnd = Random.GetRandom();
		String code1 = String.format("%d,%d,%d", rnd, 666 - rnd, 3);
		return XXTEA.Encrypt(code1, _en_en_key);
	}
	
	/**
	 * Listed in the order NetMgr registers them. Every value needs a case in NetMgr.RegisterAgent,
	 * and its name becomes that agent's agentID.
	 */
	public enum AgentID
	{
		MarsAgent,
		GameAgent,
		ApiAgent,
		VoiceUploadAgent,
		VoiceDownloadAgent,
		ImagePersonalUploadAgent,
		ImageMessageUploadAgent
	};
}
