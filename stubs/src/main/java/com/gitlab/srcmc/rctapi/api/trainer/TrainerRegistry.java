// Stand-in for rctapi's TrainerRegistry (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api.trainer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/** Trainers by id; registering an id again replaces its trainer. */
public final class TrainerRegistry {
    private final Map<String, Trainer> trainers = new ConcurrentHashMap<>();

    public TrainerNPC registerNPC(String id, TrainerNPC trainer) {
        trainers.put(id, trainer);
        return trainer;
    }

    public TrainerPlayer registerPlayer(String id, class_3222 player) {
        TrainerPlayer trainer = new TrainerPlayer(player);
        trainers.put(id, trainer);
        return trainer;
    }

    /** The trainer of that id when it has that type, else null. */
    public <T extends Trainer> T getById(String id, Class<T> type) {
        Trainer trainer = trainers.get(id);
        return type.isInstance(trainer) ? type.cast(trainer) : null;
    }

    public Trainer unregisterById(String id) { return trainers.remove(id); }
}
