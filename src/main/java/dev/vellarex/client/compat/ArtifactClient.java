/*
 * Client side of three artifact slots: `register` adds the three key mappings and hooks tick, HUD
 * render and tooltip listeners onto the NeoForge bus. Each client tick turns key state into press
 * and release `ArtifactKeyPayload`s sent to the server, but only while the connection has that
 * payload channel. `HELD` keeps the per-key state between ticks and is cleared whenever the player
 * object changes. The render pass draws three framed slots with item icons, a cooldown shade with
 * seconds left and each key's name, lifting the row when it would overlap the soul counter.
 */
package dev.vellarex.client.compat;

import dev.vellarex.client.souls.SoulHudLayout;
import dev.vellarex.common.TotemClientConfig;
import dev.vellarex.compat.curios.ArtifactKeyPayload;
import dev.vellarex.compat.curios.ArtifactSlots;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemCooldowns;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ArtifactClient {
    /**
     * The keys default to key code -1. Array index i is the slot index sent in the payload and
     * drawn under slot i.
     */
    public static final KeyMapping[] KEYS = {
        new KeyMapping("key.dungeons_totems.artifact_1", -1, "key.categories.dungeons_totems.artifacts"),
        new KeyMapping("key.dungeons_totems.artifact_2", -1, "key.categories.dungeons_totems.artifacts"),
        new KeyMapping("key.dungeons_totems.artifact_3", -1, "key.categories.dungeons_totems.artifacts")
    };
    /**
     * `HELD[i]` is whether key i counted as down at the end of the previous tick, so press and
     * release are sent only on changes.
     */
    private static final boolean[] HELD = new boolean[3];
    private static Object lastPlayer;

    public static void register(RegisterKeyMappingsEvent event) {
        for (KeyMapping key : KEYS) event.register(key);
        NeoForge.EVENT_BUS.addListener(ArtifactClient::tick);
        NeoForge.EVENT_BUS.addListener(ArtifactClient::render);
        NeoForge.EVENT_BUS.addListener(ArtifactClient::tooltip);
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Compared by reference, so any new player object starts with every key released instead
        // of inheriting stale held state.
        if (lastPlayer != mc.player) {
            Arrays.fill(HELD, false);
            lastPlayer = mc.player;
        }
        // Returning here leaves queued clicks unconsumed in the key mappings until the channel is
        // available.
        if (mc.player == null || mc.getConnection() == null ||
            !mc.getConnection().hasChannel(ArtifactKeyPayload.TYPE)) {
            return;
        }
        for (int i = 0; i < KEYS.length; i++) {
            // Down counts only with no screen open, a focused window and no pause, so opening a
            // screen while holding reads as a release on the next tick.
            boolean down = mc.screen == null && mc.isWindowActive() && !mc.isPaused() && KEYS[i].isDown();
            boolean clicked = false;
            // All queued clicks are drained, so several taps within one tick collapse into a
            // single press/release pair.
            while (KEYS[i].consumeClick()) {
                clicked = true;
            }
            // A tap that was pressed and released within one tick still sends both a press and a release.
            if ((down && !HELD[i]) || (clicked && !HELD[i] && mc.screen == null && mc.isWindowActive())) {
                // Example tap between ticks: `down` is false, `clicked` is true and `HELD` is
                // false, so this sends a press and the release check below sends a release in the
                // same tick.
                PacketDistributor.sendToServer(new ArtifactKeyPayload(i, true));
            }
            // The tap branch needs `!down` so that a key still being held is not released early.
            if ((!down && HELD[i]) || (clicked && !down && !HELD[i] && mc.screen == null)) {
                PacketDistributor.sendToServer(new ArtifactKeyPayload(i, false));
            }
            HELD[i] = down;
        }
    }

    public static void tooltip(ItemTooltipEvent event) {
        if (ArtifactSlots.accepts(event.getItemStack())) {
            event.getToolTip().add(Component.translatable("tooltip.dungeons_totems.artifact_slot"));
        }
    }

    public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || mc.player.isSpectator()
            || !TotemClientConfig.ARTIFACT_HUD.get()) {
            return;
        }
        // Nothing is drawn when all three slots are empty.
        boolean any = false;
        for (int i = 0; i < 3; i++) {
            any |= !ArtifactSlots.get(mc.player, i).isEmpty();
        }
        if (!any) return;
        GuiGraphics g = event.getGuiGraphics();
        // The row is three 24-pixel slots spaced 28 apart, 80 wide in total. When the GUI is
        // narrower than 416, x falls below 4 and the row is centred higher up instead. For
        // example, width 400 gives x = -4, so x becomes 160.
        int x = g.guiWidth() / 2 - 204;
        int y = g.guiHeight() - 33;
        if (x < 4) {
            x = g.guiWidth() / 2 - 40;
            y = g.guiHeight() - 94;
        }
        var data = mc.player.getPersistentData();
        if (data.getBoolean("dungeons_totems:soul_enabled")) {
            String amount = data.getInt("dungeons_totems:soul_balance") + "/"
                + data.getInt("dungeons_totems:soul_maximum");
            var soul = SoulHudLayout.place(g.guiWidth(), g.guiHeight(), mc.font.width(amount),
                TotemClientConfig.SOUL_ANCHOR.get(), TotemClientConfig.SOUL_X.get(),
                TotemClientConfig.SOUL_Y.get());
            // Move the slots above the soul bar when the two would overlap.
            if (x < soul.x() + soul.width() && x + 80 > soul.x()
                && y < soul.barY() + 12 && y + 32 > soul.barY() - 10) {
                // The overlap test compares the 80x32 slot block, labels included, with the soul
                // area spanning `barY - 10` to `barY + 12`. For example, `barY` 200 gives y = 158,
                // whose block ends at 190, exactly where the soul area starts.
                y = Math.max(4, soul.barY() - 42);
            }
        }
        for (int i = 0; i < 3; i++) {
            int sx = x + i * 28;
            // Three nested fills give a light outer border, a dark one-pixel ring and the inner
            // panel.
            g.fill(sx, y, sx + 24, y + 24, 0xFF81796A);
            g.fill(sx + 1, y + 1, sx + 23, y + 23, 0xFF17191F);
            g.fill(sx + 2, y + 2, sx + 22, y + 22, 0xFF34333A);
            var stack = ArtifactSlots.get(mc.player, i);
            if (!stack.isEmpty()) {
                g.renderItem(stack, sx + 4, y + 4);
                // The fraction of cooldown remaining, 0 to 1, sets the shade height from the top:
                // 0.5 shades `ceil(10)` = 10 of the 20 inner pixels.
                float progress = mc.player.getCooldowns().getCooldownPercent(stack.getItem(), 0.0F);
                if (progress > 0.0F) {
                    g.pose().pushPose();
                    // The z offset puts the shade and number in front of the item icon drawn just
                    // above.
                    g.pose().translate(0.0F, 0.0F, 200.0F);
                    g.fill(sx + 2, y + 2, sx + 22, y + 2 + (int) Math.ceil(20.0F * progress), 0xBB000000);
                    // `endTime - startTime` is the total cooldown in ticks; times `progress` it
                    // gives the ticks left, shown as whole seconds, at least 1. For example, 100
                    // ticks at 0.5 gives 50 ticks, 2.5 s, shown as 3. The `-0.001` keeps a float
                    // result just over a whole number from rounding up.
                    ItemCooldowns.CooldownInstance cooldown = mc.player.getCooldowns().cooldowns
                        .get(stack.getItem());
                    if (cooldown != null) {
                        g.drawCenteredString(mc.font, Integer.toString(Math.max(1, (int) Math.ceil(
                            (cooldown.endTime - cooldown.startTime) * progress / 20.0F - 0.001))), sx + 12, y + 8, 0xFFFFFFFF);
                    }
                    g.pose().popPose();
                }
            }
            String key = KEYS[i].getTranslatedKeyMessage().getString();
            g.pose().pushPose();
            // The label is scaled to fit 24 pixels and capped at 0.65; a 60-pixel name scales to
            // 0.4. `Math.max(1, ...)` avoids dividing by zero for an empty name.
            float scale = Math.min(0.65F, 24.0F / Math.max(1, mc.font.width(key)));
            g.pose().translate(sx + 12, y + 25, 0.0F);
            g.pose().scale(scale, scale, 1.0F);
            g.drawCenteredString(mc.font, key, 0, 0, 0xFFE5D7BB);
            g.pose().popPose();
        }
    }

    private ArtifactClient() {
    }
}
