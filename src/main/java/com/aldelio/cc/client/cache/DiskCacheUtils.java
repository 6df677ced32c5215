/*
 * Static helpers that locate the app's cache directory on external storage, choosing the platform
 * API by SDK level.
 */
package com.aldelio.cc.client.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class DiskCacheUtils {
	@SuppressLint({"NewApi"})
	public static boolean isExternalStorageRemovable()
	{
		// Releases before Gingerbread have no such query, so storage is assumed to be removable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			return Environment.isExternalStorageRemovable();
		return true;
	}

	@SuppressLint({"NewApi"})
	public static File getDiskCacheDir(Context context)
	{
		File cachePath;

		// getExternalCacheDir can return null when external storage is unavailable, so callers
		// must check the result.
		if (isExternalCacheSupported())
			cachePath = context.getExternalCacheDir();
		else
		{
			String cacheDirPath = "/Android/data/" + context.getPackageName() + "/cache/";
			cachePath = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
		}

		return cachePath;
	}
	

	public static boolean isExternalCacheSupported(){
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		return true;
		}
	  return false;
	}
}
