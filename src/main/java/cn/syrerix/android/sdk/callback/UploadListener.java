/*
 * Callbacks for an upload: progress, status changes, then the JSON reply or a failure.
 */
package cn.syrerix.android.sdk.callback;

import org.json.JSONObject;

public interface UploadListener
{
	
	public void onProgressChanged(int progress);

	public void onSuccess(JSONObject response);

	public void onStatusChanged(int state);

	public void onFailure(Exception e);

}
