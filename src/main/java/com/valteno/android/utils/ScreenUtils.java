package com.valteno.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 *
 * Provides tools for working with screen includes resolution and metrics.
 */
public final class ScreenUtils
{
	private static boolean externalStorageWritable;
	private static boolean externalStorageReadable;
	private static DisplayMetrics metrics;
	private static Display display;
	private static boolean tablet;

	/**
	 * This must run before any other method here, because display and metrics stay null until
	 * then.
	 */
	public static void init( Context context, WindowManager windowManager )
	{
		// The flags are reset so that they reflect only the storage state read in this call.
		externalStorageReadable = externalStorageWritable = false;
		detectTablet( context );
		loadDisplay( windowManager );
		checkExternalStorage();
	}

	/**
	 * Consider units for values: 600 is dp (and not dpi)
	 */
	@SuppressLint("NewApi")
	public static void detectTablet( Context context ) {
		if (AppUtils.isAtLeastApi13()) {
			Configuration config = context.getResources().getConfiguration();
			// The mask keeps only the size-class bits of screenLayout.
			int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			
			String minWidthDPPref = AppResources.getStringByName("smallestScreenWidthDp");
			// A "smallestScreenWidthDp" string resource overrides the 600 dp default; non-numeric
			// text makes Integer.valueOf throw.
			int minWidthDP = (StringUtils.hasText(minWidthDPPref))
									? Integer.valueOf(minWidthDPPref)
									: 600;

			boolean isLarge = (size == Configuration.SCREENLAYOUT_SIZE_LARGE);
			boolean isXLarge = (size == Configuration.SCREENLAYOUT_SIZE_XLARGE);
			boolean isLargeDensity = (config.smallestScreenWidthDp >= minWidthDP);

			// A tablet needs both the large or extra-large size class and a smallest width at or
			// above the threshold. Below API 13 the device is always treated as a phone.
			tablet = (isLarge || isXLarge) && isLargeDensity;

	    } 
		else
		{
			tablet = false;
	    }
	}


	private static void loadDisplay( WindowManager windowManager )
	{
		display = windowManager.getDefaultDisplay();
		metrics = new DisplayMetrics();
		display.getMetrics( metrics );
	}


	/*
	* To read or write files on the external storage, your app must acquire the
	*     READ_EXTERNAL_STORAGE or WRITE_EXTERNAL_STORAGE system permissions:
	*
	* <manifest ...>
	*     <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
	*     ...
	* </manifest>
	*/
	private static void checkExternalStorage()
	{
		// External storage (both read and write)
		String state = Environment.getExternalStorageState();
		// The storage state is read once at init; later mounts or unmounts are not seen.
		if ( Environment.MEDIA_MOUNTED.equals( state ) ) {
			// We can read and write the media
		    externalStorageWritable = externalStorageReadable = true;
		} else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) ) {
		    // We can only read the media
			externalStorageReadable = true;
		    externalStorageWritable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need to know 
		    // is we can neither read nor write
		    externalStorageReadable = externalStorageWritable = false;
		}
	}

	public static int screenWidth()
	{
		// Metrics are reloaded on each call so that size changes after rotation are reflected.
		display.getMetrics( metrics );
		return metrics.widthPixels;
	}

	public static int screenHeight()
	{
		display.getMetrics( metrics );
		return metrics.heightPixels;
	}

	/***
	 * pixel equivalent of dp = dp * (metrics.densityDpi / 160f);
	 */
	public static float toPixels( float dp )
	{
		// For example, densityDpi 320 gives a factor of 2, so 16 dp becomes 32 px. This uses the
		// metrics last loaded.
		return (dp * (metrics.densityDpi / 160f));
	}

	/***
	 * Conversion to pixels with font scaling.
	 */
	public static float toScaledPixels( float dp )
	{
		// scaledDensity includes the user's font scale: 2.0 density at 1.15 scale gives 2.3, so 10
		// becomes 23 px.
		return (dp * metrics.scaledDensity);
	}


	public static boolean isExternalStorageWritable() {
		return externalStorageWritable;
	}

	public static boolean isPhone()
	{
		return !tablet;
	}

	public static boolean isTablet()
	{
		return tablet;
	}

	/***
	 * Is device orientation portrait?
	 */
	public static boolean isPortrait()
	{
		Point screenSize = new Point();
		display.getSize(screenSize);

		// A square screen counts as landscape.
		return (screenSize.y > screenSize.x);
	}

	public static boolean isLandscape()
	{
		return !isPortrait();
	}
}
