/*
 * Hosts a fixed-size page of league screens, scaled and centered in the real window. The
 * constructor inspects the screen being replaced to inherit the previous tab, the home arena and
 * the remote-shop flag. Layout rebuilds the viewport, the content origin and the navigation rail.
 * Every pointer event is mapped from window coordinates into body coordinates by dividing by the
 * scale and subtracting originX. Drawing goes through a scaling context, and a tooltip collected
 * while content renders is drawn on top afterwards and then cleared.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.client.ClientShopState;
import com.example.cobblechallenge.client.FeatureClientRequests;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_8000;
import net.minecraft.class_8001;

public abstract class LeagueScreen extends class_437 {
    /** Virtual page coordinates; the client adapts this one layout to every real window size. */
    private LeagueViewport viewport = LeagueViewport.fit(LeagueViewport.BODY, 340);
    /**
     * Holds the tooltip requested during the current frame; the render method draws it after the
     * content and resets it to null.
     */
    private List<class_5481> pendingTooltip;
    private class_8000 tooltipPositioner;
    /**
     * Arena inherited from the previous league screen; null for a ChallengeScreen itself or when
     * there was no previous tabbed screen.
     */
    private final ChallengeScreen home;
    /**
     * True when this screen was opened from a remote shop chain or from a command shop, so the
     * SHOP tab can reopen a shop without a trainer.
     */
    private final boolean remoteShop;
    private boolean locked;
    /**
     * Rail buttons created during the last layout; these are the only buttons that a lock
     * disables.
     */
    private final List<ArenaKit.Button> links = new ArrayList<>();

    /**
     * Tab of the league screen this one replaced, or null when that screen was not a LeagueScreen.
     */
    final ArenaKit.Tab previousTab;

    protected LeagueScreen(class_2561 title) {
        super(title);
        // Reads the screen still open at construction time, i.e. the one this screen is about to
        // replace.
        class_437 from = class_310.method_1551().field_1755;
        previousTab = from instanceof LeagueScreen previous ? previous.tab() : null;
        home = this instanceof ChallengeScreen || previousTab == null || !(from instanceof LeagueScreen previous)
                ? null : previous.arena();
        remoteShop = !(this instanceof ChallengeScreen) && previousTab != null
                && from instanceof LeagueScreen previous
                && (previous.remoteShop || previous instanceof ChallengeShopScreen shop && shop.commandShop());
    }

    /**
     * A null tab means no docked rail; subclasses return their own tab to get one.
     */
    ArenaKit.Tab tab() { return null; }
    /**
     * A ChallengeScreen is its own arena; any other screen falls back to the home captured in the
     * constructor.
     */
    final ChallengeScreen arena() { return this instanceof ChallengeScreen arena ? arena : home; }

    /** Disables the navigation tabs until the server replies. */
    public final void lockNavigationUntilReply() {
        // The flag is also passed to the rail on every layout, so a rebuild before the reply keeps
        // the tabs disabled.
        locked = true;
        links.forEach(button -> button.field_22763 = false);
    }

    /**
     * Delegates to the arena whenever it has a valid trainer; otherwise ARENA does nothing, SHOP
     * opens only for a remote shop with the shop enabled, and unlisted tabs send a server request
     * keyed by the tab with empty arguments.
     */
    private void selectTab(ArenaKit.Tab target) {
        ChallengeScreen arena = arena();
        if (arena != null && arena.validTrainer()) {
            arena.navigate(target);
            return;
        }
        switch (target) {
            case ARENA -> {}
            case SHOP -> { if (remoteShop && ClientShopState.enableShop) field_22787.method_1507(new ChallengeShopScreen(null, null)); }
            case MISSIONS -> field_22787.method_1507(new BountyScreen(null));
            case RANKINGS -> field_22787.method_1507(new LeaderboardScreen(null));
            default -> FeatureClientRequests.send(target.key(), "", "");
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        method_37067();
        ArenaKit.Tab selected = tab();
        // Example: a docked 324x170 window gives scale min(1, 324/648, 170/340) = 0.5, a 648x340
        // page and origin (648 - 648) / 2 + 108 = 108.
        viewport = LeagueViewport.fit(field_22787.method_22683().method_4486(),
                field_22787.method_22683().method_4502(), selected != null);
        originX = viewport.contentOrigin(selected != null);
        // Docked screens lay out against the 540-wide body only; the rail lives at negative x,
        // left of the origin.
        field_22789 = selected == null ? viewport.width() : LeagueViewport.BODY;
        field_22790 = viewport.height();
        // Cleared before the rail is rebuilt so that lockNavigationUntilReply never touches
        // buttons from an earlier layout.
        links.clear();
        boolean hasTrainer = arena() != null && arena().validTrainer();
        if (selected != null) ArenaKit.tabs(-LeagueViewport.RAIL, (field_22790 - ArenaKit.H) / 2, selected,
                this::selectTab, hasTrainer, hasTrainer || remoteShop, this.locked,
                button -> { links.add(button); method_37063(button); });
    }

    @Override
    public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_51452();
        class_332 scaled = new LeagueDrawContext(field_22787, context, viewport, originX);
        try {
            // Example with scale 0.5 and origin 108: a window x of 100 becomes 200 - 108 = 92 in
            // body coordinates.
            int bodyMouseX = (int) Math.floor(viewport.pointer(mouseX) - originX);
            int bodyMouseY = (int) viewport.pointer(mouseY);
            renderContent(scaled, bodyMouseX, bodyMouseY, delta);
            if (pendingTooltip != null) {
                // The stored positioner is given the body size rather than the window size, so the
                // tooltip is kept inside the page.
                scaled.method_51436(field_22793, pendingTooltip,
                        (screenWidth, screenHeight, x, y, tooltipWidth, tooltipHeight) ->
                                tooltipPositioner.method_47944(field_22789, field_22790, x, y,
                                        tooltipWidth, tooltipHeight),
                        bodyMouseX, bodyMouseY);
                pendingTooltip = null;
            }
        } finally {
            // Runs in finally so the scaling context is finished even when content rendering
            // throws.
            scaled.method_51452();
        }
    }

    protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        // originX is nonzero only when docked, since a docked page is at least 648 wide and its
        // origin is therefore at least 108; only then is the rail drawn.
        if (originX != 0)
            ArenaKit.rail(context, field_22793, -LeagueViewport.RAIL, (field_22790 - ArenaKit.H) / 2);
        for (class_364 element : method_25396())
            if (element instanceof class_4068 drawable) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    /** Keeps one tooltip per frame; a focused element's tooltip replaces a pending one. */
    @Override public void method_47942(List<class_5481> lines, class_8000 positioner, boolean focused) {
        if (pendingTooltip == null || focused) {
            pendingTooltip = lines;
            tooltipPositioner = positioner;
        }
    }
    /** Draws a tooltip wrapped to at most 280 pixels. */
    protected void tooltip(class_332 context, class_2561 text, int mouseX, int mouseY) {
        // Wrap width is min(280, width - 30): 280 on a 540-wide body, and 270 on a 300-wide page.
        tooltip(context, field_22793.method_1728(text, Math.min(280, field_22789 - 30)), mouseX, mouseY);
    }
    /**
     * Draws immediately with the hovered-tooltip positioner, unlike the deferred per-frame
     * tooltip.
     */
    protected void tooltip(class_332 context, List<class_5481> lines, int mouseX, int mouseY) {
        // Use Minecraft's hovered-tooltip positioner so the tooltip follows the mouse.
        context.method_51436(field_22793, lines,
                (screenWidth, screenHeight, x, y, tooltipWidth, tooltipHeight) ->
                        class_8001.field_41687.method_47944(
                                field_22789, field_22790, x, y, tooltipWidth, tooltipHeight),
                mouseX, mouseY);
    }
    /** Paints the league backdrop instead of the default background. */
    @Override public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        LeagueTheme.backdrop(context, field_22789, field_22790);
    }
    /**
     * Offset subtracted from every pointer x; set on each layout.
     */
    private int originX;

    /**
     * Final so that subclasses override contentMouseClicked and always receive coordinates that
     * are already mapped.
     */
    @Override public final boolean method_25402(double x, double y, int button) {
        return contentMouseClicked(viewport.pointer(x) - originX, viewport.pointer(y), button);
    }
    protected boolean contentMouseClicked(double x, double y, int button) {
        return super.method_25402(x, y, button);
    }
    @Override public final boolean method_25406(double x, double y, int button) {
        return super.method_25406(viewport.pointer(x) - originX, viewport.pointer(y), button);
    }
    @Override public final void method_16014(double x, double y) {
        super.method_16014(viewport.pointer(x) - originX, viewport.pointer(y));
    }
    @Override public final boolean method_25403(double x, double y, int button, double dx, double dy) {
        // Drag deltas are scaled but not shifted, because they are relative distances.
        return super.method_25403(viewport.pointer(x) - originX, viewport.pointer(y), button,
                viewport.pointer(dx), viewport.pointer(dy));
    }
    @Override public final boolean method_25401(double x, double y, double horizontal, double vertical) {
        // Scrolls left of the content origin, over the rail or the margin, are ignored and return
        // false; scroll amounts themselves are not scaled.
        return viewport.pointer(x) >= originX && contentMouseScrolled(
                viewport.pointer(x) - originX, viewport.pointer(y), horizontal, vertical);
    }
    protected boolean contentMouseScrolled(double x, double y, double horizontal, double vertical) {
        return super.method_25401(x, y, horizontal, vertical);
    }

    @Override public boolean method_25421() { return false; }
}
