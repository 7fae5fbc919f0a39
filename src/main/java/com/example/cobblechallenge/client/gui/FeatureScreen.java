/*
 * Shows one server-sent feature view as a text panel whose buttons send requests back through
 * FeatureClientRequests. The view's kind picks the highlighted tab. It also picks an optional
 * JournalPage, which switches drawing to the illustrated journal layout, and it decides which
 * controls the build step adds. key and value carry kind-specific state, such as a course id and
 * run state or an admin setting. The body is wrapped into lines on each build, and scroll indexes
 * into those lines, clamped against visibleLines() both on wheel input and on every render. A
 * loading screen offers only Close and replaces itself with an error view if no answer arrives.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.client.FeatureClientRequests;
import com.example.cobblechallenge.network.FeatureViewPayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_5481;

public final class FeatureScreen extends LeagueScreen {
    /**
     * Every switch and branch below reads kind(). An unrecognised kind gives a null tab, no page
     * and only the Close button.
     */
    private final FeatureViewPayload view;
    private class_342 key;
    private class_342 value;
    /**
     * These fields are created only when shopEditor is true and stay null otherwise, so editorKey,
     * editorValue and the label loop read them only in that mode.
     */
    private class_342 oldItem, itemId, itemName, itemPrice, itemQuantity, itemCategory;
    /**
     * Set in the build step when kind is admin and key starts with shop:. It chooses between the
     * six shop fields and the plain key and value pair.
     */
    private boolean shopEditor;
    /**
     * The body is wrapped to the panel width, 162 pixels narrower when a journal page leaves room
     * for its art column.
     */
    private List<class_5481> lines;
    /**
     * First body line drawn, kept between 0 and lines.size() minus visibleLines().
     */
    private int scroll;
    /**
     * Non-null exactly when page is set. It then supplies the panel top, panel height, body top,
     * button row and visible line count.
     */
    private WeeklyLayout weeklyLayout;
    /**
     * Marks a placeholder shown while a request is pending. waitingTicks counts toward its
     * 100-tick timeout.
     */
    private final boolean loading;
    private int waitingTicks;
    private final JournalPage page;

    @Override
    ArenaKit.Tab tab() {
        // An error view keeps whatever previousTab holds, and kinds such as admin give null.
        return switch (view.kind()) {
            case "fronts" -> ArenaKit.Tab.FRONTS;
            case "history" -> ArenaKit.Tab.HISTORY;
            case "passport" -> ArenaKit.Tab.PASSPORT;
            case "recap" -> ArenaKit.Tab.RECAP;
            case "weekly" -> ArenaKit.Tab.WEEKLY;
            case "error" -> previousTab;
            default -> null;
        };
    }


    public FeatureScreen(FeatureViewPayload view) { this(view, false); }

    public FeatureScreen(FeatureViewPayload view, boolean loading) {
        super(class_2561.method_43470("CHALLENGER / " + view.kind().toUpperCase(Locale.ROOT)));
        this.view = view;
        this.loading = loading;
        // Only fronts, history, recap and passport get a journal page. Weekly, admin, error and
        // any other kind use the plain panel.
        page = switch (view.kind()) {
            case "fronts" -> JournalPage.FRONTS;
            case "history" -> JournalPage.HISTORY;
            case "recap" -> JournalPage.REPORT;
            case "passport" -> JournalPage.PASSPORT;
            default -> null;
        };
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Give up waiting for the server after 100 ticks and show an error page instead
        if (loading && ++waitingTicks >= 100 && field_22787.field_1755 == this) {
            field_22787.method_1507(new FeatureScreen(new FeatureViewPayload("error",
                    "The server did not answer. Check the server log and install the same mod version on both sides, then try again.", "", "")));
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The panel is centred, at most 500 pixels wide, with at least a 10-pixel margin. A
        // 400-wide screen gives left 10 and size 380; a 900-wide screen gives left 200 and size
        // 500.
        int left = Math.max(10, (field_22789 - 500) / 2), size = Math.min(500, field_22789 - 20);
        shopEditor = view.kind().equals("admin") && view.key().startsWith("shop:");
        lines = field_22793.method_1728(class_2561.method_43470(view.body()), size - (page == null ? 12 : 174));
        // Journal layouts are fitted for at least 9 lines even when the body is shorter.
        weeklyLayout = page != null ? WeeklyLayout.fit(field_22790, Math.max(9, lines.size())) : null;
        int bottom = weeklyLayout == null ? field_22790 - 28 : weeklyLayout.buttonsY();
        method_37063(NeonButtonWidget.create(class_2561.method_43470("Close"), b -> method_25419()).dimensions(left + size - 70, bottom, 70, 20).build());
        // A loading placeholder stops here, so Close is its only button.
        if (loading) return;

        // Fronts controls need a course key and are hidden while value is busy. A value of choose
        // or start shows Start course, which sends start; any other value is a running state, sent
        // back unchanged by Next wave.
        if (view.kind().equals("fronts") && !view.key().isBlank() && !view.value().equals("busy")) {
            boolean start = view.value().equals("choose") || view.value().equals("start");
            method_37063(NeonButtonWidget.create(class_2561.method_43470(start ? "Start course" : "Next wave"),
                    b -> send("fronts_play", view.key(), start ? "start" : view.value())).dimensions(left, bottom, 124, 20).build());
            // A second button appears for choose (Change course) or for a running state (Abandon
            // run). A plain start value gets none.
            if (view.value().equals("choose") || !start) method_37063(NeonButtonWidget.create(class_2561.method_43470(start ? "Change course" : "Abandon run"),
                    b -> send(start ? "fronts_cycle" : "fronts_leave", view.key(), view.value())).dimensions(left + 132, bottom, 115, 20).build());
        }
        if (view.kind().equals("recap")) method_37063(NeonButtonWidget.create(class_2561.method_43470("Passport"), b -> send("passport", "", ""))
                .dimensions(left, bottom, 100, 20).build());
        if (view.kind().equals("admin")) {
            if (shopEditor) {
                JsonObject item = new JsonObject();
                // A blank value, unparsable text or JSON that is not an object leaves item empty,
                // so every field falls back to its default.
                try { if (!view.value().isBlank()) item = JsonParser.parseString(view.value()).getAsJsonObject(); } catch (Exception ignored) {}
                // Two columns with an 8-pixel gap; size 500 gives half 246.
                int half = (size - 8) / 2;
                // substring(5) drops the shop: prefix, so key shop:new pre-fills new.
                oldItem = field(left, field_22790 - 160, half, "Old item ID, or new", draft(oldItem, view.key().substring(5)));
                itemId = field(left + half + 8, field_22790 - 160, half, "Item ID (mod:item)", draft(itemId, property(item, "id", "")));
                itemName = field(left, field_22790 - 128, half, "Display name", draft(itemName, property(item, "name", "")));
                itemPrice = field(left + half + 8, field_22790 - 128, half, "Price in points", draft(itemPrice, property(item, "price", "")));
                itemQuantity = field(left, field_22790 - 96, half, "Quantity", draft(itemQuantity, property(item, "quantity", "1")));
                itemCategory = field(left + half + 8, field_22790 - 96, half, "Category: misc / medicine / ...", draft(itemCategory, property(item, "category", "misc")));
            } else {
                // Drafts are read before key and value are replaced, because draft needs the old
                // instances to keep what was typed.
                String keyDraft = draft(key, view.key()), valueDraft = draft(value, view.value());
                key = new class_342(field_22793, left, field_22790 - 100, size, 18, class_2561.method_43470("Setting key"));
                key.method_1880(256); key.method_47404(class_2561.method_43470("Setting key, or shop:new / shop:old_item_id")); key.method_1852(keyDraft); method_37063(key);
                value = new class_342(field_22793, left, field_22790 - 68, size, 18, class_2561.method_43470("New value"));
                value.method_1880(4096); value.method_47404(class_2561.method_43470("true / false / number / full shop JSON")); value.method_1852(valueDraft); method_37063(value);
            }
            // Preview and Apply send the same key and value built by editorKey and editorValue,
            // and differ only in the action.
            method_37063(NeonButtonWidget.create(class_2561.method_43470("Preview"), b -> send("admin_preview", editorKey(), editorValue()))
                    .dimensions(left, bottom, 90, 20).build());
            method_37063(NeonButtonWidget.create(class_2561.method_43470("Apply"), b -> send("admin_apply", editorKey(), editorValue()))
                    .dimensions(left + 100, bottom, 90, 20).build());
            // The toggle opens a new screen with the same body. Key shop:new enters the shop
            // editor and an empty key returns to settings. The new instance has no earlier fields,
            // so typed drafts are not carried over.
            method_37063(NeonButtonWidget.create(class_2561.method_43470(shopEditor ? "Settings" : "Shop editor"), b -> field_22787.method_1507(
                    new FeatureScreen(new FeatureViewPayload("admin", view.body(), shopEditor ? "" : "shop:new", "")))).dimensions(left + 200, bottom, 100, 20).build());
        } else if (view.kind().equals("history")) method_37063(NeonButtonWidget.create(class_2561.method_43470("Refresh"), b -> send("history", "", ""))
                .dimensions(left, bottom, 90, 20).build());
    }

    private void send(String action, String key, String value) {
        FeatureClientRequests.send(action, key, value);
    }

    private class_342 field(int x, int y, int width, String hint, String value) {
        class_342 field = new class_342(field_22793, x, y, width, 18, class_2561.method_43470(hint));
        field.method_1880(256); field.method_47404(class_2561.method_43470(hint)); field.method_1852(value); method_37063(field); return field;
    }

    private static String property(JsonObject object, String key, String fallback) {
        // Only primitives are read as strings. Missing keys, objects, arrays and JSON null all
        // return fallback.
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : fallback;
    }

    // Keeps text typed into an existing field when the screen is rebuilt
    private static String draft(class_342 existing, String initial) {
        return existing == null ? initial : existing.method_1882();
    }

    private String editorKey() {
        // A blank old id becomes shop:new; otherwise the typed id follows the prefix, so potion
        // gives shop:potion.
        return shopEditor ? "shop:" + (oldItem.method_1882().isBlank() ? "new" : oldItem.method_1882()) : key.method_1882();
    }

    /**
     * Price and quantity are sent as JSON strings exactly as typed, for example "price":"25", with
     * no parsing on this side.
     */
    private String editorValue() {
        if (!shopEditor) return value.method_1882();
        JsonObject item = new JsonObject();
        item.addProperty("id", itemId.method_1882());
        item.addProperty("name", itemName.method_1882());
        item.addProperty("price", itemPrice.method_1882());
        item.addProperty("quantity", itemQuantity.method_1882());
        item.addProperty("category", itemCategory.method_1882());
        return item.toString();
    }

    private int visibleLines() {
        return weeklyLayout != null ? weeklyLayout.visibleLines()
                : FeatureLayout.visibleLines(field_22790, view.kind().equals("admin"), shopEditor);
    }

    @Override
    protected boolean contentMouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each wheel step moves three lines, and a positive amount lowers scroll. With 30 lines
        // and 20 visible, scroll stays within 0 to 10.
        scroll = Math.max(0, Math.min(Math.max(0, lines.size() - visibleLines()), scroll - (int) (verticalAmount * 3)));
        return true;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        LeagueTheme.backdrop(context, field_22789, field_22790);
    }

    @Override
    protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        // Same panel geometry as the build step, so the widgets line up with the drawn panel.
        int panelLeft = Math.max(10, (field_22789 - 500) / 2), panelWidth = Math.min(500, field_22789 - 20), accent = LeagueTheme.CYAN;
        int panelTop = weeklyLayout == null ? 8 : weeklyLayout.top(), panelHeight = weeklyLayout == null ? field_22790 - 16 : weeklyLayout.panelHeight();
        int bodyTop = weeklyLayout == null ? 64 : weeklyLayout.bodyTop();
        if (page == null) {
            LeagueTheme.panel(context, panelLeft - 5, panelTop, panelWidth + 10, panelHeight, accent);
            LeagueTheme.header(context, field_22793, panelLeft - 5, panelTop, panelWidth + 10, view.kind().toUpperCase(Locale.ROOT),
                    view.kind().equals("admin") ? "Preview / validate / apply" : "Your Challenger League", accent);
        } else {
            int right = panelLeft + panelWidth;
            context.method_25294(panelLeft - 5, panelTop, right + 5, panelTop + panelHeight, ArenaKit.EDGE);
            context.method_25294(panelLeft - 2, panelTop + 3, right + 2, panelTop + panelHeight - 3, ArenaKit.SHELL);
            // The page branch runs only when page is set, which also guarantees weeklyLayout is
            // non-null here.
            JournalPage.sheet(context, panelLeft, panelTop + 7, panelWidth, weeklyLayout.buttonsY() - panelTop - 14);
            context.method_25294(panelLeft, panelTop + 7, right, panelTop + 33, page.accent);
            context.method_51433(field_22793, page.title, panelLeft + 9, panelTop + 16, JournalPage.INK, false);
            int capWidth = field_22793.method_1727(page.caption);
            context.method_51433(field_22793, page.caption, right - 10 - capWidth, panelTop + 16, JournalPage.MUTED, false);
            page.art(context, panelLeft + 8, bodyTop, 140, 70);
            context.method_25294(panelLeft + 8, bodyTop + 72, panelLeft + 148, bodyTop + 75, page.accent);
            // The divider runs beside the text column for the full visible line height, 11 pixels
            // per line.
            context.method_25294(panelLeft + 155, bodyTop - 4, panelLeft + 156, bodyTop + visibleLines() * 11, JournalPage.SOFT);
        }
        // Clamped again on each render so that a shorter lines list after a rebuild cannot leave
        // scroll past the end.
        scroll = Math.min(scroll, Math.max(0, lines.size() - visibleLines()));
        if (view.kind().equals("admin")) {
            // Each of the six shop fields gets its label 10 pixels above it, matched by array
            // index.
            if (shopEditor) for (int i = 0; i < 6; i++) {
                class_342[] fields = {oldItem, itemId, itemName, itemPrice, itemQuantity, itemCategory};
                String[] labels = {"REPLACE ID / new", "ITEM IDENTIFIER", "DISPLAY NAME", "PRICE / CP", "QUANTITY", "CATEGORY"};
                context.method_51433(field_22793, labels[i], fields[i].method_46426(), fields[i].method_46427() - 10, LeagueTheme.MUTED, false);
            }
            else {
                context.method_51433(field_22793, "SETTING KEY", key.method_46426(), key.method_46427() - 11, LeagueTheme.MUTED, false);
                context.method_51433(field_22793, "NEW VALUE", value.method_46426(), value.method_46427() - 11, LeagueTheme.MUTED, false);
            }
        }
        // Text starts 6 pixels in on the plain panel, or 164 pixels in past the art column on
        // journal pages.
        for (int i = 0; i < visibleLines() && scroll + i < lines.size(); i++)
            context.method_51430(field_22793, lines.get(scroll + i), panelLeft + (page == null ? 6 : 164), bodyTop + i * 11,
                    page == null ? LeagueTheme.TEXT : JournalPage.INK, false);
        int total = lines.size(), shown = visibleLines();
        if (total > shown) {
            // The track spans the visible lines (at least 16 pixels) and the thumb scales with
            // shown over total (at least 12). With 20 shown of 40, the track is 220 and the thumb
            // 110, and scroll 10 puts thumbY at bodyTop + 110 × 10 / 20 = bodyTop + 55.
            int track = Math.max(16, shown * 11), thumb = Math.max(12, track * shown / total);
            int thumbY = bodyTop + (track - thumb) * scroll / Math.max(1, total - shown);
            context.method_25294(panelLeft + panelWidth - 3, bodyTop, panelLeft + panelWidth, bodyTop + track, LeagueTheme.BORDER);
            context.method_25294(panelLeft + panelWidth - 3, thumbY, panelLeft + panelWidth, thumbY + thumb, accent);
        }
        super.renderContent(context, mouseX, mouseY, delta);
    }
}
