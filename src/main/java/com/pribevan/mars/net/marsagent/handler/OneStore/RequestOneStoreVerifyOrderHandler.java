/*
 * Sends a OneStore purchase signature and its original JSON to the server for verification and
 * reports the outcome to UJOneStoreInterface. GetTransmitData sends action 2; OnNetReply passes
 * either the status or orderListCount to PassVerifyOrderResult. Server failures, network errors
 * and response-code errors all dismiss the progress indicator, and every path, apart from a JSON
 * parse error, makes a callback.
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

public class RequestOneStoreVerifyOrderHandler extends NetTaskHandlerBaseForMars 
{
	public RequestOneStoreVerifyOrderHandler(int Id) {
		super(Id);
		_requestID = 111;
		_replyID = 112;
	}

	@Override	
	public String GetTransmitData() {
		// args[0] is the signature and args[1] the original purchase JSON; the second is sent
		// under the key originalJson.
		String signature = args[0];
		String originJson = args[1];
		int action = 2; // verify order
		
		JSONObject objs = new JSONObject();
		
		try {
			objs.put("cmd", _requestID);
			objs.put("session", LoginMgr.Instance().GetLoginSession());
			objs.put("action", action);
			objs.put("signature", signature);
			objs.put("originalJson", originJson);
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
				WaitProgress.Instance().DismissProgress();
				UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail"));
				UJOneStoreInterface.Instance().PassVerifyOrderResult(status, new String[]{"" + status});
			} else {
				// A successful verification reports the server's orderListCount, giving the
				// receiver the same shape as the order-list reply.
				String count = resDataForHandler.getString("orderListCount");
				UJOneStoreInterface.Instance().PassVerifyOrderResult(status, new String[]{count});
		    }
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
	
	@Override
	public void OnNetError(String netErrorString) {
		// Transport failures report -1 as both the code and the single array entry, so the
		// receiver sees one element, as with server failures.
		WaitProgress.Instance().DismissProgress();
		UJOneStoreInterface.Instance().PassVerifyOrderResult(-1, new String[]{"-1"});
	}
	@Override
	public void OnResponseCodeError(String jsonString, int codInt) {
		WaitProgress.Instance().DismissProgress();
		UJOneStoreInterface.Instance().PassVerifyOrderResult(-1, new String[]{"-1"});
	}
}
