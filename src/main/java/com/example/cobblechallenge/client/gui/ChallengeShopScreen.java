/*
 * Builds the shop from the synced ClientShopState. Each init picks a valid tab and filters the
 * catalog to it, then creates one Buy button per visible row, or the service and slot buttons, or
 * the Mystery Box button; each of these sends a purchase payload to the server. Every change of
 * tab, slot, scroll position or catalog rebuilds the whole screen through method_41843, so all
 * layout state lives in fields that survive the rebuild. The constructor sends the catalog
 * request, and refreshCatalog ends the loading note when the reply arrives.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.client.ClientShopState;
import com.example.cobblechallenge.client.sound.ShopMusicManager;
import com.example.cobblechallenge.network.BuyGachaPayload;
import com.example.cobblechallenge.network.BuyItemPayload;
import com.example.cobblechallenge.network.BuyServicePayload;
import com.example.cobblechallenge.network.RequestShopPayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * The league shop: one tab per enabled shop tab, catalog items at their streak-discounted price,
 * the Pokémon services for a chosen party slot, and the Mystery Box. Opened from a trainer's SHOP
 * tab, or with no NPC by /ch shop. The shop music plays while it is open.
 */
public class ChallengeShopScreen extends LeagueScreen {
    /** The last Mystery Box reward and the client ticks the shop has shown it; kept across screens. */
    public static String lastGachaReward;
    /**
     * Advanced by method_25393 on every shop tick, whether or not a reward is shown. Nothing here
     * resets it; renderContent only compares it with 60.
     */
    public static int lastGachaTick;

    /**
     * Panel size; method_25426 centres the panel in the window through px and py.
     */
    private static final int W = 480;
    private static final int H = 306;
    /**
     * ROW is one row's height in pixels. ROWS is how many catalog rows show at once, which also
     * bounds offset.
     */
    private static final int ROW = 28;
    private static final int ROWS = 6;
    /** Service ids as the server's BuyServicePayload handler knows them, with their labels. */
    private static final String[][] SERVICES = {
            {"max_ivs", "Max IVs"}, {"reset_evs", "Reset EVs"}, {"shinyfy", "Shinyfy"}};

    private final class_437 parent;
    private final class_1297 npc;
    /**
     * Empty until the first init picks the first enabled tab. An empty tab after init means no
     * tabs are offered.
     */
    private String tab = "";
    /**
     * The chosen party slot, 0-based, sent with every service purchase.
     */
    private int slot;
    /**
     * Index of the first catalog item on screen.
     */
    private int offset;
    /**
     * Starts from the last known client balance; updatePoints replaces it.
     */
    private int points = ChallengeScreen.currentClientPoints;
    /** True until the catalog asked for on open arrives. */
    private boolean loading = true;
    private List<CobbleChallengeConfig.ShopItem> items = List.of();
    /**
     * Top-left corner of the panel, recomputed on every init.
     */
    private int px;
    private int py;

    public ChallengeShopScreen(class_437 parent, class_1297 npc) {
        super(class_2561.method_43470(JournalPage.SHOP.title));
        this.parent = parent;
        this.npc = npc;
        // Asked once per shop; the reply calls refreshCatalog, which rebuilds without asking again.
        ClientPlayNetworking.send(new RequestShopPayload());
    }

    @Override
    ArenaKit.Tab tab() {
        return ArenaKit.Tab.SHOP;
    }

    /** Opened without an NPC, by the shop command. */
    public boolean commandShop() {
        return npc == null;
    }

    public void updatePoints(int points) {
        this.points = points;
    }

    /**
     * Skips the rebuild while field_22787 is null; the first init reads the new catalog anyway.
     */
    public void refreshCatalog() {
        loading = false;
        if (field_22787 != null) method_41843();
    }

    /**
     * What the server charges for an item or service at this base price: the streak discount
     * applies only when the server syncs both streaks and discounts as on.
     */
    static int price(int base) {
        return ClientShopState.enableStreaks && ClientShopState.enableStreakDiscounts
                ? CobbleChallengeConfig.getDiscountedPrice(base, ChallengeScreen.currentClientStreak) : base;
    }

    private static String label(String tab) {
        // Two tab keys have fixed labels. Any other key shows with its first letter capitalised,
        // so "services" becomes "Services", and an empty key stays empty.
        return switch (tab) {
            case "pokeballs" -> "Poké Balls";
            case "gacha" -> "Mystery Box";
            default -> tab.isEmpty() ? tab : Character.toUpperCase(tab.charAt(0)) + tab.substring(1);
        };
    }

    /**
     * Rows start 80 px below the panel top, one ROW apart, so row 3 sits at py + 164.
     */
    private int rowY(int row) {
        return py + 80 + row * ROW;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Runs on every rebuild, not only when the shop first opens.
        ShopMusicManager.playMusic();
        px = (field_22789 - W) / 2;
        py = (field_22790 - H) / 2;
        // With the shop disabled no tabs are built, tab becomes empty and the closed note shows.
        List<String> tabs = ClientShopState.enableShop ? ClientShopState.enabledShopTabs : List.of();
        // A tab the server no longer offers falls back to the first one.
        if (!tabs.contains(tab)) {
            tab = tabs.isEmpty() ? "" : tabs.get(0);
            offset = 0;
        }
        // The usable 456 px is split evenly with 4 px gaps and capped at 76 px. Five tabs give
        // min(76, 91 - 4) = 76; eight give 57 - 4 = 53.
        int tabW = tabs.isEmpty() ? 0 : Math.min(76, (W - 24) / tabs.size() - 4);
        for (int i = 0; i < tabs.size(); i++) {
            String key = tabs.get(i);
            NeonButtonWidget button = NeonButtonWidget.create(class_2561.method_43470(label(key)), b -> {
                tab = key;
                offset = 0;
                method_41843();
            }).selected(key.equals(tab)).dimensions(px + 14 + i * (tabW + 4), py + 52, tabW, 20).build();
            // The current tab's button is disabled, yet NeonButtonWidget still draws it lit
            // because selected is set.
            button.field_22763 = !key.equals(tab);
            method_37063(button);
        }
        // Services and the Mystery Box have no catalog rows, so items stays empty for them and
        // scrolling cannot move.
        items = tab.equals("services") || tab.equals("gacha") ? List.of()
                : ClientShopState.shopItems.stream().filter(item -> tab.equals(item.category)).toList();
        // Keeps the first shown row within [0, size - ROWS] after the list shrank.
        offset = Math.max(0, Math.min(offset, items.size() - ROWS));
        // Example: with 9 items and offset 3, items 3 to 8 are shown, and each button captures its
        // own item id.
        for (int row = 0; row < ROWS && row + offset < items.size(); row++) {
            String id = items.get(row + offset).id;
            buy(row, "Buy", b -> ClientPlayNetworking.send(new BuyItemPayload(id)));
        }
        if (tab.equals("services")) {
            for (int row = 0; row < SERVICES.length; row++) {
                String id = SERVICES[row][0];
                // slot is read when the button is pressed, so the current choice is sent.
                buy(row, "Buy", b -> ClientPlayNetworking.send(new BuyServicePayload(id, slot)));
            }
            // Party slots 0..5, shown as 1..6; the chosen one is lit and disabled.
            for (int i = 0; i < 6; i++) {
                int chosen = i;
                NeonButtonWidget button = NeonButtonWidget.create(class_2561.method_43470(String.valueOf(i + 1)),
                        b -> {
                            slot = chosen;
                            method_41843();
                        }).selected(i == slot).dimensions(px + 100 + i * 26, rowY(3) + 4, 22, 20).build();
                button.field_22763 = i != slot;
                method_37063(button);
            }
        }
        // Row 0 holds the only Mystery Box button; the gacha tab never has catalog rows to collide
        // with it.
        if (tab.equals("gacha")) buy(0, "Open", b -> ClientPlayNetworking.send(new BuyGachaPayload()));
        // Labelled Close when there is no parent; either way method_25419 hands parent, possibly
        // null, to method_1507.
        method_37063(NeonButtonWidget.create(class_2561.method_43470(parent == null ? "Close" : "Back"),
                b -> method_25419()).dimensions(px + W - 96, py + H - 32, 80, 22).build());
    }

    /**
     * Places an action button at the right end of the given row, inside the sheet that row draws.
     */
    private void buy(int row, String label, class_4185.class_4241 press) {
        method_37063(NeonButtonWidget.create(class_2561.method_43470(label), press).primary()
                .dimensions(px + W - 88, rowY(row) + 3, 70, 18).build());
    }

    /**
     * Scrolling up (positive v) moves offset back one row and scrolling down moves it forward. The
     * upper bound is items.size() - ROWS, which the outer max lifts to 0 when every item fits on
     * one page.
     */
    @Override
    protected boolean contentMouseScrolled(double x, double y, double h, double v) {
        // One row per scroll event; the event is always consumed.
        int next = Math.max(0, Math.min(items.size() - ROWS, offset - (int) Math.signum(v)));
        // Rebuilds only on a real move, because the Buy buttons are tied to the visible rows.
        if (next != offset) {
            offset = next;
            method_41843();
        }
        return true;
    }

    @Override
    public void method_25393() {
        lastGachaTick++;
    }

    @Override
    public void method_25419() {
        // Reopens parent instead of closing outright, so a shop opened from a trainer returns to
        // that screen.
        field_22787.method_1507(parent);
    }

    /** Any way out of the shop (close, another tab, another screen) ends its music. */
    @Override
    public void method_25432() {
        ShopMusicManager.stopMusic();
    }

    @Override
    protected void renderContent(class_332 ctx, int mx, int my, float delta) {
        method_25420(ctx, mx, my, delta);
        JournalPage.SHOP.cover(ctx, field_22793, px, py, W, H);
        // The balance is right-aligned 16 px in from the panel's right edge.
        String balance = points + " CP";
        ctx.method_51433(field_22793, balance, px + W - 16 - field_22793.method_1727(balance), py + 12,
                JournalPage.INK, false);
        // The discount in percent is what a price of 100 loses.
        int off = 100 - price(100);
        // Example: if price(100) is 85, off is 15. With no discount off is 0 and the line is
        // hidden.
        if (off > 0) {
            String streak = "Streak discount -" + off + "%";
            ctx.method_51433(field_22793, streak, px + W - 16 - field_22793.method_1727(streak), py + 28,
                    JournalPage.MUTED, false);
        }
        // With no tab, the note reads loading or closed depending on whether the catalog has
        // arrived. An item tab with no items says nothing is for sale. Services and gacha never
        // get a note.
        String note = tab.isEmpty() ? loading ? "Loading the catalog…" : "The shop is closed."
                : items.isEmpty() && !tab.equals("services") && !tab.equals("gacha") ? "Nothing for sale here." : null;
        if (note != null) ctx.method_25300(field_22793, note, px + W / 2, py + 140, LeagueTheme.MUTED);
        for (int row = 0; row < ROWS && row + offset < items.size(); row++) {
            CobbleChallengeConfig.ShopItem item = items.get(row + offset);
            // When the id yields null, the row shows class_1799.field_8037 instead of an item
            // icon.
            class_2960 id = class_2960.method_12829(item.id);
            row(ctx, row, id == null ? class_1799.field_8037 : new class_1799(class_7923.field_41178.method_10223(id)),
                    item.name, "x" + item.quantity, price(item.price), item.price);
        }
        if (tab.equals("services")) {
            // Same order as SERVICES: max IVs, reset EVs, shinyfy.
            int[] prices = {ClientShopState.priceMaxIVs, ClientShopState.priceResetEVs, ClientShopState.priceShinyfy};
            for (int row = 0; row < SERVICES.length; row++) {
                row(ctx, row, class_1799.field_8037, SERVICES[row][1], "Party slot " + (slot + 1),
                        price(prices[row]), prices[row]);
            }
            ctx.method_51433(field_22793, "Party slot", px + 22, rowY(3) + 10, LeagueTheme.TEXT, false);
        }
        if (tab.equals("gacha")) {
            // Mystery Boxes are never discounted.
            row(ctx, 0, class_1799.field_8037, "Mystery Box", "One random reward",
                    ClientShopState.priceMysteryBox, ClientShopState.priceMysteryBox);
            if (lastGachaReward != null) {
                // A fresh reward glows gold for three seconds.
                ctx.method_51433(field_22793, "Last reward: " + lastGachaReward, px + 22, rowY(1) + 8,
                        lastGachaTick < 60 ? LeagueTheme.GOLD : LeagueTheme.TEXT, false);
            }
        }
        super.renderContent(ctx, mx, my, delta);
    }

    /** One sheet row: icon, name, detail line and the price, with the base price when discounted. */
    private void row(class_332 ctx, int row, class_1799 icon, String name, String detail, int price, int base) {
        // The name is trimmed to W - 240 px so it stays clear of the price and the button on the
        // right.
        int y = rowY(row);
        JournalPage.sheet(ctx, px + 14, y, W - 28, ROW - 4);
        ctx.method_51427(icon, px + 18, y + 4);
        ctx.method_51433(field_22793, field_22793.method_27523(name, W - 240), px + 40, y + 3, JournalPage.INK, false);
        ctx.method_51433(field_22793, detail, px + 40, y + 13, JournalPage.MUTED, false);
        // Example: price 85 with base 100 reads "85 CP (100)"; an undiscounted price reads just
        // "100 CP".
        String cost = price + " CP" + (price < base ? " (" + base + ")" : "");
        ctx.method_51433(field_22793, cost, px + W - 96 - field_22793.method_1727(cost), y + 8, 0xFF72501D, false);
    }
}
