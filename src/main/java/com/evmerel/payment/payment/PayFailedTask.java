/*
 * Carries an OrderInfo and its PaymentType into a background updatePayForFail call, passing the
 * type's paymentType along with the order.
 */
package com.evmerel.payment.payment;

import android.os.AsyncTask;
import android.util.Log;

import com.evmerel.payment.model.OrderInfo;

import java.net.URL;

/**
 * Tells the server in the background that a payment failed. Only the outcome is logged.
 */
public class PayFailedTask extends AsyncTask<URL, Integer, Boolean>
{
  private OrderInfo orderInfo;
  private PaymentType payment;

  /**
   * Only references are kept, so the order is sent as it stands when the task runs, not as it was
   * when the task was built.
   */
  public PayFailedTask(PaymentType type, OrderInfo orderInfo, String orderNo)
  {
    this.payment = type;
    this.orderInfo = orderInfo;
  }

  @Override
protected Boolean doInBackground(URL[] urls)
  {
    // Runs off the UI thread. The String passed to the constructor is not used here.
    boolean result = this.payment.paymentHelper.updatePayForFail(this.orderInfo, this.payment.paymentType);
    // Autoboxed to Boolean, so onPostExecute always gets a non-null value.
    return result;
  }

  @Override
protected void onPostExecute(Boolean result)
  {
    super.onPostExecute(result);
    // The result only goes to the log; callback is never notified.
    Log.i("PaymentType", "notify payment failed result=" + result);
  }
}
