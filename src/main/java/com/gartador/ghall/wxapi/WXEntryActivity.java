/*
 * Adds nothing of its own, so WXEntryBaseActivity's intent and response handling applies
 * unchanged.
 */
package com.gartador.ghall.wxapi;

public class WXEntryActivity extends WXEntryBaseActivity {

}
