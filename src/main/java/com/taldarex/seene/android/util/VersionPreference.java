/*
 * Shows the app's version name and code plus a build label as a preference's summary.
 */
package com.taldarex.seene.android.util;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Adds the current version and build information to the preferences.
 */
public class VersionPreference extends Preference {

  public VersionPreference(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The build label is a fixed literal in the source, not read at runtime, so it changes only
    // when this file does.
    String summary = String.format("%s (%s) | Build %s",
        PlatformUtils.getVersionName(context),
        PlatformUtils.getVersionCode(context),
        "e185a77");

    setSummary(summary);
  }

}
