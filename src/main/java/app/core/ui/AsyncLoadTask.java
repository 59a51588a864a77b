/*
 * Uses one shared single-thread executor plus a main-looper Handler. execute sets RUNNING and
 * calls onPreExecute on the caller's thread, then queues doInBackground. When that ends, it posts
 * onPostExecute and FINISHED back to the main thread.
 */
package app.core.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread and onPreExecute, onPostExecute on it. Tasks run one
 * after another, in the order they were started.
 */
public abstract class AsyncLoadTask<Params, Progress, Result> {
	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Static, so every task in the app shares this one worker, and a slow forum call delays every
	 * later task.
	 */
	private static final Executor executor = Executors.newSingleThreadExecutor();
	private volatile TaskStatus status = TaskStatus.PENDING;

	public TaskStatus getStatus() {
		return status;
	}

	public void onPreExecute() {
	}

	public abstract Result doInBackground(Params... params);

	public void onProgressUpdate(Progress... values) {
	}

	public void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final void execute(final Params... params) {
		status = TaskStatus.RUNNING;
		onPreExecute();
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(() -> {
			final Result result = doInBackground(params);
			handler.post(() -> {
				onPostExecute(result);
				// Set only after onPostExecute returns, so a FINISHED task has already delivered
				// its result.
				status = TaskStatus.FINISHED;
			});
		});
	}
}
