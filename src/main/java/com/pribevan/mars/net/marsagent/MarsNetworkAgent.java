/*
 * Maps numeric protocol codes to network task handlers, each built with the POST request type. The
 * constructor passes the root path to the base agent and adds the codes allowed before login to
 * the inherited _whitelist. GetHandler(int) builds a new handler on every call and, unless the
 * code is one of six background protocols, shows the shared WaitProgress indicator before
 * returning it. GetHandler(int, int) serves only the dynamic protocol 999. Any code without a case
 * gives null, and in the single-argument form shows no progress.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.handler.AskUserRuleStatusHandler;
import com.pribevan.mars.net.marsagent.handler.RequestAdditionalMarsProtocolHandler;
import com.pribevan.mars.net.marsagent.handler.RequestSetNicknameHandler;
import com.pribevan.mars.net.marsagent.handler.RequestSettingsHandler;
import com.pribevan.mars.net.marsagent.handler.RequestUploadSessionKey;
import com.pribevan.mars.net.marsagent.handler.SendLogToServerHandler;
import com.pribevan.mars.net.marsagent.handler.OneStore.RequestOneStoreAllProductIDHandler;
import com.pribevan.mars.net.marsagent.handler.OneStore.RequestOneStoreUJOrderHandler;
import com.pribevan.mars.net.marsagent.handler.OneStore.RequestOneStoreUJOrderListHandler;
import com.pribevan.mars.net.marsagent.handler.OneStore.RequestOneStoreVerifyOrderHandler;
import com.pribevan.mars.net.marsagent.handler.RealTimeVoice.CommitHostInfo;
import com.pribevan.mars.net.marsagent.handler.RealTimeVoice.DeleteRecentImage;
import com.pribevan.mars.net.marsagent.handler.RealTimeVoice.RequestHostInfo;
import com.pribevan.mars.net.marsagent.handler.billing.RequestAllProductID;
import com.pribevan.mars.net.marsagent.handler.billing.RequestBillingVerify;
import com.pribevan.mars.net.marsagent.handler.billing.RequestUJOrder;
import com.pribevan.mars.net.marsagent.handler.billing.RequestUJOrderList;
import com.pribevan.mars.net.marsagent.handler.billing.WebBillingHandler;
import com.pribevan.mars.net.marsagent.handler.login.ForgotMobileMailAccountHandler;
import com.pribevan.mars.net.marsagent.handler.login.LoginByHashedAccountIdHandler;
import com.pribevan.mars.net.marsagent.handler.login.LoginByMobileMailAccountHandler;
import com.pribevan.mars.net.marsagent.handler.login.ModifyMobileMailAccountPasswordHandler;
import com.pribevan.mars.net.marsagent.handler.login.ModifyPlayerIdPasswordHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestBindPlatformHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdByPlayerIdHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdBySnsHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdBySnsV2Handler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdV2Handler;
import com.pribevan.mars.net.marsagent.handler.login.RequestMobileMailAccountHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestTelephoneLoginCheckIsRobotHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestTelephoneLoginSendMessageHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestTelephoneLoginVerifyMessageHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestUnBindPlatformHandler;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestDoTelephoneBind;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestDoTelephoneVerifyPass;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestStartTelephoneBind;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestTelephoneVerifyPass;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestTelephoneVerifyStatus;

/**
 * Adding a protocol takes four steps: a constant; a case in the first switch of GetHandler(int);
 * an entry in the pre-login array if it must work before login; and a case in the second switch if
 * it should run without the wait indicator.
 */
public class MarsNetworkAgent extends NetworkAgentBase
{
	/**
	 * Codes are not contiguous: 9, 17, 19 to 24, 37 to 39 and 45 to 100, among others, have no
	 * constant, so GetHandler(int) returns null for them.
	 */
	public static final int						PROTOCOL_REQUEST_SETTINGS = 0;
	public static final int						PROTOCOL_LOGIN_HASHED_ACCOUNT_ID = 1;
	public static final int						PROTOCOL_REQUEST_HASHED_ACCOUNT_ID = 2;
	public static final int						PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_V2 = 3;
	public static final int						PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_PLAYER_ID = 4;
	public static final int						PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_SNS = 5;
	public static final int						PROTOCOL_SEND_LOG_TO_SERVER = 6;
	public static final int						PROTOCOL_BIND_PLATFORM = 7;
	public static final int						PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_SNS_V2 = 8;
	/**
	 * Billing codes 10 to 13, like the OneStore codes 41 to 44, are left out of the pre-login
	 * array and all show the wait indicator.
	 */
	public static final int						PROTOCOL_BILLING_UJ_ORDER = 10;
	public static final int						PROTOCOL_BILLING_VERIFY = 11;
	public static final int						PROTOCOL_BILLING_UJ_ORDER_LIST = 12;
	public static final int						PROTOCOL_BILLING_ALL_PRODUCT_ID = 13;
	public static final int						PROTOCOL_MODIFY_PLAYER_ID_PASSWORD = 14;
	public static final int						PROTOCOL_WEB_BILLING = 15;
	public static final int						PROTOCOL_SET_NICKNAME = 16;
	public static final int						PROTOCOL_UNBIND_PLATFORM = 18;
	/**
	 * Of the telephone bind group 25 to 29, only 25 is handled as a background protocol; 26 to 29
	 * show the wait indicator.
	 */
	public static final int						PROTOCOL_TELEPHONE_VERIFY_STATUS = 25;
	public static final int						PROTOCOL_TELEPHONE_START_BIND = 26;
	public static final int						PROTOCOL_TELEPHONE_DO_BIND = 27;
	public static final int						PROTOCOL_TELEPHONE_VERIFY_PASS = 28;
	public static final int						PROTOCOL_TELEPHONE_DO_VERIFY_PASS = 29;
	/**
	 * 30 and the real-time voice codes 31 and 32 are background protocols, while 33 shows the wait
	 * indicator; none of 30 to 33 is in the pre-login array.
	 */
	public static final int						PROTOCOL_UPLOAD_SESSION_KEY = 30;
	public static final int						PROTOCOL_REAL_TIME_VOICE_REQUEST_HOST_INFO = 31;
	public static final int						PROTOCOL_REAL_TIME_VOICE_COMMIT_HOST_INFO = 32;
	public static final int						PROTOCOL_REAL_TIME_VOICE_DELETE_RECENT_IMAGE = 33;
	/**
	 * Telephone login codes 34 to 36, unlike the telephone bind codes, are in the pre-login array.
	 */
	public static final int						PROTOCOL_TELEPHONE_LOGIN_CHECK_IS_ROBOT = 34;
	public static final int						PROTOCOL_TELEPHONE_LOGIN_SEND_MESSAGE = 35;
	public static final int						PROTOCOL_TELEPHONE_LOGIN_VERIFY_MESSAGE = 36;
	/**
	 * 40 is allowed before login and shows the wait indicator.
	 */
	public static final int						PROTOCOL_ASK_USER_RULE_STATUS = 40;
	public static final int						PROTOCOL_ONE_STORE_UJ_ORDER = 41;
	public static final int						PROTOCOL_ONE_STORE_VERIFY_ORDER = 42;
	public static final int						PROTOCOL_ONE_STORE_UJ_ORDER_LIST = 43;
	public static final int						PROTOCOL_ONE_STORE_ALL_PRODUCT_ID = 44;
	/**
	 * The mobile mail account codes 101 to 104 are all pre-login and all show the wait indicator.
	 */
	public static final int						PROTOCOL_LOGIN_MOBILE_MAIL_ACCOUNT = 101;
	public static final int						PROTOCOL_REQUEST_MOBILE_MAIL_ACCOUNT = 102;
	public static final int						PROTOCOL_MODIFY_MOBILE_MAIL_ACCOUNT_PASSWORD = 103;
	public static final int						PROTOCOL_FORGOT_MOBILE_MAIL_ACCOUNT = 104;
	/**
	 * 999 has no case in GetHandler(int); only the two-argument overload builds its handler, and
	 * that overload shows no wait indicator.
	 */
	public static final int						PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;

	public MarsNetworkAgent(String szProtocolNumberRootPath)
	{
		super(szProtocolNumberRootPath);
		//登入前可送出的協定
		int[] preLogin = {
			PROTOCOL_REQUEST_SETTINGS, PROTOCOL_LOGIN_HASHED_ACCOUNT_ID, PROTOCOL_REQUEST_HASHED_ACCOUNT_ID,
			PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_V2, PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_PLAYER_ID,
			PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_SNS, PROTOCOL_SEND_LOG_TO_SERVER, PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_SNS_V2,
			PROTOCOL_TELEPHONE_LOGIN_CHECK_IS_ROBOT, PROTOCOL_TELEPHONE_LOGIN_SEND_MESSAGE, PROTOCOL_TELEPHONE_LOGIN_VERIFY_MESSAGE,
			PROTOCOL_ASK_USER_RULE_STATUS, PROTOCOL_LOGIN_MOBILE_MAIL_ACCOUNT, PROTOCOL_REQUEST_MOBILE_MAIL_ACCOUNT,
			PROTOCOL_MODIFY_MOBILE_MAIL_ACCOUNT_PASSWORD, PROTOCOL_FORGOT_MOBILE_MAIL_ACCOUNT
		};
		// Each pre-login code is added once per agent instance. Codes such as bind platform 7,
		// modify player id password 14, set nickname 16 and unbind platform 18 are not added.
		for (int cmd : preLogin)
		{
			_whitelist.add(cmd);
		}
	}

	/**
	 * Returns a new handler on each call, so no handler state carries over between requests.
	 * Example: GetHandler(11) builds a RequestBillingVerify, finds 11 outside the background list,
	 * shows the wait indicator and returns it. GetHandler(0) builds a RequestSettingsHandler and
	 * returns it silently. GetHandler(9) returns null with nothing shown.
	 */
	@Override
	public NetTaskHandlerBase GetHandler(final int protocol)
	{
		NetTaskHandlerBase handler = null;
		// The request type is chosen per case, and every case here passes REQUESTTYPE_POST.
		switch(protocol)
		{
			case PROTOCOL_REQUEST_SETTINGS:
				handler = new RequestSettingsHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_LOGIN_HASHED_ACCOUNT_ID:
				handler = new LoginByHashedAccountIdHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_REQUEST_HASHED_ACCOUNT_ID:
				handler = new RequestHashedAccountIdHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_V2:
				handler = new RequestHashedAccountIdV2Handler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_PLAYER_ID:
				handler = new RequestHashedAccountIdByPlayerIdHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_SNS:
				handler = new RequestHashedAccountIdBySnsHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_SEND_LOG_TO_SERVER:
				handler = new SendLogToServerHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_BIND_PLATFORM:
				handler = new RequestBindPlatformHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_SNS_V2:
				handler = new RequestHashedAccountIdBySnsV2Handler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_BILLING_UJ_ORDER:
				handler = new RequestUJOrder(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_BILLING_VERIFY:
				handler = new RequestBillingVerify(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_BILLING_UJ_ORDER_LIST:
				handler = new RequestUJOrderList(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_BILLING_ALL_PRODUCT_ID:
				handler = new RequestAllProductID(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_MODIFY_PLAYER_ID_PASSWORD:
				handler = new ModifyPlayerIdPasswordHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_WEB_BILLING:
				handler = new WebBillingHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_SET_NICKNAME:
				handler = new RequestSetNicknameHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_UNBIND_PLATFORM:
				handler = new RequestUnBindPlatformHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_TELEPHONE_VERIFY_STATUS:
				handler = new RequestTelephoneVerifyStatus(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_TELEPHONE_START_BIND:
				handler = new RequestStartTelephoneBind(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_TELEPHONE_DO_BIND:
				handler = new RequestDoTelephoneBind(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_TELEPHONE_VERIFY_PASS:
				handler = new RequestTelephoneVerifyPass(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_TELEPHONE_DO_VERIFY_PASS:
				handler = new RequestDoTelephoneVerifyPass(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_UPLOAD_SESSION_KEY:
				handler = new RequestUploadSessionKey(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_REAL_TIME_VOICE_REQUEST_HOST_INFO:
				handler = new RequestHostInfo(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_REAL_TIME_VOICE_COMMIT_HOST_INFO:
				handler = new CommitHostInfo(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_REAL_TIME_VOICE_DELETE_RECENT_IMAGE:
				handler = new DeleteRecentImage(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_TELEPHONE_LOGIN_CHECK_IS_ROBOT:
				handler = new RequestTelephoneLoginCheckIsRobotHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_TELEPHONE_LOGIN_SEND_MESSAGE:
				handler = new RequestTelephoneLoginSendMessageHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_TELEPHONE_LOGIN_VERIFY_MESSAGE:
				handler = new RequestTelephoneLoginVerifyMessageHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_ASK_USER_RULE_STATUS:
				handler = new AskUserRuleStatusHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_ONE_STORE_UJ_ORDER:
				handler = new RequestOneStoreUJOrderHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_ONE_STORE_VERIFY_ORDER:
				handler = new RequestOneStoreVerifyOrderHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_ONE_STORE_UJ_ORDER_LIST:
				handler = new RequestOneStoreUJOrderListHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_ONE_STORE_ALL_PRODUCT_ID:
				handler = new RequestOneStoreAllProductIDHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_LOGIN_MOBILE_MAIL_ACCOUNT:
				handler = new LoginByMobileMailAccountHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_REQUEST_MOBILE_MAIL_ACCOUNT:
				handler = new RequestMobileMailAccountHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_MODIFY_MOBILE_MAIL_ACCOUNT_PASSWORD:
				handler = new ModifyMobileMailAccountPasswordHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_FORGOT_MOBILE_MAIL_ACCOUNT:
				handler = new ForgotMobileMailAccountHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			// Unknown codes, including 999, leave handler null.
			default:
				break;
		}

		//背景協定 (設定、log、登入後自動送出的協定) 不顯示等待畫面
		switch(protocol)
		{
			// These six codes skip the indicator: 0 (settings), 6 (log), 25 (telephone verify
			// status), 30 (session key upload), and 31 and 32 (real-time voice host info).
			case PROTOCOL_REQUEST_SETTINGS:
			case PROTOCOL_SEND_LOG_TO_SERVER:
			case PROTOCOL_TELEPHONE_VERIFY_STATUS:
			case PROTOCOL_UPLOAD_SESSION_KEY:
			case PROTOCOL_REAL_TIME_VOICE_REQUEST_HOST_INFO:
			case PROTOCOL_REAL_TIME_VOICE_COMMIT_HOST_INFO:
				break;
			default:
				// The null check keeps an unknown code from raising the indicator with no request
				// behind it.
				if (handler != null)
					WaitProgress.Instance().ShowProgress();
				break;
		}
		return handler;
	}

	/**
	 * Example: GetHandler(999, 7) gives a RequestAdditionalMarsProtocolHandler carrying command 7;
	 * any other dynamicProtocol gives null. Unlike the single-argument form, it never shows the
	 * wait indicator.
	 */
	@Override
	public NetTaskHandlerBase GetHandler(final int dynamicProtocol, final int dynamicCmd)
	{
		NetTaskHandlerBase handler = null;
		switch(dynamicProtocol)
		{
			case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
				handler = new RequestAdditionalMarsProtocolHandler(NetworkDefine.REQUESTTYPE_POST, dynamicCmd);
				break;
			default:
				break;
		}
		return handler;
	}
}
