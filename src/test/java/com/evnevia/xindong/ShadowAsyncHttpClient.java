package com.evnevia.xindong;

import com.loopj.android.http.AsyncHttpClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/** Points loopj's client, which ignores the JVM's proxy setting, at the same proxy as the app's other requests. */
@Implements(AsyncHttpClient.class)
public class ShadowAsyncHttpClient {
	@RealObject
	private AsyncHttpClient client;

	@Implementation
	protected void __constructor__() {
		// The real constructor runs first, so the proxy is set on a fully built client.
		Shadow.invokeConstructor(AsyncHttpClient.class, client);
		// parseInt throws if http.proxyPort is unset, so every client built in a test needs the
		// property.
		client.setProxy(System.getProperty("http.proxyHost"), Integer.parseInt(System.getProperty("http.proxyPort")));
	}
}
