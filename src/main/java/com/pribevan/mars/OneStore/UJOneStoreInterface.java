/*
 * Bridges OneStore order requests to the MarsAgent network channel and reports results through one
 * static Callback. Each Request method packs its arguments into a string array for TransmitCmd.
 * For create and verify, a -1 return dismisses the progress indicator and reports failure at once.
 * The Pass methods turn a result code into a call on the matching succeeded or failed handler.
 */
package com.pribevan.mars.OneStore;

import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

public class UJOneStoreInterface
{
    /**
     * Lazily creates the single instance on the first call and returns that same object on every
     * later call.
     */
    public static UJOneStoreInterface Instance()
    {
        if (_instance == null)
        {
            _instance = new UJOneStoreInterface();
        }
        return _instance;
    }

    private static UJOneStoreInterface _instance = null;

    /**
     * Static, so shared by every caller; each Pass method returns at once while it is null, and
     * the result is dropped.
     */
    public static MessageProcess Callback;
    public interface MessageProcess
    {
        void doOneStoreEventCreateOrderFailed(String[] param);
        void doOneStoreEventCreateOrderSucceeded(String[] param);
        void doOneStoreEventVerifyOrderFailed(String[] param);
        void doOneStoreEventVerifyOrderSucceeded(String[] param);
        void doOneStoreEventRequestUJOrderListFailed(String[] param);
        void doOneStoreEventRequestUJOrderListSucceeded(String[] param);
        void doOneStoreEventRequestAllProductIDFailed(String[] param);
        void doOneStoreEventRequestAllProductIDSucceeded(String[] param);
    }

  // call this method if you want to create order
  public void RequestCreateOrder(String appVersion, String productCode,
                                    String productName, String price ,String accountID)
  {
      // A -1 return from TransmitCmd is treated as a failure right away, without waiting for any
      // reply.
      int externalResult = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
                                    41, new String[]
                                           {appVersion, productCode, productName, price, accountID});
      if(externalResult == -1)
      {
          WaitProgress.Instance().DismissProgress();
          // Create failures report code -1 with an empty parameter array.
          PassCreateOrderResult(-1, new String[]{});
      }
  }

    // call this method if you want to verify order
   public void RequestVerifyOrder(String orderID, String purchaseData )
   {
       int externalResult = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
                42, new String[]
                       {orderID, purchaseData});
       if(externalResult == -1)
       {
           WaitProgress.Instance().DismissProgress();
           // Verify failures instead pass a one-element array holding "-1", so the failed handlers
           // for the two paths see arrays of different shapes.
           PassVerifyOrderResult(-1, new String[]{"-1"});
       }
   }

    // call this method if you want to request UJOrder List
    public void RequestUJOrderList(String appVersion, String productCode, String accountID)
    {
        // The return value is not checked here, so results reach the callback only when
        // PassRequestUJOrderListResult is called.
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
                43, new String[]
                        {appVersion, productCode,accountID});
    }

    public void RequestAllProductID()
    {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
                44, new String[]
                        {});
    }

    /**
     * Code 0 means success and any other value, including -1, means failure; params are handed on
     * as given. The other three Pass methods use the same rule.
     */
    public void PassCreateOrderResult(int externalResult, String[] params)
    {
        if (Callback == null) return;

        if (externalResult == 0)
        {
            Callback.doOneStoreEventCreateOrderSucceeded(params);
        }
        else
        {
            Callback.doOneStoreEventCreateOrderFailed(params);
        }
    }

    public void PassVerifyOrderResult(int externalResult, String[] params)
    {
        if (Callback == null) return;

        if (externalResult == 0)
        {
            Callback.doOneStoreEventVerifyOrderSucceeded(params);
        }
        else
        {
            Callback.doOneStoreEventVerifyOrderFailed(params);
        }
    }

    public void PassRequestUJOrderListResult(int externalResult, String[] params)
    {
        if (Callback == null) return;

        if (externalResult == 0)
        {
            Callback.doOneStoreEventRequestUJOrderListSucceeded(params);
        }
        else
        {
            Callback.doOneStoreEventRequestUJOrderListFailed(params);
        }
    }

    public void PassRequestAllProductIDResult(int externalResult, String[] params)
    {
        if (Callback == null) return;

        if (externalResult == 0)
        {
            Callback.doOneStoreEventRequestAllProductIDSucceeded(params);
        }
        else
        {
            Callback.doOneStoreEventRequestAllProductIDFailed(params);
        }
    }
}
