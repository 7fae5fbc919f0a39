/*
 * Parses a plain-text battle report into typed fields. The first line must be a header such as
 * VICTORY / ARENA / Lv 50, and later lines are matched by their prefixes. Any malformed or missing
 * required part yields the unrecognized fallback instead of an exception.
 */
package com.example.cobblechallenge.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record BattleRecapContent(boolean recognized, boolean victory, String mode, int level,
        int turns, long seconds, int points, List<String> loot, List<String> progress,
        boolean record, String recordNote) {
    private static final Pattern HEADER = Pattern.compile("^(VICTORY|DEFEAT) / ([A-Z]+) / Lv (\\d+)$");
    private static final Pattern TIME = Pattern.compile("^(\\d+) turns / (\\d+) seconds$");
    public static BattleRecapContent parse(String body) {
        try {
            // Splits on any line break; a null body throws here and the catch turns it into the
            // fallback.
            String[] lines = body.split("\\R");
            Matcher header = HEADER.matcher(lines[0]);
            if (!header.matches()) return fallback();
            int turns = 0, points = 0; long seconds = 0;
            boolean timedLine = false, pointsLine = false, lootLine = false, record = false;
            String recordNote = "";
            List<String> loot = new ArrayList<>(), progress = new ArrayList<>();
            for (int index = 1; index < lines.length; index++) {
                String line = lines[index].strip();
                if (line.isEmpty()) continue;
                Matcher match = TIME.matcher(line);
                if (match.matches()) {
                    // A later matching line overwrites earlier values; a number too large for its
                    // type throws NumberFormatException, which is caught below.
                    turns = Integer.parseInt(match.group(1));
                    seconds = Long.parseLong(match.group(2));
                    timedLine = true;
                } else if (line.startsWith("Challenge Points received: ")) {
                    points = Integer.parseInt(line.substring("Challenge Points received: ".length()));
                    pointsLine = true;
                } else if (line.startsWith("Items received: ")) {
                    String value = line.substring("Items received: ".length());
                    // Entries are split on comma plus space; the literal None gives an empty list
                    // but still counts as a present items line.
                    if (!value.equals("None")) loot.addAll(Arrays.asList(value.split(", ")));
                    lootLine = true;
                } else {
                    // Other lines go to progress, except a Personal records compare line, which
                    // becomes recordNote (last one wins); a NEW PERSONAL RECORD! line sets record
                    // and also stays in progress.
                    if (line.startsWith("Personal records compare ")) recordNote = line;
                    else {
                        progress.add(line);
                        record |= line.equals("NEW PERSONAL RECORD!");
                    }
                }
            }
            int level = Integer.parseInt(header.group(3));
            // Time, points and items lines are all required; points must be non-negative and level
            // between 1 and 100.
            if (!timedLine || !pointsLine || !lootLine || points < 0 || level < 1 || level > 100)
                return fallback();
            return new BattleRecapContent(true, header.group(1).equals("VICTORY"), header.group(2),
                    level, turns, seconds, points, List.copyOf(loot), List.copyOf(progress),
                    record, recordNote);
        } catch (RuntimeException ignored) { return fallback(); }
    }
    /**
     * Splits seconds into minutes and remainder, e.g. 125 gives 2m 5s.
     */
    public String duration() { return seconds / 60 + "m " + seconds % 60 + "s"; }
    private static BattleRecapContent fallback() {
        return new BattleRecapContent(false, false, "", 0, 0, 0, 0, List.of(), List.of(), false, "");
    }
}
