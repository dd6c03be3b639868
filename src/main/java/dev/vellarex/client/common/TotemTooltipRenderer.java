/*
 * Extends or replaces the tooltips of the mod's artifact items on the client. Two event handlers
 * share the style decision in usesDungeonsStyle. The tooltip event adds description and stat lines
 * to the vanilla text when the custom style is off. The render event either redraws the vanilla
 * tooltip at a pixel-grid scale or builds and draws a Panel, then cancels the default render. The
 * Panel constructor measures every line and stores offsets that render reuses, so both must keep
 * to the same spacing constants. Frame artwork is given in half GUI units and mapped onto the
 * pixel grid by the fill and gradient helpers.
 */
package dev.vellarex.client.common;

import com.mojang.blaze3d.platform.Window;

import dev.vellarex.VellaRex;
import dev.vellarex.common.TotemClientConfig;
import dev.vellarex.common.TotemConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.joml.Vector2i;
import org.joml.Vector2ic;

/**
 * Registers its static handlers on the client event bus only, so nothing here runs on a dedicated
 * server.
 */
@EventBusSubscriber(modid = "dungeons_totems", value = Dist.CLIENT)
public final class TotemTooltipRenderer {
    /**
     * Minimum width of the Dungeons-style panel, and the cap on the wrap width when the vanilla
     * tooltip is redrawn.
     */
    public static final int WIDTH = 240;

    private static final ResourceLocation HEADING = VellaRex.id("heading");
    /**
     * Colours are ARGB with full alpha, as GuiGraphics.drawString and fill expect.
     */
    private static final int WHITE = 0xFFF1F7F8;
    private static final int MUTED = 0xFF91A6AD;
    private static final int CYAN = 0xFF9CDAE1;

    private static final int PADDING = 8;
    private static final int GAP = 12;
    private static final int LINE_HEIGHT = 10;
    /**
     * Set only while the handler draws the vanilla tooltip itself; if that nested draw raises the
     * render event again, the flag makes the handler return at once instead of recursing.
     */
    private static boolean renderingVanilla;

    private TotemTooltipRenderer() {}

    /**
     * A client choice other than server_default decides directly, and any value that isn't
     * "dungeons" means vanilla. Under server_default the custom style is used unless the client
     * sits on a remote connection whose loaded server config asks for "vanilla". No connection, an
     * integrated server or an unloaded server spec all fall back to the Dungeons style.
     */
    public static boolean usesDungeonsStyle() {
        String choice = TotemClientConfig.SPEC.isLoaded()
                ? TotemClientConfig.TOOLTIP_STYLE.get()
                : "server_default";
        if (!"server_default".equals(choice)) {
            return "dungeons".equals(choice);
        }
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.getConnection() == null
                || minecraft.hasSingleplayerServer()
                || !TotemConfig.SPEC.isLoaded()
                || !"vanilla".equals(TotemConfig.DEFAULT_TOOLTIP_STYLE.get());
    }

    /**
     * Recognises exactly the eight artifact items; all other stacks leave both handlers without
     * effect.
     */
    private static boolean isArtifact(ItemStack stack) {
        return stack.is(VellaRex.TOTEM.get())
                || stack.is(VellaRex.SHIELD.get())
                || stack.is(VellaRex.CASTING.get())
                || stack.is(VellaRex.BEACON.get())
                || stack.is(VellaRex.WIND_HORN.get())
                || stack.is(VellaRex.DEATH_CAP.get())
                || stack.is(VellaRex.HARVESTER.get())
                || stack.is(VellaRex.LIGHTNING_ROD.get());
    }

    // Adds the description and stats to the vanilla tooltip when the Dungeons style is off.
    @SubscribeEvent
    public static void plainTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!isArtifact(stack) || usesDungeonsStyle()) return;
        boolean shield = stack.is(VellaRex.SHIELD.get());
        boolean casting = stack.is(VellaRex.CASTING.get());
        boolean beacon = stack.is(VellaRex.BEACON.get());
        boolean horn = stack.is(VellaRex.WIND_HORN.get());
        boolean mushroom = stack.is(VellaRex.DEATH_CAP.get());
        boolean harvester = stack.is(VellaRex.HARVESTER.get());
        boolean lightning = stack.is(VellaRex.LIGHTNING_ROD.get());
        List<Component> lines = new ArrayList<>();
        // The ternary chain picks one description key, checking the rarer items first and ending
        // with the regeneration totem as the default.
        lines.add(label(lightning ? "lightning_rod_description"
                : harvester ? "harvester_description"
                : mushroom ? "death_cap_description"
                : horn ? "wind_horn_description"
                : beacon ? "beacon_description"
                : casting ? "casting_description"
                : shield ? "shield_description" : "regen_description")
                .copy().withStyle(ChatFormatting.GRAY));
        List<TotemTooltipData.Stat> stats = lightning ? TotemTooltipData.lightningStats()
                : harvester ? TotemTooltipData.harvesterStats()
                : mushroom ? TotemTooltipData.mushroomStats()
                : horn ? TotemTooltipData.hornStats()
                : beacon ? TotemTooltipData.beaconStats()
                : casting ? TotemTooltipData.castingStats()
                : TotemTooltipData.stats(shield);
        for (TotemTooltipData.Stat stat : stats) {
            lines.add(stat.label().copy().append(": ").append(stat.value())
                    .withStyle(ChatFormatting.GRAY));
        }
        // Inserts after the first line, normally the item name, and index 0 keeps the insert valid
        // when the tooltip list is empty.
        event.getToolTip().addAll(Math.min(1, event.getToolTip().size()), lines);
    }

    @SubscribeEvent
    public static void tooltip(RenderTooltipEvent.Pre event) {
        ItemStack stack = event.getItemStack();
        // Checked before any work so a nested vanilla redraw passes straight through.
        if (renderingVanilla || !isArtifact(stack)) return;

        Window window = Minecraft.getInstance().getWindow();
        double guiScale = window.getGuiScale();
        String size = TotemClientConfig.SPEC.isLoaded()
                ? TotemClientConfig.TOOLTIP_SIZE.get()
                : TotemClientConfig.TOOLTIP_SIZE.getDefault();
        // Scale maps tooltip units to GUI units so one tooltip unit spans a whole number of
        // physical pixels. For example, guiScale 3 and 2 pixels gives scale 2/3.
        int pixels = TooltipPixelGrid.pixels(guiScale, "compact".equals(size));
        float scale = (float) (pixels / guiScale);
        if (!usesDungeonsStyle()) {
            // At scale 1 the vanilla renderer already draws on the grid, so the event is left
            // alone.
            if (scale == 1f) return;

            GuiGraphics g = event.getGraphics();
            List<FormattedCharSequence> lines = new ArrayList<>();
            // Available width in tooltip units: window width in physical pixels minus padding on
            // both sides, divided by pixels. For example, 1920 wide at guiScale 3 and 2 pixels
            // gives (1920 - 48) / 2 = 936, capped to 240.
            int wrapWidth = Math.min(WIDTH, (int) ((window.getWidth() - PADDING * 2.0 * guiScale) / pixels));
            for (Component line : Screen.getTooltipFromItem(Minecraft.getInstance(), stack)) {
                lines.addAll(event.getFont().split(line, wrapWidth));
            }
            g.pose().pushPose();
            try {
                renderingVanilla = true;
                g.pose().scale(scale, scale, 1f);
                // The positioner gets unscaled sizes, so it scales them to on-screen GUI size,
                // places the tooltip in GUI units and converts back to the scaled pose. For
                // example, x 90 times 3 / 2 gives 135, which the 2/3 pose scale draws at 90 again.
                g.renderTooltip(event.getFont(), lines, (screenWidth, screenHeight, x, y, width, height) -> {
                    Vector2ic pos = event.getTooltipPositioner().positionTooltip(
                            screenWidth, screenHeight, event.getX(), event.getY(),
                            (int) Math.ceil(width * scale), (int) Math.ceil(height * scale));
                    return new Vector2i(
                            (int) Math.round(pos.x() * guiScale / pixels),
                            (int) Math.round(pos.y() * guiScale / pixels));
                }, event.getX(), event.getY());
            } finally {
                renderingVanilla = false;
                g.pose().popPose();
            }
            event.setCanceled(true);
            return;
        }

        // Passes the window width in tooltip units so the panel can shrink below WIDTH on narrow
        // windows.
        Panel panel = new Panel(stack, event.getFont(), (int) ((window.getWidth() - PADDING * guiScale) / pixels));

        int width = (int) Math.ceil(panel.width * scale);
        int height = (int) Math.ceil(panel.height * scale);
        Vector2ic pos = event.getTooltipPositioner().positionTooltip(
                event.getScreenWidth(), event.getScreenHeight(), event.getX(), event.getY(), width, height);
        int margin = (int) Math.ceil(4.0 * guiScale);
        // The position is clamped in physical pixels, where the panel spans width times pixels,
        // keeping a margin of 4 GUI units. For example, a 240 wide panel at 2 pixels and guiScale
        // 3 in a 1920 window gives at most 1920 - 480 - 12 = 1428.
        int x = Math.max(margin, Math.min((int) Math.round(pos.x() * guiScale), window.getWidth() - panel.width * pixels - margin));
        int y = Math.max(margin, Math.min((int) Math.round(pos.y() * guiScale), window.getHeight() - panel.height * pixels - margin));

        GuiGraphics g = event.getGraphics();
        g.pose().pushPose();
        // Translation divides by guiScale to return to GUI units, and z 400 lifts the panel above
        // items already drawn on the screen.
        g.pose().translate(x / guiScale, y / guiScale, 400.0);
        g.pose().scale(scale, scale, 1f);
        panel.render(g, pixels);
        g.pose().popPose();

        event.setCanceled(true);
    }

    private static Component styled(Component text, ResourceLocation face) {
        return text.copy().withStyle(style -> style.withFont(face));
    }

    private static Component heading(String text) {
        return styled(Component.literal(text.toUpperCase(Locale.ROOT)), HEADING);
    }

    private static Component body(Component text) {
        return styled(text, Style.DEFAULT_FONT);
    }

    private static Component label(String key) {
        return body(Component.translatable("tooltip.dungeons_totems." + key));
    }

    /**
     * A trailing percent sign is split off so the number uses the heading font and "%" the default
     * one. For example, "25%" becomes heading "25" plus body "%".
     */
    private static Component amount(String value) {
        return value.endsWith("%")
                ? heading(value.substring(0, value.length() - 1)).copy().append(body(Component.literal("%")))
                : heading(value);
    }

    /**
     * Holds the layout measured once per frame; the last stat is the large headline value and the
     * rest fill a two-column grid.
     */
    private static final class Panel {
        final ItemStack stack;
        final Font font;
        final List<FormattedCharSequence> title;
        final List<FormattedCharSequence> description;
        final List<FormattedCharSequence> advanced;
        final List<TotemTooltipData.Stat> stats;
        final int width;
        final int height;
        final int rows;
        final int columnWidth;
        final int titleY;
        final int statsY;
        final int descriptionY;

        Panel(ItemStack stack, Font font, int availableWidth) {
            this.stack = stack;
            this.font = font;
            boolean shield = stack.is(VellaRex.SHIELD.get());
            boolean casting = stack.is(VellaRex.CASTING.get());
            boolean beacon = stack.is(VellaRex.BEACON.get());
            boolean horn = stack.is(VellaRex.WIND_HORN.get());
            boolean mushroom = stack.is(VellaRex.DEATH_CAP.get());
            boolean harvester = stack.is(VellaRex.HARVESTER.get());
            boolean lightning = stack.is(VellaRex.LIGHTNING_ROD.get());
            stats = lightning ? TotemTooltipData.lightningStats()
                    : harvester ? TotemTooltipData.harvesterStats()
                    : mushroom ? TotemTooltipData.mushroomStats()
                    : horn ? TotemTooltipData.hornStats()
                    : beacon ? TotemTooltipData.beaconStats()
                    : casting ? TotemTooltipData.castingStats()
                    : TotemTooltipData.stats(shield);
            // Grid rows hold every stat but the last, so size / 2 equals the rounded-up half of
            // size - 1. For example, 5 stats give 4 grid cells in 2 rows, and 4 stats give 3
            // cells, still 2 rows.
            rows = stats.size() / 2;

            int widest = 0;
            // Needs at least one stat, since both this subList and getLast in render drop the
            // final entry.
            for (TotemTooltipData.Stat stat : stats.subList(0, stats.size() - 1)) {
                widest = Math.max(widest,
                        font.width(body(stat.label())) + 3 + 8 + font.width(amount(stat.amount())));
            }
            // Two widest cells plus padding and gap, at least WIDTH and at most the available
            // width. For example, widest 120 gives 16 + 240 + 12 = 268.
            width = Math.min(availableWidth, Math.max(WIDTH, PADDING * 2 + widest * 2 + GAP));
            columnWidth = (width - PADDING * 2 - GAP) / 2;

            title = font.split(heading(stack.getHoverName().getString()), width - PADDING * 2);
            // Title text starts at 33, below the header band and the headline value drawn at y 20.
            titleY = 8 + 24 + 1;
            statsY = titleY + title.size() * LINE_HEIGHT + 4;
            MutableComponent text = label(lightning ? "lightning_rod_description"
                    : harvester ? "harvester_description"
                    : mushroom ? "death_cap_description"
                    : horn ? "wind_horn_description"
                    : beacon ? "beacon_description"
                    : casting ? "casting_description"
                    : shield ? "shield_description" : "regen_description").copy();
            // The slot hint line is shown only when the curios mod is loaded.
            if (ModList.get().isLoaded("curios")) {
                text.append("\n").append(label("artifact_slot"));
            }
            description = font.split(text, width - PADDING * 2);
            // The registry id appears only with advanced tooltips on; otherwise the empty list
            // adds no height.
            String id = Minecraft.getInstance().options.advancedItemTooltips
                    ? BuiltInRegistries.ITEM.getKey(stack.getItem()).toString() : "";
            advanced = id.isEmpty() ? List.of()
                    : font.split(body(Component.literal(id)), width - PADDING * 2);
            descriptionY = statsY + rows * 12 + 6;
            // Worked example: one title line puts statsY at 47, two rows put descriptionY at 77,
            // and three description lines with no id give height 77 + 30 + 7 = 114.
            height = descriptionY + (description.size() + advanced.size()) * LINE_HEIGHT + 7 + (advanced.isEmpty() ? 0 : 3);
        }

        void render(GuiGraphics g, int pixels) {
            g.pose().pushPose();
            // Undoing the pixel factor makes one unit one physical pixel, which is what
            // artworkPixel produces from half units.
            g.pose().scale(1f / pixels, 1f / pixels, 1f);
            int w = width * 2;
            int h = height * 2;

            fill(g, pixels, 2, 3, w + 2, h + 3, 0x70000000);
            gradient(g, pixels, 0, 1, w, h - 1, 0xFF103D49, 0xFF08232C);
            gradient(g, pixels, 2, 21, w - 2, h - 2, 0xFF052630, 0xFF061E26);
            gradient(g, pixels, 2, 1, w - 2, 21, 0xFF457381, 0xFF476F7F);
            fill(g, pixels, 0, 3, 2, 24, 0xFF3F6D7A);
            fill(g, pixels, w - 2, 3, w, h - 6, 0xFF103D49);
            fill(g, pixels, 3, 0, w - 3, 1, 0xFF578390);
            fill(g, pixels, 3, 21, w - 3, 22, 0xFF2B5361);
            fill(g, pixels, 0, h - 4, w - 1, h, 0xFF051820);
            g.pose().popPose();

            Minecraft minecraft = Minecraft.getInstance();
            // Compared by reference, so only the exact stack held in either hand shows the
            // equipped header.
            boolean equipped = minecraft.player != null
                    && (stack == minecraft.player.getMainHandItem() || stack == minecraft.player.getOffhandItem());
            Component header = heading(Component.translatable("tooltip.dungeons_totems."
                    + (equipped ? "equipped" : "artifact_header")).getString());
            int hw = font.width(header);
            // Centres the header; the rules and end caps below sit 8 and 6 half units away from
            // its edges.
            int hx = (width - hw) / 2;
            g.pose().pushPose();
            g.pose().scale(1f / pixels, 1f / pixels, 1f);
            fill(g, pixels, 48, 12, hx * 2 - 8, 13, 0xFF5D8793);
            fill(g, pixels, (hx + hw) * 2 + 8, 12, w - 48, 13, 0xFF5D8793);
            fill(g, pixels, hx * 2 - 9, 9, hx * 2 - 6, 12, 0xFF7499A3);
            fill(g, pixels, (hx + hw) * 2 + 6, 9, (hx + hw) * 2 + 9, 12, 0xFF7499A3);
            g.pose().popPose();
            g.drawString(font, header, hx, 1, WHITE, false);

            TotemTooltipData.Stat hero = stats.getLast();
            Component big = heading(hero.amount());
            g.drawString(font, big, PADDING, 20, WHITE, false);
            g.drawString(font, body(hero.label()), PADDING + font.width(big) + 4, 20, MUTED, false);

            // The item is scaled through TooltipPixelGrid so it stays on the pixel grid, and
            // placed so its 16-unit width ends 2 units past the panel's right edge.
            float itemScale = TooltipPixelGrid.iconScale(1.5f, pixels);
            g.pose().pushPose();
            g.pose().translate(
                    TooltipPixelGrid.snap(width + 2 - 16f * itemScale, pixels),
                    TooltipPixelGrid.snap(4.5f, pixels), 0);
            g.pose().scale(itemScale, itemScale, 1f);
            g.renderItem(stack, 0, 0);
            g.pose().popPose();

            int y = titleY;
            for (FormattedCharSequence line : title) {
                g.drawString(font, line, PADDING, y, WHITE, false);
                y += LINE_HEIGHT;
            }

            for (int index = 0; index < stats.size() - 1; index++) {
                TotemTooltipData.Stat stat = stats.get(index);
                // Even indices fill the left column and odd the right. For example, index 3 at
                // width 240 has columnWidth 106, giving x 8 + 118 = 126 and row 1, 12 below
                // statsY.
                int x = PADDING + index % 2 * (columnWidth + GAP);
                int sy = statsY + index / 2 * 12;
                Component name = body(stat.label());
                g.drawString(font, name, x, sy, WHITE, false);
                int ix = x + font.width(name) + 3;
                float iconScale = TooltipPixelGrid.iconScale(0.5f, pixels);
                g.pose().pushPose();
                g.pose().translate(ix,
                        TooltipPixelGrid.snap(sy + (7 - 7f * iconScale) / 2f, pixels), 0);
                g.pose().scale(iconScale, iconScale, 1f);
                icon(g, stat.icon(), 0, 0, CYAN);
                g.pose().popPose();
                // The amount starts 8 units after the icon, matching the 8 reserved when measuring
                // widest.
                g.drawString(font, amount(stat.amount()), ix + 8, sy, WHITE, false);
            }

            y = descriptionY;
            for (FormattedCharSequence line : description) {
                g.drawString(font, line, PADDING, y, MUTED, false);
                y += LINE_HEIGHT;
            }
            if (!advanced.isEmpty()) {
                // The 3-unit gap before the id matches the extra 3 added to height in the
                // constructor.
                y += 3;
                for (FormattedCharSequence line : advanced) {
                    g.drawString(font, line, PADDING, y, MUTED, false);
                    y += LINE_HEIGHT;
                }
            }
        }
    }

    // Converts artwork coordinates given in half GUI units to the pixel grid.
    private static int artworkPixel(int halfUnits, int pixels) {
        // Rounding keeps odd products on whole pixels. For example, 3 half units at 3 pixels is
        // 4.5, which rounds to 5.
        return Math.round(halfUnits * pixels / 2f);
    }

    /**
     * Takes corners in half GUI units and draws on the pixel grid set up by render.
     */
    private static void fill(GuiGraphics g, int pixels, int x1, int y1, int x2, int y2, int color) {
        g.fill(artworkPixel(x1, pixels), artworkPixel(y1, pixels),
                artworkPixel(x2, pixels), artworkPixel(y2, pixels), color);
    }

    private static void gradient(GuiGraphics g, int pixels, int x1, int y1, int x2, int y2,
                                 int top, int bottom) {
        g.fillGradient(artworkPixel(x1, pixels), artworkPixel(y1, pixels),
                artworkPixel(x2, pixels), artworkPixel(y2, pixels), top, bottom);
    }

    /**
     * Draws a 7 by 7 bitmap, filling one unit for each '1'; any unrecognised kind falls back to
     * the default glyph.
     */
    private static void icon(GuiGraphics g, String kind, int x, int y, int color) {
        String[] art = switch (kind) {
            case "heart" -> new String[] {
                    "0110110", "1111111", "1111111", "0111110",
                    "0011100", "0001000", "0000000"
            };
            case "shield" -> new String[] {
                    "1111111", "1001001", "1001001", "1001001",
                    "0101010", "0011100", "0001000"
            };
            case "radius" -> new String[] {
                    "0011100", "0100010", "1000001", "1001111",
                    "1000001", "0100010", "0011100"
            };
            case "height" -> new String[] {
                    "0001000", "0011100", "0101010", "0001000",
                    "0101010", "0011100", "0001000"
            };
            case "hourglass" -> new String[] {
                    "1111111", "0100010", "0010100", "0001000",
                    "0011100", "0111110", "1111111"
            };
            case "soul" -> new String[] {
                    "0011100", "0111110", "1101011", "1111111",
                    "0111110", "0011100", "0001000"
            };
            default -> new String[] {
                    "0011100", "0111110", "1101011", "1101111",
                    "1111111", "0111110", "0011100"
            };
        };
        for (int row = 0; row < art.length; row++) {
            // Each row string must hold at least 7 characters, since every column index up to 6 is
            // read.
            for (int column = 0; column < 7; column++) {
                if (art[row].charAt(column) == '1') {
                    g.fill(x + column, y + row, x + column + 1, y + row + 1, color);
                }
            }
        }
    }
}
