/*
 * Defines the eight daily bounty kinds, each with a display name, a description template whose %s
 * is filled from a record, and a fixed point reward.
 */
package com.example.cobblechallenge.logic;

public enum BountyType {
    TYPE_SPECIALIST("Type Specialist", "Win with at least 3 %s-type Pokemon."),
    SPEEDRUNNER("Speedrunner", "Win a battle in %s turns or less."),
    UNDERDOG("Underdog", "Win a Level %s challenge using Pokemon at least 10 levels lower."),
    PACIFIST("Pacifist", "Win a battle without any of your Pokemon fainting."),
    DRAFT_MASTER("Draft Master", "Win a Draft Challenge."),
    SHOP_ADDICT("Shop Addict", "Buy %s different items in the Shop."),
    THE_EVOLVED("The Evolved", "Evolve %s Pokemon."),
    DUO_DYNAMIQUE("Dynamic Duo", "Win a Co-op Double Battle.");

    private final String displayName;
    private final String descriptionTemplate;

    BountyType(String displayName, String descriptionTemplate) {
        this.displayName = displayName;
        this.descriptionTemplate = descriptionTemplate;
    }

    public String getDisplayName() { return displayName; }

    public int getRewardPoints() {
        return switch (this) {
            case TYPE_SPECIALIST -> 800;
            // Rewards: Underdog and Pacifist 1500, Draft Master 1000, Type Specialist 800, every
            // other type 500.
            case UNDERDOG, PACIFIST -> 1500;
            case DRAFT_MASTER -> 1000;
            default -> 500;
        };
    }

    public String getDescription(BountyRecord record) {
        String p = record.param;
        // Counted types format their target; the rest format their parameter, or return the raw
        // template when it is empty. For example, Speedrunner with "10" gives "Win a battle in 10
        // turns or less."
        if (this != SHOP_ADDICT && this != THE_EVOLVED) return (p != null && !p.isEmpty()) ? String.format(descriptionTemplate, p) : descriptionTemplate;
        return String.format(descriptionTemplate, String.valueOf(record.target));
    }
}
