/*
 * Callback type whose one method receives a string tag when invoked.
 */
package com.jw.plugin.utils;

public interface WebViewJavaScriptFunction {
	void onJsFunctionCalled(String tag);
}
