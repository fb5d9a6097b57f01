/*
 * Fetches the full OneStore product ID list and hands it to UJOneStoreInterface. GetTransmitData
 * sends action 4 with the login session. OnNetReply passes either the failing status or the
 * product values to PassRequestAllProductIDResult. Network and response-code errors are ignored,
 * so no result is passed in those cases.
 */
package com.pribevan.mars.net.marsagent.handler.OneStore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestOneStoreAllProductIDHandler extends NetTaskHandlerBaseForMars 
{
	public RequestOneStoreAllProductIDHandler(int Id) {
		super(Id);
		// Request and reply IDs 111/112 are shared by all OneStore handlers; the action field
		// tells the server which operation is meant.
		_requestID = 111;
		_replyID = 112;
	}

	@Override	
	public String GetTransmitData() {
		int action = 4; // request all product list

		JSONObject objs = new JSONObject();
		
		try {
			objs.put("cmd", _requestID);
			objs.put("session", LoginMgr.Instance().GetLoginSession());
			objs.put("action", action);
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}

		return GetPostData(objs);
	};

	@Override	
	public void OnNetReply() {
		try {

			// The status arrives as a string and is parsed to an int; 0 means success.
			int status = Integer.parseInt(resDataForHandler.getString("status"));

			if (status != 0) {
				// On failure the callback gets a one-element array holding the status text, for
				// example {"3"}.
				UJOneStoreInterface.Instance().PassRequestAllProductIDResult(status, new String[]{"" + status});
			} else {
				JSONObject productList = resDataForHandler.getJSONObject("list");
				Iterator<?> keyIt = productList.keys();
				int count = 0;
				// The array is sized to the number of keys, so each key fills exactly one slot.
				// The values follow the key iterator's order, which org.json does not guarantee to
				// match the server's order.
				String[] products = new String[productList.length()];
				while (keyIt.hasNext()) {
					products[count] = productList.getString((String) keyIt.next());
					++count;
				}
				
				UJOneStoreInterface.Instance().PassRequestAllProductIDResult(status, products);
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
