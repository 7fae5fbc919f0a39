// Stand-in for rctapi's BattleRules (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api.battle;

/** Battle rules; the only rule the callers set is how many bag items an NPC may use. */
public final class BattleRules {
    private final int maxItemUses;

    private BattleRules(int maxItemUses) { this.maxItemUses = maxItemUses; }

    public static final class Builder {
        private int maxItemUses = 5;

        public Builder withMaxItemUses(int uses) {
            maxItemUses = uses;
            return this;
        }

        public BattleRules build() { return new BattleRules(maxItemUses); }
    }
}
