/*
 * Loads the user's tickets off the UI thread and updates TicketActivity's views from the answer.
 * doInBackground casts its parameters to name-value pairs and sends them through
 * NetworkRequestAgent, yielding the response text or null. onPostExecute runs on the UI thread,
 * hides the loading view and reads respCode. On "200" it passes the raw text to
 * TicketActivity.addTickets, then shows the list and footer, or a no-ticket message when
 * mDataSource ends up empty. Any other code, a null result or a parse error shows the
 * server-failed message.
 */
package com.evmerel.payment;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.evmerel.payment.network.NetworkRequestAgent;
import com.evmerel.payment.util.ResourceUtil;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

final class TicketLoadTask extends AsyncTask {
    /**
     * onPostExecute writes straight into this activity's package-visible fields.
     */
    private TicketActivity ticketActivity;

    TicketLoadTask(TicketActivity mAct) {
        ticketActivity = mAct;
    }

    @Override
    protected final void onPreExecute() {
        // Nothing is prepared before the request; the loading view is only hidden afterwards, in
        // onPostExecute.
        return;
    }

    /**
     * 请求票卷信息
     */
    private String queryTickets(NameValuePair... params) {
        String resultInfo = null;
        // Each request gets a new agent built on the activity.
        NetworkRequestAgent requestAgent = new NetworkRequestAgent(ticketActivity);
        String requestURL = "https://pay.shop.example/vcoin/queryUserTickets";
        try {
            // Any exception leaves resultInfo null, which onPostExecute shows as a server failure.
            resultInfo = requestAgent.sendRequest(requestURL, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("TicketActivity","doInBackground ----------------------resultInfo="+resultInfo);
        return resultInfo;
    }

    /**
     * 请求完成界面控制
     */
    @Override
    protected final void onPostExecute(Object resultMsg) {
        // The list is shown before parsing so that every branch below starts from a visible
        // list.
        ticketActivity.loadingView.setVisibility(View.GONE);
        ticketActivity.ticketListView.setVisibility(View.VISIBLE);
        try {
            String result = (String) resultMsg;
            if (result != null) {
                Log.d("TicketActivity", "result=" + result);
                JSONObject object = new JSONObject(result);
                // A missing respCode throws JSONException and reaches the catch, which shows the
                // same server-failed message.
                String code = object.getString("respCode");
                //数据获取成功
                if ("200".equals(code)) {
                    Log.d("TicketActivity","mDataSource=" + ticketActivity.mDataSource.isEmpty());
                    // The emptiness check must come after addTickets, which receives the raw
                    // response.
                    TicketActivity.addTickets(ticketActivity, result);
                    if(ticketActivity.mDataSource.isEmpty()){
                        ticketActivity.messageLayout.setVisibility(View.VISIBLE);
                        ticketActivity.messageText.setText(ResourceUtil.getStringId(ticketActivity.getApplication(),
                                "bbk_no_ticket_title"));
                        ticketActivity.ticketListView.setVisibility(View.GONE);
                        ticketActivity.ticketFooterView.setVisibility(View.GONE);
                    }else {
                        ticketActivity.ticketListView.setVisibility(View.VISIBLE);
                        ticketActivity.ticketFooterView.setVisibility(View.VISIBLE);
                    }
                }else{
                    // The list stays visible here, and the footer keeps whatever visibility it
                    // already had.
                    ticketActivity.messageLayout.setVisibility(View.VISIBLE);
                    ticketActivity.messageText.setText(ResourceUtil.getStringId(ticketActivity.getApplication(),
                            "bbk_msg_server_failed"));
                }
            } else {
                ticketActivity.messageLayout.setVisibility(View.VISIBLE);
                ticketActivity.messageText.setText(ResourceUtil.getStringId(ticketActivity.getApplication(),
                        "bbk_msg_server_failed"));
            }
        } catch (Exception e) {
            ticketActivity.messageLayout.setVisibility(View.VISIBLE);
            ticketActivity.messageText.setText(ResourceUtil.getStringId(ticketActivity.getApplication(),
                    "bbk_msg_server_failed"));
            e.printStackTrace();
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Runs on AsyncTask's background thread; the returned string, or null, is passed to
        // onPostExecute.
        return queryTickets((NameValuePair[]) params);
    }
}
