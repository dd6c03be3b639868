// Host stand-in: the console, like a dedicated server's. It loads the mod through the loader, makes one
// level with one player, and reads one command a line from standard input. It only parses commands:
// the world's behaviour stays in the stand-in and the mod's in the mod.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.client.CameraType;
import net.minecraft.client.HostFrame;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostLoader;
import net.neoforged.neoforge.common.loot.LootModifierManager;

public final class HostConsole {
    private final Host host;

    public HostConsole(Host host) { this.host = host; }

    /** Start: {@code HostConsole [--mods curios,goety] [--run-dir DIR]}. */
    public static void main(String[] args) throws Exception {
        List<String> mods = List.of();
        Path runDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--mods")) mods = Arrays.asList(args[i + 1].split(","));
            if (args[i].equals("--run-dir")) runDir = Path.of(args[i + 1]);
        }
        HostLoader.load(runDir, mods);
        HostConsole console = new HostConsole(new Host());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                console.run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
            }
            HostLog.flushTick();
        }
        console.host.logout();
    }

    public void run(String line) {
        String[] a = line.split("\\s+");
        Player p = host.player;
        switch (a[0]) {
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.get(id(a[1]));
                if (item == null) throw new IllegalArgumentException("unknown item " + a[1]);
                p.getInventory().add(new ItemStack(item));
                host.mirror();
                say("gave " + item + "; hand: " + p.getMainHandItem());
            }
            case "select" -> { p.getInventory().selected = Integer.parseInt(a[1]); host.mirror(); say("hand: " + p.getMainHandItem()); }
            case "use" -> {
                if (a.length > 1 && a[1].equals("hold")) use(0, true);
                else use(a.length > 1 ? Integer.parseInt(a[1]) : -1, a.length > 2 && a[2].equals("hold"));
            }
            case "release" -> { host.clientPlayer.releaseUsingItem(); p.releaseUsingItem(); say("released"); }
            case "cooldown" -> {
                // "server": only the server's cooldown, as when its packet has not reached the client yet
                Player client = host.player.client;
                if (a.length > 3 && a[3].equals("server")) host.player.client = null;
                p.getCooldowns().addCooldown(BuiltInRegistries.ITEM.get(id(a[1])), Integer.parseInt(a[2]));
                host.player.client = client;
            }
            case "summon" -> {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id(a[1]));
                if (type == null) throw new IllegalArgumentException("unknown entity " + a[1]);
                Entity e = type.create(host.level);
                e.moveTo(d(a[2]), d(a[3]), d(a[4]), 0, 0);
                host.level.addFreshEntity(e);
                host.mirror();
            }
            case "tame" -> {
                Entity e = entity(a[1]);
                if (e instanceof TamableAnimal t) t.tame(p);
                else if (e instanceof AbstractHorse h) h.tameWithName(p);
                else throw new IllegalArgumentException(e + " cannot be tamed");
                say(e + " is tamed by " + p.getScoreboardName());
            }
            case "walk" -> walk(d(a[1]), d(a[2]), Integer.parseInt(a[3]));
            case "tp" -> { p.moveTo(d(a[1]), d(a[2]), d(a[3]), p.getYRot(), p.getXRot()); host.mirror(); }
            case "look" -> {
                Vec3 to = new Vec3(d(a[1]), d(a[2]), d(a[3])).subtract(p.getEyePosition());
                p.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
                p.setXRot((float) Math.toDegrees(-Math.atan2(to.y, to.horizontalDistance())));
                host.mirror();
                say(String.format(Locale.ROOT, "looking yaw %.1f pitch %.1f", p.getYRot(), p.getXRot()));
            }
            case "attack" -> {
                Entity target = entity(a[1]);
                float damage = a.length > 2 ? (float) d(a[2]) : (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
                Entity by = a.length > 4 && a[3].equals("by") ? entity(a[4]) : p;
                if (target.hurt(by == p ? host.level.damageSources().playerAttack(p) : host.level.damageSources().mobAttack((LivingEntity) by), damage) && target instanceof LivingEntity living)
                    living.knockback(0.4, by.getX() - target.getX(), by.getZ() - target.getZ());
            }
            case "hurt" -> entity(a[1]).hurt(host.level.damageSources().generic(), (float) d(a[2]));
            case "kill" -> {
                Entity target = a.length > 1 ? entity(a[1]) : p;
                target.hurt(host.level.damageSources().genericKill(), Float.MAX_VALUE);
            }
            case "respawn" -> host.respawn();
            case "dimension" -> host.changeDimension();
            case "effect" -> {
                Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolderOrThrow(net.minecraft.resources.ResourceKey.create(
                        net.minecraft.core.registries.Registries.MOB_EFFECT, id(a[1])));
                p.addEffect(new MobEffectInstance(effect, (int) (d(a[2]) * 20), a.length > 3 ? Integer.parseInt(a[3]) : 0));
            }
            case "gamemode" -> { p.setGameMode(GameType.valueOf(a[1].toUpperCase(Locale.ROOT))); host.mirror(); say("game mode " + p.gameMode()); }
            case "block" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                boolean solid = a.length < 5 || !a[4].equals("air");
                host.level.setSolid(pos, solid);
                host.clientLevel.setSolid(pos, solid);
            }
            case "tick" -> host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "loot" -> loot(id(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "tooltip" -> {
                // the item's tooltip as a screen draws it with the mouse at (20, 20); prints what was drawn
                HostFrame.begin(Vec3.ZERO);
                var g = new net.minecraft.client.gui.GuiGraphics(Minecraft.getInstance());
                g.renderTooltip(Minecraft.getInstance().font, new ItemStack(BuiltInRegistries.ITEM.get(id(a[1]))), 20, 20);
                g.flush();
                HostFrame.print();
            }
            case "status" -> status();
            case "soulenergy" -> {
                if (!net.neoforged.fml.ModList.get().isLoaded("goety")) throw new IllegalStateException("goety is not present (start with --mods goety)");
                com.Polarice3.Goety.utils.SEHelper.setSESouls(p, Integer.parseInt(a[1]));
                say("Goety arca of " + p.getScoreboardName() + " holds " + a[1] + " soul energy");
            }
            case "shoot" -> {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id(a[1]));
                if (type == null) throw new IllegalArgumentException("unknown entity " + a[1]);
                Entity target = a.length > 5 ? entity(a[5]) : p;
                var shot = net.minecraft.world.entity.projectile.ProjectileLaunch.launch(host.level, type, new Vec3(d(a[2]), d(a[3]), d(a[4])),
                        new Vec3(target.getX(), target.getY(0.5), target.getZ()), null);
                if (a.length > 6 && shot instanceof net.minecraft.world.entity.projectile.FireworkRocketEntity rocket) {
                    ItemStack item = new ItemStack(null, 1);
                    item.set(net.minecraft.core.component.DataComponents.FIREWORKS, new net.minecraft.world.item.component.Fireworks(0, java.util.Collections.nCopies(
                            Integer.parseInt(a[6]), new net.minecraft.world.item.component.FireworkExplosion(net.minecraft.world.item.component.FireworkExplosion.Shape.SMALL_BALL))));
                    rocket.setItem(item);
                }
                host.mirror();
                say("shot " + shot + " at " + target + ", motion " + HostLog.pos(shot.getDeltaMovement().x, shot.getDeltaMovement().y, shot.getDeltaMovement().z));
            }
            case "explode" -> net.minecraft.world.level.Explosion.explode(host.level, null, d(a[1]), d(a[2]), d(a[3]), (float) d(a[4]));
            case "equip" -> {
                if (!net.neoforged.fml.ModList.get().isLoaded("curios")) throw new IllegalStateException("curios is not present (start with --mods curios)");
                Item item = BuiltInRegistries.ITEM.get(id(a[1]));
                if (item == null) throw new IllegalArgumentException("unknown item " + a[1]);
                var slots = top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(p).flatMap(i -> i.getStacksHandler("artifact"))
                        .orElseThrow(() -> new IllegalStateException(p + " has no artifact slots")).getStacks();
                int slot = a.length > 2 ? Integer.parseInt(a[2]) : 0;
                while (a.length < 3 && slot < slots.getSlots() - 1 && !slots.getStackInSlot(slot).isEmpty()) slot++;
                boolean fits = top.theillusivec4.curios.api.CuriosApi.equip(p, "artifact", slot, new ItemStack(item));
                host.mirror();
                say((fits ? "equipped " + item + " in artifact slot " + slot : "artifact slot " + slot + " refuses " + item) + "; " + curios(p));
            }
            case "key" -> {
                net.minecraft.client.KeyMapping key = Minecraft.getInstance().options.keyMappings.stream()
                        .filter(k -> k.getName().equals(a[1]) || k.getName().endsWith("." + a[1])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no key mapping " + a[1]));
                String mode = a.length > 2 ? a[2] : "press";
                if (!mode.equals("release")) key.press(true);
                if (!mode.equals("press")) key.press(false);
                say("key " + key.getName() + " " + mode);
                host.tick();
            }
            case "frame" -> {
                Minecraft mc = Minecraft.getInstance();
                if (a.length > 1) mc.options.setCameraType(a[1].equals("third") ? CameraType.THIRD_PERSON_BACK
                        : a[1].equals("front") ? CameraType.THIRD_PERSON_FRONT : CameraType.FIRST_PERSON);
                mc.gameRenderer.render(a.length > 2 ? Float.parseFloat(a[2]) : 0);
                HostFrame.print();
            }
            default -> throw new IllegalArgumentException("unknown command " + a[0]);
        }
    }

    /** Presses use with the main hand on the client and the server, holds it for ticks, then releases. */
    private void use(int holdTicks, boolean hold) {
        Player server = host.player, client = host.clientPlayer;
        InteractionResultHolder<ItemStack> clientResult = client.getMainHandItem().isEmpty() ? null
                : client.getMainHandItem().getItem().use(host.clientLevel, client, InteractionHand.MAIN_HAND);
        ItemStack stack = server.getMainHandItem();
        if (stack.isEmpty()) { say("nothing in hand"); return; }
        InteractionResultHolder<ItemStack> result = stack.getItem().use(host.level, server, InteractionHand.MAIN_HAND);
        if (result.getObject() != stack) server.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
        say("use " + stack.getItem() + ": client " + (clientResult == null ? "-" : clientResult.getResult()) + ", server " + result.getResult());
        int limit = holdTicks >= 0 ? holdTicks : 200;
        int ticks = 0;
        while (ticks < limit && (server.isUsingItem() || client.isUsingItem() || holdTicks >= 0)) {
            host.tick();
            ticks++;
        }
        if (hold && (server.isUsingItem() || client.isUsingItem())) { say("held " + ticks + " ticks, not released"); return; }
        if (server.isUsingItem() || client.isUsingItem()) {
            client.releaseUsingItem();
            server.releaseUsingItem();
            say("released after " + ticks + " ticks");
        } else if (ticks > 0) say("use ended after " + ticks + " ticks");
    }

    /** Walks the player by (dx, dz) over the given ticks: each tick its motion carries it one step along the ground. */
    private void walk(double dx, double dz, int ticks) {
        Player p = host.player;
        // the client holds the movement keys that point that way from where the player looks
        double yaw = Math.toRadians(p.getYRot());
        host.clientPlayer.keyLeft = (float) Math.signum(Math.rint(1000 * (dx * Math.cos(yaw) + dz * Math.sin(yaw))));
        host.clientPlayer.keyForward = (float) Math.signum(Math.rint(1000 * (dz * Math.cos(yaw) - dx * Math.sin(yaw))));
        for (int i = 0; i < ticks; i++) {
            p.setDeltaMovement(dx / ticks, p.getDeltaMovement().y, dz / ticks);
            host.tick();
        }
        p.setDeltaMovement(0, p.getDeltaMovement().y, 0);
        var input = host.clientPlayer.input;
        say("walked to " + HostLog.pos(p.getX(), p.getY(), p.getZ()) + String.format(Locale.ROOT, "; client movement input left %.2f forward %.2f", input.leftImpulse, input.forwardImpulse));
        host.clientPlayer.keyLeft = host.clientPlayer.keyForward = 0;
    }

    private void loot(ResourceLocation table, int times) {
        Random random = new Random();
        Map<String, Integer> tally = new TreeMap<>();
        for (int i = 0; i < times; i++)
            for (ItemStack s : LootModifierManager.apply(new ObjectArrayList<>(), new LootContext(table, random)))
                tally.merge(String.valueOf(s.getItem()), s.getCount(), Integer::sum);
        say("loot " + table + " x" + times + ": " + (tally.isEmpty() ? "nothing added" : tally));
    }

    private void status() {
        Player p = host.player;
        say(String.format(Locale.ROOT, "%s at %s health %.1f/%.1f%s", p, HostLog.pos(p.getX(), p.getY(), p.getZ()), p.getHealth(), p.getMaxHealth(),
                p.isDeadOrDying() ? " (dead)" : ""));
        for (MobEffectInstance e : p.getActiveEffects()) say("  effect " + LivingEntity.effectName(e) + " " + e.getDuration() + " ticks left");
        if (!p.getStats().isEmpty()) say("  stats: " + p.getStats());
        say("  persistent data: " + p.getPersistentData());
        say("  client persistent data: " + host.clientPlayer.getPersistentData());
        for (var attr : List.of(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED))
            say(String.format(Locale.ROOT, "  %s %.4f", BuiltInRegistries.ATTRIBUTE.getKey(attr.value()).getPath(), p.getAttributeValue(attr)));
        if (net.neoforged.fml.ModList.get().isLoaded("curios")) say("  " + curios(p));
        for (int slot = 0; slot < p.getInventory().getContainerSize(); slot++) {
            ItemStack s = p.getInventory().getItem(slot);
            if (s.isEmpty()) continue;
            int cd = p.getCooldowns().remainingTicks(s.getItem());
            say("  slot " + slot + (slot == p.getInventory().selected ? " (hand)" : "") + ": " + s + (cd > 0 ? " cooldown " + cd + " ticks" : ""));
        }
        Player c = host.clientPlayer;
        say("  using: server " + (p.isUsingItem() ? p.getUseItem() : "-") + ", client " + (c.isUsingItem() ? c.getUseItem() : "-") + "; client cooldowns: "
                + c.getCooldowns().cooldowns.keySet().stream().map(i -> i + " " + c.getCooldowns().remainingTicks(i)).toList());
        for (Entity e : host.level.getAllEntities()) {
            if (e == p) continue;
            String health = e instanceof LivingEntity l ? String.format(Locale.ROOT, " health %.1f/%.1f", l.getHealth(), l.getMaxHealth()) : "";
            say("  " + e + " at " + HostLog.pos(e.getX(), e.getY(), e.getZ()) + health + " " + e.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        }
    }

    /** The entity's curio slots (Curios), each stack with its cooldown. */
    private static String curios(Player p) {
        StringBuilder out = new StringBuilder("curios:");
        top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(p).ifPresent(i -> i.curios().forEach((id, h) -> {
            out.append(' ').append(id).append(" [");
            for (int slot = 0; slot < h.getStacks().getSlots(); slot++) {
                ItemStack s = h.getStacks().getStackInSlot(slot);
                int cd = s.isEmpty() ? 0 : p.getCooldowns().remainingTicks(s.getItem());
                out.append(slot > 0 ? ", " : "").append(s).append(cd > 0 ? " cooldown " + cd + " ticks" : "");
            }
            out.append(']');
        }));
        return out.toString();
    }

    /** An entity by network id, or the nearest one of a type (e.g. "zombie"), or the player. */
    private Entity entity(String ref) {
        if (ref.equals("player") || ref.equals("@s")) return host.player;
        if (ref.matches("\\d+")) {
            Entity e = host.level.getEntity(Integer.parseInt(ref));
            if (e == null) throw new IllegalArgumentException("no entity " + ref);
            return e;
        }
        ResourceLocation type = id(ref);
        return host.level.getAllEntities().stream().filter(e -> type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())) && e != host.player)
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(host.player))).orElseThrow(() -> new IllegalArgumentException("no " + ref));
    }

    private static ResourceLocation id(String s) { return ResourceLocation.parse(s); }
    private static double d(String s) { return Double.parseDouble(s); }
    private static void say(String s) { HostLog.line("host", s); }
}
