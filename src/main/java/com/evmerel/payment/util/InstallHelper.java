package com.evmerel.payment.util;

import java.io.IOException;

public class InstallHelper {

	/**
	 * 静默安装: runs "pm install -r path" and returns its exit code (0 = installed).
	 */
	public static int installSlient(String path) throws IOException, InterruptedException {
		Process process = Runtime.getRuntime().exec(new String[] { "pm", "install", "-r", path });
		return process.waitFor();
	}
}
