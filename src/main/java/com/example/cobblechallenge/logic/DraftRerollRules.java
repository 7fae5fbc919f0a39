/*
 * Pure checks for Draft rerolls: the price doubles with each reroll and is guarded against int
 * overflow, and a payment passes only when the feature is on, the echoed price matches and the
 * balance covers it.
 */
package com.example.cobblechallenge.logic;

/** Draft reroll pricing: the price doubles with each paid reroll of the same Draft. */
public final class DraftRerollRules {
    private DraftRerollRules() {}

    /** base × 2^rerolls, or Integer.MAX_VALUE when that is not representable (never payable). */
    public static int price(int base, int rerolls) {
        // Example: base 50 with 3 rerolls gives 50 << 3 = 400, while base 2 with 30 rerolls fails
        // the check and gives Integer.MAX_VALUE. The Math.min only matters for base 0, which
        // passes at any count and still shifts to 0.
        return priceRepresentable(base, rerolls) ? base << Math.min(rerolls, 30) : Integer.MAX_VALUE;
    }

    /** Whether base × 2^rerolls fits an int; a base of 0 stays free for any count. */
    public static boolean priceRepresentable(int base, int rerolls) {
        // The long shift cannot overflow because rerolls is below 31 and base fits an int. A
        // negative base or a negative count is never representable.
        return base >= 0 && rerolls >= 0 && (base == 0 || rerolls < 31 && ((long) base << rerolls) <= Integer.MAX_VALUE);
    }

    public static boolean sameOffer(long current, long echoed) { return current == echoed; }

    /** Enabled, the client shows the server's price, and the balance covers it. */
    public static boolean canPay(boolean enabled, int points, int price, int expectedPrice) {
        // The price must equal the client's expectedPrice exactly, so a price that differs from
        // the one the client showed is refused even when the points would cover it.
        return enabled && price >= 0 && price == expectedPrice && points >= price;
    }
}
