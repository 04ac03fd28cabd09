package com.taldarex.seene.android.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taldarex.seene.android.util.FutureCallback;
import com.taldarex.seene.api.User;

/**
 * Maps link targets to intents asynchronously and produces user deep links that it can resolve
 * again.
 */
public interface Router {

	/**
	 * Creates an intent for the target suggested by the given string, which can be
	 * a short or full URL, and passes it to the callback.
	 */
	void createIntent(final Activity activity, String target, FutureCallback<Intent> callback);

	/**
	 * Creates an intent for the target suggested by the given URI, which can be
	 * a short or full URL, and passes it to the callback.
	 */
	void createIntent(Activity activity, Uri uri, final FutureCallback<Intent> callback);

	/**
	 * Generate a deep link for a user.
	 * 
	 * @throws IllegalArgumentException
	 *             If the user or any of the user's required fields are null
	 */
	Uri toUri(User user);

	/**
	 * No-op base so callers override only the callbacks they need.
	 */
	static abstract class Callback implements FutureCallback<Intent> {
		@Override
		public void completed(Intent result) {
		}

		@Override
		public void failed(Exception e) {
		}

		@Override
		public void cancelled() {
		}
	}

}
