/*
 * Creates an order for a OneStore purchase and reports it to UJOneStoreInterface. GetTransmitData
 * reads five positional args (item ID, server, character ID, character name, extra info) and sends
 * action 1. OnNetReply passes either the status or the product and order IDs to
 * PassCreateOrderResult. On every failure path the progress indicator is dismissed; on success it
 * is left showing.
 */
package com.pribevan.mars.net.marsagent.handler.OneStore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestOneStoreUJOrderHandler extends NetTaskHandlerBaseForMars 
{
	public RequestOneStoreUJOrderHandler(int Id) {
		super(Id);
		_requestID = 111;
		_replyID = 112;
	}

	@Override	
	public String GetTransmitData() {
		// args must hold at least five entries in this order; a shorter array throws before any
		// JSON is built.
		String itemID = args[0];
		String serverID = args[1];
		String characterID = args[2];
		String characterName = args[3];
		String extraInformation = args[4];
		int action = 1; // create order
		
		JSONObject objs = new JSONObject();
		
		try {
			objs.put("cmd", _requestID);
			objs.put("session", LoginMgr.Instance().GetLoginSession());
			objs.put("action", action);
			// The item ID is sent as a JSON number, so args[0] must be a decimal integer string.
			objs.put("itemId", Integer.valueOf(itemID));
			objs.put("serverID", serverID);
			objs.put("characterID", characterID);
			objs.put("characterName", characterName);
			objs.put("extraInformation", extraInformation);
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
				// The progress is dismissed and a toast shown before the callback, so the failure
				// is visible even if the callback does nothing.
				WaitProgress.Instance().DismissProgress();
				UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail"));
				UJOneStoreInterface.Instance().PassCreateOrderResult(status, new String[]{"" + status});
			} else {
				String productId = resDataForHandler.getString("productId");
				String OrderId = resDataForHandler.getString("ujOrderId");
				// Success passes {productId, ujOrderId}; the progress stays up for the purchase
				// steps that follow.
				UJOneStoreInterface.Instance().PassCreateOrderResult(status, new String[]{productId, OrderId});
		    }
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
	
	@Override
	public void OnNetError(String netErrorString) {
		// Network failures report -1 with an empty array, unlike server failures, which pass the
		// status text.
		WaitProgress.Instance().DismissProgress();
		UJOneStoreInterface.Instance().PassCreateOrderResult(-1, new String[]{});
	}
	@Override
	public void OnResponseCodeError(String jsonString, int codInt) {
		WaitProgress.Instance().DismissProgress();
		UJOneStoreInterface.Instance().PassCreateOrderResult(-1, new String[]{});
	}
}
