/*
 * Draws the relay-styled Infinite Spire panel. The left side shows the selected party member's
 * portrait, name and typing, and the right side shows the floor, the record, the next boss and a
 * five-floor track. Below them sit the party slot buttons and the action buttons, all positioned
 * by RelayLayout. Initialisation builds the buttons from the layout's controls for the current
 * ongoing, perk and confirming state. Every tenth tick the screen re-reads the client party into
 * per-slot caches, and drawing reads only those caches and the selected index. Actions are passed
 * to SpireScreen.activate with the npc value, except KEEP, ABANDON and SKY, which this screen
 * handles itself.
 */
package com.example.cobblechallenge.client.gui;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4587;
import net.minecraft.class_7919;

final class RelaySpireScreen extends LeagueScreen {
    /**
     * Prefixes "textures/" under the cobblemon namespace, so callers pass paths relative to the
     * textures folder.
     */
    private static class_2960 cobble(String path) {
        return class_2960.method_60655("cobblemon", "textures/" + path);
    }
    private static final class_2960 FOREST =
            cobble("gui/pc/wallpaper/biome/wallpaper_biome_forest.png");
    private static final class_2960 BALL =
            cobble("item/poke_balls/poke_ball.png");
    private static final class_2960 MEDAL =
            cobble("gui/mark/ribbon_battle_tower_master.png");

    private static final int INK = 0xFF253536;
    private static final int SHELL = 0xFF303C44;
    private static final int PAPER = 0xFFF6F3DF;
    private static final int MINT = 0xFFA1EBC0;
    private static final int WHITE = 0xFFF5F6EC;
    private static final int EDGE = 0xFF172327;

    /**
     * Picks "continue" or "begin" and the healing-rule text, and when false the shown floor is
     * forced to 1.
     */
    private final boolean ongoing;

    private final boolean perk;
    private final int current;
    private final int best;
    private final int npc;
    /**
     * party, species, aspects, icons and slots are parallel arrays indexed by party slot 0 to 5.
     * species and aspects record what each icon was built from.
     */
    private final Pokemon[] party = new Pokemon[6];
    private final Species[] species = new Species[6];

    /**
     * Starts as six empty sets in a resizable list, because a plain nCopies list would reject the
     * set calls in refreshParty.
     */
    private final List<Set<String>> aspects = new ArrayList<>(Collections.nCopies(6, Set.of()));
    private final class_1799[] icons = new class_1799[6];
    private final class_4185[] slots = new class_4185[6];
    private RelayLayout layout;
    /**
     * -1 means no party member is shown, and drawing checks for this before indexing party or
     * icons.
     */
    private int selected = -1;
    private int ticks;
    /**
     * Set true by ABANDON and false by KEEP. It changes both the controls the layout returns and
     * the text drawn, so flipping it needs a widget rebuild.
     */
    private boolean confirming;

    RelaySpireScreen(boolean ongoing, int floor, int best, int npc, boolean perk) {
        super(class_2561.method_43470("Infinite Spire"));
        this.ongoing = ongoing;
        // For example, ongoing false with floor 7 gives 1, and ongoing true with floor 0 also
        // gives 1.
        this.current = ongoing ? Math.max(1, floor) : 1;
        this.best = Math.max(0, best);
        this.npc = npc;
        this.perk = perk;
        // Every icon starts as the empty stack, so slot drawing never meets a null entry.
        Arrays.fill(icons, class_1799.field_8037);
    }

    private static class_2561 tr(String key, Object... args) {
        return class_2561.method_43469("cobble_challenge.spire." + key, args);
    }

    /**
     * A missing party store, or a store with fewer than six slots, yields null entries. Species is
     * compared by reference and aspects by set equality, so an icon item is rebuilt only when one
     * of them changes. Slot buttons exist only after initialisation, so earlier calls update the
     * caches alone.
     */
    private void refreshParty() {
        var clientParty = CobblemonClient.INSTANCE.getStorage().getParty();
        for (int i = 0; i < 6; i++) {
            Pokemon p = clientParty != null && i < clientParty.getSlots().size()
                    ? clientParty.get(i) : null;
            var visibleSpecies = p == null ? null : p.getSpecies();
            var visibleAspects = p == null ? Set.<String>of() : p.getAspects();
            // Only rebuild the icon when the visible species or aspects changed
            if (species[i] != visibleSpecies || !aspects.get(i).equals(visibleAspects)) {
                species[i] = visibleSpecies;
                // Keeps an immutable copy, so a later change to the Pokemon's own aspect set shows
                // up as a difference on the next pass.
                aspects.set(i, Set.copyOf(visibleAspects));
                icons[i] = p == null ? class_1799.field_8037 : PokemonItem.from(p);
            }
            party[i] = p;
            if (slots[i] != null) {
                // Empty slots are deactivated so they cannot be pressed or selected.
                slots[i].field_22763 = p != null;
                class_2561 name = p == null ? tr("empty_slot") : p.getDisplayName(false);
                // The label and tooltip are replaced only when the name actually differs.
                if (!name.equals(slots[i].method_25369())) {
                    slots[i].method_25355(name);
                    slots[i].method_47400(class_7919.method_47407(name));
                }
            }
        }
        // Checking selected < 0 first avoids reading party[-1]. For example, if selection is 2 and
        // slot 2 empties while slot 0 is empty and slot 1 is filled, selection moves to 1. If the
        // party is empty it stays -1.
        if (selected < 0 || party[selected] == null) {
            selected = -1;
            for (int i = 0; i < 6; i++) if (party[i] != null) {
                selected = i; break;
            }
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // The counter is incremented before the modulus, so the refresh runs on ticks 10, 20, 30
        // and so on.
        if (++ticks % 10 == 0) {
            refreshParty();
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Recomputed on every initialisation, so a resize re-centres the panel and its buttons.
        layout = RelayLayout.centered(this.field_22789, this.field_22790);
        for (SpireLayout.Control control : layout.controls(ongoing, perk, confirming)) {
            String action = control.action();
            if (action.startsWith("SLOT")) {
                // "SLOTn" carries the party slot index as its fifth character
                int i = action.charAt(4) - '0';
                slots[i] = method_37063(new RelayButton(
                        control, class_2561.method_43473(), b -> selected = i, i));
                continue;
            }
            class_2561 label = tr(switch (action) {
                case "START" -> ongoing ? "continue" : "begin";
                case "KEEP" -> "keep";
                case "ABANDON" -> "abandon";
                case "CLOSE" -> "close";
                case "SKY" -> "use_sky";
                case "CONFIRM" -> "confirm";
                case "PERK_REST" -> "rest";
                case "PERK_RECOVERY" -> "recovery";
                case "PERK_RISK" -> "risk";
                // Any other control name aborts initialisation, so the layout may only emit the
                // names listed here.
                default -> throw new IllegalStateException(action);
            });
            class_4185 b = method_37063(new RelayButton(control, label, press -> {
                switch (action) {
                    // ABANDON enters the confirm state and KEEP leaves it. The rebuild then asks
                    // the layout for the controls of the new state.
                    case "ABANDON", "KEEP" -> { confirming = action.equals("ABANDON"); method_41843(); }
                    // CONFIRM is what actually sends ABANDON, after the player has seen the
                    // abandon question.
                    case "CONFIRM" -> SpireScreen.activate(RelaySpireScreen.this, "ABANDON", npc);
                    case "SKY" -> {
                        // Records the non-relay theme choice, then opens SpireScreen with the same
                        // run values.
                        SpireThemeChoice.select(false);
                        field_22787.method_1507(new SpireScreen(ongoing, current, best, npc, perk));
                    }
                    default -> SpireScreen.activate(RelaySpireScreen.this, action, npc);
                }
            }, -1));
            b.method_47400(class_7919.method_47407(label));
        }
        // Runs after the slot buttons exist, so they get their names and active state at once
        // instead of on the tenth tick.
        refreshParty();
    }

    /**
     * Replaces the stock widget look. A slot of 0 or more draws that party slot's icon, and -1
     * draws a text label.
     */
    private final class RelayButton extends class_4185 {
        final int slot;
        final boolean primary;

        RelayButton(SpireLayout.Control p, class_2561 text, class_4185.class_4241 press, int slot) {
            super(p.x(), p.y(), p.width(), p.height(), text, press, field_40754);
            this.slot = slot;
            this.primary = p.primary();
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
            int x = method_46426();
            int y = method_46427();
            int w = method_25368();
            int h = method_25364();
            boolean pick = slot >= 0 && slot == selected;
            boolean focus = field_22763 && (method_49606() || method_25370());
            g.method_25294(x, y, x + w, y + h, EDGE);
            // The fill colour is chosen in priority order: primary, then the selected slot, then
            // active, then the shell colour. The outer fill one pixel wider than this forms the
            // border.
            g.method_25294(x + 1, y + 1, x + w - 1, y + h - 2,
                    primary ? MINT : pick ? -12424354 : field_22763 ? -12562346 : SHELL);
            if (pick) {
                g.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, MINT);
            }
            if (focus) {
                g.method_49601(x, y, w, h, primary ? WHITE : MINT);
            }
            // Primary labels are centred in ink when they fit within a 6 px margin on each side,
            // and otherwise use SkyLeagueText.centered in that padded box. For example, at w 100 a
            // 90 px label exceeds 88, so the fallback is used.
            if (slot < 0 && primary) {
                class_2561 label = method_25369();
                if (field_22793.method_27525(label) <= w - 12) {
                    g.method_51439(field_22793, label, x + (w - field_22793.method_27525(label)) / 2,
                            y + (h - 9) / 2, INK, false);
                } else {
                    SkyLeagueText.centered(g, field_22793, label,
                            new SpireLayout.Box(x + 6, y + 2, w - 12, h - 4), INK, 1f);
                }
            } else if (slot < 0) {
                method_49604(g, field_22793, 4, WHITE);
            } else if (!icons[slot].method_7960()) {
                // A 28 px icon is centred horizontally and placed 3 px from the top.
                item(g, icons[slot], x + (w - 28) / 2, y + 3, 28);
            } else {
                // An en dash marks a slot with no icon.
                g.method_25300(field_22793, "\u2013", x + w / 2, y + h / 2 - 4, -5917262);
            }
        }
    }

    /**
     * Items render at 16 px, so scaling by size/16 draws them at size. For example, 116 gives a
     * factor of 7.25. The pop is in a finally block so a failed draw cannot leave the transform
     * applied to everything drawn after it.
     */
    private static void item(class_332 g, class_1799 stack, int x, int y, int size) {
        class_4587 matrices = g.method_51448();
        matrices.method_22903();
        try {
            matrices.method_46416(x, y, 0.0F);
            matrices.method_22905(size / 16f, size / 16f, 1.0F);
            g.method_51427(stack, 0, 0);
        } finally {
            matrices.method_22909();
        }
    }

    /**
     * x and y are relative to the layout origin, which is added here.
     */
    private void text(class_332 g, class_2561 text, int x, int y,
                      int width, int height, int color, float scale) {
        SkyLeagueText.centered(
                g, field_22793, text, new SpireLayout.Box(layout.x() + x, layout.y() + y, width, height),
                color, scale);
    }

    @Override
    protected void renderContent(class_332 g, int mouseX, int mouseY, float partialTick) {
        method_25420(g, mouseX, mouseY, partialTick);
        int x = layout.x();
        int y = layout.y();
        g.method_25294(x, y, x + RelayLayout.W, y + RelayLayout.H, EDGE);
        g.method_25294(x + 2, y + 2, x + 478, y + 302, SHELL);
        g.method_25293(BALL, x + 9, y + 8, 16, 16, 0.0F, 0.0F, 16, 16, 16, 16);
        g.method_51433(field_22793, "COBBLEMON CHALLENGER", x + 31, y + 12, WHITE, false);
        // The wallpaper texture, 174 by 155, is stretched over a 222 by 168 area.
        g.method_25293(FOREST, x + 4, y + 32, 222, 168, 0.0F, 0.0F, 174, 155, 174, 155);
        if (selected >= 0) {
            // Clipping keeps the 116 px portrait inside the wallpaper, above the name band that
            // starts at y+164.
            g.method_44379(x + 4, y + 32, x + 226, y + 169);
            try {
                item(g, icons[selected], x + 58, y + 35, 116);
            } finally {
                g.method_44380();
            }
        }
        g.method_25294(x + 4, y + 164, x + 226, y + 200, -215991758);
        text(g, selected < 0 ? tr("empty_party") : party[selected].getDisplayName(false),
                10, 166, 210, 17, WHITE, 1.55f);
        if (selected >= 0) {
            Pokemon p = party[selected];
            // A copy of the primary type's name is made so that appending " / " and the secondary
            // type does not alter the type's own text.
            var types = p.getPrimaryType().getDisplayName().method_27661();
            if (p.getSecondaryType() != null) {
                types.method_27693(" / ").method_10852(p.getSecondaryType().getDisplayName());
            }
            text(g, tr("partner_line", p.getSpecies().getNationalPokedexNumber(), types),
                    10, 184, 210, 13, MINT, 1f);
        }
        g.method_25294(x + 228, y + 32, x + 476, y + 200, PAPER);
        text(g, tr("relay"), 235, 38, 234, 15, -12032163, 1f);
        text(g, class_2561.method_43470("Infinite Spire"), 235, 54, 234, 25, INK, 2.25f);
        // While a perk is being chosen, the floor details give way to the perk prompt, unless an
        // abandon is being confirmed.
        if (perk && !confirming) {
            text(g, tr("choose_perk"), 235, 79, 234, 14, INK, 1f);
        } else {
            text(g, tr("floor"), 237, 81, 93, 12, INK, 1f);
            text(g, class_2561.method_43470("" + current), 237, 95, 93, 25, INK, 2.2f);
            g.method_25293(MEDAL, x + 334, y + 90, 25, 25, 0.0F, 0.0F, 32, 32, 32, 32);
            text(g, tr("record"), 363, 82, 105, 12, INK, 1f);
            text(g, class_2561.method_43470("" + best), 363, 98, 105, 19, INK, 1.65f);
            text(g, tr("next_boss", SpireLayout.nextBoss(current)), 235, 123, 234, 16, INK, 1.2f);
            // Draws five markers 47 px apart, numbered from SpireLayout.firstFloor(current). The
            // marker equal to current and the fifth marker each get their own colour. For example,
            // if firstFloor gave 6 and current were 8, the markers would read 6 to 10, with the
            // third marked as current.
            long first = SpireLayout.firstFloor(current);
            g.method_25294(x + 258, y + 145, x + 448, y + 147, -6575205);
            for (int i = 0; i < 5; i++) {
                int px = x + 258 + i * 47;
                long f = first + i;
                g.method_25294(px - 4, y + 142, px + 4, y + 150,
                        f == current ? -14521262 : i == 4 ? -5344467 : -8875899);
                // text() adds layout.x back, so px - x - 22 yields a 44 px box centred on the
                // marker. For example, i = 2 gives a box from 330 to 374.
                text(g, class_2561.method_43470("" + f), px - x - 22, 152, 44, 12, INK, 1f);
            }
            text(g, tr("bag_rule"), 235, 172, 234, 12, INK, 1f);
            text(g, tr(ongoing ? "healing_rule" : "initial_healing_rule"),
                    235, 185, 234, 12, INK, 1f);
        }
        text(g, tr("my_party"), 8, 215, 108, 36, WHITE, 1.15f);
        if (confirming) {
            text(g, tr("abandon_question"), 10, 252, 461, 15, MINT, 1f);
        }
        // Called last so whatever LeagueScreen draws lands on top of the panel.
        super.renderContent(g, mouseX, mouseY, partialTick);
    }
}
