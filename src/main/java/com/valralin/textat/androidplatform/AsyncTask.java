/*
 * Runs one background job per instance on a shared cached thread pool and hands progress and the
 * result to the main thread through a Handler on the main looper. execute may be called once: it
 * runs onPreExecute on the calling thread, then wraps doInBackground in a FutureTask. The result
 * is posted once, either from the callable's finally block or, when the callable never started,
 * from done(). On the main thread the posted runnable reads the cancel flag and calls onCancelled
 * or onPostExecute.
 */
package com.valralin.textat.androidplatform;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 앱 안의 AsyncTask: onPreExecute 는 호출한 스레드에서, doInBackground 는 작업 스레드에서,
 * onProgressUpdate / onPostExecute / onCancelled 는 메인 스레드에서 실행된다.
 * 분석 상태를 기다리는 긴 작업이 다른 작업을 막지 않도록 스레드 풀을 쓴다.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AtomicBoolean cancelled = new AtomicBoolean();
	/**
	 * Set as the callable starts, so done() can tell whether the callable already posted a result.
	 */
	private final AtomicBoolean invoked = new AtomicBoolean();
	private final AtomicBoolean executed = new AtomicBoolean();
	private FutureTask<Result> future;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled.set(true);
		// Before execute, future is null, so this returns false, yet the flag stays set and
		// delivery will go to onCancelled.
		return future != null && future.cancel(mayInterruptIfRunning);
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		// compareAndSet makes a second call throw, even when two threads race.
		if (!executed.compareAndSet(false, true)) {
			throw new IllegalStateException("Cannot execute task: the task has already been executed");
		}
		onPreExecute();
		future = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() {
				invoked.set(true);
				Result result = null;
				try {
					result = doInBackground(params);
				} finally {
					// Runs even when doInBackground throws; the result is then null and the
					// exception stays inside the FutureTask.
					postResult(result);
				}
				return result;
			}
		}) {
			@Override
			protected void done() {
				// Only when the task was cancelled before a pool thread ran the callable.
				if (!invoked.get()) {
					postResult(null);
				}
			}
		};
		EXECUTOR.execute(future);
		return this;
	}

	@SafeVarargs
	protected final void publishProgress(final Progress... values) {
		// Progress published after a cancel is dropped; updates already posted still run.
		if (!isCancelled()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}

	private void postResult(final Result result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Read on the main thread at delivery time, so a cancel after doInBackground
				// returned but before this runs still gives onCancelled, and the result is
				// dropped.
				if (isCancelled()) {
					onCancelled();
				} else {
					onPostExecute(result);
				}
			}
		});
	}
}
