/*
 * Runs the join-time recovery steps in order: draft crash recovery first, then any pending level
 * restoration.
 */
package com.example.cobblechallenge.logic;

import net.minecraft.class_3222;

public final class PartyRecovery {
    private PartyRecovery() { }

    public static void onJoin(class_3222 player) {
        DraftHandler.checkCrashRecovery(player);
        LevelSyncBackupManager.restoreIfPending(player);
    }
}
