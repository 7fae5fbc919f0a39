package com.example.cobblechallenge.client;

import com.example.cobblechallenge.network.TabTicket;

import java.lang.ref.WeakReference;

/** Owns this client's stale-read state; GUI code only supplies the current surface. */
public final class MenuReads {
    private long sequence;
    private String pending = "";
    private WeakReference<Object> waiting = new WeakReference<>(null);

    /** Starts one read owned by the given screen and returns its token. */
    public String begin(Object screen) {
        waiting = new WeakReference<>(screen);
        // Tokens start at 1. Each new read makes any earlier pending reply stale.
        pending = TabTicket.token(++sequence);
        return pending;
    }

    /** Returns null for stale/duplicate replies and for a reply whose screen is gone. */
    public String unpack(String body, Object current) {
        var tag = TabTicket.prefix(body);
        if (tag.isEmpty()) return body;
        if (!tag.equals(pending)) return null;
        Object owner = waiting.get();
        waiting.clear();
        // The tag is consumed, so a duplicate reply is stale.
        pending = "";
        // Only the identical owner screen gets the body; the +1 drops one separator.
        return owner != null && current == owner ? body.substring(tag.length() + 1) : null;
    }
}
