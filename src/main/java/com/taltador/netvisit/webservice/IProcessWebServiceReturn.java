/*
 * Callback that receives a web service result string, which is empty when the call failed.
 */
package com.taltador.netvisit.webservice;

public interface IProcessWebServiceReturn {
	public abstract void process(String result);
}
