/*
 * Clickable text span carrying a link string. A click passes the string to the listener, and an
 * optional color changes the span's text color.
 */
package com.taldarex.seene.android.ui.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Allows to make clicks on SeeneLinks and provide an onClick callback.
 */
public class SeeneLinkSpan extends ClickableSpan {

    private final SeeneLinkListener seeneLinkListener;

    private final String link;

    /**
     * -1 means no color; because -1 is also the int value of opaque white, passing white is
     * treated as no color.
     */
    private int color = -1;

    public SeeneLinkSpan(String link, SeeneLinkListener seeneLinkListener, int color) {
        this.link = link;
        this.seeneLinkListener = seeneLinkListener;
        this.color = color;
    }

    public SeeneLinkSpan(String link, SeeneLinkListener seeneLinkListener) {
        this(link, seeneLinkListener, -1);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so ClickableSpan's default link color and underline are not
        // applied; text keeps its normal look apart from this color.
        if (color != -1) {
            ds.setColor(color);
        }
    }

    public String getLink() {
        return link;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener a click does nothing.
        if (seeneLinkListener != null) {
            seeneLinkListener.onLinkClicked(link);
        }
    }
}
