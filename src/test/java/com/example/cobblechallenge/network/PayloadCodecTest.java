/*
 * Tests that network payload codecs encode and decode each value to an equal one, using a buffer
 * wrapped around an unpooled Netty buffer. They also check that decoding consumes exactly the
 * bytes written. Values are set at the largest lengths the code sends, and one string is made too
 * long to show it is refused.
 */
package com.example.cobblechallenge.network;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.logic.BountyRecord;
import com.example.cobblechallenge.logic.BountyType;
import com.example.cobblechallenge.logic.LeaderboardManager;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Set;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    /**
     * Encodes into a fresh buffer and decodes from the same one. Bytes left over mean the decoder
     * reads less than the encoder writes, and the test fails.
     */
    private static <T> T roundTrip(class_9139<class_9129, T> codec, T value) {
        var buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, value);
        T decoded = codec.decode(buf);
        assertEquals(0, buf.readableBytes(), "decode reads exactly what encode wrote");
        return decoded;
    }

    @Test
    void recordPayloadsSurviveTheirCodecsAtTheLongestLengthsSent() {
        // The body is 24,007 characters, the key 256 and the value 4096.
        var view = new FeatureViewPayload("history_turn", "~tab:1\n" + "x".repeat(24_000), "k".repeat(256), "v".repeat(4096));
        assertEquals(view, roundTrip(FeatureViewPayload.CODEC, view));
        // The second field is exactly 256 characters.
        var action = new FeatureActionPayload("admin_apply", "shop:" + "a".repeat(251), "{}".repeat(2048));
        assertEquals(action, roundTrip(FeatureActionPayload.CODEC, action));
        var start = new StartBattlePayload(100, 42, true, false, true, true);
        assertEquals(start, roundTrip(StartBattlePayload.CODEC, start));
        // Long.MIN_VALUE checks that the full range of the long survives.
        var reroll = new RerollDraftPayload(Long.MIN_VALUE, 3200);
        assertEquals(reroll, roundTrip(RerollDraftPayload.CODEC, reroll));
        var titles = new OpenTitleScreenPayload("cc_clean", Set.of("cc_clean", "cc_summit"));
        assertEquals(titles, roundTrip(OpenTitleScreenPayload.CODEC, titles));
        // A payload with no fields still round-trips.
        assertEquals(new BuyGachaPayload(), roundTrip(BuyGachaPayload.CODEC, new BuyGachaPayload()));
        // A string over its limit is refused rather than cut.
        assertThrows(RuntimeException.class, () -> roundTrip(FeatureActionPayload.CODEC, new FeatureActionPayload("x".repeat(33), "", "")));
    }

    @Test
    void listPayloadsKeepEveryElement() {
        var option = new StartDraftPayload.DraftOption("garchomp", "Garchomp", "Dragon", "Ground", 108, 130, 95, 80, 85, 102,
                List.of("Earthquake", "Dragon Claw", "Swords Dance", "Stone Edge"));
        // Three identical options must all come back, so the list is not de-duplicated.
        var draft = new StartDraftPayload(6, List.of(option, option, option), 7L, 400, 1234, true);
        assertEquals(draft, roundTrip(StartDraftPayload.CODEC, draft));

        // Built from the shop items and tabs currently in CobbleChallengeConfig, so the sizes are
        // compared rather than fixed numbers.
        var shop = new SyncShopPayload(CobbleChallengeConfig.shopItems, CobbleChallengeConfig.enabledShopTabs, 1, 2, 3, 4,
                true, true, false, 5, 6, 7, false);
        var decodedShop = roundTrip(SyncShopPayload.CODEC, shop);
        assertEquals(shop.shopItems().size(), decodedShop.shopItems().size());
        // The last item is checked so that a list cut short would fail.
        var last = decodedShop.shopItems().getLast();
        assertEquals(shop.shopItems().getLast().id, last.id);
        assertEquals(shop.shopItems().getLast().price, last.price);
        assertEquals(shop.enabledShopTabs(), decodedShop.enabledShopTabs());
        // 7 is the twelfth constructor argument.
        assertEquals(7, decodedShop.pointsLevel100Bonus());

        var board = new SyncLeaderboardPayload(50, List.of(new LeaderboardManager.LeaderboardEntry(
                "00000000-0000-0000-0000-000000000001", "Ash", 12)), 1);
        var decodedBoard = roundTrip(SyncLeaderboardPayload.CODEC, board);
        assertEquals("Ash", decodedBoard.entries().getFirst().name);
        assertEquals(12, decodedBoard.entries().getFirst().streak);

        var bounty = new BountyRecord(BountyType.SHOP_ADDICT, "3", 3);
        // After 3 progress the bounty reports completed, and that state must survive the codec.
        bounty.addProgress(3);
        var decodedBounty = roundTrip(SyncBountiesPayload.CODEC, new SyncBountiesPayload(List.of(bounty))).bounties().getFirst();
        assertEquals(BountyType.SHOP_ADDICT, decodedBounty.type);
        assertTrue(decodedBounty.completed);
        assertEquals(3, decodedBounty.progress);
    }
}
