/*
 * Checks how TransformUrlBuilder turns a source URL and its settings into a single path segment
 * placed after the host, and which inputs it drops.
 */
package com.taldarex.seene.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransformUrlBuilderTest {
    @Test
    public void joinsTransformsBetweenHostAndPath() {
        String url = new TransformUrlBuilder("https://img.example.org/a/poster.jpg?x=1")
                .setWidth(320).setBlur(5, 3).setRotation(90).build();
        // Width 320, blur 5x3 and rotation 90 become "w320-b5x3-r90" joined by dashes, and the
        // query "?x=1" is removed.
        assertEquals("https://img.example.org/w320-b5x3-r90/a/poster.jpg", url);
    }

    @Test
    public void dropsOutOfRangeValuesAndEmptyUrls() {
        // Width 0, square -1, rotation 359 and a blur of 0 each add nothing, so the URL comes back
        // as given; an empty URL builds null.
        assertEquals("https://h/p.jpg", new TransformUrlBuilder("https://h/p.jpg")
                .setWidth(0).setSquare(-1).setRotation(359).setBlur(0, 2).build());
        assertNull(new TransformUrlBuilder("").setWidth(10).build());
    }

    @Test(expected = IllegalStateException.class)
    public void dimensionNeedsAContext() {
        new TransformUrlBuilder("https://h/p.jpg").setDim(1);
    }
}
