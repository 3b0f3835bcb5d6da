/*
 * Holds the icon, text and layout views of one PaymentActivity.InfoAdapter row; the constructor
 * stores nothing.
 */
package com.evmerel.payment;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class InfoViewHolder {
		ImageView icon;
		TextView text;
		RelativeLayout layout;

		InfoViewHolder(PaymentActivity.InfoAdapter adapter) {
		}
	}
