/*
 * Builds and sends intents for the app: starting activities, sharing files, opening store pages,
 * and starting the image picker or camera. Action names pass through prefixWithPackage before they
 * reach an IntentFilter or a broadcast. Registering and sending with the same short name therefore
 * meet on the same package-qualified action. Local broadcasts go through LocalBroadcastManager
 * with the context from AppResources, and each send, register or unregister call does nothing when
 * that context is null. Capture calls name a timestamped file in the public pictures folder, wrap
 * it in a Uri via AppUtils.getFileUri and hand that Uri back to the caller.
 */
package com.valteno.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/*
 * Intent utilities.
 */
public final class IntentUtils {

    public static boolean isPackageInstalled(String packageName) {
        boolean retVal = false;
        Context context = AppResources.getContext();
        if(context != null && !StringUtils.isEmptyOrNull(packageName)) {
            try {
                // getApplicationInfo throws NameNotFoundException for a package that isn't
                // installed, which leaves the result false.
                context.getPackageManager().getApplicationInfo(packageName, 0);
                retVal = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        
        return retVal;
    }
    
    public static void startActivity(
            Context from,
            Class<?> to,
            Bundle extras,
            int flags) {
        // A null source context or target class starts no activity.
        if(from != null && to != null) {
            Intent intent = new Intent(from, to);
            if(intent != null) {
                if(extras != null) {
                    intent.putExtras(extras);
                }
                
                // A flags value of 0 adds nothing, so the intent keeps its default flags.
                if(flags != 0) {
                    intent.addFlags(flags);
                }
                
                from.startActivity(intent);
            }
        }
    }
    
    /**
     * Prefix the intent or action name with the package name to ensure it is
     * unique to the application.
     * @param name the simple name of the intent or action. Not null.
     * @return descriptive name unique to this package. Not null if call was valid.
     */
    public static String prefixWithPackage(String name) {
        String retVal;

        Context context = AppResources.getContext();
        if(context != null && !StringUtils.isEmptyOrNull(name)) {
            String pkg = context.getPackageName();

            // A name that already starts with the package is returned unchanged, so prefixing
            // twice is harmless; for package com.example.app, REFRESH becomes
            // com.example.app.REFRESH.
            if(name.startsWith(pkg)) {
                retVal = name;
            } else {
                retVal = String.format(Locale.getDefault(), "%s.%s", pkg, name);
            }
        } else {
            // No context, or a name that StringUtils.isEmptyOrNull rejects, yields null.
            retVal = null;
        }

        return retVal;
    }

    public static String qualifyActionName(String actionName) {
        return prefixWithPackage(actionName);
    }
    
    public static void registerReceiverForAction(
            BroadcastReceiver receiver,
            String actionName) {
        // Receivers must register with the same short name that senders pass, since both sides go
        // through prefixWithPackage.
        String action = prefixWithPackage(actionName);
        registerLocalReceiver(receiver, new IntentFilter(action));
    }
    
    public static void registerLocalReceiver(
            BroadcastReceiver receiver,
            IntentFilter filter) {
        Context context = AppResources.getContext();
        if(context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
    }
    
    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        Context context = AppResources.getContext();
        if(context != null) {
            // LocalBroadcastManager drops the receiver from every filter it was registered with.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }
    
    public static void sendLocalBroadcast(String actionName) {
        String action = prefixWithPackage(actionName);
        Intent intent = new Intent(action);
        Context context = AppResources.getContext();
        if(context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
    
    public static void sendBroadcastWithInt(String actionName, int value) {
        String action = prefixWithPackage(actionName);
        Intent intent = new Intent(action);
        // Receivers read the value from the "data" extra.
        intent.putExtra("data", value);
        Context context = AppResources.getContext();
        if(context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
    
    public static void sendBroadcastWithInts(
            String actionName,
            int value1,
            int value2) {
        String action = prefixWithPackage(actionName);
        Intent intent = new Intent(action);
        // The two values travel under the "data1" and "data2" extras, in argument order.
        intent.putExtra("data1", value1);
        intent.putExtra("data2", value2);
        Context context = AppResources.getContext();
        if(context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
    
    public static void sendBroadcastWithParcelable(
            String actionName, Parcelable value) {
        String action = prefixWithPackage(actionName);
        Intent intent = new Intent(action);
        intent.putExtra("data", value);
        Context context = AppResources.getContext();
        if(context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
    
    public static void shareFile(Context ctx, File file, String subject, String body) {
    	Uri uri = AppUtils.getFileUri(ctx, file);
    	Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_EMAIL, (String[]) null);
        // This type is replaced at the later setType call, which derives the type from the file
        // extension.
        intent.setType("text/plain");
        if (body != null) {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        }
        // Lets the receiving app read the content Uri that AppUtils.getFileUri produces from API
        // 24.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String name = file.getName();
        // Takes the text after the last dot and lowercases it, so Report.PDF gives pdf. A name
        // with no dot yields the whole name, because lastIndexOf returns -1 and the substring
        // starts at 0.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        intent.setType(mime != null ? mime : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser asks the user to pick a target each time instead of using a default app.
        ctx.startActivity(Intent.createChooser(intent, "Send File"));
    }
    
    public static void openPlayStore(Context ctx, String packageName) {
        // An empty or null package name, as judged by StringUtils.isEmptyOrNull, starts nothing.
        if(!StringUtils.isEmptyOrNull(packageName)) {
            String formattedUrl = "https://play.google.com/store/apps/details?id=%s";
            String url = String.format(formattedUrl, packageName);
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
    
    // Images
    
    public static void pickImage(Activity context, int requestCode) {
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The picked item's Uri arrives in onActivityResult under requestCode.
        context.startActivityForResult(intent, requestCode);
    }
    
    public static Uri captureImage(
    		Activity context,
    		Fragment fragment,
    		android.support.v4.app.Fragment support,
    		int requestCode) {
    	// Type 1 asks createMediaFile for a .jpg name; the Uri is null when no file path could be
    	// made.
    	Uri outUri = createOutputUri(context, 1);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // The result goes back to whichever object starts the activity, checked in this order:
        // framework fragment, support fragment, then activity. With all three null nothing starts,
        // but the Uri is still returned.
        if(fragment != null) {
        	fragment.startActivityForResult(intent, requestCode);
        } else if(support != null) {
        	support.startActivityForResult(intent, requestCode);
        } else if(context != null) {
        	context.startActivityForResult(intent, requestCode);
        }
        
        // The caller must keep this Uri, because it is the location the camera was told to write
        // the picture to.
        return outUri;
    }
    
    // Video
    
    public static Uri captureVideo(
    		Activity context,
    		Fragment fragment,
    		android.support.v4.app.Fragment support,
    		int requestCode) {
        Uri outUri = createOutputUri(context, 2);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // EXTRA_VIDEO_QUALITY 1 requests high quality; 0 would request low.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if(fragment != null) fragment.startActivityForResult(intent, requestCode);
        else if(support != null) support.startActivityForResult(intent, requestCode);
        else if(context != null) context.startActivityForResult(intent, requestCode);
        
        return outUri;
    }
    
    // Media
    
    private static Uri createOutputUri(Context context, int type) {
        // Callers that start the capture from a fragment pass no activity: any context will do.
        File file = createMediaFile(type);
        // A null file, from unwritable storage or an unknown type, gives a null Uri.
        return file == null ? null : AppUtils.getFileUri(context != null ? context : AppResources.getContext(), file);
    }

    private static File createMediaFile(int type) {
        File retVal = null;

        // Nothing is built unless ScreenUtils.isExternalStorageWritable returns true.
        if(ScreenUtils.isExternalStorageWritable()) {
            File imgDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "WDT");
            // mkdirs creates the folder and any missing parents; if that fails the method returns
            // null.
            if((imgDir.exists() || imgDir.mkdirs())) {
                Calendar cal = Calendar.getInstance();
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                // The yyyyMMdd_HHmmss stamp has one-second resolution, so two captures of the same
                // type within one second get the same path.
                String timeStamp = sdf.format(cal.getTime());

                // Only types 1 and 2 build a path, and any other type returns null. The File is
                // only a path; nothing is written to disk here.
                if(type == 1) { // image
                    retVal = new File(
                            imgDir.getPath() + File.separator +
                            "IMG_" + timeStamp + ".jpg");
                }
                else if(type == 2) { // video
                    retVal = new File(
                            imgDir.getPath() + File.separator +
                            "VID_" + timeStamp + ".mp4");
                }
            }
        }

        return retVal;
    }
}
