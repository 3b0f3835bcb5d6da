/*
 * A plain view holder for TicketActivity.InfoAdapter rows: its fields cache one row's views, and
 * its constructor ignores the adapter it receives.
 */
package com.evmerel.payment;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class TicketInfoHolder
{
  ImageView iconImage;
  TextView titleText;
  TextView dateText;
  TextView statusText;
  TextView valueText;
  TextView amountText;
  ImageView checkImage;
  ImageView emptyImage;
  ImageView errorImage;
  ImageView arrowImage;
  TextView noteText;
  RelativeLayout bottomLayout;
  RelativeLayout topLayout;
  
  TicketInfoHolder(TicketActivity.InfoAdapter adapter)
  {
  }
}
