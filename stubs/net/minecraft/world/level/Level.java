// Stand-in for Minecraft's Level: a flat world (solid below y=0, air above, plus blocks the console
// places), its entities, game time, ray clips against blocks, and recorded sounds and particles.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.HostLog;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public abstract class Level {
    /** The ground fills every block below y = 0, down to the build floor. */
    public static final int GROUND_TOP = 0;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Set<BlockPos> placed = new HashSet<>();
    private final Set<BlockPos> cleared = new HashSet<>();
    private final TickRateManager tickRateManager = new TickRateManager();
    private DamageSources damageSources;
    protected long gameTime;

    protected Level(boolean clientSide) { this.isClientSide = clientSide; }

    public abstract MinecraftServer getServer();

    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }
    /**
     * This stub fixes the floor at -64; in the game it comes from the dimension type.
     */
    public int getMinBuildHeight() { return -64; }
    public RegistryAccess registryAccess() { return RegistryAccess.HOST; }
    public TickRateManager tickRateManager() { return tickRateManager; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    // ---- blocks ----
    public boolean isSolid(BlockPos pos) {
        if (placed.contains(pos)) return true;
        return pos.getY() < GROUND_TOP && pos.getY() >= getMinBuildHeight() && !cleared.contains(pos);
    }

    public void setSolid(BlockPos pos, boolean solid) {
        if (solid) { placed.add(pos); cleared.remove(pos); }
        else { placed.remove(pos); if (pos.getY() < GROUND_TOP) cleared.add(pos); }
    }

    /**
     * Every position gives the empty fluid state here; the game's worlds can hold water and lava.
     */
    public FluidState getFluidState(BlockPos pos) { return FluidState.EMPTY; }
    /**
     * Every chunk counts as loaded here; the game gives false for a position whose chunk is not
     * loaded.
     */
    public boolean hasChunkAt(BlockPos pos) { return true; }
    public net.minecraft.world.level.block.state.BlockState getBlockState(BlockPos pos) {
        return isSolid(pos) ? net.minecraft.world.level.block.state.BlockState.SOLID : net.minecraft.world.level.block.state.BlockState.AIR;
    }
    /** The solid blocks' shapes within an area, in world coordinates. */
    public Iterable<net.minecraft.world.phys.shapes.VoxelShape> getBlockCollisions(Entity entity, AABB area) {
        return collisionBoxes(area).stream().map(box -> new net.minecraft.world.phys.shapes.VoxelShape(List.of(box))).toList();
    }

    /** The solid block boxes within an area (one box per block). */
    public List<AABB> collisionBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        int minY = (int) Math.max(Math.floor(area.minY), getMinBuildHeight() - 1), maxY = (int) Math.min(Math.floor(area.maxY), 320);
        for (int x = (int) Math.floor(area.minX); x <= (int) Math.floor(area.maxX); x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = (int) Math.floor(area.minZ); z <= (int) Math.floor(area.maxZ); z++)
                    if (isSolid(new BlockPos(x, y, z))) out.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
        return out;
    }

    /** Walks the ray block by block and stops at the first solid block's face. */
    public BlockHitResult clip(ClipContext context) {
        // The context's block and fluid modes and its entity are ignored here, and every solid
        // block stops the ray as a full cube; the game follows the chosen shape mode and can
        // include fluids.
        Vec3 from = context.from(), to = context.to();
        Vec3 d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        if (isSolid(new BlockPos(x, y, z))) return new BlockHitResult(from, Direction.UP, new BlockPos(x, y, z));
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : ((sx > 0 ? x + 1 - from.x : from.x - x) * tdx);
        double ty = sy == 0 ? Double.MAX_VALUE : ((sy > 0 ? y + 1 - from.y : from.y - y) * tdy);
        double tz = sz == 0 ? Double.MAX_VALUE : ((sz > 0 ? z + 1 - from.z : from.z - z) * tdz);
        for (int steps = 0; steps < 4096; steps++) {
            double t;
            Direction face;
            if (tx <= ty && tx <= tz) { t = tx; x += sx; tx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; y += sy; ty += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; z += sz; tz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
            if (t > 1) break;
            BlockPos pos = new BlockPos(x, y, z);
            if (isSolid(pos)) return new BlockHitResult(from.add(d.scale(t)), face, pos);
        }
        return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to.x, to.y, to.z));
    }

    // ---- entities ----
    public Entity getEntity(int id) { return entities.get(id); }
    public List<Entity> getAllEntities() { return List.copyOf(entities.values()); }

    public Player getPlayerByUUID(UUID uuid) {
        for (Entity e : entities.values()) if (e instanceof Player p && p.getUUID().equals(uuid)) return p;
        return null;
    }

    public List<? extends Player> players() {
        return entities.values().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, e -> true); }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, area, e -> e != except && filter.test(e));
    }

    /** Adds an entity unless a join-level listener cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        if (!isClientSide) HostLog.line("entity", "added " + entity + " at " + HostLog.pos(entity.getX(), entity.getY(), entity.getZ()));
        return true;
    }

    /** One game tick: level tick events around every entity's tick, then removal of removed entities. */
    public void tick() {
        gameTime++;
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved()) continue;
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    /** Called by an entity as it is removed: it leaves the level at once, as in the game. */
    public void removeEntity(Entity entity) {
        if (entities.get(entity.getId()) != entity) return;
        entities.remove(entity.getId());
        entity.onRemovedFromLevel();
        if (!isClientSide) HostLog.line("entity", "removed " + entity + " (" + entity.getRemovalReason().name().toLowerCase() + ")");
    }

    // ---- sounds, particles, level events (recorded and printed) ----
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The sound is only logged, and except is ignored; the game's server level sends the sound
        // to nearby players other than except.
        HostLog.line(isClientSide ? "client sound" : "sound", String.format(java.util.Locale.ROOT, "%s at %s vol %.2f pitch %.2f",
                sound.getLocation(), HostLog.pos(x, y, z), volume, pitch));
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** A sound only this client hears (the client's local playback). */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        playSound(null, x, y, z, sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        HostLog.clientParticle(particle.id());
    }

    public void levelEvent(int type, BlockPos pos, int data) {
        // The event is only logged here; the game's server level sends it to nearby players.
        HostLog.line("level event", type + " at " + pos + " data " + data);
    }
}
