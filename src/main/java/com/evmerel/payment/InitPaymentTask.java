/*
 * Loads the payment screen's starting account state. It shows a progress dialog, posts the given
 * name-value pairs to the init endpoint off the main thread, then on the main thread parses the
 * JSON reply into PaymentActivity's package-visible fields and views. A respCode of "200" fills in
 * the balance, coupon and pay channels and picks the sufficient or insufficient view from
 * isEnough. Any other code, a null reply, or any exception while parsing ends in
 * activity.failForPay with "4000" or "4001". The activity's views must exist before execute is
 * called.
 */
package com.evmerel.payment;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.network.NetworkRequestAgent;
import com.evmerel.payment.provider.PaymentUsageUtils;
import com.evmerel.payment.util.Constants;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

final class InitPaymentTask extends AsyncTask<Object, Object, Object> {
	private PaymentActivity activity;
	
	InitPaymentTask(PaymentActivity activity) {
		this.activity = activity;
	}
	
	protected final void onPreExecute() {
		activity.rogressDialog = UtilTool.showProgress(activity, null, activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_initail_paying")), false, false);
	}
	
	/**
	 * The cast works only if execute received an array whose runtime type is NameValuePair[], for
	 * example a NameValuePair[] passed directly.
	 */
	protected final Object doInBackground(Object[] obj) {
        return sendInitRequest((NameValuePair[]) obj);
    }
	
	private String sendInitRequest(NameValuePair... paramArray) {
        NetworkRequestAgent requestAgent = new NetworkRequestAgent(activity);
        String result = null;
        String url = "https://pay.example/vcoin/init";
        // Network errors are logged and leave result null, which onPostExecute reports as "4001".
        try {
            result = requestAgent.sendRequest(url, paramArray);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (OrderInfo.logOnOff) {
        	Log.d("PaymentActivity", "doInBackground ----------------------" + "resultInfo=" + result);
        }
        return result;
    }
	
	@Override
	protected final void onPostExecute(Object obj) {
		String result = (String) obj;
		// Loading and content views are switched before parsing, so the content shows even when
		// the payment then fails.
		activity.loadingView.setVisibility(View.GONE);
		activity.contentView.setVisibility(View.VISIBLE);
		try {
			// The dialog created in onPreExecute is dismissed once and the field is cleared.
			if (activity.rogressDialog != null) {
				activity.rogressDialog.dismiss();
				activity.rogressDialog = null;
			}
			if(OrderInfo.logOnOff){
				Log.d("PaymentActivity", "onPostExecute ----------------------result=" + result);
			}
			/* 根据返回的余额和 ticketCode等设置界面*/
			if (result != null) {
				// A missing key or a non-numeric amount throws, and the catch at the end fails the
				// payment with 4000.
				JSONObject json = new JSONObject(result);
				String respCode = json.getString("respCode");
				if ("200".equals(respCode)) {
					activity.balance = json.getString("blance");
					activity.ticketAmount = json.getString("ticketAmount");
					String ticketCode = json.getString("ticketCode");
					UtilTool.setShprefsTicketCode(activity, ticketCode);
					String isEnough = json.getString("isEnough");
					// Only "1" counts as enough; any other value shows the insufficient view. The
					// usage value is "2" or "1" to match.
					if (isEnough.equals("1")) {
						//当前余额够用
						activity.sufficientBalanceView.setVisibility(View.VISIBLE);
						activity.insufficientBalanceView.setVisibility(View.GONE);
						PaymentUsageUtils.saveUsageData(activity, "payorder_show", "2");
					} else {
						//当前余额不足
						activity.sufficientBalanceView.setVisibility(View.GONE);
						activity.insufficientBalanceView.setVisibility(View.VISIBLE);
						PaymentUsageUtils.saveUsageData(activity, "payorder_show", "1");
					}

					/* 设置支付品牌 */
					String payChannels = json.getString("payChannels");
					// Comma-separated, so "a,b" gives two entries for setPayChannels to read.
					activity.payChannels = payChannels.split(",");
					activity.setPayChannels();
					Log.d("PaymentActivity", "payChannels="+payChannels);
					Log.d("PaymentActivity", "ticketCode="+ticketCode);
					// The balance string is parsed as a long in fen, shown through fenToYuan and
					// stored on the order.
					activity.balanceText.setText(UtilTool.fenToYuan(Long.parseLong(activity.balance)));
					activity.orderInfo.setBlance(Long.valueOf(activity.balance));
					/* 设置专享卡券*/
					if (ticketCode != null && !(ticketCode.equals(""))) {
						String couponText = UtilTool.fenToYuan(Long.parseLong(activity.ticketAmount))
								+ activity.getResources().getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_vcoin_title"));
						activity.ticketText.setText(couponText);
						activity.ticketText.setTextColor(activity
								.getResources()
								.getColor(
										ResourceUtil
												.getColorId(
														activity.getApplication(),
														"bbk_ticket_color")));
						activity.orderInfo.setTicketCode(ticketCode);
						activity.orderInfo.setTicketAmount(Long.valueOf(activity.ticketAmount));
					} else {
						activity.ticketText
								.setText(activity
										.getResources()
										.getString(
												ResourceUtil
														.getStringId(
																activity.getApplication(),
																"bbk_has_no_ticket")));
						activity.ticketText
								.setTextColor(activity
										.getResources()
										.getColor(
												ResourceUtil
														.getColorId(
																activity.getApplication(),
																"card_text_tip")));
					}

				} else {
					// result !=null ,但是 respCode 不是 200
					activity.failForPay(
							"4000",
							Constants
									.getErrorMsg("4000"));
				}
			} else {
				// 没有返回值时
				activity.failForPay(
						"4001",
						Constants.getErrorMsg("4001"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any parse or view error is reported with the same "4000" code as a non-200 response.
			activity.failForPay("4000", Constants.getErrorMsg("4000"));
		}
	}
}
