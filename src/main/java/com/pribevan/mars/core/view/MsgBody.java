/*
 * Wraps a string array for messages; an index at or past its end reads as an empty string.
 */
package com.pribevan.mars.core.view;

public class MsgBody
{
	private String[] _body = null;
	
	public MsgBody(String[] p)
	{
		_body = p;
	}
	
	public String GetData(int nOrder)
	{
		if(nOrder >= _body.length)
			return ""; 
		
		return _body[nOrder];
	}
	
	public int GetBodySize()
	{
		return _body.length;
	}
}
