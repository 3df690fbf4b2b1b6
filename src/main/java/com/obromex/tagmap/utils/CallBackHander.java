/*
 * Two-outcome callback: an asynchronous worker calls handleOnSuccess with its result or
 * handleOnFailure with an error value, both passed as Object.
 */
package com.obromex.tagmap.utils;

public interface CallBackHander
{
	/**
	 *  This method implement what will happen when callback return success result 
	 * @param object
	 */
	public void handleOnSuccess( Object object);
	
	/**
	 *  This method implement what will happen when callback return Failure  result
	 * @param object
	 */
	public void handleOnFailure( Object object);
}
