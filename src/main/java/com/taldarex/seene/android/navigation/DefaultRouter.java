/*
 * Turns a link string or URI into an Intent that opens a user, scene, album, hashtag, legal page,
 * support email or web page, and builds the reverse link for a user. The public createIntent
 * rewrites the "seene" scheme, picks progress and error messages from the first segment, then runs
 * the private createIntent(Uri) inside a ProgressDialogTask and reports the result to the
 * FutureCallback. Each lookup tries the store's cached get first and falls back to refresh when
 * that returns null. toUri produces "u/<username>" or "users/<id>", which the private createIntent
 * resolves back to a user.
 */
package com.taldarex.seene.android.navigation;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.persistence.AlbumStore;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.android.ui.WebActivity;
import com.taldarex.seene.android.ui.scene.AlbumScenesActivity;
import com.taldarex.seene.android.ui.scene.HashtagScenesActivity;
import com.taldarex.seene.android.ui.scene.SceneMetadataActivity;
import com.taldarex.seene.android.ui.scene.SceneViewActivity;
import com.taldarex.seene.android.ui.scene.UserLikesActivity;
import com.taldarex.seene.android.ui.scene.UserScenesActivity;
import com.taldarex.seene.android.ui.user.UserViewActivity;
import com.taldarex.seene.android.ui.util.ProgressDialogTask;
import com.taldarex.seene.android.util.FutureCallback;
import com.taldarex.seene.android.util.ReportUtils;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class DefaultRouter implements Router {

	/**
	 * Each long segment has a one-letter alias, and both spellings are matched in the switch and
	 * in the private createIntent.
	 */
	final static private String SEGMENT_USERS = "users";
	final static private String SEGMENT_USERS_SHORT = "u";
	final static private String SEGMENT_SCENES = "scenes";
	final static private String SEGMENT_SCENES_SHORT = "s";
	final static private String SEGMENT_ALBUMS = "albums";
	final static private String SEGMENT_ALBUMS_SHORT = "a";
	final static private String SEGMENT_HASHTAGS = "hashtags";
	final static private String SEGMENT_HASHTAGS_SHORT = "h";
	final static private String SEGMENT_COMMENTS = "comments";
	final static private String SEGMENT_META = "meta";
	final static private String SEGMENT_LIKES = "likes";
	final static private String SEGMENT_LEGAL = "legal";
	final static private String SEGMENT_PRIVACY = "privacy";
	final static private String SEGMENT_TOS = "tos";
	final static private String SEGMENT_SUPPORT = "support";

	final static private String PREFIX_MENTION = "@";
	final static private String PREFIX_HASHTAG = "#";

	/**
	 * Identifiers shorter than this are looked up as short codes; for example, an 8-character
	 * scene code goes to findFirstByShortCode, while a 36-character one goes to sceneStore.get.
	 */
	final static private int SHORT_CODE_MAX_LENGTH = 36;

	private final Context context;
	private final UserStore userStore;
	private final SceneStore sceneStore;
	private final AlbumStore albumStore;

	public DefaultRouter(Context context, UserStore userStore, SceneStore sceneStore,
			AlbumStore albumStore) {
		// Keeps the application context rather than the one passed in, so this router does not
		// hold on to an Activity; it is used for strings and toasts.
		this.context = context.getApplicationContext();
		this.userStore = userStore;
		this.sceneStore = sceneStore;
		this.albumStore = albumStore;
	}

	@Override
	public void createIntent(Activity activity, String target,
			final FutureCallback<Intent> callback) {
		createIntent(activity, Uri.parse(target), callback);
	}

	@Override
	public void createIntent(Activity activity, Uri target,
			final FutureCallback<Intent> callback) {
		// "seene://users/1" holds its first segment as the host: read it as the path "users/1".
		final Uri uri = target != null && "seene".equals(target.getScheme())
				? Uri.parse(target.toString().substring("seene://".length())) : target;
		// With a null activity or URI nothing happens, and the callback is never called.
		if (activity != null && uri != null) {
			List<String> segments = uri.getPathSegments();
			// A URI with no path still yields a first segment: "#sunset" parses as a bare fragment
			// with no path segments, so the whole string "#sunset" is used, and its prefix is then
			// recognised.
			if (segments.isEmpty()) {
				segments = Collections.singletonList(uri.toString());
			}
			String cmp = segments.get(0);

			// The prefixes are mapped here only to choose messages; the private createIntent does
			// the full rewrite of the segments.
			if (cmp.startsWith(PREFIX_MENTION)) {
				cmp = SEGMENT_USERS_SHORT;
			} else if (cmp.startsWith(PREFIX_HASHTAG)) {
				cmp = SEGMENT_HASHTAGS_SHORT;
			}

			// We dont' know any better at this point, so use generic text (which is not used for
			// hashtags)
			int progressMessage = R.string.progress_generic_loading;
			int errorMessage = R.string.error_generic_load;
			// Any first segment not listed, albums included, keeps the generic loading and error
			// texts.
			switch (cmp) {
			case SEGMENT_USERS:
			case SEGMENT_USERS_SHORT:
				progressMessage = R.string.progress_finding_user;
				errorMessage = R.string.error_user_find;
				break;
			case SEGMENT_SCENES:
			case SEGMENT_SCENES_SHORT:
				progressMessage = R.string.progress_finding_scene;
				errorMessage = R.string.error_scene_find;
				break;
			case SEGMENT_HASHTAGS:
			case SEGMENT_HASHTAGS_SHORT:
				// Zero turns off both the dialog (checked in execute) and the error toast (checked
				// in onException), since a hashtag needs no store lookup.
				progressMessage = 0;
				errorMessage = 0;
				break;
			}
			final int progressMessageResId = progressMessage;
			final int errorMessageResId = errorMessage;

			new ProgressDialogTask<Intent>(activity, false) {
				@Override
				public void execute() {
					// The indeterminate dialog is shown before the task starts, and only when a
					// message was chosen.
					if (progressMessageResId != 0) {
						showIndeterminate(progressMessageResId);
					}
					super.execute();
				}

				@Override
				protected Intent run(Account account) throws Exception {
					// A null result becomes an exception so the failure path runs (log,
					// callback.failed, toast) instead of onSuccess.
					Intent intent = DefaultRouter.this.createIntent(uri);
					if (intent == null) {
						throw new Exception("Failed to create intent for uri: " + uri);
					}
					return intent;
				}

				@Override
				protected void onSuccess(Intent intent) throws Exception {
					super.onSuccess(intent);
					if (intent != null && callback != null) {
						callback.completed(intent);
					}
				}

				@Override
				protected void onException(Exception e) throws RuntimeException {
					super.onException(e);
					Timber.e(e, "Exception creating intent for uri %s", uri);
					if (callback != null) {
						callback.failed(e);
					}
					if (errorMessageResId != 0) {
						Toast.makeText(context, context.getString(errorMessageResId), Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				protected void onInterrupted(Exception error) {
					Timber.w("Cancelled creating intent for uri %s", uri);
					if (callback != null) {
						callback.cancelled();
					}
				}
			}.execute();
		}
	}

	private Intent createIntent(Uri uri) throws IOException {
		List<String> segments = uri.getPathSegments();
		if (segments.isEmpty()) {
			segments = Collections.singletonList(uri.toString());
		}
		// cmp1 to cmp3 are the first three segments, or null when absent; for example,
		// "u/alice/likes" gives "u", "alice", "likes".
		String cmp1 = segments.get(0);
		String cmp2 = segments.size() > 1 ? segments.get(1) : null;
		String cmp3 = segments.size() > 2 ? segments.get(2) : null;
		// Only the scene branch reads the last segment, so "s/abc/comments" and "s/abc/x/meta"
		// both open the metadata screen.
		String last = segments.get(segments.size() - 1);

		if (cmp1.startsWith(PREFIX_MENTION)) {
			// Shifts the segments right: "@alice/scenes" becomes cmp1 "u", cmp2 "alice", cmp3
			// "scenes".
			cmp3 = cmp2;
			cmp2 = cmp1.substring(1);
			cmp1 = SEGMENT_USERS_SHORT;
		} else if (cmp1.startsWith(PREFIX_HASHTAG)) {
			cmp2 = cmp1.substring(1);
			cmp1 = SEGMENT_HASHTAGS_SHORT;
		}

		Intent intent = null;
		if (cmp1.equals(SEGMENT_USERS) || cmp1.equals(SEGMENT_USERS_SHORT)) {
			User user = null;
			if (cmp1.equals(SEGMENT_USERS)) {
				// A non-numeric or missing id throws NumberFormatException, which run passes on to
				// onException.
				long userId = Long.valueOf(cmp2);
				user = userStore.get(userId);
				if (user == null) {
					user = userStore.refresh(userId);
				}
			} else if (cmp1.equals(SEGMENT_USERS_SHORT)) {
				// The "u" form looks the user up by the name string instead of a numeric id.
				user = userStore.get(cmp2);
				if (user == null) {
					user = userStore.refresh(cmp2);
				}
			}
			if (user != null) {
				// Any third segment other than "scenes" or "likes" leaves the intent null, so the
				// link falls through to the web check below.
				if (cmp3 == null) {
					intent = UserViewActivity.createIntent(context, user);
				} else if (cmp3 != null && cmp3.equals(SEGMENT_SCENES)) {
					intent = UserScenesActivity.createIntent(user);
				} else if (cmp3 != null && cmp3.equals(SEGMENT_LIKES)) {
					intent = UserLikesActivity.createIntent(user);
				}
			}
		} else if (cmp1.equals(SEGMENT_SCENES) || cmp1.equals(SEGMENT_SCENES_SHORT)) {
			Scene scene = null;
			// For a scene, short codes and full ids share one segment, and only the length decides
			// which lookup is tried; refresh then gets the same string either way.
			if (cmp2 != null && cmp2.length() < SHORT_CODE_MAX_LENGTH) {
				scene = sceneStore.findFirstByShortCode(cmp2);
			} else {
				scene = sceneStore.get(cmp2);
			}
			if (scene == null) {
				scene = sceneStore.refresh(cmp2);
			}
			if (scene != null) {
				if (last.equals(SEGMENT_META) || last.equals(SEGMENT_COMMENTS)) {
					intent = SceneMetadataActivity.createIntent(scene);
				} else {
					intent = SceneViewActivity.createIntent(scene);
				}
			}
		} else if (cmp1.equals(SEGMENT_HASHTAGS) || cmp1.equals(SEGMENT_HASHTAGS_SHORT)) {
			// A hashtag is built directly from the name, with no store lookup.
			intent = HashtagScenesActivity.createIntent(
					new Hashtag()
							.setName(cmp2));
		} else if (SEGMENT_ALBUMS.equals(cmp1) || SEGMENT_ALBUMS_SHORT.equals(cmp1)) {
			Album album = null;
			if (cmp2 != null) {
				// A digits-only code is read as a numeric id; otherwise a code shorter than
				// SHORT_CODE_MAX_LENGTH is a short code, and anything longer leaves the album
				// null.
				if (TextUtils.isDigitsOnly(cmp2)) {
					long albumId = Long.parseLong(cmp2);
					album = albumStore.get(albumId);
					if (album == null) {
						album = albumStore.refresh(Long.valueOf(albumId));
					}
				} else if (cmp2.length() < SHORT_CODE_MAX_LENGTH) {
					album = albumStore.findFirstByShortCode(cmp2);
					if (album == null) {
						album = albumStore.refresh(cmp2);
					}
				}
			}
			if (album != null) {
				intent = AlbumScenesActivity.createIntent(album);
			}
		} else if (cmp1.equals(SEGMENT_LEGAL) && cmp2 != null) {
			if (cmp2.equals(SEGMENT_PRIVACY)) {
				intent = WebActivity
						.createIntent(context.getString(R.string.config_privacy_web_uri));
			} else if (cmp2.equals(SEGMENT_TOS)) {
				intent = WebActivity
						.createIntent(context.getString(R.string.config_terms_web_uri));
			}
		} else if (cmp1.equals(SEGMENT_SUPPORT)) {
			intent = ReportUtils.createEmailIntent(context);
		}

		if (intent == null) {
			Uri webUri = uri.normalizeScheme();
			String scheme = webUri.getScheme();
			if ("http".equals(scheme) || "https".equals(scheme)) {
				intent = WebActivity.createIntent(webUri.toString());
			}
		}
		return intent;
	}

	/**
	 * Creates a URI that corresponds to the given user. Pass this URI to {@link #createIntent(Uri)}
	 * to obtain an intent that opens this user.
	 * 
	 * @param user
	 *            The user to create a URI for.
	 * @return A URI to navigate to the user.
	 * @throws IllegalArgumentException
	 *             If the user is null or both its username and id are null
	 */
	@Override
	public Uri toUri(User user) {
		if (user == null) {
			throw new IllegalArgumentException("User cannot be null");
		}
		if (user.getUsername() == null && user.getId() == null) {
			throw new IllegalArgumentException("User must have either username or id not null");
		}
		Uri uri;
		// The id wins whenever it is set: id 42 with username "alice" gives "users/42"; "u/alice"
		// is used only when the id is null.
		if (user.getUsername() != null && user.getId() == null) {
			uri = Uri.parse(String.format("%s/%s", SEGMENT_USERS_SHORT, user.getUsername()));
		} else {
			uri = Uri.parse(String.format("%s/%s", SEGMENT_USERS, user.getId()));
		}
		return uri;
	}

}
