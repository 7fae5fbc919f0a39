package com.example.cobblechallenge.network;

import com.example.cobblechallenge.util.CobbleChallengeConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The shop catalog, its tabs and prices, and the point settings the client shows. */
public record SyncShopPayload(List<CobbleChallengeConfig.ShopItem> shopItems, List<String> enabledShopTabs,
        int priceMaxIVs, int priceResetEVs, int priceShinyfy, int priceMysteryBox, boolean enableShop,
        boolean enableStreaks, boolean enableStreakDiscounts, int pointsBaseReward, int pointsPerTenLevels,
        int pointsLevel100Bonus, boolean enableStandardPoints) implements class_8710 {
    public static final class_8710.class_9154<SyncShopPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "sync_shop"));
    public static final class_9139<class_9129, SyncShopPayload> CODEC = new class_9139<class_9129, SyncShopPayload>() {
        @Override
        public SyncShopPayload decode(class_9129 buf) {
            // Counts are bounded before anything is allocated.
            int count = buf.method_10816();
            if (count < 0 || count > 1024) throw new IllegalArgumentException("Invalid shop item count");
            List<CobbleChallengeConfig.ShopItem> items = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                items.add(new CobbleChallengeConfig.ShopItem(buf.method_10800(256), buf.method_10800(256),
                        buf.method_10800(256), buf.readInt(), buf.readInt(), buf.method_10800(64)));
            }
            int tabs = buf.method_10816();
            if (tabs < 0 || tabs > 64) throw new IllegalArgumentException("Invalid shop tab count");
            List<String> enabledTabs = new ArrayList<>();
            for (int i = 0; i < tabs; i++) enabledTabs.add(buf.method_10800(64));
            return new SyncShopPayload(items, enabledTabs, buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readBoolean());
        }
        @Override
        public void encode(class_9129 buf, SyncShopPayload payload) {
            buf.method_10804(payload.shopItems.size());
            for (CobbleChallengeConfig.ShopItem item : payload.shopItems) {
                // A config item may leave its texture or category out.
                buf.method_10788(item.id, 256); buf.method_10788(item.name, 256);
                buf.method_10788(item.texture == null ? "" : item.texture, 256);
                buf.writeInt(item.price); buf.writeInt(item.quantity);
                buf.method_10788(item.category == null ? "" : item.category, 64);
            }
            buf.method_10804(payload.enabledShopTabs.size());
            for (String tab : payload.enabledShopTabs) buf.method_10788(tab, 64);
            buf.writeInt(payload.priceMaxIVs); buf.writeInt(payload.priceResetEVs);
            buf.writeInt(payload.priceShinyfy); buf.writeInt(payload.priceMysteryBox);
            buf.writeBoolean(payload.enableShop); buf.writeBoolean(payload.enableStreaks);
            buf.writeBoolean(payload.enableStreakDiscounts); buf.writeInt(payload.pointsBaseReward);
            buf.writeInt(payload.pointsPerTenLevels); buf.writeInt(payload.pointsLevel100Bonus);
            buf.writeBoolean(payload.enableStandardPoints);
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
