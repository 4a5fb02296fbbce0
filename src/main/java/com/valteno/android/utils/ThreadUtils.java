package com.valteno.android.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public final class ThreadUtils
{
	private static Handler mainHandler = null;
	private static ExecutorService executor = null;


	public static boolean isMainThread()
	{
		return (Looper.myLooper() == Looper.getMainLooper());
	}

	public static Handler getMainHandler()
	{
		if (mainHandler == null) {
			// The handler is created lazily and is always bound to the main looper, whatever
			// thread calls this.
			mainHandler = new Handler( Looper.getMainLooper() );
		}

		return mainHandler;
	}

	/**
	 * Execute a runnable on main thread.
	 *
	 * @param runnable to execute
	 */
	public static void postToMainThread( Runnable runnable ) {
		getMainHandler().post( runnable );
	}

	public static void postToMainThreadDelayed( Runnable runnable, long delayMilli )
	{
		getMainHandler().postDelayed( runnable, delayMilli );
	}

	public static void removeFromMainThread( Runnable runnable )
	{
		// This removes only pending posts of this same Runnable instance.
		getMainHandler().removeCallbacks( runnable );
	}

	public static void runInBackground(Runnable runnable)
	{
		// Each call starts a new thread, not a pooled one.
		new Thread(runnable).start();
	}

	/**
	 * Executes an AsyncTask in a compatible way between Android API levels.
	 *
	 * @param task the Task/Runnable to execute.
	 * @param params the optional arguments for the task.
	 * @param <T> The type of the arguments
	 */
	@TargetApi(11)
	public static <T> void executeTask(AsyncTask<T, ?, ?> task, T... params)
	{
		try
		{
			// On API 11 and up the parallel pool is chosen explicitly, since plain execute() runs
			// tasks one after another there. A rejected task never runs.
			if (AppUtils.isAtLeastApi11())
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			else
				task.execute(params);
		}
		catch (RejectedExecutionException ignoredException) { }
	}
}
