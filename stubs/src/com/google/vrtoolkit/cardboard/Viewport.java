package com.google.vrtoolkit.cardboard;

/**
 * Stands in for the Cardboard SDK's viewport (com.google.vrtoolkit.cardboard): a rectangle of the
 * surface in pixels.
 */
public class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;

    public void setViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
