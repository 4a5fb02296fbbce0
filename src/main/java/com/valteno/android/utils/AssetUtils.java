package com.valteno.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * Provides tools for reading in assets from file directory.
 */
public final class AssetUtils
{

	/***
	 * Read out an asset 100% in memory and return it as a map.
	 *
	 * @param path The path of the asset relative to the android assets folder root.
	 */
	public static Map<String, Object> readJsonAsset(final String path)
	{
		// This returns null when there is no context, the path is empty, or opening, parsing or
		// memory fails.
		LinkedHashMap<String, Object> assetMap = null;
		InputStream is = null;

		Context resourceContext = AppResources.getContext();

		if (resourceContext == null || StringUtils.isEmptyOrNull(path))
		{
			return assetMap;
		}

		try
		{
			AssetManager manager = resourceContext.getAssets();
			is = manager.open(path);
			if (is != null)
			{
				// The asset is parsed with PlistParser, and only its root dictionary is returned.
				final PlistParser jParser = new PlistParser(is);
				assetMap = jParser.getRootDict();
			}
		}
		catch (IOException ex)
		{
			// ignore
		}
		catch (OutOfMemoryError oe)
		{
			// ignore
		}
		finally
		{
			// The stream is closed on every path, including failures.
			closeQuietly(is);
		}

		return assetMap;
	}

	/***
	 * Read out an asset 100% in memory and create a byte array with it.
	 *
	 * @param path The path of the asset relative to the android assets folder root.
	 */
	public static byte[] readAssetBytes(final String path)
	{
		// return a byte array
		byte[] bytes = null;
		InputStream is = null;

		Context resourceContext = AppResources.getContext();

		if (resourceContext == null || StringUtils.isEmptyOrNull(path))
		{
			return bytes;
		}

		try
		{
			AssetManager manager = resourceContext.getAssets();

			is = manager.open(path); // path is path of asset to read

			// read the whole asset; one read() may return only part of it
			bytes = readAllBytes(is);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		catch (OutOfMemoryError oe)
		{
			bytes = null;
		}
		finally
		{
			closeQuietly(is);
		}

		return bytes;
	}

	/***
	 * Load a text file into a text view.
	 *
	 * @param path
	 * @param textView
	 */
	public static void showAssetText(final String path, final TextView textView)
	{
		BufferedReader br = null;

		Context resourceContext = AppResources.getContext();

		if (resourceContext == null || StringUtils.isEmptyOrNull(path))
		{
			return;
		}

		try
		{
			AssetManager manager = resourceContext.getAssets();
			br = new BufferedReader(new InputStreamReader(manager.open(path)));
			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null)
			{
				// Every line, including the last, ends with '\n', whatever line endings the file
				// had.
				sb.append(line).append('\n');
			}

			// This sets the view on the calling thread, so callers must be on the main thread.
			textView.setText(sb);
		}
		catch (IOException ex)
		{
			// ignore
		}
		catch (OutOfMemoryError oe)
		{
			// ignore
		}
		finally
		{
			closeQuietly(br);
		}
	}


	/***
	 * Utility method that reads all bytes of from an InputStream and closes (cleans-up) the stream.
	 *
	 * @param source The stream to consume.
	 * @return A byte array with the stream's contents.
	 */
	public static byte[] readAllBytes(final InputStream source)
	{
		byte[] bytes = null;

		if (source != null)
		{
			ByteArrayOutputStream bao = null;

			try
			{
				bao = new ByteArrayOutputStream();
				// The stream is read in 1 KB chunks until read() returns -1.
				final byte[] buffer = new byte[1024];
				int len;
				while ((len = source.read(buffer)) != -1) {
					bao.write(buffer, 0, len);
				}
				bytes = bao.toByteArray();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			catch (OutOfMemoryError oe)
			{
				// ignore
			}
			finally
			{
				// This method takes ownership of the caller's stream and closes it even on error.
				closeQuietly(source);
				closeQuietly(bao);
			}
		}

		return bytes;
	}


	/***
	 * Read all bytes from a given Uri.
	 *
	 * @param uri A source Uri resolvable from a ContentResolver
	 * @return A byte array with the Uri's contents.
	 */
	public static byte[] readUriBytes(Uri uri)
	{
		byte[] bytes = null;

		Context resourceContext = AppResources.getContext();

		if (resourceContext != null && uri != null)
		{
			InputStream is;
			try
			{
				is = resourceContext.getContentResolver().openInputStream(uri);
				// readAllBytes closes the stream; a missing Uri gives null.
				bytes = readAllBytes(is);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		return bytes;
	}

	private static void closeQuietly(final Closeable closeable)
	{
		try
		{
			if (closeable != null)
			{
				closeable.close();
			}
		}
		catch (IOException ioe)
		{
			// ignore
		}
	}

	/***
	 * Try to get the Mime type for the given Uri.
	 *
	 * @param uri
	 */
	public static String getMimeType(Uri uri)
	{
		String mime = null;

		Context resourceContext = AppResources.getContext();
		if (resourceContext != null && uri != null)
		{
			mime = resourceContext.getContentResolver().getType(uri);

			if (mime == null)
			{
				// When the resolver knows no type, the extension of the last path segment is used,
				// e.g. "photo.jpg" maps to "image/jpeg".
				String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getLastPathSegment());
				if (extension != null)
				{
					mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				}
			}
		}

		return mime;
	}
}
