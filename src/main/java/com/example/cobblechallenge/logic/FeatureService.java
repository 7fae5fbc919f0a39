/*
 * Routes feature requests from clients to the challenge services and answers each one with a text
 * view. handle unwraps an optional tab ticket, and handleAction rate-limits the request and
 * dispatches it by action name. Every reply goes through send, which wraps the body and falls back
 * to a chat line when the client cannot receive the view payload. Admin edits take two steps: a
 * preview is stored per player for two minutes, and apply must repeat the same input. Errors are
 * split into expected input problems and logged failures, and disconnect clears the per-player
 * state held here and in other services.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.network.FeatureActionPayload;
import com.example.cobblechallenge.network.FeatureViewPayload;
import com.example.cobblechallenge.network.JournalPayload;
import com.example.cobblechallenge.network.ModNetworking;
import com.example.cobblechallenge.network.TabTicket;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.google.gson.JsonArray;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Server-authoritative messages for every secondary challenge interface. */
public final class FeatureService {
    /**
     * Holds a validated admin change awaiting Apply; expires is an epoch-millisecond deadline
     * compared against System.currentTimeMillis.
     */
    private record Preview(AdminEditor.Change change, long expires) {}
    /**
     * At most one pending preview per player UUID: a new preview replaces the old one, and apply
     * or disconnect removes it.
     */
    private static final Map<UUID, Preview> previews = new HashMap<>();
    /**
     * Shared throttle consulted on every known action with the player, the action name and
     * System.nanoTime.
     */
    private static final FeatureRequestGate requests = new FeatureRequestGate();

    /**
     * Only a ticket-reading action whose value is a valid ticket runs inside TabTicket.during, and
     * the copy passed on has an empty value so the ticket text is never read as the action's own
     * argument. Any other payload is handled unchanged.
     */
    public static void handle(class_3222 player, FeatureActionPayload payload) {
        if (!TabTicket.read(payload.action()) || !TabTicket.valid(payload.value())) {
            handleAction(player, payload);
            return;
        }
        TabTicket.during(player.method_5667(), payload.value(), () ->
                handleAction(player, new FeatureActionPayload(payload.action(), payload.key(), "")));
    }

    private static void handleAction(class_3222 player, FeatureActionPayload payload) {
        // Unknown action names are dropped with no reply, before they reach the throttle.
        if (!FeatureRequestGate.isKnownAction(payload.action())) {
            return;
        }
        try {
            // Throttled requests get different answers. A rival action is ignored silently, and a
            // history page turn tries the journal's busy reply first. Anything else, including a
            // history turn whose journal send returns false, gets the generic wait message.
            if (!requests.allow(player.method_5667(), payload.action(), System.nanoTime())) {
                if (payload.action().equals("rival")) return;
                if (payload.action().equals("history") && "history_turn".equals(payload.value()) &&
                        JournalPayload.send(player, "history_busy", "")) return;
                send(player, "error", "Please wait a moment before repeating this action.", "", "");
                return;
            }
            switch (payload.action()) {
                case "fronts", "fronts_cycle" -> TwoFronts.menu(player, payload.key(),
                        payload.action().equals("fronts_cycle"), "");
                case "fronts_play" -> TwoFronts.play(player, payload.key(), payload.value());
                case "fronts_leave" -> TwoFronts.leave(player, payload.value());
                case "weekly" -> openWeekly(player);
                // Key and value are parsed as integers; a malformed number throws
                // NumberFormatException, which is an IllegalArgumentException and so counts as
                // expected input in the catch below.
                case "signature" -> BattleHandler.startSignature(player,
                        player.method_37908().method_8469(
                                Integer.parseInt(payload.key())), Integer.parseInt(payload.value()));
                case "weekly_start" -> {
                    String error = WeeklyChallenge.start(player);
                    // A null error means the battle started; otherwise the weekly panel is resent
                    // with the reason.
                    if (error == null) {
                        send(player, "battle_started", "", "", "");
                    } else {
                        send(player, "weekly", error + "\n\nYour team and saved Draft choices are preserved.\nCheck the conditions, then retry Start.", "", "");
                    }
                }
                // A blank key opens page 0, and the value history_turn marks a page turn rather
                // than a fresh open.
                case "history" -> openHistory(player, payload.key().isBlank() ? 0 : Integer.parseInt(payload.key()),
                        "history_turn".equals(payload.value()));
                case "passport" -> ProgressionManager.openPassport(player);
                case "rival" -> ProgressionManager.greetRival(player, Integer.parseInt(payload.key()), Integer.parseInt(payload.value()));
                case "recap" -> send(player, "recap", ProgressionManager.data(player.method_5667()).lastRecap.isBlank()
                        ? "No battle report yet. Complete a battle first."
                        : ProgressionManager.data(player.method_5667()).lastRecap, "", "");
                case "admin", "admin_preview", "admin_apply" -> {
                    // Permission is checked before any validation or preview work, so this
                    // rejection reaches the catch as an expected error.
                    if (!player.method_5687(2)) throw new IllegalArgumentException("Operator permission required");
                    String response = AdminEditor.help();
                    if (payload.action().equals("admin_preview")) {
                        AdminEditor.Change change = AdminEditor.validate(payload.key(), payload.value());
                        // The preview stays valid for 120_000 ms, two minutes after validation.
                        previews.put(player.method_5667(), new Preview(change, System.currentTimeMillis() + 120_000));
                        response = "PREVIEW (not saved):\n" + change.preview()
                                + "\n\nPress Apply within two minutes.\n\n" + response;
                    } else if (payload.action().equals("admin_apply")) {
                        // The preview is removed before any check, so a failed Apply consumes it
                        // and the player must preview again.
                        Preview p = previews.remove(player.method_5667());
                        if (p == null || p.expires < System.currentTimeMillis()) throw new IllegalArgumentException("Preview missing or expired");
                        // The submitted input is validated again and must match the stored change
                        // in both key and preview text, so Apply cannot save input other than what
                        // was shown. The stored change, not the new one, is applied.
                        AdminEditor.Change current = AdminEditor.validate(payload.key(), payload.value());
                        if (!current.key().equals(p.change.key()) || !current.preview().equals(p.change.preview())) throw new IllegalArgumentException("Input changed; preview again");
                        AdminEditor.apply(p.change);
                        // After a successful apply, the shop is resynced for all players and the
                        // change is logged with the admin's name.
                        ModNetworking.syncShopToAll(player.method_5682());
                        CobbleChallengeMod.LOGGER.info("Admin {} applied {}", player.method_5477().getString(), p.change.preview());
                        response = "SAVED: " + p.change.preview() + "\n\n" + response;
                    }
                    // Every admin action, including plain admin, replies with the help text and
                    // echoes the key and value back.
                    send(player, "admin", response, payload.key(), payload.value());
                }
                // Reached only by names the gate knows but this switch does not handle.
                default -> throw new IllegalArgumentException("Unknown action");
            }
        } catch (Exception error) {
            // IllegalArgumentException and its subclasses, including NumberFormatException from
            // the parses above, count as expected.
            boolean expected = error instanceof IllegalArgumentException;
            // Malformed client input is an expected trust boundary, not a server defect.
            if (!expected) {
                CobbleChallengeMod.LOGGER.error("Feature request failed: " + payload.action(), error);
            }
            // Expected errors on a fronts action reopen the Two Fronts menu with the message.
            // Admin actions from permitted players show either the message or a generic note,
            // followed by the help text. Unexpected fronts errors and everything else get one
            // generic error.
            if (expected && payload.action().startsWith("fronts")) {
                TwoFronts.menu(player, payload.key(), false, error.getMessage(), payload.value());
            } else if (payload.action().startsWith("admin") && player.method_5687(2)) {
                String detail = expected ? error.getMessage()
                        : "Internal error; check the server log.";
                send(player, "admin", "ERROR: " + detail + "\n\n" + AdminEditor.help(), payload.key(), payload.value());
            } else {
                send(player, "error", "This feature could not be opened. Check your permissions or contact an administrator.", "", "");
            }
        }
    }

    public static void openWeekly(class_3222 player) {
        // When the feature is disabled, the panel is sent with key disabled and no table.
        if (!CobbleChallengeConfig.enableWeeklyChallenge) {
            send(player, "weekly",
                    "The weekly challenge is disabled by the server configuration (enableWeeklyChallenge).",
                    "disabled", "");
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("Week starting ").append(WeeklyChallenge.week())
                .append(" (Monday UTC)\n")
                .append("Single battle, level sync 100, no bag items. No NPC transformations.\n")
                .append("The same saved opponent team for everyone. Your own team is used.\n")
                .append("Ranking: fewest turns, then shortest battle. Cosmetic title only.\n")
                .append("Stand near a general or Lv 100 Challenge NPC and press Start.\n\n");
        int rank = 0;
        JsonArray rows = new JsonArray();
        // Broadcast goal (community league) shares the panel with the personal ranking.
        String goal = CommunityLeague.status();
        // The league status, when not empty, goes before the whole body, above the week header.
        if (!goal.isEmpty()) body.insert(0, goal + "\n");
        // Only the first 20 scores are shown, in the order WeeklyChallenge.scores returns them.
        // Each score becomes a numbered text line and a JSON row of name, turns and seconds.
        for (WeeklyChallenge.Score score : WeeklyChallenge.scores().stream().limit(20).toList()) {
            body.append(++rank).append(". ").append(score.name())
                    .append(" / ").append(score.turns()).append(" turns / ")
                    .append(score.seconds()).append("s\n");
            JsonArray row = new JsonArray();
            row.add(score.name());
            row.add(score.turns());
            row.add(score.seconds());
            rows.add(row);
        }
        // An oversized table is dropped and the client falls back to the text list.
        String table = rows.toString();
        // The key is table1: followed by the week. A table longer than 4096 characters, say 5000,
        // is sent as an empty value.
        send(player, "weekly", body.toString(), "table1:" + WeeklyChallenge.week(),
                table.length() <= 4096 ? table : "");
    }

    /**
     * Opens the history as a first view, at page 0 and not as a page turn.
     */
    public static void openHistory(class_3222 player) {
        openHistory(player, 0, false);
    }

    private static void openHistory(class_3222 player, int page, boolean turning) {
        List<BattleHistory.Entry> entries = BattleHistory.entries(player.method_5667());
        // If the journal payload is sent, the text fallback is skipped entirely; otherwise up to
        // 50 entries are listed.
        if (JournalPayload.send(player, turning ? "history_turn" : "history",
                JournalPayload.History.page(entries, page))) return;
        StringBuilder body = new StringBuilder();
        body.append("Your latest battles (newest first). Points include bounty rewards.\n\n");
        // Entry dates are epoch milliseconds, shown in UTC as month-day hour:minute with no year.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("MM-dd HH:mm").withZone(ZoneOffset.UTC);
        for (BattleHistory.Entry entry : entries.stream().limit(50).toList()) {
            body.append(format.format(Instant.ofEpochMilli(entry.date()))).append(" UTC | ")
                    .append(entry.mode()).append(" Lv ").append(entry.level())
                    .append(" | ").append(entry.result()).append("\n")
                    .append(entry.turns()).append(" turns / ").append(entry.seconds())
                    .append("s / +").append(entry.points()).append(" Pts\n")
                    .append(entry.streakReason()).append("\n\n");
            // The Items line is added only when loot is non-null and non-empty.
            if (entry.loot() != null && !entry.loot().isEmpty()) {
                body.append("Items: ").append(entry.loot()).append("\n\n");
            }
        }
        send(player, "history", body.toString(), "", "");
    }

    public static void send(class_3222 player, String kind, String body, String key, String value) {
        // A client without the view payload channel gets a chat line instead, and nothing else is
        // sent.
        if (!ServerPlayNetworking.canSend(player, FeatureViewPayload.ID)) {
            player.method_7353(class_2561.method_43470("§cUpdate Cobblemon Challenger on the client and server to the same version to use this menu."), false);
            return;
        }
        // The body is wrapped with the player's ticket first and only then cut to 24,000
        // characters, so a 30,000-character wrapped body loses its last 6,000.
        String ticketBody = TabTicket.wrap(player.method_5667(), body);
        ServerPlayNetworking.send(player, new FeatureViewPayload(kind,
                ticketBody.substring(0, Math.min(24_000, ticketBody.length())), key, value));
    }

    /**
     * Clears this player's pending preview and throttle state, then asks the history, weekly and
     * progression services to drop theirs.
     */
    public static void disconnect(UUID id) {
        previews.remove(id);
        requests.disconnect(id);
        BattleHistory.disconnect(id);
        WeeklyChallenge.cancel(id);
        ProgressionManager.disconnect(id);
    }
}
