package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Xiaomi push's MiPushClient: keeps the registered app id and key and the subscribed topics, which a
 * test reads with {@link #registeredAppId()}, {@link #registeredAppKey()} and {@link #subscribedTopics()}; no push
 * ever arrives, and checkManifest does nothing.
 */
public final class MiPushClient {
	private static String appId;
	private static String appKey;
	private static final Set<String> topics = new LinkedHashSet<String>();

	public static String registeredAppId() {
		return appId;
	}

	public static String registeredAppKey() {
		return appKey;
	}

	public static Set<String> subscribedTopics() {
		return topics;
	}

	public static void registerPush(Context context, String appId, String appKey) {
		MiPushClient.appId = appId;
		MiPushClient.appKey = appKey;
	}

	public static void subscribe(Context context, String topic, String category) {
		topics.add(topic);
	}

	public static void unsubscribe(Context context, String topic, String category) {
		topics.remove(topic);
	}

	public static void checkManifest(Context context) {
	}
}
