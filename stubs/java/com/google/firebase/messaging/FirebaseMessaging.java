/*
 * Unlike Firebase, the token is a random string made once per process, given only while a network
 * is connected.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Cloud Messaging, not served here: one random token per process, given
 * while the device has a network.
 */
public class FirebaseMessaging
{
	private static final String token = UUID.randomUUID().toString().replace("-", "");
	private static FirebaseMessaging instance;

	public final Executor tokenExecutor = Executors.newSingleThreadExecutor();
	private Context app;

	public static synchronized FirebaseMessaging getInstance(Context app)
	{
		if (instance == null)
		{
			instance = new FirebaseMessaging();
		}
		instance.app = app;
		return instance;
	}

	public String blockingGetToken() throws IOException
	{
		NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected())
		{
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		return token;
	}
}
