/*
 * Callback for a background task: one method receives the result, the other an error message.
 */
package com.obvotix.lvbp.core;

public interface AsyncTaskCompleteListener<T> 
{

	public void onTaskComplete(T result);

	public void onTaskError(String msg);
	
}
