/*
 * Shows a Fronts course briefing: a level picker for a fresh run or progress for a running one,
 * two team cards, the battle rules and a status line. Its buttons send fronts_play, fronts_cycle
 * or fronts_leave for this course through FeatureClientRequests. The constructor rejects payloads
 * whose size, level or roster length do not fit, which keeps the six-slot arrays and the 2 × size
 * loops in range. refreshParty fills party, portraits and names from the local client party at
 * build time and every 10 ticks, and renderContent only reads those arrays.
 */
package com.example.cobblechallenge.client.gui;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.client.FeatureClientRequests;
import com.example.cobblechallenge.network.JournalPayload;

import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5481;

public final class FrontsBriefingScreen extends JournalDesk {
    private final JournalPayload.Fronts view;
    /**
     * True for the states start and choose, meaning no team is registered yet and the roster must
     * be empty.
     */
    private final boolean fresh;
    /**
     * Indexed by slot: team A uses 0 to size-1 and team B uses size to 2×size-1.
     */
    private final Pokemon[] party = new Pokemon[6];
    private final class_1799[] portraits = new class_1799[6];
    private final String[] names = new String[6];
    private int selected, ticks;

    @Override
    ArenaKit.Tab tab() {
        return ArenaKit.Tab.FRONTS;
    }


    public FrontsBriefingScreen(JournalPayload.Fronts view) {
        super(JournalPage.FRONTS); this.view = view; fresh = "start".equals(view.state()) || "choose".equals(view.state());
        // Size 1 to 3 keeps the slot count at six or fewer. A running run lists one roster UUID
        // per slot, so size 2 needs 4 entries.
        if (view.size() < 1 || view.size() > 3 || view.level() < 1 || view.level() > 100 || view.roster().size() != (fresh ? 0 : 2 * view.size()))
            throw new IllegalArgumentException("Invalid team slots");
        selected = view.selectedLevel();
    }

    // Fresh runs show the first party slots; running ones look up the registered roster by UUID
    private void refreshParty() {
        ClientParty local = CobblemonClient.INSTANCE.getStorage().getParty();
        // A fresh run takes party slots in order. A running run searches all six party slots for
        // each roster UUID and leaves null when none matches.
        for (int i = 0; i < 2 * view.size(); i++) {
            Pokemon member = null;
            if (local != null) {
                if (!fresh) for (int j = 0; j < 6; j++) { Pokemon p = local.get(j); if (p != null && view.roster().get(i).equals(p.getUuid())) { member = p; break; } }
                else member = local.get(i);
            }
            // The portrait item is rebuilt only when the slot's Pokemon object changes or was
            // never set, so the 10-tick refresh reuses existing items.
            if (member != party[i] || portraits[i] == null) { party[i] = member; portraits[i] = member == null ? class_1799.field_8037 : PokemonItem.from(member); }
            names[i] = member == null ? fresh ? "Empty slot" : "Not in party" : member.getDisplayName(false).getString();
        }
    }

    @Override public void method_25393() { super.method_25393(); if (++ticks % 10 == 0) refreshParty(); }

    @Override
    protected void method_25426() {
        super.method_25426(); refreshParty();
        if (fresh) {
            LinkedHashSet<Integer> levels = new LinkedHashSet<>();
            // The payload level is added only when it is not already one of 50 to 100 in steps of
            // 10; LinkedHashSet keeps it first and drops duplicates. Level 35 gives 7 buttons,
            // each step 478/7 = 68 wide with 64 drawn.
            if (view.level() < 50 || view.level() % 10 != 0) levels.add(view.level());
            levels.addAll(List.of(50, 60, 70, 80, 90, 100));
            int i = 0, step = 478 / levels.size();
            // The selected level's button is inactive. Clicking another level stores it before
            // method_41843 runs.
            for (int level : levels) { button(15 + i++ * step, 74, step - 4, 20, "Lv " + level, selected == level, () -> { selected = level; method_41843(); }).field_22763 = selected != level; }
        }
        boolean busy = "busy".equals(view.state());
        // Fresh runs send start:<level>, and running ones send their state back. While busy, the
        // button stays but is inactive.
        button(10, 286, 151, 23, busy ? "Battle in progress" : fresh ? "Start course" : "Next wave", !busy,
                () -> send("fronts_play", fresh ? "start:" + selected : view.state())).field_22763 = !busy;
        if (fresh && view.state().equals("choose")) button(167, 286, 130, 23, "Change course", false, () -> send("fronts_cycle", ""));
        if (!fresh && !busy) button(167, 286, 130, 23, "Abandon run", false, () -> send("fronts_leave", view.state()));
        button(414, 286, 84, 23, "Close", false, this::method_25419);
    }

    /**
     * The course name travels as the request key.
     */
    private void send(String action, String state) { FeatureClientRequests.send(action, view.course(), state); }

    @Override
    protected void renderContent(class_332 c, int mx, int my, float delta) {
        cover(c, mx, my, delta);
        label(c, view.course(), 265, 24, 232, JournalPage.MUTED); box(c, 9, 51, 490, 48, JournalPage.PAPER);
        label(c, "OPPONENT LEVEL", 16, 58, 125, JournalPage.INK);
        label(c, fresh ? "Choose before starting • Your team keeps its levels" : "Locked for this run • Your team keeps its levels", 143, 58, 350, JournalPage.MUTED);
        if (!fresh) { label(c, "Lv " + view.level() + "    /    " + view.cleared() + " of " + (view.wavesA() + view.wavesB()) + " waves cleared", 16, 78, 470, JournalPage.INK); }
        for (int side = 0; side < 2; side++) {
            int dx = 9 + side * 249, n = view.size(), tint = side == 0 ? -1526875 : -5714459; box(c, dx, 104, 241, 101, JournalPage.PAPER); box(c, dx, 104, 241, 20, tint);
            label(c, "TEAM " + (side == 0 ? "A" : "B"), dx + 7, 110, 65, JournalPage.INK); int waves = side == 0 ? view.wavesA() : view.wavesB();
            label(c, (fresh ? "Slots " + (1 + side * n) + "–" + ((side + 1) * n) : "Registered team") + "  /  " + waves + (waves == 1 ? " wave" : " waves"), dx + 78, 110, 158, JournalPage.INK);
            // Team cards divide 231 pixels among the slots; n = 3 gives 77-pixel cells.
            int cell = 231 / n;
            for (int i = 0; i < n; i++) {
                int pos = side * n + i, cx = dx + 5 + cell * i + cell / 2; box(c, cx - 20, 130, 40, 40, JournalPage.SOFT);
                // method_22903 and method_22909 bracket the translate and the 2.25 scale in
                // try/finally, so they cannot leak past this portrait.
                if (!portraits[pos].method_7960()) { class_4587 m = c.method_51448(); m.method_22903(); try { m.method_46416(x + cx - 18, y + 132, 0); m.method_22905(2.25f, 2.25f, 1); c.method_51427(portraits[pos], 0, 0); } finally { m.method_22909(); } }
                else ArenaKit.center(c, field_22793, class_2561.method_43470("—"), x + cx, y + 147, 32, JournalPage.MUTED);
                ArenaKit.center(c, field_22793, class_2561.method_43470(names[pos]), x + cx, y + 177, cell - 4, JournalPage.INK);
                // The level is shown only for a matched party member.
                if (party[pos] != null) ArenaKit.center(c, field_22793, class_2561.method_43470("Lv " + party[pos].getLevel()), x + cx, y + 191, cell - 4, JournalPage.MUTED);
            }
        }
        box(c, 9, 211, 490, 43, JournalPage.PAPER); label(c, "BATTLE RULES", 16, 217, 200, JournalPage.INK);
        label(c, "No bag items • No Challenger payouts", 16, 233, 238, JournalPage.MUTED);
        label(c, "BETWEEN WAVES", 263, 217, 222, JournalPage.INK); label(c, view.heal() ? "Returning team heals automatically" : "No automatic healing", 263, 233, 227, JournalPage.MUTED);
        // A server notice overrides the default text for both fresh and running runs.
        String status = !view.notice().isBlank() ? view.notice() : fresh
                ? "Start within 8 blocks of a regular Challenger. Disconnecting ends the run."
                : ("busy".equals(view.state()) ? "In battle: " : "Up next: ") + view.next() + " • Disconnecting ends the run.";
        // The status wraps at 480 pixels and stops after two 10-pixel rows. It is drawn in gold
        // only when it comes from a notice.
        int row = 0; for (class_5481 l : field_22793.method_1728(class_2561.method_43470(status), 480)) { c.method_51430(field_22793, l, x + 13, y + 259 + 10 * row++, view.notice().isBlank() ? ArenaKit.WHITE : LeagueTheme.GOLD, false); if (row == 2) break; }
        super.renderContent(c, mx, my, delta);
    }
}
