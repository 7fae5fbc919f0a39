/*
 * Shows one round of a six-pick team draft as side-by-side cards and sends the player's choice, a
 * reroll request or a pause to the server. A StartDraftPayload fills the screen's state through
 * applyView, and the layout method then builds one OptionCard and one select button per option,
 * plus the reroll and close buttons. Picks can come from a card click, a select button or a key,
 * and all of them go through pick. The processing flag and lockChoices stop a second request until
 * updateOptions brings the next offer. Advice arriving later adds portraits of earlier picks and
 * one hint per card, but only when it matches the current offer.
 */
package com.example.cobblechallenge.client.gui;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Species;
import com.example.cobblechallenge.logic.DraftAdvice;
import com.example.cobblechallenge.network.PauseDraftPayload;
import com.example.cobblechallenge.network.RerollDraftPayload;
import com.example.cobblechallenge.network.SelectDraftPickPayload;
import com.example.cobblechallenge.network.StartDraftPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_5250;
import net.minecraft.class_7919;

public class DraftScreen extends LeagueScreen {
    private int round;
    private List<StartDraftPayload.DraftOption> options;
    private final List<OptionCard> cards = new ArrayList<>();
    /**
     * Set by lockChoices and cleared only in updateOptions; while true it blocks further picks and
     * rerolls and stops closing from sending a pause.
     */
    private boolean processing = false;
    /**
     * Sent with every pick, reroll and pause, and compared with incoming advice, so each message
     * is tied to the offer it answers.
     */
    private long selectionId;
    private int rerollPrice;
    private int points;
    private boolean rerollsEnabled;
    private List<class_1799> portraits = List.of();
    private List<String> hints = List.of();

    /** Portraits of the picks so far and a pick-based hint per offered card. */
    public void advice(DraftAdvice.View v) {
        // Advice is dropped unless it is for this offer and holds exactly round - 1 picks, at most
        // five; for example, round 3 accepts only two picks.
        if (v == null || v.offer() != this.selectionId || v.picks() == null || v.picks().size() != this.round - 1 || v.picks().size() > 5) return;
        this.portraits = v.picks().stream().map(p -> {
            class_2960 id = class_2960.method_12829(p.species());
            Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
            // An unparsable id or an unknown species still yields a fallback stack, so the list
            // keeps one entry per pick and the portrait row stays in pick order.
            return species == null ? class_1799.field_8037 : PokemonItem.from(species.create(1), 1);
        }).toList();
        // Builds one hint per option in option order, so hints.get(i) belongs to card i.
        this.hints = this.options.stream().map(o -> DraftAdvice.hint(v.picks(), o.type1(), o.type2())).toList();
    }

    public DraftScreen(StartDraftPayload view) {
        super(class_2561.method_30163("Pokémon Draft"));
        applyView(view);
    }

    private void applyView(StartDraftPayload view) {
        // Advice belongs to a single offer, so it is cleared here until advice carrying the new
        // selectionId arrives.
        this.portraits = List.of();
        this.hints = List.of();
        this.round = view.round();
        this.options = view.options();
        this.selectionId = view.selectionId();
        this.rerollPrice = view.rerollPrice();
        this.points = view.points();
        this.rerollsEnabled = view.rerollsEnabled();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.cards.clear();
        int cardWidth = 142;
        int cardHeight = 244;
        int spacing = 14;
        // Three options give 142 * 3 + 14 * 2 = 454 px, so a 854 px wide screen starts the row at
        // x = 200; Math.max keeps zero options at a width of 0 rather than -14.
        int totalWidth = cardWidth * this.options.size() + spacing * Math.max(0, this.options.size() - 1);
        int startX = (this.field_22789 - totalWidth) / 2;
        int startY = (this.field_22790 - cardHeight) / 2 + 15;

        for (int i = 0; i < this.options.size(); i++) {
            this.cards.add(new OptionCard(startX + i * (cardWidth + spacing), startY, cardWidth, cardHeight, this.options.get(i), i));
            final int choice = i;
            // The button sits 218 px into the 244 px card, below the hint line drawn at 206, and
            // uses the copied index because the loop variable cannot be captured.
            this.method_37063(NeonButtonWidget.create(class_2561.method_43470("SELECT / " + (i + 1)), b -> this.pick(choice))
                    .primary().dimensions(startX + i * (cardWidth + spacing) + 10, startY + 218, cardWidth - 20, 20).build());
        }

        NeonButtonWidget reroll = NeonButtonWidget.create(class_2561.method_43470(this.rerollsEnabled
                ? "Reroll choices / " + this.rerollPrice + " CP" : "Rerolls disabled"), b -> {
            // Rechecked here because the button can still be clicked before lockChoices has
            // deactivated it.
            if (this.processing) return;
            this.lockChoices();
            ClientPlayNetworking.send(new RerollDraftPayload(this.selectionId, this.rerollPrice));
        }).tooltip(class_7919.method_47407(class_2561.method_43470("Replace this round's three choices. Already picked Pokémon are kept."))).dimensions(this.field_22789 / 2 - 120, this.field_22790 - 26, 240, 22).build();
        // With 40 CP and a price of 50 the button is built inactive even when rerolls are enabled.
        reroll.field_22763 = this.rerollsEnabled && this.points >= this.rerollPrice && !this.processing;
        this.method_37063(reroll);
        this.method_37063(NeonButtonWidget.create(class_2561.method_43470("Close"), b -> this.method_25419()).dimensions(this.field_22789 - 86, this.field_22790 - 26, 76, 22).build());
    }

    public void updateOptions(StartDraftPayload view) {
        this.applyView(view);
        this.processing = false;
        // Clearing processing before the layout runs again means the rebuilt reroll button can be
        // active and the new cards accept picks.
        this.method_25426();
    }

    @Override
    public void method_25419() {
        // Pause the draft on the server unless a pick or reroll has already been sent
        if (!this.processing && ClientPlayNetworking.canSend(PauseDraftPayload.ID)) {
            ClientPlayNetworking.send(new PauseDraftPayload(this.selectionId));
        }
        super.method_25419();
    }

    @Override
    protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        int centerX = this.field_22789 / 2;
        context.method_27534(this.field_22793, class_2561.method_43470("CHALLENGER / DRAFT").method_27692(class_124.field_1067), centerX, 8, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("Pick " + this.round + " / 6  -  Build your team").method_27692(class_124.field_1080), centerX, 20, 0xFFFFFF);
        // Each portrait takes 20 px, centred as a row: two portraits sit at centerX - 20 and
        // centerX.
        for (int i = 0; i < this.portraits.size(); i++) context.method_51427(this.portraits.get(i), centerX - this.portraits.size() * 10 + i * 20, 32);

        // Counts completed picks: round 1 shows an empty bar and round 6 shows 5/6.
        LeagueTheme.progress(context, this.field_22789 / 2 - 100, 50, 200, (this.round - 1) / 6.0, LeagueTheme.PURPLE);

        // Draw Challenge Points Label
        context.method_51433(this.field_22793, this.points + " CP", 12, this.field_22790 - 19, LeagueTheme.GOLD, false);

        for (OptionCard card : this.cards) {
            card.render(context, mouseX, mouseY, this.field_22793);
            // Hints may be missing or shorter than the card list, so the index check skips cards
            // without one.
            if (card.index < this.hints.size()) ArenaKit.center(context, this.field_22793, class_2561.method_43470(this.hints.get(card.index)), card.x + card.width / 2, card.y + 206, card.width - 6, LeagueTheme.CYAN);
        }

        super.renderContent(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        LeagueTheme.backdrop(context, this.field_22789, this.field_22790);
    }

    @Override
    protected boolean contentMouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 picks a card, and while a request is pending clicks fall through to the
        // parent handler.
        if (button == 0 && !processing) {
            for (OptionCard card : cards) {
                if (card.isHovered((int) mouseX, (int) mouseY)) {
                    pick(card.index);
                    return true;
                }
            }
        }
        return super.contentMouseClicked(mouseX, mouseY, button);
    }

    private void pick(int index) {
        if (this.processing) return;
        this.lockChoices();
        ClientPlayNetworking.send(new SelectDraftPickPayload(index, this.selectionId));
        // Closes after the sixth pick; processing is already true, so the close does not send a
        // pause for the finished draft.
        if (this.round == 6) this.method_25419();
    }

    private void lockChoices() {
        this.processing = true;
        // Deactivates every child widget of that type, and they stay inactive until updateOptions
        // rebuilds the layout.
        for (class_364 child : this.method_25396()) if (child instanceof class_339 widget) widget.field_22763 = false;
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        // Key codes 49 to 51 map to cards 0 to 2, and only when that many cards exist; pick itself
        // ignores keys while a request is pending.
        if (key >= 49 && key <= 51 && key - 49 < cards.size()) {
            pick(key - 49);
            return true;
        }
        return super.method_25404(key, scanCode, modifiers);
    }

    /**
     * Holds one card's screen rectangle, its option data and its position in the option list,
     * which is the index sent with a pick.
     */
    private static class OptionCard {
        int x, y, width, height, index;
        StartDraftPayload.DraftOption data;

        private class_1799 cachedIcon;

        OptionCard(int x, int y, int width, int height, StartDraftPayload.DraftOption data, int index) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.data = data;
            this.index = index;

            // Build the icon from the species, when it is known
            // An unknown species name leaves cachedIcon null, and render then skips the portrait.
            Species speciesData = PokemonSpecies.getByName(data.speciesName());
            if (speciesData != null) {
                // The species is created at level 100 only to build the portrait item stack.
                this.cachedIcon = PokemonItem.from(speciesData.create(100), 1);
            }
        }

        void render(class_332 context, int mouseX, int mouseY, class_327 tr) {
            boolean hovered = isHovered(mouseX, mouseY);
            int borderColor = hovered ? LeagueTheme.PURPLE : LeagueTheme.BORDER;
            int bgColor = hovered ? 0xFF253047 : LeagueTheme.PANEL;

            // Draw card frame
            context.method_25294(x, y, x + width, y + height, bgColor);
            context.method_49601(x, y, width, height, borderColor);
            // A 2 px accent strip just inside the top border.
            context.method_25294(x + 1, y + 1, x + width - 1, y + 3, LeagueTheme.PURPLE);

            // Draw Pokemon Name
            context.method_27534(tr, class_2561.method_43470(tr.method_27523(class_2561.method_43471(data.speciesTranslationKey()).getString(), width - 12)).method_27692(class_124.field_1067), x + width / 2, y + 10, -1);

            // Draw Pokemon Icon Portrait
            int iconSize = 40;
            int iconX = x + (width - iconSize) / 2;
            int iconY = y + 25;

            context.method_25294(iconX - 2, iconY - 2, iconX + iconSize + 2, iconY + iconSize + 2, 0x44FFFFFF);
            if (cachedIcon != null) {
                context.method_51448().method_22903();
                // Moves to the icon box centre, doubles the scale, then shifts back 8 units so the
                // 16 px item draws 32 px wide, centred in the 40 px box; the push and pop keep
                // this transform off later drawing.
                context.method_51448().method_46416(iconX + iconSize / 2, iconY + iconSize / 2, 0);
                context.method_51448().method_22905(2.0f, 2.0f, 1.0f);
                context.method_51448().method_46416(-8.0f, -8.0f, 0);
                context.method_51427(cachedIcon, 0, 0);
                context.method_51448().method_22909();
            }

            // Draw Type Badges (Using localized names)
            class_2561 type1 = class_2561.method_43471("cobblemon.type." + data.type1().toLowerCase(Locale.ROOT));
            class_5250 typeText = class_2561.method_43473().method_10852(type1).method_27692(class_124.field_1080);

            // A second type equal to "None" means there is only one type, so no separator or
            // second name is drawn.
            if (!data.type2().equals("None")) {
                class_2561 type2 = class_2561.method_43471("cobblemon.type." + data.type2().toLowerCase(Locale.ROOT));
                typeText.method_10852(class_2561.method_43470(" / ").method_27692(class_124.field_1063))
                        .method_10852(type2);
            }
            context.method_27534(tr, typeText, x + width / 2, y + 65, -1);

            // Draw Stats
            int statY = y + 85;
            renderStat(context, tr, "HP", data.hp(), x + 10, statY, 0xFFFF0000);
            renderStat(context, tr, "ATK", data.atk(), x + 10, statY + 12, 0xFFFF8800);
            renderStat(context, tr, "DEF", data.def(), x + 10, statY + 24, 0xFFFFFF00);
            renderStat(context, tr, "SPA", data.spa(), x + 10, statY + 36, 0xFF00AAFF);
            renderStat(context, tr, "SPD", data.spd(), x + 10, statY + 48, 0xFF00FF00);
            renderStat(context, tr, "SPE", data.spe(), x + 10, statY + 60, 0xFFFF00FF);

            // Draw move info sections
            int moveY = y + 156;
            context.method_27534(tr, class_2561.method_43470("Moves").method_27692(class_124.field_1065), x + width / 2, moveY, -1);

            // Shows at most four moves, each trimmed to the card width less 16 px.
            for (int i = 0; i < data.moves().size() && i < 4; i++) {
                String moveName = data.moves().get(i);
                moveName = tr.method_27523(moveName, width - 16);
                context.method_27534(tr, class_2561.method_43470(moveName).method_27692(class_124.field_1068), x + width / 2, moveY + 12 + i * 10, -1);
            }
        }

        private void renderStat(class_332 context, class_327 tr, String label, int value, int x, int y, int color) {
            // The bar fills in proportion to value / 255, so a value of 128 fills about half of
            // its 55 px.
            LeagueTheme.progress(context, x + 62, y + 3, 55, value / 255.0, color);
            tr.method_27521(label + ":", x, y, 0xFFAAAAAA, false, context.method_51448().method_23760().method_23761(), context.method_51450(), class_327.class_6415.field_33993, 0, 0xF000F0);
            tr.method_27521(String.valueOf(value), x + 35, y, 0xFFFFFFFF, false, context.method_51448().method_23760().method_23761(), context.method_51450(), class_327.class_6415.field_33993, 0, 0xF000F0);
        }

        boolean isHovered(int mouseX, int mouseY) {
            // Bounds are inclusive, so the right and bottom edge pixels still count as inside the
            // card.
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }
}
