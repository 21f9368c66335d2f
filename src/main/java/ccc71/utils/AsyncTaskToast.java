/*
 * Shows toast messages through a ccc71_task. showToast hands the text to publishProgress, and
 * onProgressUpdate displays the first string as a short Toast.
 */
package ccc71.utils;

import android.content.Context;
import android.widget.Toast;

import ccc71.utils.android.ccc71_task;

//This is to show Toasts in an AsyncTask scenario
public class AsyncTaskToast extends ccc71_task<Void, String, Void> {
	Context context;
	
	public AsyncTaskToast(Context ctx) {
		// Keeps the application context rather than the caller's for building toasts.
		context = ctx.getApplicationContext();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
	
	@Override
	protected void onPostExecute(Void dummy) {}
	
	public void showToast(String toast) {
		publishProgress(toast);
	}
	
	@Override
	protected void onProgressUpdate(String... text) {
		Toast toast = Toast.makeText(context, text[0], Toast.LENGTH_SHORT);						
		toast.show();		
	}
}
