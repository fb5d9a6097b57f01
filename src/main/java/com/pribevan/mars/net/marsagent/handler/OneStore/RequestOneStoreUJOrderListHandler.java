/*
 * Asks the server how many orders exist for a given server and character and passes that count to
 * UJOneStoreInterface. GetTransmitData reads three positional args and sends action 3 with the
 * login session. OnNetReply forwards either the failing status or the orderListCount string to
 * PassRequestUJOrderListResult. Network and response-code errors are ignored, so no result is
 * passed in those cases.
 */
package com.pribevan.mars.net.marsagent.handler.OneStore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestOneStoreUJOrderListHandler extends NetTaskHandlerBaseForMars 
{
	public RequestOneStoreUJOrderListHandler(int Id) {
		super(Id);
		_requestID = 111;
		_replyID = 112;
	}

	@Override	
	public String GetTransmitData() {
		// args must hold server ID, character ID and character name in that order.
		String serverID = args[0];
		String characterID = args[1];
		String characterName = args[2];
		int action = 3; // request order list
		
		JSONObject objs = new JSONObject();
		
		try {
			objs.put("cmd", _requestID);
			objs.put("session", LoginMgr.Instance().GetLoginSession());
			objs.put("action", action);
			objs.put("serverID", serverID);
			objs.put("characterID", characterID);
			objs.put("characterName", characterName);
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}

		return GetPostData(objs);
	};

	@Override	
	public void OnNetReply() {
		
		try {

			int status = Integer.parseInt(resDataForHandler.getString("status"));

			if (status != 0) {
				// Failure passes the status as the single array entry, for example {"5"}.
				UJOneStoreInterface.Instance().PassRequestUJOrderListResult(status, new String[]{"" + status});
			} else {
				// The count is passed on as the server's string, not parsed, so the receiver does
				// the number conversion.
				String count = resDataForHandler.getString("orderListCount");
				UJOneStoreInterface.Instance().PassRequestUJOrderListResult(status, new String[]{count});
		    }
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
	
	@Override
	public void OnNetError(String netErrorString) {

	}
	@Override
	public void OnResponseCodeError(String jsonString, int codInt) {

	}
}
