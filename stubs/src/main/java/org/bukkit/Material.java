// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;

/**
 * Only these constants exist, so for names Bukkit knows but this list lacks, matchMaterial returns
 * null and valueOf throws.
 */
public enum Material {
    AIR(true, false),
    STONE(true, true),
    DIRT(true, true),
    GRASS_BLOCK(true, true),
    SAND(true, true),
    GLASS(true, true),
    OAK_LOG(true, true),
    OAK_PLANKS(true, true),
    OAK_LEAVES(true, true),
    CHERRY_LEAVES(true, true),
    CHERRY_LOG(true, true),
    CHERRY_SAPLING(true, true),
    PINK_PETALS(true, true),
    SPORE_BLOSSOM(true, true),
    TWISTING_VINES(true, true),
    SCAFFOLDING(true, true),
    LADDER(true, true),
    HOPPER(true, true),
    LEVER(true, true),
    REDSTONE_BLOCK(true, true),
    END_ROD(true, true),
    OAK_SIGN(true, true),
    PLAYER_HEAD(true, true),
    SNOW_BLOCK(true, true),
    ICE(true, true),
    PACKED_ICE(true, true),
    GLOWSTONE(true, true),
    BLACK_STAINED_GLASS_PANE(true, true),
    BLUE_STAINED_GLASS_PANE(true, true),
    GRAY_STAINED_GLASS_PANE(true, true),
    MAGENTA_STAINED_GLASS_PANE(true, true),
    PINK_STAINED_GLASS_PANE(true, true),
    PURPLE_STAINED_GLASS_PANE(true, true),
    WHITE_STAINED_GLASS_PANE(true, true),
    LIGHT_GRAY_STAINED_GLASS_PANE(true, true),
    RED_STAINED_GLASS_PANE(true, true),
    LIME_STAINED_GLASS_PANE(true, true),
    PINK_WOOL(true, true),
    WHITE_WOOL(true, true),
    RED_WOOL(true, true),
    PINK_CONCRETE(true, true),
    AMETHYST_BLOCK(true, true),
    TORCH(true, true),
    SOUL_TORCH(true, true),
    LANTERN(true, true),
    SOUL_LANTERN(true, true),
    CAMPFIRE(true, true),
    SOUL_CAMPFIRE(true, true),
    POPPY(true, true),
    DANDELION(true, true),
    AZALEA_LEAVES(true, true),
    FLOWERING_AZALEA_LEAVES(true, true),
    BEACON(true, true),
    LIME_CONCRETE(true, true),
    RED_CONCRETE(true, true),
    NOTE_BLOCK(true, true),
    CHEST(true, true),
    BARRIER(true, true),
    REDSTONE_TORCH(true, true),
    ARROW(false, true),
    SPECTRAL_ARROW(false, true),
    TIPPED_ARROW(false, true),
    BOW(false, true),
    CROSSBOW(false, true),
    TRIDENT(false, true),
    BLAZE_POWDER(false, true),
    BOOK(false, true),
    BRUSH(false, true),
    CLOCK(false, true),
    COMPARATOR(false, true),
    REPEATER(false, true),
    COMPASS(false, true),
    ELYTRA(false, true),
    EMERALD(false, true),
    ENDER_EYE(false, true),
    ENDER_PEARL(false, true),
    FEATHER(false, true),
    FIREWORK_ROCKET(false, true),
    FIREWORK_STAR(false, true),
    GLOWSTONE_DUST(false, true),
    GOLD_INGOT(false, true),
    HEART_OF_THE_SEA(false, true),
    IRON_SWORD(false, true),
    DIAMOND_SWORD(false, true),
    KNOWLEDGE_BOOK(false, true),
    LEATHER_BOOTS(false, true),
    LEATHER_HELMET(false, true),
    LEATHER_CHESTPLATE(false, true),
    LEATHER_LEGGINGS(false, true),
    LEATHER_HORSE_ARMOR(false, true),
    LIME_DYE(false, true),
    PINK_DYE(false, true),
    RED_DYE(false, true),
    NAME_TAG(false, true),
    NAUTILUS_SHELL(false, true),
    NETHER_STAR(false, true),
    PAPER(false, true),
    PHANTOM_MEMBRANE(false, true),
    REDSTONE(false, true),
    SLIME_BALL(false, true),
    SNOWBALL(false, true),
    STRING(false, true),
    SUGAR(false, true),
    WRITABLE_BOOK(false, true),
    AMETHYST_SHARD(false, true),
    TOTEM_OF_UNDYING(false, true),
    BLAZE_ROD(false, true),
    DIAMOND(false, true),
    GHAST_TEAR(false, true),
    MUSIC_DISC_CAT(false, true),
    EGG(false, true),
    WIND_CHARGE(false, true),
    WATER(true, false),
    LAVA(true, false),
    FIRE(true, false),
    SOUL_FIRE(true, false);

    private final boolean block;
    private final boolean item;

    Material(boolean block, boolean item) { this.block = block; this.item = item; }

    public boolean isBlock() { return block; }
    public boolean isItem() { return item; }
    public boolean isAir() { return this == AIR; }

    public BlockData createBlockData() {
        if (!block) throw new IllegalArgumentException(name() + " is not a block");
        return () -> this;
    }

    /** By name, case-insensitive, with or without the minecraft: namespace. */
    public static Material matchMaterial(String name) {
        // Trims the name and turns each single space into an underscore. Bukkit's matchMaterial
        // instead turns each whitespace run into one underscore and drops other non-word
        // characters, so "oak  log" gives null here but OAK_LOG there.
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        try { return valueOf(key); } catch (IllegalArgumentException e) { return null; }
    }
}
