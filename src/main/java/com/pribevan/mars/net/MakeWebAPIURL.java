/*
 * Builds signed web-API request URLs for character, billing, phone verification, voice-room,
 * session and data-check actions, and starts a request for each one. Each public method, directly
 * or through an overload, fills a JSONObject with a "class" handler name, a "method" name, its
 * arguments and the shared operator tag, then passes it to CreateURL. CreateURL serializes the
 * JSON as UTF-8, signs it through makeSignedRequest, stores the result in marsURL and posts a new
 * HttpRequestTask for that URL to the main activity's UI thread. The methods return nothing;
 * marsURL holds the most recent URL.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeWebAPIURL {

	/**
	 * Written into every payload under "operator"; because it is a mutable static, changing it
	 * affects every request built afterwards.
	 */
	public static String operator = "MarsClient";

	/**
	 * Resolved once, when the class initializes, from the string resource "Mars_WebApi"; every URL
	 * starts with this value.
	 */
	public static String WEB_API = UjTools.GetStringResource("Mars_WebApi");
	/**
	 * Holds the URL built by the latest CreateURL call; each call first resets it to empty, so it
	 * stays empty when signing produced nothing.
	 */
	public static String marsURL = "";

	/**
	 * The four identifiers and the name go out as strings under the keys shown below; there is no
	 * check for null or empty arguments before sending.
	 */
	public static void CreateRegisterCharacterWebAPI(String PlayerID, String ServerID, String CharacterID, String CharacterName) {
		JSONObject obj = new JSONObject();
		try {
			// The Java literal holds a single backslash; when the JSON is serialized it appears
			// escaped as a double backslash, which a JSON parser turns back into one.
			obj.put("class", "SharedWebApi\\MultiCharacterWebApi");
			obj.put("method", "registerCharacter");
			obj.put("playerID", PlayerID);
			obj.put("serverID", ServerID);
			obj.put("characterID", CharacterID);
			obj.put("characterName", CharacterName);
			obj.put("operator", operator);

		} catch (JSONException e) {
			// A failed put is only printed, and the object filled so far is still passed on to
			// CreateURL.
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	/**
	 * Same payload shape as registration but without a character name, under method
	 * "deleteCharacter".
	 */
	public static void CreateDeleteCharacterWebAPI(String PlayerID, String ServerID, String CharacterID) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\MultiCharacterWebApi");
			obj.put("method", "deleteCharacter");
			obj.put("playerID", PlayerID);
			obj.put("serverID", ServerID);
			obj.put("characterID", CharacterID);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	/**
	 * Same fields as registration; only the method name "renameCharacter" differs.
	 */
	public static void CreateRenameCharacterWebAPI(String PlayerID, String ServerID, String CharacterID,  String CharacterName ) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\MultiCharacterWebApi");
			obj.put("method", "renameCharacter");
			obj.put("playerID", PlayerID);
			obj.put("serverID", ServerID);
			obj.put("characterID", CharacterID);
			obj.put("characterName", CharacterName);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	/**
	 * The account identifier goes out under "gid" here, not "playerID" as in the other character
	 * calls.
	 */
	public static void CreateGetCharacterListWebAPI(String GID, String ServerID) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\MultiCharacterWebApi");
			obj.put("method", "getCharacterList");
			obj.put("gid", GID);
			obj.put("serverID", ServerID);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	/**
	 * Both lists are sent as plain string values, so the caller must already have serialized them
	 * in whatever form the server parses.
	 */
	public static void CreateMergeCharacterDataWebAPI(String PlayerID, String DeleteList, String RegisterList) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\MultiCharacterWebApi");
			obj.put("method", "mergeCharacterData");
			obj.put("playerID", PlayerID);
			obj.put("deleteList", DeleteList);
			obj.put("registerList", RegisterList);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	//	取得訂單列表
	public static void CreateRequestUJOrderListWebAPI(String uid,  String serverID, String characterID, String characterName) {
	  	// The uid argument is sent under the key "playerID".
	  	JSONObject obj = new JSONObject();
  		try {
  			obj.put("class", "SharedWebApi\\GameBilling");
  			obj.put("method", "requestUJOrderList");
  			obj.put("playerID", uid);
  			obj.put("serverID", serverID);
  			obj.put("characterID", characterID);
  			obj.put("characterName", characterName);
  			obj.put("operator", operator);

  		} catch (JSONException e) {
  		e.printStackTrace();
	  }

  		CreateURL(obj);
	}

	//	通過驗證
	public static void CreateRequestPassUJOrderVerify(String ujOrderID, String tpOrderNO) {
		// Both order keys use upper-case prefixes, "UJOrderID" and "TPOrderNO", which must match
		// exactly what the server reads.
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\GameBilling");
			obj.put("method", "requestPassUJOrderVerify");
			obj.put("UJOrderID", ujOrderID);
			obj.put("TPOrderNO", tpOrderNO);
			obj.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

//	批次通過驗證
	public static void CreateRequestPassUJOrderVerifyBatch(String content) {
		// The content string is passed through unchanged as a single field; the batch structure
		// inside it is up to the caller.
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\GameBilling");
			obj.put("method", "requestPassUJOrderVerifyBatch");
			obj.put("content", content);
			obj.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}


	//	收到活動
	public static void CreateRequestReceivePurchaseEvent(String ID, String isReceived) {
		// The ID argument goes out as "playerID" and isReceived goes out under the key
		// "platformList".
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\GameBilling");
			obj.put("method", "requestReceivePurchaseEvent");

			obj.put("playerID", ID);
			obj.put("platformList", isReceived);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	//	玩家交易
	public static void CreateSendTradeDataWebAPI(String uid, String serverID, String characterID,
			String tid, int itemID, int itemNum, int gameID, int itemType, int paySource,
			int price) {
		// The int arguments are stored as JSON numbers, not strings: itemID 12 and price 300
		// serialize as "itemID":12 and "price":300. The uid goes out as "gid" and gameID under the
		// lower-case key "gameid".
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\WebBilling");
			obj.put("method", "SendTradeData");
			obj.put("gid", uid);
			obj.put("serverID", serverID);
			obj.put("characterID", characterID);
			obj.put("tid", tid);
			obj.put("itemID", itemID);
			obj.put("itemNum", itemNum);
			obj.put("gameid", gameID);
			obj.put("itemType", itemType);
			obj.put("paySource", paySource);
			obj.put("price", price);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	//	取得綁定狀態
	public static void CreateRequestTelephoneBindStatus(String uid) {
		// Only the player identifier and operator are sent; the same two-field shape is used by
		// the pass-time, verify-code and telephone-number requests below.
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			obj.put("method", "requestBindStatus");
			obj.put("playerID", uid);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	//	取得通過時間
	public static void CreateRequestTelephonePassTime(String uid) {
		// Same payload as the bind-status request, with method "requestPassTime".
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			obj.put("method", "requestPassTime");
			obj.put("playerID", uid);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	//	發驗證碼
	public static void CreateRequestTelephoneVerifyCode(String uid) {
		// Same payload as the bind-status request, with method "requestVerifyCode".
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			obj.put("method", "requestVerifyCode");
			obj.put("playerID", uid);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	//	取得電話號碼
	public static void CreateRequestTelephoneNumber(String uid) {
		// Same payload as the bind-status request, with method "requestTelephoneNumber".
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			obj.put("method", "requestTelephoneNumber");
			obj.put("playerID", uid);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	/**
	 * The phoneNumber argument is sent under the key "message".
	 */
	public static void CreateRequestTelephoneTransmitMessage(String uid, String phoneNumber) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			obj.put("method", "requestTransmitMessage");
			obj.put("playerID", uid);
			obj.put("message", phoneNumber);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	//	綁定號碼
	public static void CreateRequestChangeBindTelephoneNumber(String uid, String phoneNumber) {
		// Here the number is sent under "telephoneNumber", unlike the transmit-message request
		// above.
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			obj.put("method", "requestChangeBindTelephoneNumber");
			obj.put("playerID", uid);
			obj.put("telephoneNumber", phoneNumber);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	//	Reset Phone Verify
	public static void CreateRequestResetTelephoneVerifyData(String uid) {
			// Same two-field payload as the bind-status request, with method
			// "requestResetTelephoneVerifyData".
			JSONObject obj = new JSONObject();
			try {
				obj.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
				obj.put("method", "requestResetTelephoneVerifyData");
				obj.put("playerID", uid);
				obj.put("operator", operator);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			CreateURL(obj);
	}

	public static void CreateCheckSNSUID(String snsUid) {
		// The SNS identifier is sent under the key "pid".
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\DataCheck");
			obj.put("method", "CheckSNSUID");
			obj.put("pid", snsUid);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	public static void CreatePlayerIDListToSNSUIDList(ArrayList<String> uidList) {
		JSONObject obj = new JSONObject();
		try {
			// The list is turned into a JSON array and then into its text, so the field carries a
			// string: a list of a and b becomes "[\"a\",\"b\"]", not a nested array.
			JSONArray arr = new JSONArray(uidList);
			obj.put("class", "SharedWebApi\\DataCheck");
			obj.put("method", "PlayerIDListToSNSUIDList");
			obj.put("PlayerIDList", arr.toString());
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	public static void CreateSNSUIDListToPlayerIDList(ArrayList<String> snsUidList) {
		JSONObject obj = new JSONObject();
		try {
			// Same conversion as the player-ID list: the field holds the array's text, not a
			// nested JSON array.
			JSONArray arr = new JSONArray(snsUidList);
			obj.put("class", "SharedWebApi\\DataCheck");
			obj.put("method", "SNSUIDListToPlayerIDList");
			obj.put("SNSUIDList", arr.toString());
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	/**
	 * Uses "playerId" with a lower-case d, unlike the "playerID" key in other handlers.
	 */
	public static void CreateModifyPlayerPassword(String playerId, String newPassword) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\GameSession");
			obj.put("method", "modifyPlayerPassword");
			obj.put("playerId", playerId);
			obj.put("password", newPassword);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	/**
	 * Sends only the player identifier; no new password is supplied by the client.
	 */
	public static void CreateResetPlayerPassword(String playerId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\GameSession");
			obj.put("method", "resetPlayerPassword");
			obj.put("playerId", playerId);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	/**
	 * The player identifier goes out as "uid" and the social account as "pid".
	 */
	public static void CreateUnfastenFacebookPlatform(String playerId, String socialAccount) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\GameSession");
			obj.put("method", "UnfastenFacebookPlatform");
			obj.put("uid", playerId);
			obj.put("pid", socialAccount);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	//序號重送
	public static void CreateResendTradeDataMultiChar(String tid) {
		// Only the trade identifier is needed to resend.
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\WebBilling");
			obj.put("method", "ResendTradeDataMultiChar");
			obj.put("tid", tid);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	/**
	 * Start and end times are sent as the caller's strings; no format or ordering check happens
	 * here.
	 */
	public static void CreateWriteHostData(String playerID, String serverID, String characterID, String startTime, String endTime, String roomID) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			obj.put("method", "writeHostData");
			obj.put("playerID", playerID);
			obj.put("serverID", serverID);
			obj.put("characterID", characterID);
			obj.put("startTime", startTime);
			obj.put("endTime", endTime);
			obj.put("roomID", roomID);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		CreateURL(obj);
	}

	/**
	 * Same identifiers as writeHostData, without times or room.
	 */
	public static void CreateDeleteHostData(String playerID, String serverID, String characterID) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			obj.put("method", "deleteHostData");
			obj.put("playerID", playerID);
			obj.put("serverID", serverID);
			obj.put("characterID", characterID);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		CreateURL(obj);
	}

	/**
	 * Same three-identifier payload as deleteHostData, with method "isHost".
	 */
	public static void CreateIsHost(String playerID, String serverID, String characterID) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			obj.put("method", "isHost");
			obj.put("playerID", playerID);
			obj.put("serverID", serverID);
			obj.put("characterID", characterID);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		CreateURL(obj);
	}

	/**
	 * The version is an int, so it serializes as a JSON number under "version".
	 */
	public static void CreateGetHostDetailList(int serverListVersion) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			obj.put("method", "getHostDetailList");
			obj.put("version", serverListVersion);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		CreateURL(obj);
	}

	/**
	 * Same payload as getHostDetailList apart from the method name.
	 */
	public static void CreateGetHostIDList(int serverListVersion) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			obj.put("method", "getHostIDList");
			obj.put("version", serverListVersion);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		CreateURL(obj);
	}

	/**
	 * The host ID is sent as a string and the version as a number.
	 */
	public static void CreateGetHostInfo(String HostID, int serverListVersion) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			obj.put("method", "getHostInfo");
			obj.put("hostID", HostID);
			obj.put("version", serverListVersion);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		CreateURL(obj);
	}

	/**
	 * The hostList argument is sent under the key "serverList".
	 */
	public static void CreateWriteVoiceRoomData(String roomID, String hostList) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			obj.put("method", "writeVoiceRoomData");
			obj.put("roomID", roomID);
			obj.put("serverList", hostList);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		CreateURL(obj);
	}

	/**
	 * Same version-only payload as the host list requests.
	 */
	public static void CreateGetVoiceRoomList(int serverListVersion) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			obj.put("method", "getVoiceRoomList");
			obj.put("version", serverListVersion);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		CreateURL(obj);
	}

	/**
	 * Only the room identifier is sent.
	 */
	public static void CreateDeleteVoiceRoom(String roomID) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			obj.put("method", "deleteVoiceRoom");
			obj.put("roomID", roomID);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		CreateURL(obj);
	}

    /**
     * The ImageKey argument is sent under the lower-case key "imageKey".
     */
    public static void CreateRequestDeleteImagePersonal(String playerID, String serverID, String characterID, String ImageKey) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("class", "SharedWebApi\\FileUploadWebApi");
            obj.put("method", "requestDeleteImagePersonal");
            obj.put("playerID", playerID);
            obj.put("serverID", serverID);
            obj.put("characterID", characterID);
            obj.put("imageKey", ImageKey);
            obj.put("operator", operator);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CreateURL(obj);
    }

	/**
	 * Turns a filled payload into a signed URL and starts the request; if signing yields an empty
	 * string, nothing is sent and marsURL stays empty.
	 */
	private static void CreateURL(JSONObject obj){
		byte[] jsonBytes = null;
		try {
			// 要轉換成byte[]
			jsonBytes = obj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The exception is only printed; jsonBytes then stays null when it reaches the signer.
			e.printStackTrace();
		}

		// Starts empty so that any exception from signing leaves it empty and the guard below
		// skips the request.
		String singedRequest = "";
		try {
			// 簽署版本
			singedRequest = makeSignedRequest(jsonBytes, "YOUR_WEB_API_SECRET");
		} catch (Exception e) {
			// Signing errors of any kind are only printed, and the request is dropped by the empty
			// check.
			e.printStackTrace();
		}

		// Logs only the base endpoint, not the signed query.
		UjLog.LogInfo(WEB_API);
		marsURL = "";
	    if(!singedRequest.equals("")){
		    marsURL = WEB_API + "?signedRequest="+singedRequest;
		    // The anonymous Runnable needs a final local; copying here also fixes the URL for this
		    // request even if a later call overwrites marsURL before the task runs.
		    final String url = marsURL;
			// The task is created and started on the activity's UI thread, so this method may be
			// called from any thread that can reach MarsMain's activity.
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// A fresh task is made for each request, since each instance handles one URL.
					new HttpRequestTask().execute(url);
				}
			});
	    }
	}
	
	/**
	 * Produces the token "signature.payload": the payload is the URL-safe Base64 of the JSON
	 * bytes, and the signature is the HMAC-SHA256 of that payload text, keyed with the secret.
	 */
	private static String makeSignedRequest(byte[] jsonBytes, String secret) {
		String base64JsonStr = Base64Kit.Urlsafe_Encode(jsonBytes);
		String hmacSha256 = null;
		try {
			// The HMAC is computed over the Base64 text, not the raw JSON, and its string result
			// is UTF-8 encoded and then URL-safe Base64 encoded, so the server must repeat these
			// same steps to verify.
			hmacSha256 = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac(
					"HmacSHA256", base64JsonStr, secret).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Signature comes first, then a dot, then the payload: a signature S and payload P give
		// "S.P", which CreateURL appends after "?signedRequest=".
		return hmacSha256 + "." + base64JsonStr;
	}
	
	/**
	 * Asks the DBFixer handler to repair data for one SNS identifier, sent under the lower-case
	 * key "snsuid".
	 */
	public static void CreateFixSnsUIDURL(String snsUid) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\DBFixer");
			obj.put("method", "RequestFixSnsUIDLostDataSQL");
			obj.put("snsuid", snsUid);
			obj.put("operator", operator);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}
	
	/**
	 * Same handler as the other password calls but keyed by "SnsUid" rather than a player ID.
	 */
	public static void ResetPlayerPasswordBySnsUid(String snsUid) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\GameSession");
			obj.put("method", "ResetPlayerPasswordBySnsUid");
			obj.put("SnsUid", snsUid);
			obj.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(obj);
	}
	
	/**
	 * Sends the session with the login command constant under "cmd"; the two-argument overload
	 * adds "token_owner".
	 */
	public static void CreateSessionLogin(String Session) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\GameSession");
			obj.put("method", "login");
			obj.put("cmd", NetworkDefine.LOGIN);
			obj.put("session", Session);
			obj.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}
	
	/**
	 * Identical to the single-argument login apart from the extra "token_owner" field.
	 */
	public static void CreateSessionLogin(String token_owner, String Session) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\GameSession");
			obj.put("method", "login");
			obj.put("cmd", NetworkDefine.LOGIN);
			obj.put("session", Session);
			obj.put("token_owner", token_owner);
			obj.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	/**
	 * Delegates with an empty password, which makes the full overload omit "default_password".
	 */
	public static void BatchRequestAccounts(int quantity, String account_type) {
		BatchRequestAccounts(quantity, account_type, "");
	}

	/**
	 * Quantity is sent as a JSON number and the account type as a string.
	 */
	public static void BatchRequestAccounts(int quantity, String account_type, String password) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\GameSession");
			obj.put("method", "BatchRequestAccounts");
			obj.put("quantity", quantity);
			obj.put("accountType", account_type);
			// Only a non-empty password adds "default_password"; an empty one leaves the field out
			// entirely.
			if (!password.equals("")) {
				obj.put("default_password", password);
			}
			obj.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	/**
	 * The platform ID is an int and serializes as a JSON number beside the "gid" string.
	 */
	public static void GetPlayerIdByPlatformUid(String gid, int platformId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\DataCheck");
			obj.put("method", "GetPlayerIdByPlatformUid");
			obj.put("gid", gid);
			obj.put("platformId", platformId);
			obj.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}

	/**
	 * The mars_game_id argument is sent under the key "gid".
	 */
	public static void GetSpecialCase(String mars_game_id) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("class", "SharedWebApi\\DataCheck");
			obj.put("method", "GetSpecialCase");
			obj.put("gid", mars_game_id);
			obj.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(obj);
	}


}
