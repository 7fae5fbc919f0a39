/*
 * Sends a map of trainer ids to levels. The compact constructor checks every map, whether it comes
 * from a caller or is freshly decoded: the entry count against TrainerRegistration.LIMIT, each id
 * through TeamDefinition.identifier, and each level through validLevel. The wire form is a count
 * followed by pairs of an id string of up to 160 characters and a level byte.
 */
package com.example.cobblechallenge.network;

import com.example.cobblechallenge.logic.TeamDefinition;
import com.example.cobblechallenge.logic.TrainerRegistration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerListPayload(Map<String, Integer> trainers) implements class_8710 {
    public static final class_8710.class_9154<TrainerListPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "trainer_list"));
    public static final class_9139<class_9129, TrainerListPayload> CODEC =
            class_9139.method_56438(TrainerListPayload::write, TrainerListPayload::read);

    public TrainerListPayload {
        if (trainers.size() > TrainerRegistration.LIMIT) throw new IllegalArgumentException("Too many trainers");
        trainers.forEach((id, level) -> {
            // The result is discarded; the call only serves as a check that can throw on a bad id.
            TeamDefinition.identifier(id);
            if (!TrainerRegistration.validLevel(level)) throw new IllegalArgumentException("Invalid trainer level");
        });
        // Map.copyOf gives an immutable map and throws on null keys or values.
        trainers = Map.copyOf(trainers);
    }

    private static TrainerListPayload read(class_9129 buf) {
        // Bad counts are rejected before any entry is read, so the loop never runs past the
        // trainer limit.
        var count = buf.method_10816(); if (count < 0 || count > TrainerRegistration.LIMIT) throw new IllegalArgumentException("Invalid trainer count");
        var result = new HashMap<String, Integer>();
        // put returns the earlier value for a repeated id, which turns a duplicate into an error
        // instead of a silent overwrite.
        for (var i = 0; i < count; i++)
            if (result.put(buf.method_10800(160), buf.readUnsignedByte() & 0xff) != null)
                throw new IllegalArgumentException("Duplicate trainer");
        // The constructor validates the decoded ids and levels again.
        return new TrainerListPayload(result);
    }

    private void write(class_9129 buf) {
        buf.method_10804(trainers.size());
        trainers.forEach((id, level) -> { buf.method_10788(id, 160); buf.method_52997(level); });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
