/*
 * Tracks which history page is shown, which one the user wants, and at most one outstanding
 * request. move and refresh record intent, and poll turns that intent into a request no sooner
 * than 250 ms after the last reply or reset. received, cancel and busy then settle the request.
 */
package com.example.cobblechallenge.client.gui;

public final class HistoryPager {
    private int shown;
    private int target;
    private int last;
    private int inFlight = -1;
    private boolean refresh;
    private long received;

    public HistoryPager(int page, int pages, long now) {
        this.target = page;
        this.shown = page;
        this.last = pages - 1;
        this.received = now;
    }

    public int target() {
        return this.target;
    }

    public boolean pending() {
        return this.refresh || this.inFlight >= 0 || this.target != this.shown;
    }

    public void move(int direction) {
        // Any positive or negative direction moves exactly one page, staying within 0 to last.
        this.target = Math.clamp(this.target + Integer.signum(direction), 0, this.last);
    }

    public void refresh() {
        if (this.inFlight < 0) {
            this.refresh = true;
        }
    }

    // Returns the page to request, at most once every 250 ms, or -1 when nothing is due.
    public int poll(long now) {
        if (this.inFlight < 0 && (this.refresh || this.shown != this.target) && now - this.received >= 250_000_000L) {
            this.refresh = false;
            this.inFlight = this.target;
            return this.inFlight;
        }
        return -1;
    }

    public boolean received(int page, int pages, long now) {
        // The server may clamp a page that no longer exists. If page 3 was requested but only 2
        // pages remain, a reply for page 1 is accepted.
        if (this.inFlight < 0 || page != Math.clamp(this.inFlight, 0, pages - 1)) {
            return false;
        }
        this.last = pages - 1;
        // When the user has moved on since the request, their target is kept, clamped to the new
        // range, so poll fetches again.
        this.target = this.target == this.inFlight ? page : Math.clamp(this.target, 0, this.last);
        this.shown = page;
        this.inFlight = -1;
        this.received = now;
        return true;
    }

    public void cancel(long now) {
        this.inFlight = -1;
        this.refresh = false;
        this.target = this.shown;
        this.received = now;
    }

    public void busy(long now) {
        if (this.inFlight < 0) {
            return;
        }
        // Re-flags only a plain refresh of the shown page. A page change still leaves target
        // differing from shown, so poll retries it anyway.
        this.refresh = this.inFlight == this.shown && this.target == this.shown;
        this.inFlight = -1;
        this.received = now;
    }
}
