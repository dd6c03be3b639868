package dev.vellarex.client.common;

/// Snaps floating-point vanilla tooltip coordinates to the active GUI scale grid.
public final class TooltipPixelGrid {

    /// Rounds the GUI scale to whole device pixels, at least one.
    public static int pixels(double guiScale, boolean compact) {
        // For example, scale 2.5 rounds to 3, and compact mode gives 2.
        int pixels = Math.max(1, (int) Math.round(guiScale));
        // Compact mode drops one pixel once the scale is above two.
        return compact && pixels > 2 ? pixels - 1 : pixels;
    }

    public static float snap(float value, int pixels) {
        // Rounds to the nearest 1/pixels. With 3 pixels, 1.4 becomes 4/3.
        return Math.round(value * pixels) / (float) pixels;
    }

    /// Rounds an icon scale to whole device pixels, never below one pixel.
    public static float iconScale(float drawnPixels, int displayPixels) {
        // For example, 0.2 drawn on 3 pixels rounds up to 1/3.
        return Math.max(1, Math.round(drawnPixels * displayPixels)) / (float) displayPixels;
    }

    private TooltipPixelGrid() {}
}
