/*
 * Shares WXEntryBaseActivity's handling, so responses here also reach the bridge before finishing.
 */
package com.gartador.ghall.wxapi;

public class WXPayEntryActivity extends WXEntryBaseActivity {

}
