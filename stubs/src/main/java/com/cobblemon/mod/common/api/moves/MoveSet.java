// Stand-in for Cobblemon's MoveSet (host, not rebuilt).
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Up to four moves, in order. */
public final class MoveSet implements Iterable<Move> {
    private final List<Move> moves = new ArrayList<>();

    /** Host side: replaces the moves (at most four are kept). */
    public void setMoves(List<Move> list) {
        moves.clear();
        moves.addAll(list.subList(0, Math.min(4, list.size())));
    }

    @Override public Iterator<Move> iterator() { return List.copyOf(moves).iterator(); }
}
