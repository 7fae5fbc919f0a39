/*
 * Carries journal screen views from the server to a client as a short kind string plus a JSON
 * body; the nested records give the shapes of those views. The codec reads the kind (up to 16
 * characters) and the body (up to 32,000) in the same order it writes them. send serializes a view
 * with Gson and lets TabTicket prefix the request tag when this player's request is being
 * answered. It drops the message rather than exceed the body limit. History.page cuts battle
 * history into pages of four, capped at fifty entries.
 */
package com.example.cobblechallenge.network;

import com.example.cobblechallenge.logic.BattleHistory;
import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A journal screen message: a view kind and its JSON body. */
public record JournalPayload(String kind, String json) implements class_8710 {
    public static final String HISTORY_TURN = "history_turn";
    public record Signature(int entity, int level, String hint) {}
    public record Fronts(String course, int size, int level, int selectedLevel, int wavesA, int wavesB,
            boolean heal, String state, int cleared, String next, String notice, List<UUID> roster) {}

    public static final String HISTORY_BUSY = "history_busy";
    public record History(int page, int total, List<BattleHistory.Entry> rows) {
        public static final int SIZE = 4;
        /** Pages through at most 50 entries, clamping the requested page to the available range. */
        public static History page(List<BattleHistory.Entry> all, int requested) {
            int total = Math.min(all.size(), 50);
            // (total - 1) / SIZE is the last page index; with 50 entries it is 12, so a request
            // for page 20 becomes 12 and returns rows 48 and 49. With no entries, -1 / 4 is 0 in
            // integer division, giving page 0 and an empty list.
            int page = Math.clamp(requested, 0, Math.max(0, (total - 1) / SIZE));
            return new History(page, total, List.copyOf(all.subList(page * SIZE, Math.min(total, (page + 1) * SIZE))));
        }
    }

    public static final Gson JSON = new Gson();
    public static final class_8710.class_9154<JournalPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "journal_view"));
    public static final class_9139<class_9129, JournalPayload> CODEC = new class_9139<class_9129, JournalPayload>() {
        @Override
        public JournalPayload decode(class_9129 buf) {
            // Decoding fails on strings longer than these limits, so encode and decode must keep
            // the same order and the same maxima.
            return new JournalPayload(buf.method_10800(16), buf.method_10800(32_000));
        }
        @Override
        public void encode(class_9129 buf, JournalPayload payload) {
            buf.method_10788(payload.kind, 16); buf.method_10788(payload.json, 32_000);
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    /** Sends only to clients that can receive this channel; returns false if the body is too large. */
    public static boolean send(class_3222 player, String kind, Object view) {
        // Clients without this channel get nothing, and false tells the caller that no message
        // went out.
        if (!ServerPlayNetworking.canSend(player, ID)) return false;
        var wrapped = TabTicket.wrap(player.method_5667(), JSON.toJson(view));
        // The check runs after wrapping, so the tag line and its newline count toward the same
        // 32,000 limit the codec enforces on the body.
        if (wrapped.length() > 32_000) return false;
        ServerPlayNetworking.send(
                player, new JournalPayload(kind, wrapped));
        return true;
    }
}
