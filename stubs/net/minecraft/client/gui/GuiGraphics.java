// Stand-in for Minecraft's GuiGraphics: GUI draws are recorded in the frame record in screen (GUI)
// coordinates through the pose: each text, texture blit, item and tooltip as a line, fills summed up.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.HostFrame;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector2i;
import org.joml.Vector3f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final Set<Integer> fillColors = new HashSet<>();
    private int fills;
    private float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

    public GuiGraphics(Minecraft minecraft) { this.minecraft = minecraft; }

    public PoseStack pose() { return pose; }
    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    private Vector3f at(float x, float y) { return pose.last().pose().transformPosition(x, y, 0, new Vector3f()); }
    private String where(float x, float y) { Vector3f p = at(x, y); return String.format(Locale.ROOT, "(%.1f, %.1f)", p.x, p.y); }

    public void fill(int x1, int y1, int x2, int y2, int color) { fill(RenderType.guiOverlay(), x1, y1, x2, y2, color); }

    /**
     * The render type is ignored here, though Minecraft draws the fill with it; nothing is drawn,
     * only the count, colour and corners are kept for flush.
     */
    public void fill(RenderType type, int x1, int y1, int x2, int y2, int color) {
        fills++;
        fillColors.add(color);
        for (Vector3f p : List.of(at(x1, y1), at(x2, y2))) {
            minX = Math.min(minX, p.x); minY = Math.min(minY, p.y); maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y);
        }
    }

    /**
     * The two colours are only counted here, while Minecraft blends from the top colour to the
     * bottom one.
     */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) { fill(x1, y1, x2, y2, top); fillColors.add(bottom); }

    private int text(Font font, String text, Style style, int x, int y, int color) {
        HostFrame.note("gui", String.format(Locale.ROOT, "text \"%s\" at %s colour #%08X%s", text, where(x, y), color,
                style.getFont().equals(Style.DEFAULT_FONT) ? "" : " font " + style.getFont() + (Font.exists(style) ? "" : " [missing font]")));
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    /**
     * The shadow flag is ignored here, though Minecraft draws a drop shadow under the text when it
     * is true.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return text(font, text, Style.EMPTY, x, y, color); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return text(font, text.getString(), text.getStyle(), x, y, color); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return text(font, text.getString(), text.style(), x, y, color); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }

    /**
     * Only the texture, size and position are noted; the u, v offsets and texture size, which
     * Minecraft uses to pick the region, are ignored.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        HostFrame.note("gui", "blit " + texture + " " + width + "x" + height + " at " + where(x, y) + HostFrame.missing(texture));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) HostFrame.note("gui", "item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " at " + where(x, y));
    }

    /** Runs the item decorators registered for the stack's item. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) RegisterItemDecorationsEvent.decorators(stack.getItem()).forEach(d -> d.render(this, font, stack, x, y));
    }

    /** An item's tooltip as a screen draws it at the mouse: RenderTooltipEvent.Pre, then, unless cancelled, its lines. */
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        List<FormattedCharSequence> lines = Screen.getTooltipFromItem(minecraft, stack).stream().map(c -> FormattedCharSequence.of(c.getString(), c.getStyle())).toList();
        // Right of and above the mouse, moved left or up where it would leave the screen.
        ClientTooltipPositioner positioner = (sw, sh, mx, my, w, h) -> new Vector2i(mx + 12 + w > sw ? Math.max(mx - 24 - w, 4) : mx + 12, Math.max(Math.min(my - 12, sh - h - 3), 4));
        if (!NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(stack, this, x, y, guiWidth(), guiHeight(), font, positioner)).isCanceled())
            renderTooltip(font, lines, positioner, x, y);
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, ClientTooltipPositioner positioner, int x, int y) {
        int width = lines.stream().mapToInt(font::width).max().orElse(0), height = lines.size() * 10;
        var pos = positioner.positionTooltip(guiWidth(), guiHeight(), x, y, width, height);
        HostFrame.note("gui", "tooltip at " + where(pos.x(), pos.y()) + ": " + lines.stream().map(FormattedCharSequence::getString).collect(Collectors.joining(" | ")));
    }

    /** Sums up the fills drawn since the last flush in one note. */
    public void flush() {
        if (fills > 0) HostFrame.note("gui", String.format(Locale.ROOT, "%d fills in %d colours over (%.1f, %.1f)..(%.1f, %.1f)", fills, fillColors.size(), minX, minY, maxX, maxY));
        fills = 0;
        fillColors.clear();
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
    }
}
