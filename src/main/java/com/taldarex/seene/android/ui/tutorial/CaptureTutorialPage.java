/*
 * Names the four kinds of capture tutorial page that the adapter turns into fragments.
 */
package com.taldarex.seene.android.ui.tutorial;

public enum CaptureTutorialPage {
    INTRO,
    NEAR,
    FAR,
    OUTRO;
}
