/*
 * Reads device and telephony details from the Android Build constants and from a TelephonyManager
 * obtained once in the constructor. toString packs six of these values into a JSON object string.
 */
package com.evmerel.payment.model;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	private TelephonyManager telephonyManager;

	public DeviceInfo(Context context) {
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 获取手机号
	 */
	public String getPhoneNumber() {
		// The line number read from the SIM can be null when the carrier does not store it.
		return this.telephonyManager.getLine1Number();
	}

	/**
	 * 获取手机厂商
	 */
	public String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * 获取手机型号
	 */
	public String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 电信运营商（中国移动、中国联通、中国电信等）
	 */
	public String getCarrier() {
		return telephonyManager.getNetworkOperatorName();
	}

	/**
	 * 国家码（cn/us/uk等）
	 */
	public String getCountryCode() {
		return telephonyManager.getNetworkCountryIso();
	}

	/**
	 * 操作系统版本
	 */
	public String getOSVersion() {
		// Returns the API level as text, for example "28", not the release name.
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	/**
	 * 手机唯一编号
	 */
	public String getDeviceId() {
		return telephonyManager.getDeviceId();
	}

	/**
	 * 硬件码
	 */
	public String getHardwareVersion() {
		return android.os.Build.FINGERPRINT;
	}

	public String getVersionNeme() {
		// A fixed string, whatever version of the app is installed.
		return "3.1.4";
	}

	@Override
	public String toString() {
		JSONObject deviceInfoJsonObject = new JSONObject();
		// Country code, hardware fingerprint and version name are not included. A null value, such
		// as a missing phone number, removes that key instead of storing null. A JSONException
		// only prints its stack trace, so the output then holds only the keys put before the
		// failure.
		try {
			deviceInfoJsonObject.put("phoneNumber", getPhoneNumber());
			deviceInfoJsonObject.put("manufacture", getManufacturer());
			deviceInfoJsonObject.put("model", getDeviceModel());
			deviceInfoJsonObject.put("deviceId", getDeviceId());
			deviceInfoJsonObject.put("carrier", getCarrier());
			deviceInfoJsonObject.put("osVersion", getOSVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceInfoJsonObject.toString();
	}
}
