/*
 * Tracks a trainer's battle counters, badge counts, rivalries, per-mode best records, signature
 * seals and weekly community stamps, and loads them from JSON. apply() takes one battle Outcome,
 * updates the counters and records, and returns a Change. The Change lists the Exploit titles that
 * the battle newly unlocked, found by comparing unlockedTitles() before and after. decode() checks
 * the raw JSON shape key by key, binds it with Gson, then calls validate() for range and length
 * rules. Every counter is raised through increment(), which stops at Integer.MAX_VALUE instead of
 * wrapping.
 */
package com.example.cobblechallenge.logic;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Trainer progress counters, badges and records, with strict JSON import. */
public final class TrainerProgress {
    public int version = 1;
    /**
     * Bitmask of signature victories: bit n is set by a win at level (n+1)*10, so all ten levels
     * give 1023, the upper bound validate() enforces.
     */
    public int signatureSeals;
    public int communityStamps;
    /**
     * Must be empty or an ISO date string (validate parses it); claimStamp copies it into
     * lastStampWeek so each week is stamped at most once.
     */
    public String contributionWeek = "";
    public String lastStampWeek = "";
    public int wins;
    public int losses;
    public int draftWins;
    public int bestFloor;
    public int cleanWins;
    public int revengeWins;
    /**
     * Indexed by rank (level/10 - 1), so level 10 is slot 0 and level 100 is slot 9; each entry
     * counts STANDARD or COOP wins at that level.
     */
    public int[] badges = new int[10];
    public boolean[] rivals = new boolean[10];
    /**
     * Ten slots per mode in MODES order; 0 means no record yet, so any positive turn count beats
     * it.
     */
    public int[] bestTurns = new int[60];
    public long[] bestSeconds = new long[60];
    public String lastRecap = "";
    /**
     * The index of a mode in this list picks its block of ten record slots, so reordering the list
     * would move stored records to other modes.
     */
    public static final List<String> MODES =
            List.of("STANDARD", "DRAFT", "SPIRE", "COOP", "MASTER", "WEEKLY");

    /** Mark a completed weekly contribution once, without touching battle records. */
    public boolean claimStamp(Set<String> completed) {
        // Fails when no week is set, the week was already stamped, or the set does not contain it;
        // for example week W in completed and lastStampWeek empty gives true, and a second call
        // then returns false.
        if (contributionWeek.isEmpty() || contributionWeek.equals(lastStampWeek)
                || !completed.contains(contributionWeek)) return false;
        lastStampWeek = contributionWeek;
        communityStamps = increment(communityStamps);
        return true;
    }

    public enum Exploit {
        CLEAN("cc_clean", "Without a Scratch", "Win without any Pokemon fainting", 1),
        DRAFT("cc_draft_arch", "Draft Architect", "Win 25 Draft battles", 25),
        SUMMIT("cc_summit", "Summit Conqueror", "Clear Spire floor 10", 10),
        COLLECTOR("cc_collector", "League Collector", "Beat all ten Challenger levels", 10),
        COMEBACK("cc_comeback", "Comeback Trainer", "Win your first rivalry rematch", 1);

        public final String id;
        public final String label;
        public final String description;
        public final int target;

        Exploit(String id, String label, String description, int target) {
            this.id = id;
            this.label = label;
            this.description = description;
            this.target = target;
        }

        public int progress(TrainerProgress p) {
            return switch (this) {
                case CLEAN -> p.cleanWins;
                case DRAFT -> p.draftWins;
                case SUMMIT -> p.bestFloor;
                // Counts distinct levels with at least one badge rather than total badge wins, so
                // ten wins at one level still count as one.
                case COLLECTOR -> (int) Arrays.stream(p.badges).filter(n -> n > 0).count();
                case COMEBACK -> p.revengeWins;
            };
        }

        public boolean unlocked(TrainerProgress p) { return progress(p) >= target; }
    }

    public record Outcome(String mode, int level, boolean victory, int turns, long seconds,
                          boolean clean, int clearedFloor) {}
    public record Change(List<String> unlocked, boolean firstBadge, boolean masteredBadge,
                         boolean revenge, boolean record) {}

    /** Apply one battle outcome and report what changed. */
    public Change apply(Outcome outcome) {
        // SIGNATURE battles skip all other bookkeeping; a win at level 30 sets bit 1 << 2 = 4.
        // Other SIGNATURE levels fall through and are rejected below because the mode is not in
        // MODES.
        if ("SIGNATURE".equals(outcome.mode) && outcome.level >= 10 && outcome.level <= 100
                && outcome.level % 10 == 0) {
            if (outcome.victory) signatureSeals |= 1 << (outcome.level / 10 - 1);
            return new Change(List.of(), false, false, false, false);
        }
        if (!MODES.contains(outcome.mode) || outcome.level < 1 || outcome.level > 100
                || outcome.turns < 0 || outcome.seconds < 0 || outcome.clearedFloor < 0) {
            throw new IllegalArgumentException("Invalid progress outcome");
        }
        // Snapshot taken before any counter changes so the diff at the end reports only titles
        // this outcome unlocked.
        Set<String> before = unlockedTitles();
        boolean first = false, mastered = false, revenge = false, record = false;
        // Only exact multiples of ten have a rank: level 40 gives 3, level 45 gives -1 and skips
        // badge, rival and record updates.
        int rank = outcome.level % 10 == 0 ? outcome.level / 10 - 1 : -1;
        if (outcome.victory) {
            wins = increment(wins);
            if (outcome.clean) cleanWins = increment(cleanWins);
            if (outcome.mode.equals("DRAFT")) draftWins = increment(draftWins);
            if (outcome.mode.equals("SPIRE")) {
                // For SPIRE the record flag comes only from the floor; the turn-record block below
                // excludes SPIRE, so it cannot overwrite this.
                record = outcome.clearedFloor > bestFloor;
                bestFloor = Math.max(bestFloor, outcome.clearedFloor);
            }
            if (rank >= 0 && (outcome.mode.equals("STANDARD") || outcome.mode.equals("COOP"))) {
                first = badges[rank] == 0;
                badges[rank] = increment(badges[rank]);
                // True only on the exact fifth win at that level; later wins leave it false.
                mastered = badges[rank] == 5;
            }
            // A STANDARD loss at this rank (below) arms the rival flag; the next STANDARD win
            // there clears it and counts one revenge win.
            if (rank >= 0 && outcome.mode.equals("STANDARD") && rivals[rank]) {
                rivals[rank] = false;
                revenge = true;
                revengeWins = increment(revengeWins);
            }
            if (rank >= 0 && outcome.turns > 0 && !outcome.mode.equals("SPIRE")) {
                // For example a DRAFT win at level 30 uses slot 1*10 + 2 = 12; the largest slot is
                // WEEKLY at level 100, 5*10 + 9 = 59.
                int slot = MODES.indexOf(outcome.mode) * 10 + rank;
                // Fewer turns wins; on equal turns fewer seconds breaks the tie. Zero turns never
                // reaches here, so an empty slot stays empty.
                record = bestTurns[slot] == 0 || outcome.turns < bestTurns[slot]
                        || (outcome.turns == bestTurns[slot] && outcome.seconds < bestSeconds[slot]);
                if (record) { bestTurns[slot] = outcome.turns; bestSeconds[slot] = outcome.seconds; }
            }
        } else {
            losses = increment(losses);
            if (rank >= 0 && outcome.mode.equals("STANDARD")) rivals[rank] = true;
        }
        // Sorted so the unlocked list is in id order rather than HashSet order.
        List<String> unlocked = unlockedTitles().stream().filter(id -> !before.contains(id))
                .sorted().toList();
        return new Change(unlocked, first, mastered, revenge, record);
    }

    public Set<String> unlockedTitles() {
        Set<String> ids = new HashSet<>();
        for (Exploit exploit : Exploit.values()) if (exploit.unlocked(this)) ids.add(exploit.id);
        return ids;
    }

    /**
     * Saturating increment: Integer.MAX_VALUE stays MAX_VALUE instead of wrapping to a negative
     * value that validate() would reject.
     */
    public static int increment(int value) {
        return value == Integer.MAX_VALUE ? value : value + 1;
    }

    public static TrainerProgress decode(String json) {
        JsonElement document = JsonParser.parseString(json);
        if (!document.isJsonObject()) {
            throw new IllegalArgumentException("Expected passport object");
        }
        JsonObject object = document.getAsJsonObject();
        for (String key : List.of("version", "wins", "losses", "draftWins",
                "bestFloor", "cleanWins", "revengeWins")) {
            if (!object.has(key) || !object.get(key).isJsonPrimitive()
                    || !object.getAsJsonPrimitive(key).isNumber()) {
                throw new IllegalArgumentException("Missing passport counter: " + key);
            }
            // The result is discarded; intValueExact throws ArithmeticException when the number
            // has a fractional part or lies outside int range.
            object.get(key).getAsBigDecimal().intValueExact();
        }
        for (String key : List.of("badges", "rivals", "bestTurns", "bestSeconds",
                "lastRecap")) {
            if (!object.has(key)) {
                throw new IllegalArgumentException("Missing passport field: " + key);
            }
        }
        for (String key : List.of("badges", "bestTurns", "bestSeconds")) {
            if (!object.get(key).isJsonArray()) {
                throw new IllegalArgumentException("Invalid record array");
            }
            for (JsonElement number : object.getAsJsonArray(key)) {
                if (!number.isJsonPrimitive() || !number.getAsJsonPrimitive().isNumber()) {
                    throw new IllegalArgumentException("Invalid record value");
                }
                // bestSeconds entries are checked against long range and the other arrays against
                // int range, matching their field types.
                if (key.equals("bestSeconds")) number.getAsBigDecimal().longValueExact();
                else number.getAsBigDecimal().intValueExact();
            }
        }
        if (!object.get("rivals").isJsonArray()) {
            throw new IllegalArgumentException("Invalid rivals");
        }
        for (JsonElement rival : object.getAsJsonArray("rivals")) {
            if (!rival.isJsonPrimitive() || !rival.getAsJsonPrimitive().isBoolean()) {
                throw new IllegalArgumentException("Invalid rival flag");
            }
        }
        if (!object.get("lastRecap").isJsonPrimitive()
                || !object.getAsJsonPrimitive("lastRecap").isString()) {
            throw new IllegalArgumentException("Invalid recap");
        }
        // Binding happens only after the shape checks; array lengths, negative values and the
        // recap length are left to validate().
        TrainerProgress data = new Gson().fromJson(object, TrainerProgress.class);
        data.validate();
        return data;
    }

    public void validate() {
        // These stamp fields are not among decode's pre-checks, so this is where their ranges and
        // nulls are enforced.
        if (signatureSeals < 0 || signatureSeals > 1023 || communityStamps < 0
                || contributionWeek == null || lastStampWeek == null) {
            throw new IllegalArgumentException("Invalid league stamps");
        }
        // LocalDate.parse throws DateTimeParseException for anything but an ISO yyyy-MM-dd date.
        if (!contributionWeek.isEmpty()) LocalDate.parse(contributionWeek);
        if (!lastStampWeek.isEmpty()) LocalDate.parse(lastStampWeek);
        if (version != 1 || wins < 0 || losses < 0 || draftWins < 0 || bestFloor < 0
                || cleanWins < 0 || revengeWins < 0 || badges == null || badges.length != 10
                || rivals == null || rivals.length != 10 || bestTurns == null
                || bestTurns.length != 60 || bestSeconds == null || bestSeconds.length != 60
                || lastRecap == null || lastRecap.length() > 8000) {
            throw new IllegalArgumentException("Invalid trainer passport");
        }
        for (int badge : badges) if (badge < 0) throw new IllegalArgumentException("Invalid badge counter");
        for (int turns : bestTurns) if (turns < 0) throw new IllegalArgumentException("Invalid turn record");
        for (long time : bestSeconds) if (time < 0) throw new IllegalArgumentException("Invalid time record");
    }
}
