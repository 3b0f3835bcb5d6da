/*
 * Holds one list row's icon, label and container views; the constructor ignores its adapter
 * argument.
 */
package com.evmerel.payment;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class InfoAdapterViewHolder {
    ImageView icon;
    TextView label;
    RelativeLayout container;

    InfoAdapterViewHolder(PaymentRechargeActivity.InfoAdapter adapter) {}
}
