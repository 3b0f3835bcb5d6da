/*
 * Runs the plugin install for a PaymentType off the main thread and then decides on the main
 * thread how the payment goes on. onPreExecute stores a progress dialog on the shared PaymentType.
 * doInBackground calls the helper's installPayPlugin and, on 0, waits for the package to become
 * visible. onPostExecute either calls initiatePayment or closes the dialog. All state lives on the
 * PaymentType it was given: context, paymentHelper, callback and the dialog field.
 */
package com.evmerel.payment.payment;

import android.os.AsyncTask;
import android.util.Log;

import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import java.net.URL;

/**
 * Installs the payment plugin in the background, then continues with initiatePayment.
 */
public class InstallPluginTask extends AsyncTask<URL, Integer, Integer>
{
  private PaymentType payment;

  protected InstallPluginTask(PaymentType type)
  {
    this.payment = type;
  }
  
  @Override
protected void onPreExecute()
  {
    super.onPreExecute();
    // Always assigns a new dialog. InitialAlipayTask later sees it as non-null and keeps it.
    this.payment.rogressDialog = UtilTool.showProgress(this.payment.context, null, 
      this.payment.context.getString(ResourceUtil.getStringId(this.payment.context.getApplication(), "bbk_initail_paying")), false, false);
  }

  @Override
protected Integer doInBackground(URL[] urls)
  {
    int result = 0;
    try {
      result = this.payment.paymentHelper.installPayPlugin();
      
      Log.d("PaymentType", "install payment plugin result=" + result);
      
      // 0 表示插件安装成功
      if (result == 0)
      {
        boolean isExist = UtilTool.isMobileInstallApp(this.payment.context, this.payment.paymentHelper.getAppPackageName());
        int count = 0;
        // Polls up to 5 times, 2 s apart, which is at most 10 s for the package to appear. The
        // result stays 0 even if it never appears.
        while ((!isExist) && (count < 5))
          try
          {
            // 等待2s, 再判断插件APP包是否存在
            Thread.sleep(2000L);
            // count is raised only after a sleep completes; an interrupted sleep jumps to the
            // catch without counting, so the loop tries again.
            count++;
            isExist = UtilTool.isMobileInstallApp(this.payment.context, this.payment.paymentHelper.getAppPackageName());
          }
          catch (Exception e) {
            e.printStackTrace();
          }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
protected void onPostExecute(Integer result)
  {
    try
    {
      // doInBackground always returns a boxed int, never null, so this unboxing cannot throw.
      if (result == 0)
      {
        this.payment.initiatePayment();
      } else if (result == 3) {
        // Result 3 closes the dialog and sends nothing to callback.
        this.payment.closeDialog();
      } else {
        // 插件安装失败
        this.payment.closeDialog();
        // Every other non-zero result is reported with what=1 and the "#2000" suffix.
        UtilTool.handlerMessage(this.payment.callback, 1, this.payment.context.getResources().getString(
          ResourceUtil.getStringId(this.payment.context.getApplication(), "bbk_install_fail")) + "#2000");
      }
    }
    catch (Exception e)
    {
      // Any exception from the branches above, including one from initiatePayment, is reported
      // with what=1 and the "#9999" suffix; the dialog is not closed here.
      e.printStackTrace();
      UtilTool.handlerMessage(this.payment.callback, 1, this.payment.context.getResources().getString(
        ResourceUtil.getStringId(this.payment.context.getApplication(), "bbk_pay_sys_error")) + "#9999");
    }
  }
}
