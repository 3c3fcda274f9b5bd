/*
 * Callback pair through which the asynchronous lookups deliver results or failures.
 */
package com.selvedex.shared;

public interface Callable<V> {

	public abstract void onSuccess(V value);
	public abstract void onFailure(Throwable cause);

}
