/*
 * Helpers shared by the payment code: fen and yuan conversion, dialogs and Handler messages,
 * network and package checks, file chores, channel lookups, account preferences and MD5 signing.
 * The signing pieces chain: sortedQuery builds a canonical k=v text from a map, md5 hashes it, and
 * generateSignture and RequestCheck combine the two. Preference helpers all use one private file
 * through accountPrefs and commit, so each write finishes before the call returns.
 */
package com.evmerel.payment.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class UtilTool {
	/**
	 * Name of the private preference file shared by all account getters and setters below.
	 */
	private static final String ACCOUNT_PREFS = "VivoBaseAccount";

	public static boolean checkStringNull(String str) {
		// An empty string counts as null; whitespace-only text does not.
		return str == null || str.length() == 0;
	}

	/**
	 * 分转元: 1234 -> "12.34", 0 -> "0.00".
	 */
	public static String fenToYuan(long fen) {
		// A scale of 2 puts the decimal point two digits from the right; a negative value keeps
		// its sign, so -5 gives "-0.05".
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	/**
	 * 元转分: "12.3" -> 1230. Digits past the fen are dropped; text that is not a number throws.
	 */
	public static long yuanToFen(String yuan) {
		// "12.345" becomes 1234.5 and longValue drops the .5 to 1234. A null argument throws
		// NullPointerException. A value past the long range is not rejected: longValue keeps only
		// the low 64 bits.
		return new BigDecimal(yuan.trim()).movePointRight(2).longValue();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		// Shows the dialog at once and returns it; callers keep it in order to dismiss it later,
		// as InstallPluginTask stores it on PaymentType.
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void handlerMessage(Handler handler, int what, Object obj) {
		// Sent to PaymentHandler, what=2 with a file path as obj opens the install dialog on the
		// main thread.
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network, which counts as
		// unavailable.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMobileInstallApp(Context context, String packageName) {
		try {
			// NameNotFoundException is the not-installed answer; any other exception passes to the
			// caller.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Where a payment plugin is copied from the assets before it is installed.
	 */
	public static String generatePluginCachePath(Context context) {
		// One fixed name under the cache directory, so every plugin maps to the same file.
		return new File(context.getCacheDir(), "pay_plugin.apk").getAbsolutePath();
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static void delete(File file) {
		// listFiles is null for a plain file or an unreadable directory, which ends the recursion.
		// Children go first because a directory must be empty before delete succeeds.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// The boolean result of delete is ignored, so a file that can't be removed passes
		// silently.
		file.delete();
	}

	/**
	 * Runs "chmod mode path"; a failure is only printed.
	 */
	public static void chmod(String mode, String path) {
		try {
			// waitFor blocks until chmod exits; a non-zero exit code is ignored and only
			// exceptions are printed.
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String[] getPaymentChannalByType(Context context, int type) {
		// The array name is built from the type, so type 2 reads bbk_pay_channel_names_2; a
		// missing array gives id 0 and getStringArray throws.
		return context.getResources().getStringArray(ResourceUtil.getArrayId(context, "bbk_pay_channel_names_" + type));
	}

	public static TypedArray getPaymentChannalIconsByType(Context context, int type) {
		// The caller owns the returned TypedArray and must recycle it after reading the icons.
		return context.getResources().obtainTypedArray(ResourceUtil.getArrayId(context, "bbk_pay_channel_icons_" + type));
	}

	/**
	 * Channel code -> the channel's display name; null for an unknown code.
	 */
	public static String getPayTypeByPayId(Context context, int code) {
		String name;
		// Same code set as PaymentUsageUtils.PAY_CODES; 6 and any other code fall to default.
		switch (code) {
		case 1:
			name = "bbk_alipay";
			break;
		case 2:
			name = "bbk_uppay";
			break;
		case 3:
			name = "bbk_vcoin_title";
			break;
		case 4:
			name = "bbk_card";
			break;
		case 5:
			name = "bbk_game_card";
			break;
		case 7:
			name = "bbk_weixin";
			break;
		case 8:
			name = "bbk_tencent";
			break;
		default:
			return null;
		}
		// The name is a string resource looked up in the host package, so the text follows the
		// host's resources for the current locale.
		return context.getString(ResourceUtil.getStringId(context, name));
	}

	private static SharedPreferences accountPrefs(Context context) {
		return context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
	}

	public static String getShprefsUserId(Context context) {
		// null means no uid has been saved yet.
		return accountPrefs(context).getString("uid", null);
	}

	public static void setShprefsUserId(Context context, String userId) {
		accountPrefs(context).edit().putString("uid", userId).commit();
	}

	public static String getShprefsExtUserId(Context context) {
		return accountPrefs(context).getString("extUid", null);
	}

	public static String getShprefsVisitor(Context context) {
		return accountPrefs(context).getString("visitor", null);
	}

	public static void setShprefsTicketCode(Context context, String ticketCode) {
		accountPrefs(context).edit().putString("ticketCode", ticketCode).commit();
	}

	/**
	 * Whether the promotion with this id has been agreed to already.
	 */
	public static boolean getShprefsaAtionRecord(Context context, String activityId) {
		// Each promotion gets its own key, so id "42" is kept under action_42; an unseen id reads
		// false.
		return accountPrefs(context).getBoolean("action_" + activityId, false);
	}

	public static void setShprefsaAtionRecord(Context context, String activityId, boolean checked) {
		accountPrefs(context).edit().putBoolean("action_" + activityId, checked).commit();
	}

	/**
	 * yid: MD5 hex of the sorted k=v text + "&" + MD5 hex of the key (a null key counts as "").
	 */
	public static String generateSignture(Map<String, String> params, String key) {
		return md5(sortedQuery(params) + "&" + md5(key == null ? "" : key));
	}

	/**
	 * "k1=v1&k2=v2..." with the keys sorted; null or empty values are left out.
	 */
	static String sortedQuery(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts keys by String order, comparing UTF-16 code units, so "B" comes before
		// "a"; a null key throws NullPointerException. Copying leaves the caller's map unchanged.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			// Example: {b=2, a=1, c=""} gives "a=1&b=2"; values are not URL-encoded.
			if (!checkStringNull(entry.getValue())) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * Lowercase MD5 hex of the text's UTF-8 bytes.
	 */
	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte into 0-255 so %02x always gives two digits, e.g.
				// -1 gives ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this path is not expected in
			// practice.
			throw new RuntimeException(e);
		}
	}
}
