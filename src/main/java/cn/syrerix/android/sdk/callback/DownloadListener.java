/*
 * Callbacks for a download: progress, status changes, then success or a failure.
 */
package cn.syrerix.android.sdk.callback;

import java.io.Serializable;

public interface DownloadListener extends Serializable
{
	
	public void onProgressChanged(int progress);

	public void onSuccess();

	public void onStatusChanged(int state);

	public void onFailure(Exception e);

}
