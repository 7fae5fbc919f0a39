package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Chooses the title shown before the player's name. */
public record SetTitlePayload(String selectedTitleId) implements class_8710 {
    public static final class_8710.class_9154<SetTitlePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "set_title"));
    public static final class_9139<class_9129, SetTitlePayload> CODEC = new class_9139<class_9129, SetTitlePayload>() {
        @Override
        public SetTitlePayload decode(class_9129 buf) {
            return new SetTitlePayload(buf.method_10800(64));
        }
        @Override
        public void encode(class_9129 buf, SetTitlePayload payload) {
            buf.method_10788(payload.selectedTitleId(), 64);
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
