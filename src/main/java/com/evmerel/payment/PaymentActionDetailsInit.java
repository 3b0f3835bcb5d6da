/*
 * Fetches promotional activities for an app from the payment server and opens a screen for the
 * first one the user has not yet seen. Either constructor records the user id and then calls
 * actionDetailsPairs, which packs device and app data into request pairs and hands them to
 * InitialActionDetailsTask. The task sends the request off the main thread. Back on the main
 * thread, it copies a few server flags into static OrderInfo fields and scans the returned items.
 * The chosen item's fields are written into this object's fields before PaymentActionActivity is
 * launched with them as extras.
 */
package com.evmerel.payment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.evmerel.payment.model.DeviceInfo;
import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.network.NetworkRequestAgent;
import com.evmerel.payment.util.UtilTool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentActionDetailsInit {
    /**
     * The inner task writes these fields, not the constructors: activityId ends up holding the
     * last item examined, while title, date, object and desc hold the last item launched.
     */
    Context context = null;
    String appId = null;
    String activityId = null;
    String title = null;
    String date = null;
    String object = null;
    String desc = null;
    private String userId = null;

    /**
     * Reads the user id saved in shared preferences. The request is sent at once, and any
     * exception from building or starting it is printed rather than thrown.
     */
    public PaymentActionDetailsInit(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        userId = UtilTool.getShprefsUserId(context);
        try {
            actionDetailsPairs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PaymentActionDetailsInit(Context context, String appId, String uid) {
        this.context = context;
        this.appId = appId;
        userId = uid;
        // Saves the given uid before sending, so later reads of the saved id see this value, such
        // as the one PaymentDetailsActivity makes when it builds its request.
        UtilTool.setShprefsUserId(context, userId);
        try {
            actionDetailsPairs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionDetailsPairs() {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        try {
            // Request fields are the fixed version 1.0.0 and origin 0, plus the app id, device
            // model and id, package name and user id.
            NameValuePair[] nameValuePairs = new NameValuePair[] { new BasicNameValuePair("version", "1.0.0"),
                    new BasicNameValuePair("appId", appId), new BasicNameValuePair("model", deviceInfo.getDeviceModel()),
                    new BasicNameValuePair("imei", deviceInfo.getDeviceId()), new BasicNameValuePair("packageName", context.getPackageName()),
                    new BasicNameValuePair("origin", "0"), new BasicNameValuePair("uid", userId) };
            // The parameter dump includes the device id and is written only when
            // OrderInfo.logOnOff is set.
            if (OrderInfo.logOnOff) {
                for (int i = 0; i < nameValuePairs.length; i++) {
                    Log.e("PaymentActionDetailsInit", "---------------nameValuePairs" + i + "=" + nameValuePairs[i]);
                }
            }
            InitialActionDetailsTask detailsTask = new InitialActionDetailsTask(this);
            // execute returns at once, and the response is handled later in onPostExecute.
            // AsyncTask requires execute on the main thread, so these constructors must be called
            // there too.
            detailsTask.execute(nameValuePairs);
        } catch (Exception e) {
            Log.e("PaymentActionDetailsInit", "send initial payment failed,error=" + e.getMessage());
            e.printStackTrace();
            // Rethrown so the caller sees the failure. Both constructors catch it and print it.
            throw e;
        }
    }

    /**
     * A non-static inner class, so onPostExecute writes the enclosing object's fields and reads
     * its context and appId directly.
     */
    public class InitialActionDetailsTask extends AsyncTask<NameValuePair, Void, String> {
        private PaymentActionDetailsInit init = null;

        protected InitialActionDetailsTask(PaymentActionDetailsInit init) {
            super();
            this.init = init;
        }

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(NameValuePair... nameValuePairs) {
            NetworkRequestAgent agent = new NetworkRequestAgent(init.context);
            String url = "https://pay.example/vcoin/queryActivity";
            String result = null;
            try {
                result = agent.sendRequest(url, nameValuePairs);
                Log.e("PaymentActionDetailsInit", "---------------doInBackground==" + result);
                return result;
            } catch (Exception e) {
                Log.e("PaymentActionDetailsInit", "-------doInBackground==" + result);
                e.printStackTrace();
                // Reached when sendRequest throws, before result was assigned, so onPostExecute
                // receives null and does nothing.
                return result;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    JSONObject resultObj = new JSONObject(result);
                    // respCode is read as a string and compared with "200" below. A missing
                    // respCode throws into the outer catch, and nothing is launched.
                    String respCode = resultObj.getString("respCode");
                    // These keys are read in order inside their own try. A missing key skips the
                    // assignments after it but not the item scan. For example, without
                    // vcoineventpoint, payChannel and custService keep their old values.
                    try {
                        // This flag decides whether PaymentActivityController.uploadEventMsg
                        // reports anything.
                        OrderInfo.vcoineventpoint = resultObj.getBoolean("vcoineventpoint");
                        OrderInfo.payChannel = resultObj.getString("payChannels");
                        OrderInfo.custService = resultObj.getString("custService");
                        Log.d("PaymentActionDetailsInit", "onPostExecute result=" + OrderInfo.custService);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("PaymentActionDetailsInit", "onPostExecute result=" + result);
                    if ("200".equals(respCode)) {
                        JSONArray mActivityJsonArray = resultObj.getJSONArray("items");
                        
                        Log.d("PaymentActionDetailsInit", "mActivityJsonArray ----------------------mActivityJsonArray=" + mActivityJsonArray);
                        // Scans the items in server order, launches only the first one not yet
                        // recorded, then breaks. For example, items A (seen), B, C open B only. If
                        // every item is seen, nothing opens.
                        for (int i = 0; i < mActivityJsonArray.length(); i++) {
                            activityId = mActivityJsonArray.getJSONObject(i).getString("activityId");
                            
                          
                            // The seen record is looked up in shared preferences by the item's
                            // activityId.
                            boolean isChecked = UtilTool.getShprefsaAtionRecord(context, activityId);
                            
                            Log.d("PaymentActionDetailsInit", "mActivityJsonArray ----------------------isChecked=" + isChecked);
                            if (!isChecked) {
                                title = mActivityJsonArray.getJSONObject(i).getString("title");
                                date = mActivityJsonArray.getJSONObject(i).getString("date");
                                object = mActivityJsonArray.getJSONObject(i).getString("object");
                                desc = mActivityJsonArray.getJSONObject(i).getString("desc");
                                
                                Intent intent = new Intent(context, PaymentActionActivity.class);
                                intent.putExtra("activityId", activityId);
                                intent.putExtra("title", title);
                                intent.putExtra("appId", appId);
                                intent.putExtra("date", date);
                                intent.putExtra("object", object);
                                intent.putExtra("desc", desc);
                                
                                Log.d("PaymentActionDetailsInit", "isChecked==================" + isChecked + ",activityId=" + activityId);
                                if (!isChecked) {
                                    
                                    context.startActivity(intent);
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
