/*
 * Turns screen size, label width, anchor name and offsets into a HUD position, and maps a balance
 * to a fill width in pixels.
 */
package dev.vellarex.client.souls;

/** Pure HUD geometry for the soul bar. */
public final class SoulHudLayout {
    public record Placement(int x, int barY, int width) { }
    /**
     * Width is the 20 px icon column plus the wider of the 81 px bar and the label. An unknown
     * anchor centres horizontally and sits 98 px above the bottom.
     */
    public static Placement place(int screenWidth, int screenHeight, int numberWidth, String anchor, int offsetX, int offsetY) {
        int width = 20 + Math.max(81, numberWidth);
        int x = switch (anchor) {
            case "left" -> 8; case "right" -> screenWidth - width - 8;
            case "hotbar" -> screenWidth / 2 + 101; default -> (screenWidth - width) / 2;
        };
        int y = switch (anchor) {
            case "top" -> 20; case "left", "right" -> screenHeight / 2; case "hotbar" -> screenHeight - 14; default -> screenHeight - 98;
        };
        // When the area right of the hotbar would come within 4 px of the right edge, the bar
        // moves to the top right.
        if ("hotbar".equals(anchor) && x + width > screenWidth - 4) { x = screenWidth - width - 4; y = 20; }
        // If the screen is narrower than width + 4, the upper bound falls below 2 and Math.max
        // yields 2.
        x = clamp(x + offsetX, 2, screenWidth - width - 2);
        y = clamp(y + offsetY, 12, screenHeight - 12);
        return new Placement(x, y, width);
    }
    public static int fill(int balance, int maximum) {
        int bounded = clamp(balance, 0, Math.max(1, maximum));
        // Example: 50 of 200 gives 50*79/200 = 19 px; a negative balance gives 0; the long math
        // prevents overflow.
        return (int) ((long) bounded * 79 / Math.max(1, maximum));
    }
    private static int clamp(int value, int minimum, int maximum) { return Math.max(minimum, Math.min(maximum, value)); }
    private SoulHudLayout() { }
}
