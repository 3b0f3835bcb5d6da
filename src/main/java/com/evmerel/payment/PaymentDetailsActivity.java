/*
 * Shows the details of one promotional activity. It reads the activity id, title and app id from
 * the launching intent and displays the title. It then requests the details from the server,
 * showing a progress view in place of the web view. Agreeing ends the screen with RESULT_OK, while
 * refusing or going back just finishes it, leaving the caller with the default canceled result.
 */
package com.evmerel.payment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerel.payment.model.DeviceInfo;
import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaymentDetailsActivity extends BaseActivity implements View.OnClickListener{
    private Context context = this;
    LinearLayout loadProgress = null;
    WebView detailsWebView = null;
    private String activityId;
    private String title;
    private String appId;
    private int densityDpi = 0;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PaymentDetailsActivity", "***********************onCreate");
        
        
        setContentView(ResourceUtil.getLayoutId(getApplication(), "bbk_action_details_context"));
        
        
        // Without extras, the three fields stay null: the title view shows nothing and the request
        // carries null values.
        Bundle extras = getIntent().getExtras();
        
        if (extras != null) {
            activityId = extras.getString("activityId");
            title = extras.getString("title");
            appId = extras.getString("appId");
        }
        
        Log.d("PaymentDetailsActivity", "***********************onCreate=" + activityId + ",mTitle=" + title + ",mAppId=" + appId);
        
        
        TextView titleView = (TextView) findViewById(ResourceUtil.getId(getApplication(), "title"));
        titleView.setText(title);
        showTitleLeftButton(ResourceUtil.getStringId(getApplication(), "bbk_back"));
        // The title bar's back button is wired to PaymentDetailsCloseListener, which is given this
        // activity.
        onTitleLeftButtonPressed(new PaymentDetailsCloseListener(this));
        
        loadProgress = (LinearLayout) findViewById(ResourceUtil.getId(getApplication(), "load_progress"));
        detailsWebView = (WebView) findViewById(ResourceUtil.getId(getApplication(), "action_details_content"));
        detailsWebView.getSettings().setSupportZoom(false);
        detailsWebView.setWebChromeClient(new PaymentDetailsChromeClient(this));
        
        float density = getResources().getDisplayMetrics().density;
        // densityDpi must be read before requestDetails, which sends it as the pixel parameter.
        // density is only logged.
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        Log.d("PaymentDetailsActivity", "initTitle===============" + density + ",mDensityDpi=" + densityDpi);
        
        // Runs last because it changes the visibility of the views found above.
        requestDetails();
    }

    @Override
    protected void onResume() {
        Log.d("PaymentDetailsActivity", "***********************onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("PaymentDetailsActivity", "***********************onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("PaymentDetailsActivity", "***********************onDestroy");
    }

    // agree event
    public void agreeBtnClick() {
        // RESULT_OK is the only way this screen reports agreement to its caller.
        setResult(RESULT_OK);
        finish();
    }

    public void refuseBtnClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
    }



    /**
     * Shows the progress view and requests the activity details from the server.
     */
    private void requestDetails() {
        // If building or starting the request fails, the web view stays hidden and the progress
        // view stays shown.
        detailsWebView.setVisibility(View.GONE);
        loadProgress.setVisibility(View.VISIBLE);

        DeviceInfo deviceInfo = new DeviceInfo(context);
        try {
            // uid comes from shared preferences, where the three-argument constructor of
            // PaymentActionDetailsInit stores it.
            NameValuePair[] nameValuePairs = new NameValuePair[] {
                    new BasicNameValuePair("version", "1.0.0"), new BasicNameValuePair("appId", appId),
                    new BasicNameValuePair("model", deviceInfo.getDeviceModel()), new BasicNameValuePair("imei", deviceInfo.getDeviceId()),
                    new BasicNameValuePair("packageName", context.getPackageName()),
                    new BasicNameValuePair("uid", UtilTool.getShprefsUserId(context)), new BasicNameValuePair("activityId", activityId), new BasicNameValuePair("pixel", densityDpi + "") };
            if (OrderInfo.logOnOff) {
	            for (int i = 0; i < nameValuePairs.length; i++) {
	                Log.e("PaymentDetailsActivity", "---------------nameValuePairs" + i + "=" + nameValuePairs[i]);
	            }
            }
            // The task receives this activity and the request pairs, and execute returns at once.
            InitialDetailsTask detailsTask = new InitialDetailsTask(PaymentDetailsActivity.this);
            detailsTask.execute(nameValuePairs);
        } catch (Exception e) {
            Log.e("PaymentDetailsActivity", "send initial payment failed,error=" + e.getMessage());
            e.printStackTrace();
        }
    }

}
