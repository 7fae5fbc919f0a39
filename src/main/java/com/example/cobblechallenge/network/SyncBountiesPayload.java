package com.example.cobblechallenge.network;

import com.example.cobblechallenge.logic.BountyRecord;
import com.example.cobblechallenge.logic.BountyType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The player's bounties of the day with their progress. */
public record SyncBountiesPayload(List<BountyRecord> bounties) implements class_8710 {
    public static final class_8710.class_9154<SyncBountiesPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "sync_bounties"));
    public static final class_9139<class_9129, SyncBountiesPayload> CODEC = new class_9139<class_9129, SyncBountiesPayload>() {
        @Override
        public SyncBountiesPayload decode(class_9129 buf) {
            int count = buf.method_10816();
            if (count < 0 || count > 32) throw new IllegalArgumentException("Invalid bounty count");
            List<BountyRecord> bounties = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                BountyRecord record = new BountyRecord(BountyType.valueOf(buf.method_10800(32)), buf.method_10800(256), buf.readInt());
                record.progress = buf.readInt();
                record.completed = buf.readBoolean();
                record.claimed = buf.readBoolean();
                bounties.add(record);
            }
            return new SyncBountiesPayload(bounties);
        }
        @Override
        public void encode(class_9129 buf, SyncBountiesPayload payload) {
            buf.method_10804(payload.bounties.size());
            for (BountyRecord record : payload.bounties) {
                buf.method_10788(record.type.name(), 32); buf.method_10788(record.param, 256);
                buf.writeInt(record.target); buf.writeInt(record.progress);
                buf.writeBoolean(record.completed); buf.writeBoolean(record.claimed);
            }
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
