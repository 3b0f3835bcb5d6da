/*
 * Shows the coupons a server lists for the order passed in the "orderInfo" extra, and returns the
 * user's pick. onCreate builds the list with a non-selectable footer, then starts TicketLoadTask
 * with the order's identifying pairs. addTickets appends the parsed answer to mDataSource, which
 * InfoAdapter renders. A tap on a row or on the footer finishes with RESULT_OK and the ticketCode
 * and ticketAmount extras.
 */
package com.evmerel.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's coupons for the order. A tap hands the coupon back to PaymentActivity under
 * request code mBackResult; the footer row hands back no coupon ("" and 0).
 */
public class TicketActivity extends BaseActivity implements OnItemClickListener, OnClickListener {
	static int mBackResult = 16;

	View loadingView;
	ListView ticketListView;
	View messageLayout;
	TextView messageText;
	View ticketFooterView;
	/**
	 * Backing list shared by InfoAdapter and onItemClick. Row position n is element n, because the
	 * footer comes after all the rows.
	 */
	List<JSONObject> mDataSource = new ArrayList<JSONObject>();
	private InfoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(ResourceUtil.getDrawableId(getApplication(), "preference_background_color"));
		setContentView(ResourceUtil.getLayoutId(getApplication(), "bbk_activity_ticket"));
		showTitleMessage(ResourceUtil.getStringId(getApplication(), "bbk_ticket_title"));
		showTitleLeftButton(ResourceUtil.getStringId(getApplication(), "bbk_back"));
		// Passes this activity as the listener; onClick finishes without a result for any view
		// other than the footer.
		onTitleLeftButtonPressed(this);
		// The caller must supply "orderInfo", because its fields are read below to build the
		// request.
		OrderInfo orderInfo = (OrderInfo) getIntent().getParcelableExtra("orderInfo");

		loadingView = findViewById(ResourceUtil.getId(getApplication(), "ticket_loading"));
		ticketListView = (ListView) findViewById(ResourceUtil.getId(getApplication(), "ticket_list"));
		messageLayout = findViewById(ResourceUtil.getId(getApplication(), "ticket_message_layout"));
		messageText = (TextView) findViewById(ResourceUtil.getId(getApplication(), "ticket_message_text"));
		// Inflated with the list as parent but not attached, so the footer gets the list's layout
		// params. On older platforms addFooterView has to come before setAdapter.
		ticketFooterView = getLayoutInflater().inflate(ResourceUtil.getLayoutId(getApplication(), "bbk_ticket_footer"), ticketListView, false);
		ticketFooterView.setOnClickListener(this);
		// Not a list item: only its own click listener answers it.
		ticketListView.addFooterView(ticketFooterView, null, false);
		adapter = new InfoAdapter(this);
		ticketListView.setAdapter(adapter);
		ticketListView.setOnItemClickListener(this);

		// Request fields for the coupon query. orderAmount is the order price in fen turned into
		// text, e.g. 600 becomes "600".
		NameValuePair[] pairs = new NameValuePair[] { new BasicNameValuePair("version", "1.0.0"),
				new BasicNameValuePair("appId", orderInfo.getAppId()), new BasicNameValuePair("uid", orderInfo.getUserId()),
				new BasicNameValuePair("orderNumber", orderInfo.getTransNo()), new BasicNameValuePair("orderAmount", orderInfo.getPrice() + ""),
				new BasicNameValuePair("packageName", orderInfo.getPackageN()) };
		// The Object[] cast passes the pairs as the varargs array itself, not as a single element.
		new TicketLoadTask(this).execute((Object[]) pairs);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mDataSource directly. A missing ticketAmount reads as 0 and a missing
		// ticketCode as an empty string.
		JSONObject ticket = mDataSource.get(position);
		returnTicket(ticket.optString("ticketCode"), ticket.optLong("ticketAmount"));
	}

	/**
	 * The footer returns no coupon; the title back closes without a result.
	 */
	public void onClick(View v) {
		if (v == ticketFooterView) {
			returnTicket("", 0L);
		} else {
			finish();
		}
	}

	/**
	 * Both extras are always set, so the caller can read them without checking whether they exist.
	 */
	private void returnTicket(String ticketCode, long ticketAmount) {
		Intent intent = new Intent();
		intent.putExtra("ticketCode", ticketCode);
		intent.putExtra("ticketAmount", ticketAmount);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Fills the list from the answer's "tickets".
	 */
	static void addTickets(TicketActivity activity, String json) throws JSONException {
		// getJSONArray throws JSONException when "tickets" is absent, and the exception goes to
		// the caller. Rows already in the list stay, and new ones are appended after them.
		JSONArray tickets = new JSONObject(json).getJSONArray("tickets");
		for (int i = 0; i < tickets.length(); i++) {
			activity.mDataSource.add(tickets.getJSONObject(i));
		}
		// Makes the ListView re-read getCount and getView, so the new rows appear.
		activity.adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over the activity's mDataSource. It holds the activity to reach the list data, the
	 * layout inflater and the strings.
	 */
	static class InfoAdapter extends BaseAdapter {
		private TicketActivity activity;

		InfoAdapter(TicketActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.mDataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.mDataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TicketInfoHolder holder;
			// Recycled rows keep their TicketInfoHolder in the view tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity.getApplication(), "bbk_ticket_item"), parent, false);
				holder = new TicketInfoHolder(this);
				holder.titleText = (TextView) convertView.findViewById(ResourceUtil.getId(activity.getApplication(), "ticket_item_title"));
				holder.valueText = (TextView) convertView.findViewById(ResourceUtil.getId(activity.getApplication(), "ticket_item_value"));
				holder.dateText = (TextView) convertView.findViewById(ResourceUtil.getId(activity.getApplication(), "ticket_item_date"));
				convertView.setTag(holder);
			} else {
				holder = (TicketInfoHolder) convertView.getTag();
			}
			JSONObject ticket = activity.mDataSource.get(position);
			holder.titleText.setText(ticket.optString("ticketName"));
			// ticketAmount is in fen and goes through UtilTool.fenToYuan before being formatted
			// into the value text. A missing amount is passed as 0.
			holder.valueText.setText(activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_ticket_value"),
					UtilTool.fenToYuan(ticket.optLong("ticketAmount"))));
			holder.dateText.setText(activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_ticket_end_date"),
					ticket.optString("endDate")));
			return convertView;
		}
	}
}
