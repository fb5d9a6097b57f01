/*
 * Linear congruential generator seeded from the clock; each draw advances one shared static state
 * and yields 15 bits (0 to 32767), which callers reduce by modulo.
 */
package com.pribevan.mars.core.common.ujrandom;

public class Random
{
	private static int _holdRand = (int)(System.currentTimeMillis() % (Integer.MAX_VALUE + 1L));
	
	private static int _Rand()
	{
		_holdRand = _holdRand * 214013 + 2531011;
		return (_holdRand >> 16) & 0x7FFF;
	}
	
	public static int RandInt(int iMax)
	{
		if (iMax <= 0)
			return 0;

		return ((_Rand()) % iMax);
	}

	public static int RandRange(int iMin, int iMax)
	{
		return iMin + Random.RandInt(iMax - iMin);
	}
	
	public static int GetRandom()
	{
		return (_Rand() % 100);
	}
	
}
