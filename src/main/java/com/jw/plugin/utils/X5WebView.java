package com.jw.plugin.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view that the browser pages show.
 */
public class X5WebView extends WebView {
	public X5WebView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
}
