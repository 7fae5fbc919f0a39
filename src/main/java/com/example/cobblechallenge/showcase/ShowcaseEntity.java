/*
 * Stores one showcase card on the block and keeps it in step with its owner. publish rebuilds the
 * card from the player's profile, team title and progression records. It ignores any player other
 * than the card's owner. When the card changes, it marks the entity dirty and notifies the world.
 * NBT keeps the card across saves, and the same NBT is sent to clients as initial chunk data and
 * in update packets.
 */
package com.example.cobblechallenge.showcase;

import com.example.cobblechallenge.logic.PrestigeManager;
import com.example.cobblechallenge.logic.ProgressionManager;
import com.example.cobblechallenge.logic.SpireLeaderboard;
import com.example.cobblechallenge.util.StreakManager;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

public final class ShowcaseEntity extends class_2586 {
    private ShowcaseCard card;

    public ShowcaseEntity(class_2338 pos, class_2680 state) { super(LeagueShowcase.ENTITY, pos, state); }

    public ShowcaseCard card() { return card; }

    void publish(class_3222 player, int cycleSlot) {
        var owner = player.method_5667();
        // The first player to publish becomes the owner, and other players can never overwrite the
        // card.
        if (card != null && !owner.equals(card.owner())) return;
        var slots = card == null ? ShowcaseCard.DEFAULT
                : cycleSlot < 0 ? card.slots() : card.cycle(cycleSlot);
        // A refresh is skipped while the owner's progression data is unavailable, but the first
        // card is still built.
        if (card != null && !ProgressionManager.available(owner)) return;
        var records = ProgressionManager.data(owner);
        var team = player.method_5781();
        var title = team != null && PrestigeManager.isPrestigeTeam(team.method_1197())
                ? class_124.method_539(team.method_1144().getString()).strip()
                : "";
        // The first signed texture property supplies the skin; without one, the card carries no
        // skin.
        var texture = player.method_7334().getProperties().get("textures").stream()
                .filter(property -> property.hasSignature()).findFirst();
        // Scores follow the Pin order. For seals, the low ten bits are kept and the highest set
        // bit is scored in tens: seals 0b101 give (32 - 29) × 10 = 30, none give 0, and the
        // maximum is 100.
        var next = new ShowcaseCard(owner, player.method_7334().getName(), title, slots, List.of(
                Math.max(records.bestFloor, SpireLeaderboard.getBestFloor(owner)),
                (32 - Integer.numberOfLeadingZeros(records.signatureSeals & 0x3ff)) * 10,
                StreakManager.getStreak(owner),
                records.draftWins,
                records.communityStamps), texture.map(property -> property.value()).orElse(""),
                texture.map(property -> property.signature()).orElse(""));
        // An identical card skips the save mark and the client update.
        if (next.equals(card)) return;
        card = next; method_5431();
        // Flag 2 sends the new state to clients; without this, viewers keep seeing the old card.
        if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        // Without a card, only the base data is written, so loading then restores null.
        super.method_11007(nbt, registries); if (card == null) return;
        nbt.method_25927("Owner", card.owner()); nbt.method_10582("Trainer", card.name()); nbt.method_10582("Title", card.title());
        if (!card.skin().isEmpty()) { nbt.method_10582("Skin", card.skin()); nbt.method_10582("SkinSig", card.signature()); }
        nbt.method_10572("Pins", card.slots()); nbt.method_10572("Scores", card.scores());
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // Missing keys read back as empty values, and the card constructor repairs any invalid
        // pins or scores.
        card = nbt.method_25928("Owner") ? new ShowcaseCard(nbt.method_25926("Owner"), nbt.method_10558("Trainer"), nbt.method_10558("Title"),
                Arrays.stream(nbt.method_10561("Pins")).boxed().toList(),
                Arrays.stream(nbt.method_10561("Scores")).boxed().toList(),
                nbt.method_10558("Skin"), nbt.method_10558("SkinSig")) : null;
    }

    /**
     * Initial chunk data reuses the full save NBT, so clients receive the card and skin along with
     * the block.
     */
    @Override public class_2487 method_16887(class_7225.class_7874 registries) { return method_38244(registries); }
    public class_2622 toUpdatePacket() { return class_2622.method_38585(this); }
    @Override public class_2596 method_38235() { return toUpdatePacket(); }
}
