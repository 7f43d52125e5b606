// Stands in for the JPush SDK's JPushInterface: keeps the tags and stopped state it is given (getters for tests).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	private static Set<String> sTags;
	private static boolean sStopped;

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}

	/**
	 * Answers at once with code 0; the SDK answers asynchronously.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		sTags = tags;
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static Set<String> getTags() {
		return sTags;
	}
}
