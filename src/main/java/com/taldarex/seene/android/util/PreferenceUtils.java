/*
 * Stores the app's settings and one-time flags in the default SharedPreferences, with one static
 * getter and setter pair per key and each key name read from a string resource. Every call fetches
 * the preferences from the given Context, and every write goes through apply(), which updates the
 * in-memory copy at once and saves to disk in the background, so a read right after a write sees
 * the new value. Defaults for a missing key differ per method: false for most flags, true for
 * analytics, 0 for privacy mode, null for strings and -1 for the version code.
 */
package com.taldarex.seene.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;

/**
 * Helpers for writing and reading preferences.
 */
public class PreferenceUtils {

  // Don't instantiate me.
  private PreferenceUtils() {
  }

  /**
   * Returns false until markWelcomeDone has run, and again after clear() wipes the store.
   */
  public static boolean isWelcomeDone(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(context.getString(R.string.pref_key_welcome_done), false);
  }

  /**
   * One-way flag: only true is ever written here, so only clear() brings back the default.
   */
  public static void markWelcomeDone(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(context.getString(R.string.pref_key_welcome_done), true).apply();
  }

  /**
   * Writes either value; shouldSaveOriginalPhotos reads the same key and reports false until this
   * has been called with true.
   */
  public static void setSaveOriginalPhotos(Context context, boolean save) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(context.getString(R.string.pref_key_photos_autosave), save).apply();
  }

  public static boolean shouldSaveOriginalPhotos(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(context.getString(R.string.pref_key_photos_autosave), false);
  }

  /**
   * Wrapper that always passes true to the setter below.
   */
  public static void markAutosavePhotosPrompted(Context context) {
    setAutosavePhotosPrompted(context, true);
  }

  /**
   * Unlike the mark method, this can also write false, so the prompted state can be reset.
   */
  public static void setAutosavePhotosPrompted(Context context, boolean prompted) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(context.getString(R.string.pref_key_photos_autosave_prompted), prompted)
        .apply();
  }

  public static boolean isAutosavePhotosPrompted(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(context.getString(R.string.pref_key_photos_autosave_prompted), false);
  }

  /**
   * Writes true under the key that isCaptureTutorialDone reads; nothing in this class writes false
   * to it.
   */
  public static void markCaptureTuturialDone(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(context.getString(R.string.pref_key_capture_tutorial_done), true)
        .apply();
  }

  public static boolean isCaptureTutorialDone(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(context.getString(R.string.pref_key_capture_tutorial_done), false);
  }

  /**
   * Stores the mode as its integer value, not its name, so the integers getValue returns must stay
   * stable or saved choices will map to another mode; a null mode throws before anything is
   * applied.
   */
  public static void setSelectedScenePrivacyMode(Context context, ScenePrivacyMode privacyMode) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit()
        .putInt(context.getString(R.string.pref_key_scene_privacy_mode_selected),
            privacyMode.getValue()).apply();
  }

  /**
   * With no saved value, 0 is handed to ScenePrivacyMode.from, so whatever mode that method maps 0
   * to is the default.
   */
  public static ScenePrivacyMode getSelectedScenePrivacyMode(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return ScenePrivacyMode.from(prefs.getInt(
        context.getString(R.string.pref_key_scene_privacy_mode_selected), 0));
  }

  /**
   * Passing null is treated by SharedPreferences as removing the key, so getActiveAccountName then
   * returns null.
   */
  public static void setActiveAccountName(Context context, String accountName) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putString(context.getString(R.string.pref_key_account_chosen), accountName)
        .apply();
  }

  public static String getActiveAccountName(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getString(context.getString(R.string.pref_key_account_chosen), null);
  }

  public static void setAnalyticsEnabled(Context context, boolean enabled) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(context.getString(R.string.pref_key_analytics_enabled), enabled)
        .apply();
  }

  /**
   * Defaults to true, so analytics stay on until setAnalyticsEnabled(false) is called.
   */
  public static boolean isAnalyticsEnabled(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(context.getString(R.string.pref_key_analytics_enabled), true);
  }

  /**
   * Writes true only; isWalkthroughDone reports false until then.
   */
  public static void markWalkthroughDone(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(context.getString(R.string.pref_key_walkthrough_done), true).apply();
  }

  public static boolean isWalkthroughDone(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(context.getString(R.string.pref_key_walkthrough_done), false);
  }

  public static void markCaptureStartTipDone(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(context.getString(R.string.pref_key_capture_start_tip_done), true)
        .apply();
  }

  public static boolean isCaptureStartTipDone(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(context.getString(R.string.pref_key_capture_start_tip_done), false);
  }

  /**
   * Can be written either way, and the last call wins; the getter reports false until the first
   * write.
   */
  public static void setCardboardBadgeHandlerAvailable(Context context, boolean available) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit()
        .putBoolean(context.getString(R.string.pref_key_cardboard_badge_handler_available),
            available).apply();
  }

  public static boolean isCardboardBadgeHandlerAvailable(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(
        context.getString(R.string.pref_key_cardboard_badge_handler_available), false);
  }

  /**
   * isSceneRotationReversed reports false until this writes true under the same key.
   */
  public static void setReverseSceneRotation(Context context, boolean reverse) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs
        .edit()
        .putBoolean(context.getString(R.string.pref_key_scene_rotation_reverse), reverse).apply();
  }

  public static boolean isSceneRotationReversed(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(context.getString(R.string.pref_key_scene_rotation_reverse), false);
  }

  /**
   * Reads the key markScrollDownTipDone sets to true; false on a fresh store or after clear().
   */
  public static boolean isScrollDownTipDone(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(context.getString(R.string.pref_key_scroll_down_tip_done), false);
  }

  public static void markScrollDownTipDone(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(context.getString(R.string.pref_key_scroll_down_tip_done), true).apply();
  }

  /**
   * Stores the string as given; null removes the key, so getInstallReferrer returns null again.
   */
  public static void setInstallReferrer(Context context, String referrer) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putString(context.getString(R.string.pref_key_referrer_install), referrer).apply();
  }

  public static String getInstallReferrer(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getString(context.getString(R.string.pref_key_referrer_install), null);
  }

  public static void setSavedVersionCode(Context context, int versionCode) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putInt(context.getString(R.string.pref_key_version_code_saved), versionCode)
        .apply();
  }

  /**
   * -1 marks that nothing was saved yet; Android version codes are positive, so it cannot match a
   * real one.
   */
  public static int getSavedVersionCode(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getInt(context.getString(R.string.pref_key_version_code_saved), -1);
  }

  /**
   * Removes every key in the default preferences file, not just the ones this class writes, so all
   * getters fall back to their defaults.
   */
  public static void clear(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().clear().apply();
  }

  /**
   * SharedPreferences keeps only a weak reference to registered listeners, so the caller must hold
   * the listener itself or it may be collected and stop receiving changes.
   */
  public static void
  registerOnSharedPreferenceChangeListener(
      Context context, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.registerOnSharedPreferenceChangeListener(listener);
  }

  /**
   * Pass the same listener instance that was registered; a different instance leaves the first one
   * registered.
   */
  public static void
  unregisterOnSharedPreferenceChangeListener(
      Context context, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.unregisterOnSharedPreferenceChangeListener(listener);
  }
}
