/*
 * Saves JSON files on one background daemon thread while callers keep working. submit turns the
 * value into a Gson tree on the calling thread, stores it in queued under its file and schedules
 * flush on the worker. flush takes the whole map as one batch under the IO lock. writeCritical and
 * cancel take the same lock, so a direct write waits for a running batch and drops its file's
 * pending snapshot first. Failed writes go back into queued for the next flush.
 */
package com.example.cobblechallenge.util;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Writes JSON documents off the server thread. A submitted value is copied into a JSON tree at once,
 * so later changes to the live object do not reach the queued write; a newer snapshot of the same
 * file replaces an older one still waiting.
 */
public final class DeferredJsonWriter {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Insertion order sets write order in a batch; a put for a file already waiting keeps its
     * place but swaps in the newer tree. When both locks are held, IO is always taken first, then
     * queued.
     */
    private static final Map<File, JsonElement> queued = new LinkedHashMap<>();
    /** Held for every disk write, so a queued write never lands after a newer direct one. */
    private static final Object IO = new Object();
    /**
     * One worker thread runs scheduled flushes one at a time; as a daemon it does not keep the JVM
     * running at shutdown.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "cobble_challenge-writer");
        thread.setDaemon(true);
        return thread;
    });

    private DeferredJsonWriter() {}

    /** Queues a snapshot of the value; false when it cannot be taken or queued, so callers stay dirty. */
    public static boolean submit(File file, Object value) {
        JsonElement snapshot;
        try {
            snapshot = GSON.toJsonTree(value);
        } catch (RuntimeException e) {
            CobbleChallengeMod.LOGGER.error("Could not snapshot {} for saving", file, e);
            return false;
        }
        synchronized (queued) {
            queued.put(file, snapshot);
        }
        try {
            // Every submit schedules a flush; a flush that finds the map already drained by an
            // earlier one simply writes nothing.
            WORKER.execute(DeferredJsonWriter::flush);
            return true;
        } catch (RejectedExecutionException e) {
            synchronized (queued) {
                // The two-argument remove leaves alone a newer snapshot of the same file that
                // another caller queued in the meantime.
                queued.remove(file, snapshot);
            }
            return false;
        }
    }

    /** Writes now, dropping any queued write of the same file; true when the file was written. */
    public static boolean writeCritical(File file, Object value, String label) {
        synchronized (IO) {
            cancel(file);
            return AtomicFileHelper.writeJson(file, GSON, value, label);
        }
    }

    /** Drops a queued write of the file, waiting for a write already in progress. */
    public static void cancel(File file) {
        synchronized (IO) {
            synchronized (queued) {
                queued.remove(file);
            }
        }
    }

    /** Writes everything queued. A failed write stays queued for the next flush unless replaced. */
    public static void flush() {
        synchronized (IO) {
            Map<File, JsonElement> batch;
            synchronized (queued) {
                batch = new LinkedHashMap<>(queued);
                queued.clear();
            }
            batch.forEach((file, json) -> {
                if (!AtomicFileHelper.writeJson(file, GSON, json, file.getName())) {
                    synchronized (queued) {
                        // putIfAbsent keeps a snapshot submitted during this batch instead of
                        // overwriting it with the older one that failed.
                        queued.putIfAbsent(file, json);
                    }
                }
            });
        }
    }
}
