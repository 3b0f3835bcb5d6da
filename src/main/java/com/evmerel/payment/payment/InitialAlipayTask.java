/*
 * Runs the init step shared by all channels as an AsyncTask. onPreExecute shows a progress dialog,
 * doInBackground calls the helper's initialPay or initialRecharge, and onPostExecute closes the
 * dialog and sorts the answer by respCode. On "200" it stores the recharge order number and amount
 * on the order and calls doPayment with adtInitParam. Every other outcome posts an error text to
 * the payment's callback handler: what=2 for "201", missing answers and exceptions, and what=1 for
 * any other code.
 */
package com.evmerel.payment.payment;

import android.os.AsyncTask;
import android.util.Log;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import java.net.URL;

import org.json.JSONObject;

/**
 * Sends the init or recharge request off the UI thread, then starts doPayment with the returned
 * signature.
 */
public class InitialAlipayTask extends AsyncTask<URL, Integer, JSONObject>
{
  /**
   * The dialog, context, order, helper and callback all live on this PaymentType, and both sides
   * of the task read and write them.
   */
  private PaymentType payment;

  /**
   * Only code in this package or a subclass can create the task.
   */
  protected InitialAlipayTask(PaymentType type)
  {
    this.payment = type;
  }
  
  /**
   * Runs on the UI thread before doInBackground, so the dialog is already showing when the request
   * goes out.
   */
  @Override
protected void onPreExecute()
  {
    super.onPreExecute();

    // Reuses the dialog InstallPluginTask may already be showing instead of stacking a second one.
    if (this.payment.rogressDialog == null) {
      this.payment.rogressDialog = UtilTool.showProgress(this.payment.context, null, 
        this.payment.context.getString(ResourceUtil.getStringId(this.payment.context.getApplication(), "bbk_initail_paying")), false, false);
    }
  }

  @Override
protected JSONObject doInBackground(URL[] urls)
  {
    JSONObject response = null;
    if (OrderInfo.logOnOff)
      Log.d("PaymentType", "InitialAlipayTask orderInfo=" + this.payment.orderInfo + ",paymentType=" + 
        this.payment.paymentType);
    try
    {
      // The static OrderInfo.mIsRecharge flag decides which server call is made. An exception here
      // leaves response null, which onPostExecute reports with what=2 and "#9999".
      if (!OrderInfo.mIsRecharge) {
        response = this.payment.paymentHelper.initialPay(this.payment.orderInfo, this.payment.paymentType);
      }
      else {
        response = this.payment.paymentHelper.initialRecharge(this.payment.orderInfo, this.payment.paymentType);
      }
      
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return response;
  }

  @Override
protected void onPostExecute(JSONObject result)
  {
    try
    {
      // Closed first so that every branch below, including the exception path, leaves no dialog
      // open.
      this.payment.closeDialog();

      if (result != null)
      {
        String errorDesc = null;

        // getString throws when respCode, rechargeOrderNumber or rechargeOrderAmount is missing.
        // The catch below turns that into a system-error message.
        String respCode = result.getString("respCode");
        if (OrderInfo.logOnOff) {
          Log.d("PaymentType", "onPostExecute result=" + result);
        }
        // Codes are compared as strings; getString turns a numeric 200 in the JSON into "200", so
        // it still matches.
        if ("200".equals(respCode))
        {
          // 初始化成功
          String order_sign = "0";
          // Without adtInitParam the signature stays "0", so doPayment still runs with that value.
          if (result.has("adtInitParam")) {
            order_sign = result.getString("adtInitParam");
          }
          // for debug log
          if (OrderInfo.logOnOff) {
            Log.d("PaymentType", "onPostExecute order_sign=" + order_sign);
          }

          // 将返回的充值订单号及订单金额写入订单
          this.payment.orderInfo.setRechargeOrderNumber(result.getString("rechargeOrderNumber"));
          this.payment.orderInfo.setRechargeOrderAmount(result.getString("rechargeOrderAmount"));
          
          // Both recharge fields are stored first, because ChannelPayment.doPayment puts
          // rechargeOrderNumber into the launch intent.
          if (order_sign != null) {
            this.payment.doPayment(order_sign);

          }
          else {
            UtilTool.handlerMessage(this.payment.callback, 2, this.payment.context.getResources().getString(
              ResourceUtil.getStringId(this.payment.context.getApplication(), "bbk_pay_inipay_fail")) + "#9999");
          }

        }
        else if ("201".equals(respCode))
        {
          // 支付失败
          errorDesc = result.getString("respMsg");
          // The server's own respMsg is shown to the user, followed by the "#9999" suffix.
          UtilTool.handlerMessage(this.payment.callback, 2, errorDesc + "#9999");
        }
        else
        {
          // 支付失败
          UtilTool.handlerMessage(this.payment.callback, 1, this.payment.context.getResources().getString(
            ResourceUtil.getStringId(this.payment.context.getApplication(), "bbk_pay_inipay_fail")) + "#4012");
        }
      }
      else {
        UtilTool.handlerMessage(this.payment.callback, 2, this.payment.context.getResources().getString(
          ResourceUtil.getStringId(this.payment.context.getApplication(), "bbk_pay_inipay_fail")) + "#9999");
      }

    }
    catch (Exception e)
    {
      // Any JSON or resource failure above, including a missing respMsg on "201", ends here and is
      // shown as a system error.
      e.printStackTrace();
      UtilTool.handlerMessage(this.payment.callback, 2, this.payment.context.getResources().getString(
        ResourceUtil.getStringId(this.payment.context.getApplication(), "bbk_pay_sys_error")) + "#9999");
    }
  }
}
