/*
 * A stationary, invulnerable NPC whose master flag, temporary flag and fixed level live in tracked
 * data, so values set on the server reach every client copy. A right-click on a master starts
 * BattleHandler's Master battle for a server player; other challengers defer to the base
 * interaction. Level and master flag are written to and read from the entity's saved data; the
 * temporary flag is not.
 */
package com.example.cobblechallenge.entity;

import com.example.cobblechallenge.logic.BattleHandler;
import com.example.cobblechallenge.util.DialogueManager;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;

/**
 * A challenger NPC. Normal ones open the challenge screen on the client; the Master of Challenges
 * starts its raid battle on the server. Flags and level are tracked so client copies see them.
 */
public class ChallengeNpcEntity extends class_1314 {
    /**
     * Registered on this class so the keys follow the parent's tracked entries; their starting
     * values are set in method_5693 below.
     */
    private static final class_2940<Boolean> MASTER = class_2945.method_12791(ChallengeNpcEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> TEMPORARY = class_2945.method_12791(ChallengeNpcEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> FIXED_LEVEL = class_2945.method_12791(ChallengeNpcEntity.class, class_2943.field_13327);

    public ChallengeNpcEntity(class_1299<ChallengeNpcEntity> type, class_1937 world) {
        super(type, world);
        // NPCs stay where they are placed and cannot be hurt.
        method_5971();
        method_5684(true);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(MASTER, false);
        builder.method_56912(TEMPORARY, false);
        builder.method_56912(FIXED_LEVEL, 0);
    }

    public boolean isMaster() { return field_6011.method_12789(MASTER); }

    public void setMaster(boolean master) { field_6011.method_12778(MASTER, master); }

    /** Temporary NPCs (the event Master) are never saved as challengers. */
    public boolean isTemporary() { return field_6011.method_12789(TEMPORARY); }

    public void setTemporary(boolean temporary) { field_6011.method_12778(TEMPORARY, temporary); }

    /** 0 accepts any level; otherwise the one level (10..100) this NPC accepts. */
    public int getFixedLevel() { return field_6011.method_12789(FIXED_LEVEL); }

    public void setFixedLevel(int level) {
        // Anything 0 or below means any level; other values are clamped into 10..100, so 5 becomes
        // 10 and 150 becomes 100, while in-range values such as 35 are kept as they are.
        field_6011.method_12778(FIXED_LEVEL, level <= 0 ? 0 : Math.max(10, Math.min(100, level)));
    }

    public void showDialogue(String text, int ticks) {
        DialogueManager.show(this, text, ticks);
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Normal challengers are handled by the client's challenge screen.
        if (!isMaster()) return super.method_5992(player, hand);
        // Only a server-side player starts the battle; on the client the same click just returns
        // success.
        if (player instanceof class_3222 serverPlayer) BattleHandler.startMasterBattle(serverPlayer, this);
        return class_1269.field_5812;
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // The temporary flag is left out, so a reloaded NPC is never temporary.
        nbt.method_10569("FixedLevel", getFixedLevel());
        nbt.method_10556("Master", isMaster());
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Read back through the setters, so a stored level is clamped again; absent keys read as 0
        // and false, giving an any-level, non-master NPC.
        setFixedLevel(nbt.method_10550("FixedLevel"));
        setMaster(nbt.method_10577("Master"));
    }
}
