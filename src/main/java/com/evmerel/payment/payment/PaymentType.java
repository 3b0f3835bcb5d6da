/*
 * Base class for payment channels. It holds the activity, result handler, order, progress dialog,
 * helper and channel number, which must be set before the shared steps run. prepareForPayment
 * checks the charge against the channel minimum. It then runs InstallPluginTask when the helper
 * reports the plugin app missing, and calls initiatePayment otherwise. initiatePayment clears the
 * plugin cache, normalizes the order's use mode and starts InitialAlipayTask when a network is
 * available. Errors reach the user either as message code 1 sent to the callback handler or as a
 * toast.
 */
package com.evmerel.payment.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.evmerel.payment.PaymentActivityController;
import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import java.io.File;
import java.net.URL;

public abstract class PaymentType {

	protected static final String USE_MODE_PRODUCT = "00";
	protected static final String USE_MODE_TEST = "01";
	public Activity context;
	public Handler callback;
	public OrderInfo orderInfo;
	public ProgressDialog rogressDialog;
	/**
	 * Channel number; the value 4 makes prepareForPayment take the charge from the order's card
	 * amount.
	 */
	public int paymentType = 0;
	public PaymentHelper paymentHelper;
	protected boolean install_result;
	protected String trade_no;

	public PaymentType() {
	}

	public abstract void startpayment(Activity activity, Handler handler, OrderInfo orderInfo);

	public abstract void startRecharge(Activity activity, Handler handler, OrderInfo orderInfo);

	public abstract boolean doPayment(String orderSign);

	protected void prepareForPayment() {
		try {
			// The minimum is checked against what the channel is asked to charge: a phone card's
			// amount, or the amount put on the order for the other channels.
			long chargeAmount = this.paymentType == 4 ? Long.parseLong(this.orderInfo.getCard_amount()) : this.orderInfo.getRemainderBlance();
			// A card amount of "50" parses to 50 before the check. A non-numeric or null card
			// amount throws, and the catch below reports it as a system error.
			boolean isAmuontLegal = PaymentActivityController.detectMinPayAmount(this.paymentType, chargeAmount);
			if (isAmuontLegal) {
				boolean isExist = this.paymentHelper.isMobileInstallApp(this.context);
				// 如果手机已经有该支付插件，无需下载插件，直接进行初始化请求
				Log.d("PaymentType", "is payment plugin exist=" + isExist);
				if (!isExist) {
					InstallPluginTask installPluginTask = new InstallPluginTask(this);
					URL[] urls = new URL[1];
					urls[0] = null;
					// The task is given a one-slot array holding a null URL, so no address is
					// passed in.
					installPluginTask.execute(urls);
					return;
				} else {
					initiatePayment();
					return;
				}
			} else {
				// An amount below the minimum ends the flow with a toast only; the callback
				// handler receives no message.
				Toast.makeText(this.context, ResourceUtil.getStringId(this.context.getApplication(), "bbk_limit_pay_amount"),
						Toast.LENGTH_LONG).show();
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception here, including one from an unset order or helper, sends code 1 with
			// the system-error text plus the suffix "#9999".
			UtilTool.handlerMessage(this.callback, 1, this.context.getResources().getString(
					ResourceUtil.getStringId(this.context.getApplication(), "bbk_pay_sys_error"))
					+ "#9999");
			return;
		}
	}

	final void initiatePayment() {
		// 清除缓存文件
		String filePath = UtilTool.generatePluginCachePath(this.context);
		File file = new File(filePath);
		// The plugin cache path is deleted at the start of every initiation.
		UtilTool.delete(file);
		// 设置useMode,00--product,01--test
		if (USE_MODE_PRODUCT.equals(this.orderInfo.getUseMode()) || USE_MODE_TEST.equals(this.orderInfo.getUseMode())) {
			// 接入方传值正确
		} else {
			// Any value other than "00" or "01", including null, falls back to product mode.
			this.orderInfo.setUseMode(USE_MODE_PRODUCT);
		}

		// trade_no keeps the transaction number as it was at initiation.
		this.trade_no = this.orderInfo.getTransNo();
		this.orderInfo.setPaymentType(this.paymentType);
		// 初始化请求
		boolean isNetworkAvailable = UtilTool.isNetworkAvailable(this.context);
		if (isNetworkAvailable) {
			InitialAlipayTask initialAlipayTask = new InitialAlipayTask(this);
			URL[] urls = new URL[1];
			urls[0] = null;
			initialAlipayTask.execute(urls);
		} else {
			// With no network, the dialog is closed and a toast is shown; no message goes to the
			// callback.
			closeDialog();
			Toast.makeText(this.context, ResourceUtil.getStringId(this.context.getApplication(), "bbk_invalid_net_work"), Toast.LENGTH_LONG)
					.show();
		}

	}

	/*
	 * 支付失败时调用
	 */
	public void dealWithPayFailed(OrderInfo orderInfo, String result) {
		try {
			boolean isNetworkAvailable = UtilTool.isNetworkAvailable(this.context);
			// With no network, the failure report is dropped and nothing queues it for later.
			if (!isNetworkAvailable) {
				// no network connection
				return;
			}
			PayFailedTask payFailedTask = new PayFailedTask(this, orderInfo, result);
			// execute receives a null varargs array rather than an empty one.
			URL[] urls = null;
			payFailedTask.execute(urls);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeDialog() {
		if (null != this.rogressDialog) {
			this.rogressDialog.dismiss();
			// Setting the field to null makes repeated calls do nothing.
			this.rogressDialog = null;
		}
	}
}
