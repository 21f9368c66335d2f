package ccc71.utils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the AsyncTasks' background work on demand, so a test can wait for all of it. */
public class Background {
	private final PausedExecutorService executor = new PausedExecutorService();

	public Background() {
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	public void settle() {
		do shadowOf(Looper.getMainLooper()).idle();
		while (executor.runAll() > 0);
	}
}
