// Stand-in for Minecraft's Player: inventory and hands, game mode and abilities, item cooldowns that
// count down per tick, stats, and the NeoForge player tick events.
package net.minecraft.world.entity.player;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu();
    private final ItemCooldowns cooldowns = createItemCooldowns();
    private final Abilities abilities = new Abilities();
    private final Map<Stat<?>, Integer> stats = new LinkedHashMap<>();
    private final String name;
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setBase(Attributes.MOVEMENT_SPEED, 0.1);
        setBase(Attributes.ATTACK_DAMAGE, 1);
    }

    public Inventory getInventory() { return inventory; }
    protected ItemCooldowns createItemCooldowns() { return new ItemCooldowns(); }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public Abilities getAbilities() { return abilities; }
    public String getScoreboardName() { return name; }
    @Override public float getEyeHeight() { return 1.62F; }
    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    public GameType gameMode() { return gameMode; }

    public void setGameMode(GameType mode) {
        gameMode = mode;
        // Flying is left alone here; the game's spectator mode also turns it on.
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
    }

    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    @Override public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }
    public void awardStat(Stat<?> stat, int amount) { stats.merge(stat, amount, Integer::sum); }
    public Map<Stat<?>, Integer> getStats() { return stats; }

    public void displayClientMessage(Component message, boolean actionBar) {}
    /**
     * Always true here; the game refuses when both are on one team without friendly fire.
     */
    public boolean canHarmPlayer(Player other) { return true; }

    @Override public boolean hurt(DamageSource source, float amount) {
        // Only generic kill damage gets past invulnerable abilities here; the game lets through
        // every type tagged bypasses_invulnerability, such as falling out of the world.
        if (abilities.invulnerable && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)) return false;
        return super.hurt(source, amount);
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override public String toString() { return "player " + name + "#" + getId(); }
}
