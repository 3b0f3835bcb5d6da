package com.evmerel.payment.wxapi;

import android.app.Activity;

/**
 * The game's own WeChat pay entry, which the library's order check asks for under the game's package
 * (here the host package of the example). The game, not the library, ships it.
 */
public class WXPayEntryActivity extends Activity {
}
