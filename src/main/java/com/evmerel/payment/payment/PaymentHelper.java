/*
 * Builds signed form requests for a payment order and posts them to a remote payment service:
 * channel set-up, failure notices, result queries, account payment and recharge.
 * detectPayParameter fills an OrderInfo from the launching Activity's "payment_params" bundle and
 * from shared preferences, and the request methods then read those fields back to build their
 * parameters. Every request method creates a new NetworkRequestAgent, sends an array of
 * NameValuePair, and either parses the reply as JSON or returns it raw. The class also copies a
 * payment plugin out of assets, installs it, and posts a handler message when that fails. Several
 * hook methods throw by default and must be overridden by a subclass.
 */
package com.evmerel.payment.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evmerel.payment.model.DeviceInfo;
import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.network.NetworkRequestAgent;
import com.evmerel.payment.util.InstallHelper;
import com.evmerel.payment.util.RequestCheck;
import com.evmerel.payment.util.UtilTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PaymentHelper {
	protected Activity context;
	/**
	 * Created once per helper in the constructor; installPayPlugin posts a message with what == 2
	 * and the plugin path to it whenever installation fails.
	 */
	protected Handler mHandler = null;
	protected ProgressDialog installDialog;
	
	/**
	 * The Activity is kept both as a Context and for its launch Intent, which detectPayParameter
	 * reads.
	 */
	public PaymentHelper(Activity context){
		this.context = context;
		mHandler = new PaymentHandler(this);
	}
	
	/**
	 * 初始化支付(用于判断支付渠道以及其他参数)
	 */
	public JSONObject initialPay(OrderInfo orderInfo,int paymentType) throws Exception{
		// Exceptions are logged and rethrown, so callers see both network failures and replies
		// that are not valid JSON.
		try {
			DeviceInfo deviceInfo = new DeviceInfo(context);
			Log.d("PaymentHelper", "paymentType==========="+paymentType);
			int index = 0;
			NameValuePair[] params = null;
			// Channels 4 and 5 carry four card fields and the others carry one amount field, and
			// 15 shared pairs follow either way: 4 + 15 = 19 and 1 + 15 = 16. Adding or removing a
			// pair means changing both array sizes, or the index runs past the end or leaves an
			// empty slot.
			if(4 == paymentType || 5 == paymentType){
				Log.d("param","orderInfo.getCard_amount()="+orderInfo.getCard_amount());
				params = new NameValuePair[19];
				params[index++] = new BasicNameValuePair("cardType",orderInfo.getCard_type()+"");
				params[index++] = new BasicNameValuePair("selectAmount",orderInfo.getCard_amount());
				params[index++] = new BasicNameValuePair("cardNumber",orderInfo.getCard_num());
				params[index++] = new BasicNameValuePair("cardPasswd",orderInfo.getCard_pwd());
			}else{
				params = new NameValuePair[16];
				params[index++] = new BasicNameValuePair("rechargeAmount",orderInfo.getRemainderBlance()+"");
			}
			// From here on, index continues from 4 (card) or 1 (other), so the same shared pairs
			// fill the rest of either array.
			params[index++] = new BasicNameValuePair("version", "1.0.0");
			params[index++] = new BasicNameValuePair("signMethod", "MD5");
			params[index++] = new BasicNameValuePair("signature", orderInfo.getSignature());
			params[index++] = new BasicNameValuePair("appId", orderInfo.getAppId());
			params[index++] = new BasicNameValuePair("packageName", orderInfo.getPackageN());
			params[index++] = new BasicNameValuePair("uid", orderInfo.getUserId());
			params[index++] = new BasicNameValuePair("orderNumber", orderInfo.getTransNo());
			Log.d("param","orderInfo.getCard_amount()="+orderInfo.getPrice());
			params[index++] = new BasicNameValuePair("orderAmount", orderInfo.getPrice()+"");
			params[index++] = new BasicNameValuePair("payChannel", String.valueOf(paymentType));
			// Appending "" turns a null ticket code into the text "null", whereas doVcoinPay
			// passes the value through unchanged.
			params[index++] = new BasicNameValuePair("ticketCode", orderInfo.getTicketCode()+"");
			params[index++] = new BasicNameValuePair("ticketAmount", orderInfo.getTicketAmount()+"");
			params[index++] = new BasicNameValuePair("sysver", deviceInfo.getVersionNeme());
			params[index++] = new BasicNameValuePair("imei", deviceInfo.getDeviceId());
			params[index++] = new BasicNameValuePair("model", deviceInfo.getDeviceModel());
			// This is the last slot (index 18 or 15), so index is not incremented. An empty value,
			// as judged by UtilTool.checkStringNull, is sent as "0".
			params[index] = new BasicNameValuePair("ticketHasChanged", UtilTool.checkStringNull(orderInfo.getTicketHasChanged()) ? "0"
					: orderInfo.getTicketHasChanged());
			// logOnOff is a static flag that detectPayParameter sets from the bundle. The card
			// password is masked so it never reaches the log even when logging is on.
			if(OrderInfo.logOnOff){
				for(int i = 0; i<params.length ; i++){
					// 卡密不写入日志
					Log.e("PaymentHelper", "nameValuePairs"+i+"="+("cardPasswd".equals(params[i].getName()) ? "cardPasswd=***" : params[i]));
				}
			}
			NetworkRequestAgent requestAgent = new NetworkRequestAgent(context);
			String urlString = null;
			// The URL must follow the same channel test as the array size: card channels 4 and 5
			// submit the card, and the others fetch channel parameters.
			if(paymentType == 5 || paymentType == 4){
				urlString = "https://pay.service.example/vcoin/submitCZK";
			}else{
				urlString = "https://pay.service.example/vcoin/getChannelParams";
			}
			
			String response = requestAgent.sendRequest(urlString, params);
			
			if(OrderInfo.logOnOff){
				Log.d("PaymentHelper", "send initial payment done,response message="+response);
			}
			// A body that is not a JSON object makes this throw JSONException, which the catch
			// below logs and rethrows.
			return new JSONObject(response);
		} catch (Exception e) {
			Log.e("PaymentHelper", "send initial payment failed,error="+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 支付失败通知服务端
	 */
	public  boolean updatePayForFail(OrderInfo orderInfo,int payFrom){
		// Makes up to three attempts and returns true only once the reply's respCode is "200". A
		// thrown exception and a different code both count as a failed attempt. For example, an
		// exception, then "500", then "200" gives true after three requests, while a third failure
		// returns false.
		int curCount = 0;
		boolean flag = false;
		DeviceInfo deviceInfo = new DeviceInfo(context);
		NetworkRequestAgent requestAgent;
		JSONObject json;
		String response;
		// The nine pairs are built once and reused unchanged by every attempt.
		NameValuePair[] params = new NameValuePair[9];
		params[0] = new BasicNameValuePair("version", "1.0.0");
		params[1] = new BasicNameValuePair("imei", deviceInfo.getDeviceId());
		params[2] = new BasicNameValuePair("model", deviceInfo.getDeviceModel());
		// payFrom is sent as orderFrom here, whereas detectPayResult sends the same kind of
		// argument as payChannel.
		params[3] = new BasicNameValuePair("orderFrom", String.valueOf(payFrom));
		params[4] = new BasicNameValuePair("packageName", orderInfo.getPackageN());
		params[5] = new BasicNameValuePair("signature", orderInfo.getSignature());
		params[6] = new BasicNameValuePair("signMethod", "MD5");
		params[7] = new BasicNameValuePair("orderNumber",orderInfo.getTransNo());
		params[8] = new BasicNameValuePair("orderAmount", orderInfo.getPrice()+"");
		do{
			try {
				requestAgent = new NetworkRequestAgent(context);
				response = requestAgent.sendRequest("https://pay.service.example/payment/voidOrder", params);
				Log.d("PaymentHelper", "notify cancel payment done,response message="+response);
				json = new JSONObject(response);
				// getString throws JSONException when respCode is absent. The catch below treats
				// that the same as a network failure, and the loop tries again.
				if("200".equals(json.getString("respCode"))){
					flag = true;
				}
			} catch (Exception e) {
				Log.e("PaymentHelper", "notify fail payment to server failed,error="+e.getMessage());
				e.printStackTrace();
			}
			// Attempts follow each other with no pause between them.
			curCount++;
		}while(!flag&&curCount<3);
		return flag;
	}
	
	
	
	/**
	 * 检测游戏充值结果
	 * 
	 * @param orderInfo
	 * @param payFrom
	 * @return
	 */
	public String detectPayResult(OrderInfo orderInfo, int payFrom) {
		// Returns the raw reply text, or null when the request throws, so callers must check for
		// null before parsing.
		String urlString = null;
		NameValuePair[] params = null;
		String response = null;
		DeviceInfo deviceInfo = new DeviceInfo(context);
		NetworkRequestAgent requestAgent;
		params = new NameValuePair[11];
		params[0] = new BasicNameValuePair("version", "1.0.0");
		params[1] = new BasicNameValuePair("signMethod", "MD5");
		params[2] = new BasicNameValuePair("signature", orderInfo.getSignature());
		params[3] = new BasicNameValuePair("appId", orderInfo.getAppId());
		params[4] = new BasicNameValuePair("packageName", orderInfo.getPackageN());
		params[5] = new BasicNameValuePair("uid", orderInfo.getUserId());
		params[6] = new BasicNameValuePair("payChannel", String.valueOf(payFrom));
		params[7] = new BasicNameValuePair("orderNumber",orderInfo.getTransNo());
		params[8] = new BasicNameValuePair("orderAmount", orderInfo.getPrice() + "");
		// The recharge order fields are read from OrderInfo as they are at the time of the call.
		params[9] = new BasicNameValuePair("rechargeOrderNumber", orderInfo.getRechargeOrderNumber());
		params[10] = new BasicNameValuePair("rechargeOrderAmount", orderInfo.getRechargeOrderAmount());
		try {
			requestAgent = new NetworkRequestAgent(context);
			// 支付结果查询
			urlString = "https://pay.service.example/vcoin/queryPayResult";
			response = requestAgent.sendRequest(urlString, params);
			Log.d("PaymentHelper", "detect cardPay result done,response message=" + response);
		} catch (Exception e) {
			Log.e("PaymentHelper", "detect cardPay result failed,error=" + e.getMessage(), e);
		}
		return response;
	}

	/**
	 * vcoin账户支付
	 * 
	 * @param orderInfo
	 * @return
	 */
	public JSONObject doVcoinPay(OrderInfo orderInfo) {
		// Returns the parsed reply, or null when sending or parsing fails.
		DeviceInfo deviceInfo = new DeviceInfo(context);
		NameValuePair[] params = null;

		params = new NameValuePair[12];
		params[0] = new BasicNameValuePair("version", "1.0.0");
		params[1] = new BasicNameValuePair("signMethod", "MD5");
		params[2] = new BasicNameValuePair("signature", orderInfo.getSignature());
		params[3] = new BasicNameValuePair("appId", orderInfo.getAppId());// 游戏id
		params[4] = new BasicNameValuePair("packageName", orderInfo.getPackageN());// 包名
		params[5] = new BasicNameValuePair("uid", orderInfo.getUserId());// 用户id
		params[6] = new BasicNameValuePair("orderNumber", orderInfo.getTransNo());// 订单编号
		params[7] = new BasicNameValuePair("orderAmount", orderInfo.getPrice() + "");// 总金额
		// 扣款金额=总金额-现金券抵扣金额
		params[8] = new BasicNameValuePair("deductAmount", (orderInfo.getPrice() > orderInfo.getTicketAmount() ? orderInfo.getPrice() - orderInfo.getTicketAmount() : 0L) + "");
		params[9] = new BasicNameValuePair("ticketCode", orderInfo.getTicketCode());
		params[10] = new BasicNameValuePair("ticketAmount", orderInfo.getTicketAmount() + "");
		// As in initialPay, an empty change flag is sent as "0".
		params[11] = new BasicNameValuePair("ticketHasChanged", UtilTool.checkStringNull(orderInfo.getTicketHasChanged()) ? "0" : orderInfo.getTicketHasChanged());

		try {
			NetworkRequestAgent requestAgent = new NetworkRequestAgent(context);
			String urlString = "https://pay.service.example/vcoin/epay";// vcoin账户支付
			String response = requestAgent.sendRequest(urlString, params);
			Log.d("PaymentHelper", "do vcoin pay done,response message=" + response);
			JSONObject json = new JSONObject(response);
			return json;
		} catch (Exception e) {
			Log.e("PaymentHelper", "detect cardPay result failed,error=" + e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * 验证必要的支付参数
	 * @param orderInfo 
	 */
	public boolean detectPayParameter(OrderInfo orderInfo){
		// Returns false when the bundle is missing or any required field is missing. Fields set
		// before the failing check stay set on orderInfo.
		Intent intent = context.getIntent();
		Bundle paymentParam = intent.getBundleExtra("payment_params");
		if(paymentParam != null){
			String tmp = context.getPackageName();//检测包名
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setPackageN(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=package");
				return false;
			} 
			// The static log flag is set before the remaining checks, so it changes logging for
			// the whole process even when validation later fails.
			OrderInfo.logOnOff=paymentParam.getBoolean("logOnOff", false);
			tmp = paymentParam.getString("transNo");//检测订单号
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setTransNo(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=transNo");
				return false;
			} 
			// The caller's access key is what every later request sends as "signature".
			tmp = paymentParam.getString("accessKey");//检测签名
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setSignature(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=accessKey");
				return false;
			} 
			tmp = paymentParam.getString("appId");//检测appid
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setAppId(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=appId");
				return false;
			} 
			// The balance is optional: a missing value is only logged.
			tmp = paymentParam.getString("blance");//玩家余额
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setGameBlance(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=blance");
			} 
			try {
				// Requires the host app to contain a class named <its
				// package>.wxapi.WXPayEntryActivity, and fails validation otherwise. Class.forName
				// also initialises that class.
				Class.forName(context.getPackageName()+".wxapi.WXPayEntryActivity");
			} catch (ClassNotFoundException e) {
				Log.d("PaymentHelper", "miss param=wx entity is null");
				return false;
			}
			

////////////////////以下角色信息非必填项//////////////////////////////////		
			tmp = paymentParam.getString("vip");//vip
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setVip(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=vip");
			} 
			tmp = paymentParam.getString("party");
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setParty(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=party");
			} 
			tmp = paymentParam.getString("roleId");//角色id
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setRoleId(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=roleId");
			} 
			tmp = paymentParam.getString("roleName");//角色名称
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setRoleName(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=roleName");
			} 
			tmp = paymentParam.getString("serverName");//区服名称
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setServerName(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=serverName");
			} 
			tmp = paymentParam.getString("extInfo");//扩展
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setExtInfo(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=extInfo");
			}
			// Bundle.getInt yields 0 when "level" is absent, so a missing level is stored as 0
			// rather than rejected.
			orderInfo.setLevel(paymentParam.getInt("level"));//等级
////////////////////以上角色信息非必填项//////////////////////////////////
			
			orderInfo.setUseMode("00");
			tmp = paymentParam.getString("productName");//产品名称
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setProductName(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=name");
				return false;
			} 
			tmp = paymentParam.getString("productDes");//产品介绍
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setProductDes(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=desc");
				return false;
			} 
			// A user id stored in shared preferences takes priority, and the bundle's "userId" is
			// used only when none is stored.
			tmp = UtilTool.getShprefsUserId(context);//默认调用sp文件的userid,如果没有取接口传过来的
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setUserId(tmp);
			}else{
				tmp = paymentParam.getString("userId");//用户主账号id(userId)
				if(!UtilTool.checkStringNull(tmp)){
					orderInfo.setUserId(tmp);
				}else{
					Log.d("PaymentHelper", "miss param=userId");
					return false;
				} 
			}
			// The extended user id comes only from preferences and is optional.
			tmp = UtilTool.getShprefsExtUserId(context);
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setExtuserId(tmp);//用户扩展id
			}else{
				Log.d("PaymentHelper", "miss param=extuserId");
			} 
			
			// Bundle.getLong yields 0 when "price" is absent, which fails the price > 0 check just
			// as a zero or negative price does.
			long price = paymentParam.getLong("price");//支付的金额
			if(price>0){
				orderInfo.setPrice(price);
			}else{
				Log.d("PaymentHelper", "miss param=price");
				return false;
			} 
			// A visitor account must already be stored locally, or validation fails even when
			// every bundle field is present.
			tmp = UtilTool.getShprefsVisitor(context);//判断本地是否有游客账号
			Log.d("PaymentHelper", "miss param getShprefsVisitor="+tmp);
			if(!UtilTool.checkStringNull(tmp)){
				orderInfo.setVisitor(tmp);
			}else{
				Log.d("PaymentHelper", "miss param=Visitor");
				return false;
			} 
			if(OrderInfo.logOnOff){
				Log.d("PaymentHelper", "order info="+orderInfo.toString());
			}
			return true;
		
		}
	
		return false;
	}
	
	/**
	 * 调用静默安装插件 
	 */
	public int installPayPlugin(){
		// 0 is kept on success, and any failed install result is reported as 3. An exception while
		// copying the asset or setting permissions is only logged and leaves the result at 0.
		int result = 0;
		try {
			String plugerPath = UtilTool.generatePluginCachePath(context);
			// The plugin must be written to the cache path and made readable and executable (mode
			// 755) before the installer can read it.
			retrieveFromAssets(plugerPath);
			UtilTool.chmod("755", plugerPath);
			try {
				result = InstallHelper.installSlient(plugerPath);
				// Any non-zero installer result is turned into 3, and the plugin path is handed to
				// mHandler so the failure is handled on the handler's thread.
				if(result != 0){
					result = 3;
					Message message = new Message();
	    			message.what = 2;
	    			message.obj = plugerPath;
					mHandler.sendMessage(message);
				}
			} catch (SecurityException e) {
				result = 3;
				Message message = new Message();
    			message.what = 2;
    			message.obj = plugerPath;
				mHandler.sendMessage(message);
			}
			Log.d("PaymentHelper", "install payment plugin result="+result);
		} catch (Exception e) {
			Log.e("PaymentHelper", "occur in install payment plugin,error="+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 检测手机是否安装对应的插件 
	 * @return
	 */
	protected boolean isMobileInstallApp(Context con) {
		// Walks every installed package and matches the subclass-supplied package name without
		// regard to case. It returns false when nothing matches.
		boolean flag = false;
		final String pkgN = getAppPackageName();
		final PackageManager pManager = con.getPackageManager();
		// Flags 0 ask for basic package info only, which is enough to compare package names.
		final List<PackageInfo> allApps = pManager.getInstalledPackages(0);
		for (PackageInfo pInfo : allApps) {
			if (pInfo.packageName.equalsIgnoreCase(pkgN)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 从assets中取出支付插件并写入指定路径
	 * @param path
	 */
	protected void retrieveFromAssets(String path) throws IOException {
		// The asset name comes from a subclass hook. With the base hook, this throws before any
		// file is opened.
		String assetsName = getAssetsName();
		Log.d("PaymentHelper", "assetsName="+assetsName);
		File file = new File(path);
		// try-with-resources closes both streams even when a read or write fails. FileOutputStream
		// truncates any existing file at the path, so an older copy is replaced.
		try (InputStream is = context.getAssets().open(assetsName);
				FileOutputStream fos = new FileOutputStream(file)) {
			int length = 0;
			byte[] buffer = new byte[1024];
			// read returns -1 at the end of the asset, which ends the loop. Each pass copies up to
			// 1024 bytes.
			while((length = is.read(buffer))> 0){
				fos.write(buffer, 0, length);
			}
			fos.flush();
		}
	}
	
	/********调用子类实现*******/
	
	/**
	 * 获取支付插件包名
	 * @return
	 */
	protected String getAppPackageName(){
		// Hook for the plugin's package name. The base version throws RuntimeException, so
		// isMobileInstallApp works only in a subclass that overrides this.
		throw new RuntimeException(); 
	}
	
	/**
	 * 获取支付插件名
	 * @return
	 */
	protected String getAssetsName(){
		// Hook for the asset file name of the plugin. The base version throws RuntimeException, so
		// retrieveFromAssets and installPayPlugin need a subclass override.
		throw new RuntimeException(); 
	}
	
	/**
	 * 检测插件的版本是否可更新
	 * @return
	 */
	protected String checkForUpdate(String path){
		// Reads the version name from the package file at path without installing it, and passes
		// it to the detectForUpdate hook.
		String result = null;
		final PackageManager pacManager = context.getPackageManager();
		// getPackageArchiveInfo returns null for a file the platform cannot parse as a package, in
		// which case reading versionName throws NullPointerException.
		final PackageInfo info = pacManager.getPackageArchiveInfo(path,PackageManager.GET_META_DATA);
		result = detectForUpdate(info.versionName);
		return result;
	}
	
	/**
	 * 检测是否可升级支付插件
	 * @return
	 */
	protected String detectForUpdate(String versionName){
		// Hook that decides from a version name whether the plugin can be upgraded. The base
		// version throws RuntimeException.
		throw new RuntimeException(); 
	}
	
	/**
	 * 显示安装Pay介面
	 * @param filePath
	 */
	protected void showInstallAppDialog(String filePath){
		// Hook for showing an install screen for the given file. The base version throws
		// RuntimeException.
		throw new RuntimeException(); 
	}
	
	
	/**
	 * 初始化充值(用于判断支付渠道以及其他参数)
	 */
	public JSONObject initialRecharge(final OrderInfo orderInfo,int paymentType) throws Exception{
		try {
			// Each pair goes both into the array that is sent and into this map, which is used
			// only to compute the yid and xid check values.
			final HashMap<String,String> params = new HashMap<String, String>();
			DeviceInfo deviceInfo = new DeviceInfo(context);
			
			// Stores the channel on the order first, because the map's payChannel entry below is
			// read back from the order.
			orderInfo.setPaymentType(paymentType);
			Log.d("PaymentHelper", "paymentType==========="+paymentType);
			int index = 0;
			NameValuePair[] nameValuePairs = null;
			
			if(4 == paymentType || 5 == paymentType){
				// Card channels use 4 card fields plus 13 shared pairs (17), and other channels
				// use 1 amount field plus 13 (14). The 13 shared pairs include yid and xid.
				nameValuePairs = new NameValuePair[17];
				nameValuePairs[index++] = new BasicNameValuePair("cardType",orderInfo.getCard_type()+"");
				params.put("cardType", orderInfo.getCard_type()+"");
				nameValuePairs[index++] = new BasicNameValuePair("selectAmount",orderInfo.getCard_amount());
				// An empty card amount is still sent in the array but is left out of the map, so
				// it does not take part in the signature.
				if(!UtilTool.checkStringNull(orderInfo.getCard_amount())){
					params.put("selectAmount", orderInfo.getCard_amount());
				}
				nameValuePairs[index++] = new BasicNameValuePair("cardNumber",orderInfo.getCard_num());
				params.put("cardNumber", orderInfo.getCard_num());
				nameValuePairs[index++] = new BasicNameValuePair("cardPasswd",orderInfo.getCard_pwd());
				params.put("cardPasswd", orderInfo.getCard_pwd());
			}else{
				nameValuePairs = new NameValuePair[14];
				nameValuePairs[index++] = new BasicNameValuePair("rechargeAmount",orderInfo.getRemainderBlance()+"");
				params.put("rechargeAmount", orderInfo.getRemainderBlance()+"");
			}
			
			nameValuePairs[index++] = new BasicNameValuePair("version", "1.0.0");
			params.put("version", "1.0.0");
			
			nameValuePairs[index++] = new BasicNameValuePair("sdkVersion", "3.1.4");
			params.put("sdkVersion", "3.1.4");
			
			nameValuePairs[index++] = new BasicNameValuePair("packageName", orderInfo.getPackageN());
			params.put("packageName", orderInfo.getPackageN());
			
			nameValuePairs[index++] = new BasicNameValuePair("uid", orderInfo.getUserId());
			params.put("uid", orderInfo.getUserId());
			
			nameValuePairs[index++] = new BasicNameValuePair("visitor", orderInfo.getVisitor());
			params.put("visitor", orderInfo.getVisitor());
			
			nameValuePairs[index++] = new BasicNameValuePair("token", orderInfo.getToken());
			params.put("token", orderInfo.getToken());
			
			nameValuePairs[index++] = new BasicNameValuePair("payChannel", String.valueOf(paymentType));
			params.put("payChannel", orderInfo.getPaymentType()+"");
			nameValuePairs[index++] = new BasicNameValuePair("from", "1");
			params.put("from", "1");
			nameValuePairs[index++] = new BasicNameValuePair("sysver", deviceInfo.getVersionNeme());
			params.put("sysver", deviceInfo.getVersionNeme());
			nameValuePairs[index++] = new BasicNameValuePair("imei", deviceInfo.getDeviceId());
			params.put("imei", deviceInfo.getDeviceId());
			
			nameValuePairs[index++] = new BasicNameValuePair("model", deviceInfo.getDeviceModel());
			params.put("model", deviceInfo.getDeviceModel());

			// yid is computed with the order's sk over the map before yid itself is added to it.
			// The map then includes yid when xid is derived, so this order of steps has to stay.
			String yid = UtilTool.generateSignture(params, orderInfo.getSk());
			params.put("yid", yid);
			
			nameValuePairs[index++] = new BasicNameValuePair("yid", yid);
			// xid is always derived from the channelparams URL, whichever of the two URLs the
			// request is then posted to.
			String xid = RequestCheck.getValueForPostRequest("https://pay.service.example/vcoin/recharge/channelparams",params);
			
			// Last slot (index 16 or 13), so index is not incremented.
			nameValuePairs[index] = new BasicNameValuePair("xid", xid);
			
			if(OrderInfo.logOnOff){
				for(int i = 0; i<nameValuePairs.length ; i++){
					// 卡密不写入日志
					Log.e("PaymentHelper", "nameValuePairs"+i+"="+("cardPasswd".equals(nameValuePairs[i].getName()) ? "cardPasswd=***" : nameValuePairs[i]));
				}
			}
			NetworkRequestAgent requestAgent = new NetworkRequestAgent(context);
			String urlString = null;
			if(paymentType == 5 || paymentType == 4){
				urlString = "https://pay.service.example/vcoin/recharge/submitczk";
			}else{
				urlString = "https://pay.service.example/vcoin/recharge/channelparams";
			}
			// A reply that is not a JSON object makes the next line throw, and the catch below
			// logs the error and rethrows it.
			String response = requestAgent.sendRequest(urlString, nameValuePairs);
			if(OrderInfo.logOnOff){
				Log.d("PaymentHelper", "send initial recharge done,response message="+response);
			}
			return new JSONObject(response);
		} catch (Exception e) {
			Log.e("PaymentHelper", "send initial payment failed,error="+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * app平台,查询充值结果
	 */
	public String detectRechargeResult(final OrderInfo orderInfo, int paymentType) {
		try {
			// Uses the same yid/xid scheme as initialRecharge with a fixed 15-slot array, since no
			// card fields are sent. It returns the raw reply text, not parsed JSON.
			final HashMap<String, String> params = new HashMap<String, String>();
			final DeviceInfo deviceInfo = new DeviceInfo(context);
			// Overwrites the order's stored payment type with the channel being queried.
			orderInfo.setPaymentType(paymentType);
			Log.d("PaymentHelper", "paymentType===========" + paymentType);
			//可传参数
			NameValuePair[] nameValuePairs = new NameValuePair[15];
			nameValuePairs[0] = new BasicNameValuePair("version", "1.0.0");
			params.put("version", "1.0.0");

			nameValuePairs[1] = new BasicNameValuePair("sdkVersion", "3.1.4");
			params.put("sdkVersion", "3.1.4");

			nameValuePairs[2] = new BasicNameValuePair("packageName", orderInfo.getPackageN());
			params.put("packageName", orderInfo.getPackageN());

			nameValuePairs[3] = new BasicNameValuePair("uid", orderInfo.getUserId());
			params.put("uid", orderInfo.getUserId());

			nameValuePairs[4] = new BasicNameValuePair("visitor", orderInfo.getVisitor());
			params.put("visitor", orderInfo.getVisitor());

			nameValuePairs[5] = new BasicNameValuePair("token", orderInfo.getToken());
			params.put("token", orderInfo.getToken());

			// The amount queried is the order's remaining balance, sent under the name
			// rechargeOrderAmount.
			nameValuePairs[6] = new BasicNameValuePair("rechargeOrderAmount", orderInfo.getRemainderBlance() + "");
			params.put("rechargeOrderAmount", orderInfo.getRemainderBlance() + "");
			
			nameValuePairs[7] = new BasicNameValuePair("rechargeOrderNumber", orderInfo.getRechargeOrderNumber());
			params.put("rechargeOrderNumber", orderInfo.getRechargeOrderNumber());
			
			nameValuePairs[8] = new BasicNameValuePair("payChannel", String.valueOf(paymentType));
			params.put("payChannel", String.valueOf(paymentType));
			
			nameValuePairs[9] = new BasicNameValuePair("from", "1");
			params.put("from", "1");

			nameValuePairs[10] = new BasicNameValuePair("sysver", deviceInfo.getVersionNeme());
			params.put("sysver", deviceInfo.getVersionNeme());

			nameValuePairs[11] = new BasicNameValuePair("imei", deviceInfo.getDeviceId());
			params.put("imei", deviceInfo.getDeviceId());

			nameValuePairs[12] = new BasicNameValuePair("model", deviceInfo.getDeviceModel());
			params.put("model", deviceInfo.getDeviceModel());

			// As in initialRecharge, yid is computed before it joins the map, and xid is computed
			// after.
			String yid = UtilTool.generateSignture(params, orderInfo.getSk());
			params.put("yid", yid);

			nameValuePairs[13] = new BasicNameValuePair("yid", yid);
			// xid is derived from the channelparams URL even though the query is posted to
			// queryresult.
			String xid = RequestCheck.getValueForPostRequest("https://pay.service.example/vcoin/recharge/channelparams", params);

			nameValuePairs[14] = new BasicNameValuePair("xid", xid);

			if (OrderInfo.logOnOff) {
				for (int i = 0; i < nameValuePairs.length; i++) {
					// No card fields are present here, so every pair is logged as is when logging
					// is on.
					Log.e("PaymentHelper", "nameValuePairs" + i + "=" + nameValuePairs[i]);
				}
			}
			NetworkRequestAgent requestAgent = new NetworkRequestAgent(context);
			String urlString = "https://pay.service.example/vcoin/recharge/queryresult";
			String response = requestAgent.sendRequest(urlString, nameValuePairs);
			if (OrderInfo.logOnOff) {
				Log.d("PaymentHelper", "send initial recharge done,response message=" + response);
			}
			return response;
		} catch (Exception e) {
			Log.e("PaymentHelper", "send initial payment failed,error=" + e.getMessage());
			e.printStackTrace();
			// Unlike detectPayResult, failures are rethrown here rather than turned into a null
			// return.
			throw e;
		} 
	}
	
	
}
