/*
 * Shared network constants: string result codes, timer and wait intervals, numeric request-type
 * codes, codes for the two kinds of timeout, and the NetState lifecycle enum. Every value is a
 * literal except the async task timeout, which is looked up when the class is initialised.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjTools;

public class NetworkDefineBase
{
	public static final String NETWORK_CONNECT_HOST_FAIL = "-100";
	public static final String NETWORK_ERROR_EXCEPTION = "1";
	public static final String NETWORK_ERROR_CODE = "2";
	public static final String NETWORK_NOT_FOUND = "-1";
	public static final long NETWORK_TIMER_DELAY = 33;
	public static final long NETWORK_TIMER_PEROID = 100;
	public static final long NETWORK_ASYNC_TASK_WAIT_RESPONSE = 200;
	public static final int NETWORK_SLEEP_SEC = 10;
	//背景切換後,通知網路模組已恢復
	public static final int NETWORK_WEAKUP = 0;
	/**
	 * This is not a compile-time constant, so it is read through UjTools.GetIntResource once, when
	 * this class is first initialised, and is not inlined into callers the way the literal values
	 * are.
	 */
	public static final int NETWORK_ASYNC_TASK_TIMEOUT = UjTools.GetIntResource("timeout");
	public static final int NETWORK_UJMSDK_REQUEST_TIMEOUT = 15000;
	public static final int NETWORK_ASYNC_TASK_MAX = 1;
	public static final int REQUESTTYPE_GET = 1001;
	public static final int REQUESTTYPE_POST = 1002;
	public static final int REQUESTTYPE_UPLOADFILE_POST = 1003;
	public static final int REQUESTTYPE_DOWNLOADFILE_POST = 1004;
	public static final int REQUESTTYPE_UPLOADFILE_BYTEARRAY_POST = 1005;
	public static final int REQUESTTYPE_UPLOADFILE_TWOIMAGE_POST = 1006;
	
	//連接等待時間
	public static final int TIMEOUT_CODE_HTTP_CONNECT = 1;
	//執行等待時間
	public static final int TIMEOUT_CODE_RUNNING_TASK = 2;
	
    	/**
    	 * Static nested enum, usable without an instance; the declaration order None, Idle, Doing,
    	 * Done gives the ordinals 0 to 3.
    	 */
    	public static enum NetState
    	{
    //空值
    		None, 
    //等待新指令
    		Idle,
    //執行中
    		Doing,
    //執行完畢
    		Done
    	}
}
