/*
 * Writes numbered messages to the Android log under a fixed tag prefix, and only while
 * FeatureFlags.loggingEnabled is true. Separately, it dumps the device log on a background task
 * and keeps the lines that contain a filter. It then hands those lines to a listener on the main
 * thread, showing a progress dialog on the calling activity meanwhile.
 */
package com.valteno.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public final class LogUtils
{
	private enum LogLevel2 {
		VERBOSE, DEBUG, ERROR, WARN, INFO
	}

	private static int logCount = 0;
	private static int unusedCount = 0;

	private static long lastTimestamp = 0;
	private static File logFile = null;


	private static void log( LogLevel2 level, String tag, String message ) {
		if (FeatureFlags.loggingEnabled)
		{
			// All three public wrappers pass a null tag, so the tag is always "WDTLog". Messages
			// are numbered from 1, as in "1.] text", and the counter grows only while logging is
			// on.
			tag = "WDTLog" + ((tag != null) ? "-" + tag : "");
			message = (++logCount) + ".] " + message;

			switch (level) {
				case VERBOSE:
					Log.v( tag, message );
					break;
				case DEBUG:
					Log.d( tag, message );
					break;
				case INFO:
					Log.i( tag, message );
					break;
				case WARN:
					Log.w( tag, message );
					break;
				case ERROR:
					Log.e( tag, message );
					break;
				default:
					Log.d( tag, message );
			}
		}
	}

	public static void debug( String message ) {
		log( LogLevel2.DEBUG, null, message );
	}

	public static void logException( Exception exception )
	{
		if (FeatureFlags.loggingEnabled)
		{
			exception.printStackTrace();
		}
	}

	public static void error( String message ) {
		log( LogLevel2.ERROR, null, message );
	}


	public static void warn( String message ) {
		log( LogLevel2.WARN, null, message );
	}

	public static void collectLogcat( Activity fromActivity, String filter, LogcatListener logcatListener )
	{
		// If the executor rejects the task, ThreadUtils swallows the exception and the listener is
		// never called.
		ThreadUtils.executeTask(new LogcatTask(fromActivity, filter, logcatListener), new Void[0]);
	}


	private static class LogcatTask extends AsyncTask<Void, Void, StringBuilder>
	{
		private WeakReference<Activity> activityRef;
		private String filter;
		private LogcatListener listener;
		private ProgressDialog progressDialog;


		public LogcatTask( Activity fromActivity, String filter, LogcatListener logcatListener )
		{
			// A weak reference is kept so the task does not keep the activity alive. A null filter
			// falls back to "AndroidRuntime".
			this.activityRef = new WeakReference<Activity>(fromActivity);
			this.filter = ((filter != null) ? filter : "AndroidRuntime");
			this.listener = logcatListener;
		}

		@Override
		protected void onPreExecute()
		{
			showProgress( "Reading device log..." );
		}

		@Override
		protected StringBuilder doInBackground( Void... params )
		{
			StringBuilder builder = new StringBuilder();
			Process process = null;
			BufferedReader bufferedReader = null;

			try
			{
				// With "-d", logcat dumps the current log and exits, which lets the readLine loop
				// end. An IOException returns whatever was collected so far, possibly an empty
				// builder.
				process = Runtime.getRuntime().exec("logcat -d");
				bufferedReader = new BufferedReader( new InputStreamReader(process.getInputStream()) );
				String line;
				while( (line= bufferedReader.readLine()) != null )
				{
					if (line.contains(filter))
					{
						builder.append(line).append(StringUtils.lineSeparator);
					}
				}
			}
			catch ( IOException ex )
			{
				// ignore
			}
			finally
			{
				if (bufferedReader != null)
				{
					try
					{
						bufferedReader.close();
					}
					catch ( IOException ex )
					{
						// ignore
					}
				}
				if (process != null)
				{
					// The reader is closed and the process destroyed whether or not reading
					// failed.
					process.destroy();
				}
			}

			return builder;
		}

		@Override
		protected void onPostExecute( StringBuilder result )
		{
			// This runs on the main thread, where the dialog is dismissed before the listener
			// receives the filtered text.
			deliverLog( result );
		}


		protected void deliverLog( StringBuilder newMessages ) {
			dismissProgress();
			if (listener != null) {
				listener.onLogcatReady( newMessages );
			}
		}

		private void showProgress( String message ) {
			// Any earlier dialog is dismissed first. If the activity has already been collected,
			// no dialog is shown and the later dismiss does nothing.
			dismissProgress();
			Activity activity = activityRef.get();
			if (activity != null) {
				progressDialog = ProgressDialog.show( activity, "", message, true );
			}
		}

		private void dismissProgress() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}


	public interface LogcatListener
	{
		void onLogcatReady(StringBuilder logcat);
	}
}
