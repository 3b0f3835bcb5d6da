/*
 * Installs an apk through the shell without user interaction, blocking the caller until pm exits.
 */
package com.evmerel.payment.util;

import java.io.IOException;

public class InstallHelper {

	/**
	 * 静默安装: runs "pm install -r path" through the shell and returns its exit code (0 =
	 * installed); an installer that can't run comes back as a non-zero code.
	 */
	public static int installSlient(String path) throws IOException, InterruptedException {
		Process process = Runtime.getRuntime().exec(new String[] { "sh", "-c", "pm install -r " + path });
		// waitFor blocks until pm exits; an interrupt throws InterruptedException to the caller.
		return process.waitFor();
	}
}
