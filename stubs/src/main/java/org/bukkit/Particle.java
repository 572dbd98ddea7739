// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public enum Particle {
    ANGRY_VILLAGER(Void.class),
    BUBBLE(Void.class),
    BUBBLE_POP(Void.class),
    CHERRY_LEAVES(Void.class),
    CLOUD(Void.class),
    COMPOSTER(Void.class),
    CRIMSON_SPORE(Void.class),
    CRIT(Void.class),
    DRAGON_BREATH(Void.class),
    DRIPPING_HONEY(Void.class),
    DRIPPING_WATER(Void.class),
    ELECTRIC_SPARK(Void.class),
    ENCHANT(Void.class),
    ENCHANTED_HIT(Void.class),
    END_ROD(Void.class),
    FALLING_NECTAR(Void.class),
    FIREWORK(Void.class),
    FLAME(Void.class),
    GLOW(Void.class),
    HAPPY_VILLAGER(Void.class),
    HEART(Void.class),
    LAVA(Void.class),
    NAUTILUS(Void.class),
    NOTE(Void.class),
    PORTAL(Void.class),
    REVERSE_PORTAL(Void.class),
    SCRAPE(Void.class),
    SCULK_SOUL(Void.class),
    SMOKE(Void.class),
    SNOWFLAKE(Void.class),
    SOUL(Void.class),
    SOUL_FIRE_FLAME(Void.class),
    SPORE_BLOSSOM_AIR(Void.class),
    TOTEM_OF_UNDYING(Void.class),
    WARPED_SPORE(Void.class),
    WAX_OFF(Void.class),
    WAX_ON(Void.class),
    WHITE_ASH(Void.class),
    WITCH(Void.class),
    POOF(Void.class),
    EXPLOSION(Void.class),
    GLOW_SQUID_INK(Void.class),
    SQUID_INK(Void.class),
    SPLASH(Void.class),
    RAIN(Void.class),
    DRIPPING_LAVA(Void.class),
    FALLING_WATER(Void.class),
    CAMPFIRE_COSY_SMOKE(Void.class),
    SONIC_BOOM(Void.class),
    DUST(DustOptions.class),
    DUST_COLOR_TRANSITION(DustTransition.class),
    BLOCK(BlockData.class),
    FALLING_DUST(BlockData.class),
    BLOCK_MARKER(BlockData.class),
    ITEM(ItemStack.class),
    ENTITY_EFFECT(Color.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) { this.dataType = dataType; }

    /** The class of the data a spawn of this particle takes; Void for none. */
    public Class<?> getDataType() { return dataType; }

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            if (size <= 0) throw new IllegalArgumentException("size must be positive");
            // A null colour is kept here, whereas Bukkit's DustOptions rejects it with
            // IllegalArgumentException.
            this.color = color;
            this.size = size;
        }

        public Color getColor() { return color; }
        public float getSize() { return size; }
    }

    public static class DustTransition extends DustOptions {
        private final Color toColor;

        /**
         * A null toColor is kept here too, whereas Bukkit's DustTransition rejects it.
         */
        public DustTransition(Color fromColor, Color toColor, float size) { super(fromColor, size); this.toColor = toColor; }

        public Color getToColor() { return toColor; }
    }
}
