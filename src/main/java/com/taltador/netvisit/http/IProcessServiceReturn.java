/*
 * Callback that receives a request's response text, or null when the request failed.
 */
package com.taltador.netvisit.http;

public interface IProcessServiceReturn {
	public abstract void process(String result);
}
