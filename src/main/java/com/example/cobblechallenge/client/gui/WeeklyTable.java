/*
 * Parses the weekly score table from a feature payload. It returns null rather than throwing
 * whenever the input is not a well-formed table.
 */
package com.example.cobblechallenge.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public record WeeklyTable(String week, List<Row> rows) {
    public record Row(String trainer, int turns, long seconds) {}

    public static WeeklyTable read(String key, String value) {
        // The key must be "table1:" plus an ISO date. The value must be a JSON array of at most 20
        // triples of trainer, turns and seconds, with a non-blank name, turns of at least 1 and
        // non-negative seconds. Any other shape, or any parse exception, yields null.
        if (!key.startsWith("table1:") || value.isEmpty()) return null;
        try {
            String week = LocalDate.parse(key.substring(7)).toString();
            JsonArray arr = JsonParser.parseString(value).getAsJsonArray();
            if (arr.size() > 20) return null;
            ArrayList<Row> rows = new ArrayList<>();
            for (JsonElement entry : arr) {
                JsonArray r = entry.getAsJsonArray();
                if (r.size() != 3) return null;
                Row row = new Row(r.get(0).getAsString(), r.get(1).getAsInt(), r.get(2).getAsLong());
                if (row.trainer().isBlank() || row.turns() < 1 || row.seconds() < 0) return null;
                rows.add(row);
            }
            return new WeeklyTable(week, List.copyOf(rows));
        } catch (RuntimeException malformed) {
            return null;
        }
    }
}
