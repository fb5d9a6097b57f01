/*
 * Tracks verification failures for one purchase. Each RecordVerifyFail stores the reason and
 * counts one more try, and CanTryAgain stays true while fewer than three failures are recorded.
 */
package com.pribevan.mars.GoogleIAB;

import com.pribevan.mars.GoogleIAB.util.Purchase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.List;

public class RecheckPurchase 
{
	private Purchase _purchase = null;
	private List<String> _failHistory = new ArrayList<String>();
	private int _tryCount = 0;
	
	public RecheckPurchase(Purchase aPurchase)
	{
		_purchase = aPurchase;
		_failHistory.clear();
	}
	
	public Purchase GetPurchase()
	{
		return _purchase;
	}
	
	public void RecordVerifyFail(String aFailReason)
	{
		_failHistory.add(aFailReason);
		_tryCount++;
		// The >= test means the third failure and every later one logs the player ID, order ID and
		// sku as an error.
		if (_tryCount >= 3)
			SendLogToServer();
	}
	
	public boolean CanTryAgain()
	{
		return (_tryCount < 3);
	}
	
	private void SendLogToServer()
	{
		if (_purchase == null)
			return;
		
		UjLog.LogErr("[GoogleIAB]playerID="+LoginMgr.Instance().GetPlayerID()+" google orderID="+_purchase.getOrderId()+" sku="+_purchase.getSku()+",try to verify fail.", true);
	}
}
