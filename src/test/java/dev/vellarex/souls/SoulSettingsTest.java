/*
 * Round-trips a SoulSettings with distinct values through a FriendlyByteBuf, so a swapped or
 * skipped field fails the equality or leaves bytes unread, then checks one conversion.
 */
package dev.vellarex.souls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

class SoulSettingsTest {
    @Test
    void everyFieldSurvivesTheWire() {
        SoulSettings sent = new SoulSettings(false, 21, 22, 23, 24, 25, 26, true, 2.5, 27, 28);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        sent.write(buffer);
        assertEquals(sent, SoulSettings.read(buffer));
        assertEquals(0, buffer.readableBytes());
        assertEquals(68, sent.converted(27));
    }
}
