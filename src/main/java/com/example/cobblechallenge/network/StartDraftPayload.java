package com.example.cobblechallenge.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** One Draft offer: the round, up to three options, the offer id and the reroll terms. */
public record StartDraftPayload(int round, List<DraftOption> options, long selectionId, int rerollPrice, int points,
        boolean rerollsEnabled) implements class_8710 {
    /** What the Draft screen shows of one offered Pokémon. */
    public record DraftOption(String speciesName, String speciesTranslationKey, String type1, String type2, int hp,
            int atk, int def, int spa, int spd, int spe, List<String> moves) {}

    public static final class_8710.class_9154<StartDraftPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "start_draft"));
    public static final class_9139<class_9129, StartDraftPayload> CODEC = new class_9139<class_9129, StartDraftPayload>() {
        @Override
        public StartDraftPayload decode(class_9129 buf) {
            int round = buf.readInt();
            int count = buf.method_10816();
            if (count < 0 || count > 8) throw new IllegalArgumentException("Invalid draft option count");
            List<DraftOption> options = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String species = buf.method_10800(128), translationKey = buf.method_10800(128);
                String type1 = buf.method_10800(32), type2 = buf.method_10800(32);
                int hp = buf.readInt(), atk = buf.readInt(), def = buf.readInt();
                int spa = buf.readInt(), spd = buf.readInt(), spe = buf.readInt();
                int moveCount = buf.method_10816();
                if (moveCount < 0 || moveCount > 8) throw new IllegalArgumentException("Invalid move count");
                List<String> moves = new ArrayList<>();
                for (int m = 0; m < moveCount; m++) moves.add(buf.method_10800(128));
                options.add(new DraftOption(species, translationKey, type1, type2, hp, atk, def, spa, spd, spe, moves));
            }
            return new StartDraftPayload(round, options, buf.readLong(), buf.readInt(), buf.readInt(), buf.readBoolean());
        }
        @Override
        public void encode(class_9129 buf, StartDraftPayload payload) {
            buf.writeInt(payload.round);
            buf.method_10804(payload.options.size());
            for (DraftOption o : payload.options) {
                buf.method_10788(o.speciesName, 128); buf.method_10788(o.speciesTranslationKey, 128);
                buf.method_10788(o.type1, 32); buf.method_10788(o.type2, 32);
                buf.writeInt(o.hp); buf.writeInt(o.atk); buf.writeInt(o.def);
                buf.writeInt(o.spa); buf.writeInt(o.spd); buf.writeInt(o.spe);
                buf.method_10804(o.moves.size());
                for (String move : o.moves) buf.method_10788(move, 128);
            }
            buf.writeLong(payload.selectionId); buf.writeInt(payload.rerollPrice);
            buf.writeInt(payload.points); buf.writeBoolean(payload.rerollsEnabled);
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
