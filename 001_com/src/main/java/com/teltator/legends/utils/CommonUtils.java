/*
 * Static helpers used across the app: unit conversion, package version and signature lookups,
 * asset text reading, screen size, positive-integer checks and a click throttle. The throttle
 * keeps one static timestamp shared by every caller, so isFastClick and isFastClickWithin both
 * measure against the same last accepted click.
 */
package com.teltator.legends.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.teltator.legends.bratadex.utils.LogUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	private static final String LOG_TAG = "CommonUtils";

	private static final long CLICK_INTERVAL = 500;
	private static long lastClickTime;

	public static int dpToPx(float dp, Context context) {
		// The float result is truncated, not rounded: 10.5 dp at density 1.5 gives 15.75, which
		// returns 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	private static String cachedValue = "";

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int getBuildNumber() {
		// Returns a fixed build number and logs it on every call.
		int num = 155;
		LogUtils.debug(LOG_TAG, " getBuildNumber = " + num);
		return num;

	}


	/**
	 * 从Asset中读取文本内容.
	 */
	public static String readAssetText(final Context context, final String fileName) {
		try {
			// Every line, the last one included, is followed by a newline, and no lines are
			// skipped. Returns null if the asset cannot be opened or read.
			return readStream(context.getAssets().open(fileName), true, false);
		}catch (final Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static String readStream(final InputStream in, final Boolean append, final Boolean skipComments) {
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;

		try {
			inputStreamReader = new InputStreamReader(in, "UTF-8");
			bufferedReader = new BufferedReader(inputStreamReader);

			final StringBuilder ret = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// Skips lines whose first non-blank characters are //, such as "  // note".
				if (skipComments && line.matches("^\\s*\\/\\/.*")) {
					continue;
				}
				ret.append(line);
				if (append) {
					ret.append("\n");
				}
			}
			return ret.toString();
		}catch (final Exception e) {
			e.printStackTrace();
		}finally {
			// The reader is closed before its buffering wrapper; closing either one also closes
			// the asset stream underneath.
			closeQuietly(inputStreamReader);
			closeQuietly(bufferedReader);
		}

		return null;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}

		try {
			closeable.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    public static String getSignatureString(Context appContext) {
    	try {
			PackageManager pm = appContext.getPackageManager();
			StringBuilder certificates = new StringBuilder();
			try{
				PackageInfo pkginfo = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
				// Signature strings are joined with no separator into one long string, and the
				// result is empty when the lookup fails or throws.
				for(android.content.pm.Signature signature : pkginfo.signatures) {
					certificates.append(signature.toCharsString());
				}
			}catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return certificates.toString();
    	}catch (Throwable t){
		}
		return "";
    }


	public static boolean isFastClick() {
		return isFastClickWithin(CLICK_INTERVAL);
	}

	public static boolean isFastClickWithin(long interval) {
		long currentClickTime = System.currentTimeMillis();
		// Only accepted clicks move lastClickTime: with last 1000 and interval 500, a click at
		// 1300 returns true and leaves 1000, and a click at 1600 returns false and stores 1600.
		if ((currentClickTime - lastClickTime) < interval) {
			return true;
		}
		lastClickTime = currentClickTime;
		return false;
	}

	public static boolean isPositiveInteger(String buildNumber) {
		// Requires a leading digit 1-9 followed by digits only, so "12" passes while "0", "012",
		// "" and "+5" fail.
		String reg = "^[1-9]\\d*$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(buildNumber);

		if (!m.matches()) {
			return false;
		}
		return true;
	}

	public static int getScreenWidth(Context context) {
		return CommonUtils.getScreenSize(context, null).x;
	}

	public static int getScreenHeight(Context context) {
		return CommonUtils.getScreenSize(context, null).y;
	}

	public static Point getScreenSize(Context context, Point size) {

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// A caller's Point is filled in and returned, so one instance can be reused; passing null
		// gets a new one.
		if(size == null) {
			size = new Point();
		}

		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 13) {
			//level 13，弃用getWidth，getHeight
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}

}
