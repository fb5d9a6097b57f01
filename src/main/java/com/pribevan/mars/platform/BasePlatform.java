/*
 * Abstract login platform whose public Login hands its arguments to the subclass DoLogin.
 */
package com.pribevan.mars.platform;

public abstract class BasePlatform
{
	protected abstract boolean DoInitialize(Object[] args);

	protected abstract boolean DoLogin(Object[] args);

	public boolean Login(Object[] args)
	{
		return DoLogin(args);
	}
}
