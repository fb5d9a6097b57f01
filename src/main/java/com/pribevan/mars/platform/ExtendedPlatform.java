/*
 * Dispatches platform messages by key to methods found through reflection. The constructor
 * registers MsgPassToOneStore under "1". DoMessageProcess splits data into its first element and
 * the rest, then invokes the registered method on the singleton. MsgPassToOneStore forwards to the
 * static OneStorePassMessage listener when one is set.
 */
package com.pribevan.mars.platform;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtendedPlatform {
	public interface PassMessage
	{
		public void DoPass(String platformMsg, String[] data);
	}
	
	public static PassMessage OneStorePassMessage;
	
	private static ExtendedPlatform m_Instance = null;
	
	private Map<String, Method> _msgProcesses = null;
	
	public static ExtendedPlatform Instance()
	{
		if (m_Instance == null)
			m_Instance = new ExtendedPlatform();
		
		return m_Instance;
	}
	
	public ExtendedPlatform()
	{
		_msgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
		
		Method code = null;
		
		try {
			code = this.getClass().getMethod("MsgPassToOneStore", new Class[]{String.class, String[].class});
			_msgProcesses.put("1", code);
			
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	public void DoMessageProcess(String msg, String[] data)
	{
		// data must hold at least one element, since this read is outside the try. For example
		// {"a","b","c"} gives head "a" and args {"b","c"}, and a single element gives an empty
		// array. An unregistered msg yields a null Method, and the resulting exception is only
		// printed, like any other invoke failure.
		String head = data[0];
		
		try {
			if(data.length >= 2)
			{
				String[] args = new String[data.length-1];
				for(int i = 1; i < data.length; ++i)
				{
					args[i-1] = data[i];
				}
				_msgProcesses.get(msg).invoke(Instance(), head, args);
			}
			else
			{
				_msgProcesses.get(msg).invoke(Instance(), head, new String[0]);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// =================================
	// implement methods
	// =================================
	public void MsgPassToOneStore(String platformMsg, String[] data)
	{
		if(OneStorePassMessage != null)
		{
			OneStorePassMessage.DoPass(platformMsg, data);
		}
			
	}
}
