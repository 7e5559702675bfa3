/*
 * Receives a running count of transferred units as a long.
 */
package cn.syrerix.android.sdk.callback;

public interface ProgressListener
{
	void transferred(long num);
}
