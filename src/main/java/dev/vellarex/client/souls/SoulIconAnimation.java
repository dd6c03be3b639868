package dev.vellarex.client.souls;

/** State machine for the HUD soul-icon gain animation; one gain during playback is queued. */
public final class SoulIconAnimation {
    private int age = -1;
    private boolean queued;
    public void gain() { if (age < 0) age = 0; else queued = true; }
    /**
     * Plays 22 ticks, at frames 0-10 for 2 ticks each. Extra gains collapse into one replay.
     */
    public void tick() { if (age < 0) return; if (++age == 22) { age = queued ? 0 : -1; queued = false; } }
    /**
     * Idle shows frame 8.
     */
    public int frame() { return age < 0 ? 8 : age / 2; }
    public void clear() { age = -1; queued = false; }
}
