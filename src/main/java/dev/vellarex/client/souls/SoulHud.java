/*
 * Draws the soul bar HUD after the GUI renders: an animated soul icon, an empty bar with a partial
 * fill, a balance/maximum label, and a red flash. Values come from the player's persistent data.
 * The position comes from SoulHudLayout using the configured anchor and offsets. The icon frame
 * comes from ICON_ANIMATION, which SoulEffects ticks and triggers. Nothing draws with the GUI
 * hidden, in spectator mode, with chat open, while souls are disabled, or when the effective
 * settings select goety.
 */
package dev.vellarex.client.souls;

import dev.vellarex.VellaRex;
import dev.vellarex.common.TotemClientConfig;
import dev.vellarex.souls.SoulSettings;

import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "dungeons_totems", value = Dist.CLIENT)
public final class SoulHud {
    /**
     * Frames 0–10; the animation maps ages 0–21 to these frames and shows frame 8 when idle.
     */
    private static final ResourceLocation[] ICONS = IntStream.rangeClosed(0, 10)
        .mapToObj(frame -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/particle/soul_" + frame + ".png"))
        .toArray(ResourceLocation[]::new);
    /**
     * SoulEffects ticks this instance and calls gain on it.
     */
    static final dev.vellarex.client.souls.SoulIconAnimation ICON_ANIMATION = new dev.vellarex.client.souls.SoulIconAnimation();
    private static final ResourceLocation EMPTY = VellaRex.id("textures/gui/soul_bar_empty.png");
    private static final ResourceLocation FULL = VellaRex.id("textures/gui/soul_bar_full.png");

    @SubscribeEvent public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || mc.player.isSpectator() || mc.screen instanceof ChatScreen) return;
        var data = mc.player.getPersistentData();
        if (!data.getBoolean("dungeons_totems:soul_enabled") || SoulSettings.effective().goety()) return;
        GuiGraphics g = event.getGuiGraphics();
        // A maximum of at least 1 keeps fill from dividing by zero and shows at least "/1".
        int balance = data.getInt("dungeons_totems:soul_balance"), maximum = Math.max(1, data.getInt("dungeons_totems:soul_maximum"));
        String amount = balance + "/" + maximum;
        var at = SoulHudLayout.place(g.guiWidth(), g.guiHeight(), mc.font.width(amount), TotemClientConfig.SOUL_ANCHOR.get(), TotemClientConfig.SOUL_X.get(), TotemClientConfig.SOUL_Y.get());
        // The bar starts 20 px right of the icon column.
        int barX = at.x() + 20, barY = at.barY();
        var icon = ICONS[ICON_ANIMATION.frame()]; nearest(mc, icon);
        // The 16 px icon starts 4 px above the 7 px bar, so it sits roughly centred on it.
        g.blit(icon, at.x(), barY - 4, 0.0F, 0.0F, 16, 16, 16, 16);
        nearest(mc, EMPTY);
        g.blit(EMPTY, barX, barY, 0.0F, 0.0F, 81, 7, 81, 7);
        int fill = SoulHudLayout.fill(balance, maximum);
        // The full texture starts at u=1 so the empty bar's left border stays visible; fill never
        // exceeds 79, which fits inside the 81 px frame.
        if (fill > 0) { nearest(mc, FULL); g.blit(FULL, barX + 1, barY, 1.0F, 0.0F, fill, 7, 81, 7); }
        // red flash over the bar until the stored game tick
        if (data.getLong("dungeons_totems:soul_flash") > mc.level.getGameTime()) g.fill(barX + 1, barY + 1, barX + 80, barY + 6, 0xBBE95757);
        g.drawString(mc.font, amount, barX, barY - 10, 0xFF77B4B7, true);
    }
    /**
     * Binds the texture and turns off blur and mipmaps so the pixel art stays sharp.
     */
    private static void nearest(Minecraft mc, ResourceLocation texture) { mc.getTextureManager().bindForSetup(texture); mc.getTextureManager().getTexture(texture).setFilter(false, false); }
    private SoulHud() { }
}
