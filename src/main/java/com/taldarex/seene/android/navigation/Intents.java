/*
 * Holds shared constants and helpers for building and comparing app intents. Every action and
 * extra key starts with INTENT_PREFIX, and Builder adds the prefix to actions for you.
 * isIntentAvailable checks whether any activity can handle an intent, and areEqual compares two
 * intents including their extras. Builder fills one Intent through chained calls, skips null
 * values, and hands that same Intent back from toIntent.
 */
package com.taldarex.seene.android.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;

import java.io.Serializable;
import java.util.List;

public class Intents {

	public static final String INTENT_PREFIX = "com.taldarex.seene.android.core.";
	public static final String INTENT_EXTRA_PREFIX = INTENT_PREFIX + "extra.";

	/**
	 * Counts only activities that accept the default category, which is what an implicit
	 * startActivity needs; an empty result gives false.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public static boolean areEqual(Intent first, Intent second) {
		boolean equal = false;
		// filterEquals compares the action, data, type, component and categories but not the
		// extras, so the extras are compared by hand below.
		if (first.filterEquals(second)) {
			// When only one intent has extras, the result is false; when neither does, it is true.
			if (first.getExtras() != null && second.getExtras() != null) {
				if (first.getExtras().keySet().size() == second.getExtras().keySet().size()) {
					for (String key : first.getExtras().keySet()) {
						// Values are compared with equals, so array extras match only when they
						// are the same array object; two int[] holding {1, 2} count as different.
						if (!(second.getExtras().containsKey(key) && first.getExtras().get(key)
								.equals(second.getExtras().get(key)))) {
							return false;
						}
					}
					for (String key : second.getExtras().keySet()) {
						if (!(first.getExtras().containsKey(key) && second.getExtras().get(key)
								.equals(first.getExtras().get(key)))) {
							return false;
						}
					}
					equal = true;
				}
			} else if (first.getExtras() == null && second.getExtras() == null) {
				equal = true;
			}
		}
		return equal;
	}

	/** Activity extra. */
	public static final String EXTRA_POSITION = INTENT_EXTRA_PREFIX + "POSITION";
	public static final String EXTRA_FORCE_REFRESH = INTENT_EXTRA_PREFIX + "FORCE_REFRESH";
	public static final String EXTRA_SCENE_FEED_ID = INTENT_EXTRA_PREFIX + "SCENE_FEED_ID";
	public static final String EXTRA_ALBUM_FEED_ID = INTENT_EXTRA_PREFIX + "ALBUM_FEED_ID";
	public static final String EXTRA_POSITION_HIGHLIGHT = INTENT_EXTRA_PREFIX + "POSITION_HIGHLIGHT";
	/**
	 * Some key strings repeat "EXTRA_" after the prefix, such as "...extra.EXTRA_ALLOW_SKIP", so
	 * always use the constants and never rebuild keys by hand.
	 */
	public static final String EXTRA_ALLOW_SKIP = INTENT_EXTRA_PREFIX + "EXTRA_ALLOW_SKIP";
	public static final String EXTRA_SLEEP = INTENT_EXTRA_PREFIX + "SLEEP";
	public static final String EXTRA_TITLE = INTENT_EXTRA_PREFIX + "EXTRA_TITLE";
	public static final String EXTRA_PATH = INTENT_EXTRA_PREFIX + "EXTRA_PATH";
	public static final String EXTRA_VIDEO = INTENT_EXTRA_PREFIX + "EXTRA_VIDEO";
	public static final String EXTRA_QUERY = INTENT_EXTRA_PREFIX + "EXTRA_QUERY";
	public static final String EXTRA_USER = INTENT_EXTRA_PREFIX + "USER";
	public static final String EXTRA_ALBUM = INTENT_EXTRA_PREFIX + "ALBUM";
	public static final String EXTRA_SCENE = INTENT_EXTRA_PREFIX + "SCENE";
	public static final String EXTRA_SCENE_ID = INTENT_EXTRA_PREFIX + "SCENE_ID";
	public static final String EXTRA_HASHTAG = INTENT_EXTRA_PREFIX + "EXTRA_HASHTAG";
	public static final String EXTRA_GRID = INTENT_EXTRA_PREFIX + "GRID";

	/**
	 * Prefixes the action with INTENT_PREFIX, so Builder("VIEW") gives
	 * "com.taldarex.seene.android.core.VIEW". Null object values are skipped, so no key is
	 * written for them.
	 */
	public static class Builder {
		/**
		 * toIntent returns this same Intent, so adding extras after toIntent still changes the
		 * intent already handed out.
		 */
		private final Intent intent;

		public Builder(String action) {
			this.intent = new Intent(INTENT_PREFIX + action);
		}

		/**
		 * scene(Scene) and scene(String) write different keys, EXTRA_SCENE and EXTRA_SCENE_ID, so
		 * readers must check the key that matches what was stored.
		 */
		public Builder scene(Scene scene) {
			// Scene, User, Album and Hashtag all resolve to the Serializable overload, so each is
			// stored as a serializable extra.
			return add(EXTRA_SCENE, scene);
		}

		public Builder scene(String sceneId) {
			return add(EXTRA_SCENE_ID, sceneId);
		}

		public Builder user(User user) {
			return add(EXTRA_USER, user);
		}

		public Builder album(Album album) {
			return add(EXTRA_ALBUM, album);
		}

		public Builder hashtag(Hashtag hashtag) {
			return add(EXTRA_HASHTAG, hashtag);
		}

		public Builder add(String name, String value) {
			if (value != null) {
				intent.putExtra(name, value);
			}
			return this;
		}

		public Builder add(String name, CharSequence[] value) {
			if (value != null) {
				intent.putExtra(name, value);
			}
			return this;
		}

		/**
		 * Unlike the other overloads, a primitive int is always written, including 0.
		 */
		public Builder add(String name, int value) {
			intent.putExtra(name, value);
			return this;
		}

		public Builder add(String name, int[] values) {
			if (values != null) {
				intent.putExtra(name, values);
			}
			return this;
		}

		public Builder add(String name, boolean[] values) {
			if (values != null) {
				intent.putExtra(name, values);
			}
			return this;
		}

		public Builder add(String name, Serializable object) {
			if (object != null) {
				intent.putExtra(name, object);
			}
			return this;
		}

		public Intent toIntent() {
			return intent;
		}

	}

}
