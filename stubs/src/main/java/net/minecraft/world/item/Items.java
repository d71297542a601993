// Stand-in for Minecraft's Items: the vanilla items the mod and its data name, registered when the class loads.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item BARRIER = register("barrier", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item COPPER_INGOT = register("copper_ingot", new Item.Properties());
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item.Properties());
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item.Properties());
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item.Properties());
    public static final Item IRON_NUGGET = register("iron_nugget", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item.Properties());
    public static final Item QUARTZ = register("quartz", new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item PAPER = register("paper", new Item.Properties());
    public static final Item BLAZE_ROD = register("blaze_rod", new Item.Properties());
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item.Properties());
    public static final Item GHAST_TEAR = register("ghast_tear", new Item.Properties());
    public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item BONE = register("bone", new Item.Properties());
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item STRING = register("string", new Item.Properties());
    public static final Item FEATHER = register("feather", new Item.Properties());
    public static final Item GUNPOWDER = register("gunpowder", new Item.Properties());
    public static final Item SLIME_BALL = register("slime_ball", new Item.Properties());
    public static final Item ARROW = register("arrow", new Item.Properties());
    /**
     * Food items here are plain Item with no food properties, unlike Minecraft, where the apple,
     * bread, cooked beef and golden apples carry food values and can be eaten.
     */
    public static final Item APPLE = register("apple", new Item.Properties());
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item.Properties().rarity(Rarity.RARE));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item.Properties().rarity(Rarity.EPIC));
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item COOKED_BEEF = register("cooked_beef", new Item.Properties());
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item.Properties());
    public static final Item NETHER_STAR = register("nether_star", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item NAME_TAG = register("name_tag", new Item.Properties());
    public static final Item POTION = register("potion", new Item.Properties().stacksTo(1));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Item.Properties());
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Item.Properties().rarity(Rarity.UNCOMMON));
    /**
     * Swords, pickaxes and armour here are plain Item with only a stack size of 1, unlike
     * Minecraft, where they are sword, pickaxe and armour items with a material tier and
     * durability.
     */
    public static final Item WOODEN_SWORD = register("wooden_sword", new Item.Properties().stacksTo(1));
    public static final Item STONE_SWORD = register("stone_sword", new Item.Properties().stacksTo(1));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().stacksTo(1));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().stacksTo(1));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item.Properties().stacksTo(1));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().stacksTo(1));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item.Properties().stacksTo(1));
    public static final Item GOLDEN_HELMET = register("golden_helmet", new Item.Properties().stacksTo(1));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item.Properties().stacksTo(1));

    private Items() {
    }

    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(properties));
    }
}
