/*
 * Holds one changelog release: a fixed code, display name and date, plus feature and improvement
 * lists that can be replaced. Both lists start as empty lists, so callers such as the list adapter
 * can call isEmpty on them without a null check.
 */
package com.taldarex.seene.android.ui.changelog;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Version {

    private final int code;
    private final String name;
    private final Date date;

    /**
     * Collections.emptyList cannot be added to, so new entries must come through setFeatures or
     * setImprovements with the caller's own list.
     */
    private List<Feature> features = Collections.emptyList();
    private List<Improvement> improvements = Collections.emptyList();

    public Version(int code, String name, Date date) {
        this.code = code;
        this.name = name;
        this.date = date;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public List<Improvement> getImprovements() {
        return improvements;
    }

    public void setFeatures(List<Feature> features) {
        // Keeps the list that was passed in, so later changes to that list show through this
        // Version.
        this.features = features;
    }

    public void setImprovements(List<Improvement> improvements) {
        this.improvements = improvements;
    }
}
