/*
 * Holds a static catalogue of changelog entries. get with a release track walks a newest-first
 * array of version codes. get with a code returns a cached Version, or builds it with create and
 * caches it in VERSION_MAP. create fills each version's name, date, features and improvements from
 * string and drawable resources. Dates are read from resource strings with a locale date format,
 * and a date that fails to parse falls back to the current time. The cache and the date format are
 * shared static state, created lazily on first use, and no locking guards them.
 */
package com.taldarex.seene.android.ui.changelog;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import com.taldarex.seene.android.core.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Versions {

    /**
     * These are the only track names that get handles. ReleaseTrack lets lint flag other string
     * arguments; with SOURCE retention the annotation does not exist at runtime.
     */
    public static final String TRACK_PRODUCTION = "production";
    public static final String TRACK_BETA = "beta";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ TRACK_PRODUCTION, TRACK_BETA })
    public @interface ReleaseTrack {
    }

    /**
     * Version codes grow with each release. Sorting them in descending order, for example 13300
     * before 13200, therefore puts the newest release first.
     */
    public static final int VERSION_11000 = 11000;
    public static final int VERSION_11100 = 11100;
    public static final int VERSION_11200 = 11200;
    public static final int VERSION_11300 = 11300;
    public static final int VERSION_11400 = 11400;
    public static final int VERSION_11500 = 11500;
    public static final int VERSION_11600 = 11600;
    public static final int VERSION_11700 = 11700;
    public static final int VERSION_11800 = 11800;
    public static final int VERSION_11900 = 11900;
    public static final int VERSION_12000 = 12000;
    public static final int VERSION_13000 = 13000;
    public static final int VERSION_13100 = 13100;
    public static final int VERSION_13200 = 13200;
    public static final int VERSION_13300 = 13300;

    /**
     * Lint-only constraint on int parameters, listing the same codes newest first.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            VERSION_13300,
            VERSION_13200,
            VERSION_13100,
            VERSION_13000,
            VERSION_12000,
            VERSION_11900,
            VERSION_11800,
            VERSION_11700,
            VERSION_11600,
            VERSION_11500,
            VERSION_11400,
            VERSION_11300,
            VERSION_11200,
            VERSION_11100,
            VERSION_11000
    })
    public @interface VersionCode {
    }

    /**
     * The order here is the display order of the production changelog. A code must appear both
     * here and as a case in create to show up in the list.
     */
    private static final int[] VERSIONS_PRODUCTION = new int[] {
            VERSION_13300,
            VERSION_13200,
            VERSION_13100,
            VERSION_13000,
            VERSION_12000,
            VERSION_11900,
            VERSION_11800,
            VERSION_11700,
            VERSION_11600,
            VERSION_11500,
            VERSION_11400,
            VERSION_11300,
            VERSION_11200,
            VERSION_11100,
            VERSION_11000
    };

    /**
     * Built from the first context passed in and then reused for every later parse.
     */
    private static DateFormat dateFormat;

    /**
     * Caches each built Version by its code. Cached versions keep the text and dates resolved from
     * whichever context first built them.
     */
    private static final Map<Integer, Version> VERSION_MAP = new LinkedHashMap<>();

    private Versions() {
    }

    /**
     * A switch on a String compares with equals and throws NullPointerException for a null track.
     * A track with no case, and the beta track, both give an empty list.
     */
    public static List<Version> get(Context context, @ReleaseTrack String releaseTrack) {
        List<Version> versions = new ArrayList<>();

        switch (releaseTrack) {
            case TRACK_PRODUCTION:
                for (@VersionCode int versionCode : VERSIONS_PRODUCTION) {
                    // The int argument picks the single-version overload below, which caches the
                    // result.
                    Version version = get(context, versionCode);
                    // A code with no case in create comes back null and is left out of the list.
                    if (version != null) {
                        versions.add(version);
                    }
                }
                break;
            case TRACK_BETA:
                break;
        }

        return versions;
    }

    /**
     * Get-or-create. A null from create is stored too, but the map then also returns null for that
     * code, so create runs again on every call for it.
     */
    public static Version get(Context context, @VersionCode int versionCode) {
        Version version = VERSION_MAP.get(versionCode);
        if (version == null) {
            version = create(context, versionCode);
            VERSION_MAP.put(versionCode, version);
        }
        return version;
    }

    /**
     * A ParseException gives the current date instead, so a malformed date string shows as today's
     * date rather than failing the load.
     */
    private static Date parse(Context context, String dateString) {
        Date resolved;
        try {
            resolved = getDateFormat(context).parse(dateString);
        } catch (ParseException e) {
            resolved = new Date();
        }
        return resolved;
    }

    /**
     * Lazily created on the first parse and reused after that, so the format follows the settings
     * that were current at that first call.
     */
    private static DateFormat getDateFormat(Context context) {
        if (dateFormat == null) {
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
        }
        return dateFormat;
    }

    /**
     * Builds a new Version with fresh lists on every call. The display name comes from
     * version_name_format with the version-specific name passed as its argument. A code with no
     * case returns null, with features and improvements unused.
     */
    private static Version create(Context context, @VersionCode int versionCode) {
        Version version = null;
        List<Feature> features = new ArrayList<>();
        List<Improvement> improvements = new ArrayList<>();

        switch (versionCode) {
            // A single improvement and no features, so the adapter shows a header and one
            // improvement row.
            case VERSION_13300:
                version = new Version(
                        VERSION_13300,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_13300)),
                        parse(context, context.getString(R.string.version_date_13300)));

                improvements.add(Improvement.from(context,
                        R.string.improvement_title_nexus5x_camera_fix,
                        R.string.improvement_description_nexus5x_camera_fix));

                version.setImprovements(improvements);
                break;

            // Reuses the shared bug-fix and performance strings that several other versions also
            // use.
            case VERSION_13200:
                version = new Version(
                        VERSION_13200,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_13200)),
                        parse(context, context.getString(R.string.version_date_13200)));

                improvements.add(Improvement.from(context,
                        R.string.improvement_title_bugfixes_performance,
                        R.string.improvement_description_bugfixes_performance));

                version.setImprovements(improvements);
                break;

            case VERSION_13100:
                version = new Version(
                        VERSION_13100,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_13100)),
                        parse(context, context.getString(R.string.version_date_13100)));

                // One improvement about exporting scenes locally.
                improvements.add(Improvement.from(context,
                        R.string.improvement_title_scene_export_local_fix,
                        R.string.improvement_description_scene_export_local_fix));

                version.setImprovements(improvements);
                break;

            case VERSION_13000:
                version = new Version(
                        VERSION_13000,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_13000)),
                        parse(context, context.getString(R.string.version_date_13000)));

                improvements.add(Improvement.from(context,
                        R.string.improvement_title_bugfixes_performance,
                        R.string.improvement_description_bugfixes_performance));

                version.setImprovements(improvements);
                break;

            // The only entry in this version is a feature. The four-argument Feature.from also
            // takes a drawable resource.
            case VERSION_12000:
                version = new Version(
                        VERSION_12000,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_12000)),
                        parse(context, context.getString(R.string.version_date_12000)));

                features.add(Feature.from(context,
                        R.string.feature_title_gdepth_export,
                        R.string.feature_description_gdepth_export,
                        R.drawable.feature_image_gdepth_export));

                version.setFeatures(features);
                break;

            case VERSION_11900:
                version = new Version(
                        VERSION_11900,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_11900)),
                        parse(context, context.getString(R.string.version_date_11900)));

                // Uses the same crash bug-fix strings as 11700 and 11300.
                improvements.add(Improvement.from(context,
                        R.string.improvement_title_bugfixes_crashing,
                        R.string.improvement_description_bugfixes_crashing));

                version.setImprovements(improvements);
                break;

            case VERSION_11800:
                version = new Version(
                        VERSION_11800,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_11800)),
                        parse(context, context.getString(R.string.version_date_11800)));

                // Two improvements: one about import quality, then the shared bug-fix and
                // performance entry.
                improvements.add(Improvement.from(context,
                        R.string.improvement_title_gdepth_import_quality,
                        R.string.improvement_description_gdepth_import_quality));

                improvements.add(Improvement.from(context,
                        R.string.improvement_title_bugfixes_performance,
                        R.string.improvement_description_bugfixes_performance));

                version.setImprovements(improvements);
                break;

            case VERSION_11700:
                version = new Version(
                        VERSION_11700,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_11700)),
                        parse(context, context.getString(R.string.version_date_11700)));

                improvements.add(Improvement.from(context,
                        R.string.improvement_title_bugfixes_crashing,
                        R.string.improvement_description_bugfixes_crashing));

                version.setImprovements(improvements);
                break;

            case VERSION_11600:
                version = new Version(
                        VERSION_11600,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_11600)),
                        parse(context, context.getString(R.string.version_date_11600)));

                improvements.add(Improvement.from(context,
                        R.string.improvement_title_security_critical,
                        R.string.improvement_description_security_critical));

                // The same list object is set again after the second add. Because Version keeps
                // the list it is given, both improvements appear, in the order they were added.
                version.setImprovements(improvements);

                improvements.add(Improvement.from(context,
                        R.string.improvement_title_bugfixes_performance,
                        R.string.improvement_description_bugfixes_performance));

                version.setImprovements(improvements);
                break;

            case VERSION_11500:
                version = new Version(
                        VERSION_11500,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_11500)),
                        parse(context, context.getString(R.string.version_date_11500)));

                // Uses the three-argument Feature.from, which takes no drawable, unlike the
                // features in 12000, 11200 and 11000.
                features.add(Feature.from(context,
                        R.string.feature_title_tutorial_capture,
                        R.string.feature_description_tutorial_capture));

                version.setFeatures(features);

                improvements.add(Improvement.from(context,
                        R.string.improvement_title_bugfixes_performance,
                        R.string.improvement_description_bugfixes_performance));

                version.setImprovements(improvements);
                break;

            case VERSION_11400:
                version = new Version(
                        VERSION_11400,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_11400)),
                        parse(context, context.getString(R.string.version_date_11400)));

                // Two image-less features followed by one improvement, which gives four rows
                // including the header.
                features.add(Feature.from(context,
                        R.string.feature_title_scene_pinch_zoom,
                        R.string.feature_description_scene_pinch_zoom));
                features.add(Feature.from(context,
                        R.string.feature_title_scene_like_double_tap,
                        R.string.feature_description_scene_like_double_tap));

                version.setFeatures(features);

                improvements.add(Improvement.from(context,
                        R.string.improvement_title_bugfixes_performance,
                        R.string.improvement_description_bugfixes_performance));

                version.setImprovements(improvements);
                break;

            case VERSION_11300:
                version = new Version(
                        VERSION_11300,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_11300)),
                        parse(context, context.getString(R.string.version_date_11300)));

                // Four improvements and no features, listed in the order they are added.
                improvements.add(Improvement.from(context,
                        R.string.improvement_title_capture,
                        R.string.improvement_description_capture));
                improvements.add(Improvement.from(context,
                        R.string.improvement_title_cardboard_scene_view_angle_limited,
                        R.string.improvement_description_cardboard_scene_view_angle_limited));
                improvements.add(Improvement.from(context,
                        R.string.improvement_title_bugfix_scene_menu_options_missing_offline,
                        R.string.improvement_description_bugfix_scene_menu_options_missing_offline));
                improvements.add(Improvement.from(context,
                        R.string.improvement_title_bugfixes_crashing,
                        R.string.improvement_description_bugfixes_crashing));

                version.setImprovements(improvements);
                break;

            case VERSION_11200:
                version = new Version(
                        VERSION_11200,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_11200)),
                        parse(context, context.getString(R.string.version_date_11200)));

                // One feature with a drawable and four improvements, so the adapter shows six rows
                // for this version: header, feature, then four improvements.
                features.add(Feature.from(context,
                        R.string.feature_title_image_intent_receive,
                        R.string.feature_description_image_intent_receive,
                        R.drawable.feature_image_intent_receive));

                version.setFeatures(features);

                improvements.add(Improvement.from(context,
                        R.string.improvement_title_offline_scenes_copy,
                        R.string.improvement_description_offline_scenes_copy));
                improvements.add(Improvement.from(context,
                        R.string.improvement_title_sharing_relaxed,
                        R.string.improvement_description_sharing_relaxed));
                improvements.add(Improvement.from(context,
                        R.string.improvement_title_bugfixes_database,
                        R.string.improvement_description_bugfixes_database));
                improvements.add(Improvement.from(context,
                        R.string.improvement_title_capture_cancel,
                        R.string.improvement_description_capture_cancel));

                version.setImprovements(improvements);
                break;

            case VERSION_11100:
                version = new Version(
                        VERSION_11100,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_11100)),
                        parse(context, context.getString(R.string.version_date_11100)));

                // Uses the same capture improvement strings as 11300.
                improvements.add(Improvement.from(context,
                        R.string.improvement_title_capture,
                        R.string.improvement_description_capture));

                version.setImprovements(improvements);
                break;

            case VERSION_11000:
                version = new Version(
                        VERSION_11000,
                        context.getString(R.string.version_name_format,
                                context.getString(R.string.version_name_11000)),
                        parse(context, context.getString(R.string.version_date_11000)));

                // The oldest version in the list: one feature with a drawable, then the shared
                // bug-fix and performance improvement.
                features.add(Feature.from(context,
                        R.string.feature_title_gdepth_import,
                        R.string.feature_description_gdepth_import,
                        R.drawable.feature_image_gdepth_import));

                version.setFeatures(features);

                improvements.add(Improvement.from(context,
                        R.string.improvement_title_bugfixes_performance,
                        R.string.improvement_description_bugfixes_performance));

                version.setImprovements(improvements);
                break;
        }
        // Still null when versionCode matched no case.
        return version;
    }

}
