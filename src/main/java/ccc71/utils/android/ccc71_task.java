package ccc71.utils.android;

import android.os.AsyncTask;

/**
 * AsyncTask whose start hands the task back, so the caller can keep it and cancel it later.
 */
public abstract class ccc71_task<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	@SafeVarargs
	public final ccc71_task<Params, Progress, Result> executeUI(Params... params) {
		execute(params);
		return this;
	}
}
