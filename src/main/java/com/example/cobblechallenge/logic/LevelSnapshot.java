/*
 * Records a player's level and optional experience and writes them back through supplied getters
 * and setters. The JSON reader accepts either a bare number as the level or an object with level,
 * xp and session. restoreValues compares the snapshot's session with a recovery marker before
 * writing, then re-reads the values afterwards to confirm they took.
 */
package com.example.cobblechallenge.logic;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.UUID;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

/**
 * Saved level and experience of a player. A payload without {@code xp} carries no
 * session and is restored only when no recovery marker is set.
 */
@JsonAdapter(LevelSnapshot.Reader.class)
public record LevelSnapshot(int level, Integer xp, UUID session) {
    public LevelSnapshot {
        // level must be at least 1 and xp must not be negative. xp and session come as a pair, so
        // xp 500 without a session is rejected.
        if (level < 1 || (xp != null && xp < 0) || (xp == null) != (session == null)) {
            throw new IllegalArgumentException("Invalid level/experience snapshot");
        }
    }

    public static final class Reader implements JsonDeserializer<LevelSnapshot> {
        @Override public LevelSnapshot deserialize(JsonElement value, Type type,
                                                   JsonDeserializationContext context) {
            // A bare number such as 42 becomes level 42 with no xp and no session.
            if (value.isJsonPrimitive()) return new LevelSnapshot(integer(value), null, null);
            JsonObject object = value.getAsJsonObject();
            return new LevelSnapshot(integer(object.get("level")),
                    object.has("xp") ? integer(object.get("xp")) : null,
                    object.has("session") ? UUID.fromString(object.get("session").getAsString()) : null);
        }

        private static int integer(JsonElement value) {
            if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
                throw new JsonParseException("Expected integer");
            }
            // intValueExact throws for fractions or values beyond int, so 2.5 or 3000000000 fail
            // instead of being rounded or wrapped.
            return value.getAsBigDecimal().intValueExact();
        }
    }

    public boolean ownsMarker(UUID marker) { return session != null && session.equals(marker); }

    /** Mutates only when possible; throws if the verified end state remains unsafe. */
    public void restoreValues(boolean attemptStarted, UUID marker, IntSupplier getLevel,
                              IntConsumer setLevel, IntSupplier getXp, IntConsumer setXp) {
        // When an attempt has started, the marker must equal this snapshot's session, or nothing
        // is written.
        if (attemptStarted && !ownsMarker(marker)) throw new IllegalStateException("Level recovery marker mismatch");
        // Without a started attempt, a session-bound snapshot is left untouched and no error is
        // raised.
        if (!attemptStarted && session != null) return;
        // Setters run only for values that differ, and xp is left alone when the snapshot has
        // none.
        if (getLevel.getAsInt() != level) setLevel.accept(level);
        if (xp != null && getXp.getAsInt() != xp) setXp.accept(xp);
        // The values are read again after writing, so a setter that ignored the write causes an
        // exception rather than a silent mismatch.
        if (getLevel.getAsInt() != level || (xp != null && getXp.getAsInt() != xp)) {
            throw new IllegalStateException("Level or experience restoration rejected");
        }
    }
}
