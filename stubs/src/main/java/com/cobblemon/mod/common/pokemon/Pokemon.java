// Stand-in for Cobblemon's Pokemon (host, not rebuilt).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

/**
 * A Pokémon: species, level and experience (level³, the medium-fast curve), nature, ability, held
 * item id, IVs, EVs, shiny, moves, health, tradeable flag and persistent data, all saved to NBT.
 */
public class Pokemon {
    private static final Random RANDOM = new Random();
    private UUID uuid = UUID.randomUUID();
    private Species species;
    private int level = 1, experience = 1, currentHealth;
    private Nature nature = Natures.random(RANDOM);
    private String ability, heldItem = "";
    private final PokemonStats ivs = new PokemonStats(31), evs = new PokemonStats(252);
    private boolean shiny, tradeable = true;
    private final MoveSet moveSet = new MoveSet();
    private class_2487 persistentData = new class_2487();

    /** A level 1 Pokémon of the first implemented species, random IVs and nature. */
    public Pokemon() {
        for (Stats stat : Stats.values()) ivs.set(stat, RANDOM.nextInt(32));
        setSpecies(PokemonSpecies.INSTANCE.getImplemented().get(0));
        heal();
    }

    public UUID getUuid() { return uuid; }

    public void setUuid(UUID uuid) { this.uuid = uuid; }

    public Species getSpecies() { return species; }

    /** Changes the species (as on evolution); a full-health Pokémon stays at full health. */
    public void setSpecies(Species species) {
        boolean full = this.species == null || currentHealth >= getStat(Stats.HP);
        this.species = species;
        if (ability == null || !species.getAbilities().contains(ability)) ability = species.getAbilities().get(0);
        healthAfterChange(full);
    }

    public int getLevel() { return level; }

    /** Sets the level (clamped to 1..max level) and the experience to that level's minimum. */
    public void setLevel(int level) {
        boolean full = currentHealth >= getStat(Stats.HP);
        this.level = Math.max(1, Math.min(Cobblemon.INSTANCE.getConfig().getMaxPokemonLevel(), level));
        // Always level cubed in this stub; Cobblemon takes each level's threshold from the
        // species' experience group.
        this.experience = this.level * this.level * this.level;
        healthAfterChange(full);
    }

    public int getExperience() { return experience; }

    /** Sets the experience; the level follows it. */
    public void setExperience$common(int experience) {
        boolean full = currentHealth >= getStat(Stats.HP);
        this.experience = Math.max(0, experience);
        int lvl = 1;
        while (lvl < Cobblemon.INSTANCE.getConfig().getMaxPokemonLevel() && (long) (lvl + 1) * (lvl + 1) * (lvl + 1) <= this.experience) lvl++;
        this.level = lvl;
        healthAfterChange(full);
    }

    private void healthAfterChange(boolean full) {
        int max = getStat(Stats.HP);
        currentHealth = full ? max : Math.min(currentHealth, max);
    }

    public void setNature(Nature nature) { this.nature = nature; }

    public void setAbility(String ability) { this.ability = ability; }

    /** The held item's id, "" for none. */
    public void setHeldItem(String heldItem) { this.heldItem = heldItem; }

    public PokemonStats getIvs() { return ivs; }

    public PokemonStats getEvs() { return evs; }

    public void setIV(Stats stat, int value) { ivs.set(stat, value); }

    /**
     * Only the per-stat cap of 252 applies here; Cobblemon also limits the six EVs to 510 in
     * total.
     */
    public void setEV(Stats stat, int value) { evs.set(stat, value); }

    /** The stat from base stat, IV, EV, level and nature, by the main-series formula. */
    public int getStat(Stats stat) {
        int core = (2 * species.getBaseStats().get(stat) + ivs.getOrDefault(stat) + evs.getOrDefault(stat) / 4) * level / 100;
        return stat == Stats.HP ? core + level + 10 : (int) ((core + 5) * nature.multiplier(stat));
    }

    public int getCurrentHealth() { return currentHealth; }

    public void setCurrentHealth(int health) { currentHealth = Math.max(0, Math.min(getStat(Stats.HP), health)); }

    public void heal() { currentHealth = getStat(Stats.HP); }

    public boolean isFainted() { return currentHealth <= 0; }

    public boolean getShiny() { return shiny; }

    public void setShiny(boolean shiny) { this.shiny = shiny; }

    public void setTradeable(boolean tradeable) { this.tradeable = tradeable; }

    /** Visual variants: "shiny" when shiny. */
    public Set<String> getAspects() { return shiny ? Set.of("shiny") : Set.of(); }

    public ElementalType getPrimaryType() { return species.getPrimaryType(); }

    public ElementalType getSecondaryType() { return species.getSecondaryType(); }

    public MoveSet getMoveSet() { return moveSet; }

    /** Fills the moveset from the species' moves: the last four learnt, or the first four. */
    public void initializeMoveset(boolean preferLatest) {
        List<String> known = species.getMoves();
        List<String> chosen = preferLatest ? known.subList(Math.max(0, known.size() - 4), known.size()) : known.subList(0, Math.min(4, known.size()));
        // The level is not consulted here; Cobblemon picks from the moves the species learns by
        // level up to the current level.
        moveSet.setMoves(chosen.stream().map(Moves::getByName).filter(Objects::nonNull).map(MoveTemplate::create).toList());
    }

    public class_2487 getPersistentData() { return persistentData; }

    /**
     * showTitle is ignored and the species name is always returned; Cobblemon shows a nickname
     * when one is set.
     */
    public class_2561 getDisplayName(boolean showTitle) { return species.getTranslatedName(); }

    /** The player whose party holds this Pokémon, or null. */
    public class_3222 getOwnerPlayer() { return Cobblemon.INSTANCE.getStorage().ownerOf(this); }

    /** Changes are visible at once: stores and the client party hold this same object. */
    public void onChange(Object packet) { }

    /**
     * registries is ignored in this stub, both here and in loadFromNBT.
     */
    public class_2487 saveToNBT(class_7225.class_7874 registries, class_2487 nbt) {
        nbt.method_25927("UUID", uuid);
        nbt.method_10582("Species", species.getResourceIdentifier().toString());
        nbt.method_10569("Level", level);
        nbt.method_10569("Experience", experience);
        nbt.method_10582("Nature", nature.name());
        nbt.method_10582("Ability", ability);
        nbt.method_10582("HeldItem", heldItem);
        int[] iv = new int[6], ev = new int[6];
        for (Stats stat : Stats.values()) { iv[stat.ordinal()] = ivs.getOrDefault(stat); ev[stat.ordinal()] = evs.getOrDefault(stat); }
        nbt.method_10539("IVs", iv);
        nbt.method_10539("EVs", ev);
        nbt.method_10556("Shiny", shiny);
        nbt.method_10556("Tradeable", tradeable);
        nbt.method_10569("Health", currentHealth);
        List<String> moves = new ArrayList<>();
        moveSet.forEach(m -> moves.add(m.getName()));
        nbt.method_10582("Moves", String.join(",", moves));
        nbt.method_10566("PersistentData", persistentData.method_10553());
        return nbt;
    }

    /** Reads what saveToNBT wrote; throws IllegalArgumentException on an unknown species, nature or move. */
    public Pokemon loadFromNBT(class_7225.class_7874 registries, class_2487 nbt) {
        Species s = PokemonSpecies.getByIdentifier(class_2960.method_60654(nbt.method_10558("Species")));
        Nature n = Natures.getNature(nbt.method_10558("Nature"));
        if (s == null || n == null) throw new IllegalArgumentException("Unknown species or nature in Pokémon NBT");
        List<MoveTemplate> moves = new ArrayList<>();
        for (String m : nbt.method_10558("Moves").split(",")) {
            if (m.isEmpty()) continue;
            if (Moves.getByName(m) == null) throw new IllegalArgumentException("Unknown move in Pokémon NBT: " + m);
            moves.add(Moves.getByName(m));
        }
        uuid = nbt.method_25926("UUID");
        species = s;
        nature = n;
        level = nbt.method_10550("Level");
        experience = nbt.method_10550("Experience");
        ability = nbt.method_10558("Ability");
        heldItem = nbt.method_10558("HeldItem");
        int[] iv = nbt.method_10561("IVs"), ev = nbt.method_10561("EVs");
        for (Stats stat : Stats.values()) {
            ivs.set(stat, iv.length == 6 ? iv[stat.ordinal()] : 0);
            evs.set(stat, ev.length == 6 ? ev[stat.ordinal()] : 0);
        }
        shiny = nbt.method_10577("Shiny");
        tradeable = nbt.method_10577("Tradeable");
        moveSet.setMoves(moves.stream().map(MoveTemplate::create).toList());
        persistentData = nbt.method_10562("PersistentData").method_10553();
        currentHealth = Math.min(nbt.method_10550("Health"), getStat(Stats.HP));
        return this;
    }

    @Override public String toString() {
        return species.getName() + " Lv" + level + (shiny ? " shiny" : "") + " " + nature.name() + " " + ability
                + (heldItem.isEmpty() ? "" : " @" + heldItem) + " " + currentHealth + "/" + getStat(Stats.HP) + " HP";
    }
}
