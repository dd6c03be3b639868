// Stand-in for NeoForge's RenderTooltipEvent: an item tooltip about to be drawn (Pre can cancel it).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderTooltipEvent extends Event {
    private final ItemStack stack;
    private final GuiGraphics graphics;
    /**
     * Final here, so listeners cannot move the tooltip or change its font, while NeoForge's Pre
     * offers setters for x, y and font.
     */
    private final int x, y;
    private final Font font;

    protected RenderTooltipEvent(ItemStack stack, GuiGraphics graphics, int x, int y, Font font) {
        this.stack = stack; this.graphics = graphics; this.x = x; this.y = y; this.font = font;
    }

    public ItemStack getItemStack() { return stack; }
    public GuiGraphics getGraphics() { return graphics; }
    public int getX() { return x; }
    public int getY() { return y; }
    public Font getFont() { return font; }

    public static class Pre extends RenderTooltipEvent implements ICancellableEvent {
        private final int screenWidth, screenHeight;
        private final ClientTooltipPositioner positioner;

        public Pre(ItemStack stack, GuiGraphics graphics, int x, int y, int screenWidth, int screenHeight, Font font, ClientTooltipPositioner positioner) {
            super(stack, graphics, x, y, font);
            this.screenWidth = screenWidth; this.screenHeight = screenHeight; this.positioner = positioner;
        }

        public int getScreenWidth() { return screenWidth; }
        public int getScreenHeight() { return screenHeight; }
        public ClientTooltipPositioner getTooltipPositioner() { return positioner; }
    }
}
