/*
 * The kinds of tutorial page; the activity decides which appear and in what order.
 */
package com.taldarex.seene.android.ui.tutorial;

public enum IntroTutorialPage {
    WELCOME,
    EFFECTS,
    SHARE,
    CAPTURE
}
