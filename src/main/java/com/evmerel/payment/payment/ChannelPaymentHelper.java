/*
 * Supplies the channel-specific values that the PaymentHelper base class reads through its
 * overridable getters, plus the install prompt for the plugin. CardPay passes a null assetsName
 * and the host's own package.
 */
package com.evmerel.payment.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evmerel.payment.util.ResourceUtil;

import java.io.File;

/**
 * PaymentHelper for one channel: the channel app's package and its plugin file in the assets.
 * Channels without an outside app pass the host's own package, which is always installed.
 */
public class ChannelPaymentHelper extends PaymentHelper {
	private String appPackageName;
	private String assetsName;

	public ChannelPaymentHelper(Activity activity, String appPackageName, String assetsName) {
		super(activity);
		this.appPackageName = appPackageName;
		this.assetsName = assetsName;
	}

	@Override
	protected String getAppPackageName() {
		return appPackageName;
	}

	@Override
	protected String getAssetsName() {
		return assetsName;
	}

	/**
	 * Asks the user to install the plugin file with the system installer.
	 */
	@Override
	protected void showInstallAppDialog(final String filePath) {
		// OK hands the file to the system installer through an ACTION_VIEW intent with the APK
		// MIME type. Cancel only closes the dialog.
		new AlertDialog.Builder(context)
				.setMessage(ResourceUtil.getStringId(context, "bbk_install_plugin_tip"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
						context.startActivity(intent);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
