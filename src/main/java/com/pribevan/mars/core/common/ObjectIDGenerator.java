/*
 * Hands out integer IDs from 1 to 2000000000 in a wrapping sequence, skipping any ID still in the
 * map. Each issued ID is stored as true while in use. MarkDeleteFreeID flags an ID false, and
 * ReleaseFreeID later sweeps flagged IDs so they can be issued again.
 */
package com.pribevan.mars.core.common;

import java.util.HashMap;
import java.util.Map;

public class ObjectIDGenerator {
	public static ObjectIDGenerator _Instance = null;
	
	//True:If in used. False: Need Clear
	private Map<Integer, Boolean> _usedID = new HashMap<Integer, Boolean>();
	private int _freeID = 0;
	
	public static ObjectIDGenerator Instance()
	{
		if(_Instance == null)
			_Instance = new ObjectIDGenerator();
		
		return _Instance;
	}
	
	public int GetFreeID()
	{
		FindFreeID();
		
		return _freeID;
	}
	
	//it will not allow back to use again.
	public void MarkDeleteFreeID(int id)
	{
		if(_usedID.containsKey(id))
			_usedID.put(id, false);
	}
	
	public void ReleaseFreeID()
	{
		ReleaseFreeID(10, 100);
	}
	
	public void ReleaseFreeID(int reserveCount)
	{
		ReleaseFreeID(reserveCount, 100);
	}
	
	/**
	 * Walks at most processCount IDs downward from the last issued one, wrapping below 1 to
	 * 2000000000, and removes those marked false. It stops early once no false entry remains.
	 */
	public void ReleaseFreeID(int reserveCount, int processCount)
	{
		int id = _freeID;
		
		for(int i = 0; i < processCount && _usedID.containsValue(false); i++)
		{
			--id;
			if(id < 1)
				id = 2000000000;
			
			if(Boolean.FALSE.equals(_usedID.get(id)))
				_usedID.remove(id);
		}
	}
	
	public void ReleaseFreeIDByID(int idx)
	{
		_usedID.remove(idx);
	}
	
	/**
	 * Steps one past the last ID, wrapping above 2000000000 to 1, until it reaches an ID not in
	 * the map, then records that ID as in use. For example, with 1 and 2 taken and _freeID at
	 * 2000000000, it wraps to 1, skips 1 and 2, and returns 3.
	 */
	public void FindFreeID()
	{
		_freeID++;
		
		if(_freeID > 2000000000)
			_freeID = 1;
		
		while(_usedID.containsKey(_freeID))
		{
			_freeID++;
			if(_freeID > 2000000000)
				_freeID = 1;
		}
		
		_usedID.put(_freeID, true);
	}
}
