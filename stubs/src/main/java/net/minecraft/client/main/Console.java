// Stands in for the player's hands at the game: one console command a line (see DESIGN.md "The console"), run
// between ticks on the game thread; prints what the player would see.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.JeiRecorder;
import mezz.jei.library.RecordedLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.sirgrantd.magic_coins.api.MagicCoinsApi;
import org.lwjgl.glfw.GLFW;

final class Console {
    private final GameHost host;
    private List<ItemStack> creativeEntries = List.of();

    Console(GameHost host) {
        this.host = host;
    }

    private static void print(String line) {
        System.out.println(line);
    }

    /** Runs one command line; false ends the game (quit, or a restart that failed). */
    boolean run(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return true;
        String[] a = text.split("\\s+");
        try {
            switch (a[0]) {
                case "give" -> give(text.substring(4).strip());
                case "inv" -> inventory();
                case "select" -> select(integer(a, 1));
                case "tooltip" -> tooltip(integer(a, 1));
                case "creative" -> creative(a);
                case "place" -> place(pos(a));
                case "use" -> use(pos(a));
                case "useitem" -> print("useitem -> " + player().gameMode.useItem(player(), host.level,
                        player().getMainHandItem(), InteractionHand.MAIN_HAND));
                case "break" -> breakBlock(pos(a));
                case "tp" -> teleport(number(a, 1), number(a, 2), number(a, 3));
                case "screen" -> printScreen();
                case "click" -> click(text.substring(5).strip(), a);
                case "press" -> minecraft().mousePress(number(a, 1), number(a, 2));
                case "drag" -> minecraft().mouseMove(number(a, 1), number(a, 2));
                case "release" -> minecraft().mouseRelease(number(a, 1), number(a, 2));
                case "key" -> key(a);
                case "scroll" -> scroll(number(a, 1), number(a, 2), number(a, 3));
                case "wait" -> host.runTicks((int) Math.round(number(a, 1) * 20));
                case "relog" -> host.relog();
                case "restart" -> {
                    return host.restart();
                }
                case "reload" -> command("reload");
                case "die" -> player().kill();
                case "health" -> health();
                case "entities" -> entities();
                case "village" -> village(integer(a, 1), integer(a, 2));
                case "wallet" -> wallet(integer(a, 1));
                case "jei" -> jei();
                case "quit" -> {
                    return false;
                }
                default -> {
                    if (a[0].startsWith("/")) command(text.substring(1));
                    else print("[error] unknown command");
                }
            }
        } catch (UsageException e) {
            print("[error] " + e.getMessage());
        } catch (CommandSyntaxException e) {
            print("[error] " + e.getMessage());
        } catch (RuntimeException e) {
            print("[error] " + a[0] + ": " + e);
            e.printStackTrace();
        }
        return true;
    }

    private static final class UsageException extends RuntimeException {
        UsageException(String message) {
            super(message);
        }
    }

    private ServerPlayer player() {
        return host.player;
    }

    private static Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    private static int integer(String[] a, int i) {
        try {
            return Integer.parseInt(a[i]);
        } catch (RuntimeException e) {
            throw new UsageException("expected a whole number as argument " + i + " of " + a[0]);
        }
    }

    private static double number(String[] a, int i) {
        try {
            return Double.parseDouble(a[i]);
        } catch (RuntimeException e) {
            throw new UsageException("expected a number as argument " + i + " of " + a[0]);
        }
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(integer(a, 1), integer(a, 2), integer(a, 3));
    }

    // ---- items ----

    static String describe(ItemStack stack) {
        if (stack.isEmpty()) return "empty";
        String text = stack.getCount() + " x " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " \""
                + stack.getHoverName().getString() + "\"";
        try {
            Tag saved = stack.save(Minecraft.getInstance().level != null
                    ? Minecraft.getInstance().level.registryAccess() : null);
            if (saved instanceof CompoundTag tag && tag.contains("components")) text += " " + tag.get("components");
        } catch (RuntimeException ignored) {
            // a stack whose components do not encode is shown without them
        }
        return text;
    }

    /** give <item> [count] [components SNBT] */
    private void give(String args) throws CommandSyntaxException {
        String[] parts = args.split("\\s+", 2);
        ResourceLocation id = ResourceLocation.tryParse(parts[0]);
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) throw new UsageException("Unknown item: " + parts[0]);
        String rest = parts.length > 1 ? parts[1].strip() : "";
        int count = 1;
        if (!rest.isEmpty() && Character.isDigit(rest.charAt(0))) {
            String[] split = rest.split("\\s+", 2);
            count = integer(new String[] {"give", split[0]}, 1);
            rest = split.length > 1 ? split[1].strip() : "";
        }
        ItemStack stack = new ItemStack(item, count);
        if (!rest.isEmpty()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", id.toString());
            tag.put("components", TagParser.parseTag(rest));
            stack = ItemStack.CODEC.parse(NbtOps.INSTANCE, tag)
                    .getOrThrow(message -> new UsageException("Bad components: " + message));
            stack.setCount(count);
        }
        String name = stack.getHoverName().getString();
        player().getInventory().placeItemBackInInventory(stack);
        player().sendSystemMessage(net.minecraft.network.chat.Component.literal(
                "Gave " + count + " [" + name + "] to " + GameHost.PROFILE.getName()));
    }

    private void inventory() {
        Inventory inventory = player().getInventory();
        boolean any = false;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) continue;
            any = true;
            print((slot == inventory.selected ? "*" : " ") + slot + ": " + describe(stack));
        }
        if (!any) print("inventory is empty");
        print("selected slot: " + inventory.selected);
    }

    private void select(int slot) {
        if (!Inventory.isHotbarSlot(slot)) throw new UsageException("slot must be 0-8");
        player().getInventory().selected = slot;
        minecraft().player.getInventory().selected = slot;
        print("selected slot " + slot + ": " + describe(player().getInventory().getSelected()));
    }

    private void tooltip(int slot) {
        ItemStack stack = player().getInventory().getItem(slot);
        if (stack.isEmpty()) throw new UsageException("slot " + slot + " is empty");
        List<net.minecraft.network.chat.Component> lines = stack.getTooltipLines(
                Item.TooltipContext.of(minecraft().level), minecraft().player, TooltipFlag.NORMAL);
        print("name: " + lines.getFirst().getString());
        lines.subList(1, lines.size()).forEach(line -> print("  " + line.getString()));
        for (Map.Entry<ResourceLocation, ItemPropertyFunction> property : ItemProperties.getProperties(stack.getItem()).entrySet()) {
            print("property " + property.getKey() + " = "
                    + property.getValue().call(stack, minecraft().level, minecraft().player, 0));
        }
    }

    /** creative lists the mods' creative tabs (their own items and what the mod buses add); creative take <n>. */
    private void creative(String[] a) {
        if (a.length > 1) {
            if (!a[1].equals("take")) throw new UsageException("usage: creative [take <n>]");
            int n = integer(a, 2);
            if (creativeEntries.isEmpty()) creativeEntries = creativeContents(false);
            if (n < 1 || n > creativeEntries.size()) throw new UsageException("no creative entry " + n);
            ItemStack stack = creativeEntries.get(n - 1).copy();
            String description = describe(stack);
            player().getInventory().placeItemBackInInventory(stack);
            print("took " + description);
            return;
        }
        creativeEntries = creativeContents(true);
    }

    private List<ItemStack> creativeContents(boolean show) {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(false, host.clientRegistries);
        List<ItemStack> all = new ArrayList<>();
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            if (!ModList.get().isLoaded(tab.getKey().location().getNamespace())) continue;
            List<ItemStack> entries = new ArrayList<>(tab.getValue().buildContents(parameters));
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab.getValue(), tab.getKey(), parameters);
            for (ModContainer container : host.loader.containers.values()) container.getEventBus().post(event);
            entries.addAll(event.getEntries());
            if (show) print("creative tab \"" + tab.getValue().getDisplayName().getString() + "\" (" + tab.getKey().location() + ")");
            for (ItemStack stack : entries) {
                all.add(stack);
                if (show) print("  " + all.size() + ": " + describe(stack));
            }
        }
        return all;
    }

    // ---- hands in the world ----

    private void place(BlockPos pos) {
        ItemStack held = player().getMainHandItem();
        if (!(held.getItem() instanceof BlockItem)) throw new UsageException("not holding a block item");
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D),
                Direction.UP, pos.below(), false);
        InteractionResult result = player().gameMode.useItemOn(player(), host.level, held, InteractionHand.MAIN_HAND, hit);
        print("place " + at(pos) + " -> " + result + ", block there: " + blockId(host.level.getBlockState(pos)));
    }

    private void use(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D),
                Direction.UP, pos, false);
        InteractionResult result = player().gameMode.useItemOn(player(), host.level, player().getMainHandItem(),
                InteractionHand.MAIN_HAND, hit);
        print("use " + at(pos) + " (" + blockId(host.level.getBlockState(pos)) + ") -> " + result);
    }

    private void breakBlock(BlockPos pos) {
        String before = blockId(host.level.getBlockState(pos));
        boolean broken = player().gameMode.destroyBlock(pos);
        print("break " + at(pos) + " (" + before + ") -> " + (broken ? "broken" : "not broken")
                + ", block there: " + blockId(host.level.getBlockState(pos)));
    }

    private void teleport(double x, double y, double z) {
        player().teleportTo(x, y, z);
        if (minecraft().player != null) minecraft().player.setPos(x, y, z);
        print("teleported to " + x + " " + y + " " + z);
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static String blockId(BlockState state) {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    // ---- the screen ----

    private void printScreen() {
        Screen screen = minecraft().screen;
        if (screen == null) {
            print("no screen is open");
            return;
        }
        GuiGraphics frame = minecraft().renderFrame(0.0F);
        print("[screen] " + screen.getTitle().getString());
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget) widgets.add(widget);
        }
        printDrawn(frame.drawn(), widgets, "  ");
        for (AbstractWidget widget : widgets) {
            if (!widget.visible) continue;
            print("  button \"" + widget.getMessage().getString() + "\" at " + widget.getX() + "," + widget.getY() + " "
                    + widget.getWidth() + "x" + widget.getHeight() + (widget.active ? " active" : " inactive"));
        }
    }

    private static void printDrawn(List<GuiGraphics.Drawn> drawn, List<AbstractWidget> widgets, String indent) {
        for (GuiGraphics.Drawn element : drawn) {
            switch (element) {
                case GuiGraphics.Text text -> {
                    if (widgets.stream().noneMatch(w -> w.visible && w.getMessage().getString().equals(text.text())
                            && text.x() >= w.getX() - 1 && text.x() < w.getX() + w.getWidth()
                            && text.y() >= w.getY() && text.y() < w.getY() + w.getHeight())) {
                        print(indent + "text \"" + text.text() + "\" at " + text.x() + "," + text.y() + " " + colour(text.color())
                                + (text.scale() != 1.0F ? " scale " + text.scale() : ""));
                    }
                }
                case GuiGraphics.Item item -> print(indent + "item " + describe(item.stack()) + " at " + item.x() + "," + item.y());
                case GuiGraphics.Tooltip tooltip -> print(indent + "tooltip " + String.join(" | ", tooltip.lines()));
                default -> {
                }
            }
        }
    }

    private static String colour(int argb) {
        return (argb >>> 24) == 0xFF ? String.format("#%06X", argb & 0xFFFFFF) : String.format("#%08X", argb);
    }

    private void click(String label, String[] a) {
        Screen screen = minecraft().screen;
        if (screen == null) throw new UsageException("no screen is open");
        if (a.length == 3 && a[1].matches("-?[0-9.]+") && a[2].matches("-?[0-9.]+")) {
            minecraft().mousePress(number(a, 1), number(a, 2));
            minecraft().mouseRelease(number(a, 1), number(a, 2));
            return;
        }
        AbstractWidget target = null;
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget && widget.visible
                    && widget.getMessage().getString().strip().equalsIgnoreCase(label)) {
                if (target == null || widget.getMessage().getString().equals(label)) target = widget;
            }
        }
        if (target == null) throw new UsageException("no button \"" + label + "\"");
        double x = target.getX() + target.getWidth() / 2.0D;
        double y = target.getY() + target.getHeight() / 2.0D;
        minecraft().mousePress(x, y);
        minecraft().mouseRelease(x, y);
    }

    private void key(String[] a) {
        if (a.length < 2) throw new UsageException("usage: key escape|enter|space");
        int code = switch (a[1].toLowerCase(Locale.ROOT)) {
            case "escape", "esc" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            default -> throw new UsageException("unknown key " + a[1] + " (escape, enter or space)");
        };
        if (minecraft().screen == null) throw new UsageException("no screen is open");
        minecraft().keyPress(code);
    }

    private void scroll(double x, double y, double amount) {
        if (minecraft().screen == null) throw new UsageException("no screen is open");
        minecraft().screen.mouseScrolled(x, y, 0, amount);
    }

    // ---- commands and the player ----

    private void command(String command) throws CommandSyntaxException {
        ServerPlayer player = player();
        host.dispatcher.execute(command, new CommandSourceStack(player::sendSystemMessage, host.server));
    }

    private void health() {
        ServerPlayer player = player();
        print("health " + player.getHealth() + " / " + player.getMaxHealth());
        for (MobEffectInstance effect : player.getActiveEffects()) {
            print("effect " + BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()) + " amplifier "
                    + effect.getAmplifier() + " duration " + effect.getDuration());
        }
    }

    private void entities() {
        for (Entity entity : host.level.getAllEntities()) {
            String text = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " at "
                    + String.format(Locale.ROOT, "%.1f %.1f %.1f", entity.getX(), entity.getY(), entity.getZ());
            if (entity instanceof LivingEntity living) text += " health " + living.getHealth() + " / " + living.getMaxHealth();
            if (entity instanceof ItemEntity item) text += " " + describe(item.getItem());
            print(text);
        }
    }

    /** A new chunk with a minecraft:village_plains start and a bell (the village meeting point). */
    private void village(int chunkX, int chunkZ) {
        if (host.level.hasChunk(chunkX, chunkZ)) throw new UsageException("chunk " + chunkX + " " + chunkZ + " is already generated");
        LevelChunk chunk = host.level.getChunk(chunkX, chunkZ);
        Structure structure = host.registries.registryOrThrow(Registries.STRUCTURE).get(Datapacks.VILLAGE_PLAINS);
        chunk.setStartForStructure(structure, new StructureStart(structure, chunk.getPos()));
        BlockPos bell = new BlockPos(chunkX * 16 + 8, host.level.getMinBuildHeight() + 4, chunkZ * 16 + 8);
        host.level.setBlock(bell, Blocks.BELL.defaultBlockState(), 3);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, host.level, true));
        print("village " + Datapacks.VILLAGE_PLAINS + " starts in chunk " + chunkX + " " + chunkZ + ", meeting point at " + at(bell));
    }

    private void wallet(int amount) {
        if (!ModList.get().isLoaded(ModLoader.MAGIC_COINS)) throw new UsageException("Magic Coins is not loaded (start with --mod magic_coins)");
        MagicCoinsApi.setCoins(player(), amount);
        print("wallet " + MagicCoinsApi.getTotalCoins(player()));
    }

    private void jei() {
        List<IModPlugin> plugins = new ArrayList<>();
        for (Class<?> type : host.loader.jeiPlugins) {
            try {
                plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create JEI plugin " + type.getName(), e);
            }
        }
        JeiRecorder jei = new JeiRecorder();
        jei.load(plugins);
        for (ItemStack stack : jei.extraItemStacks()) {
            print("jei ingredient " + jei.uid(stack, UidContext.Ingredient) + ": " + describe(stack));
        }
        for (IRecipeCategory<?> category : jei.categories()) {
            List<RecordedLayout> layouts = jei.layouts(category);
            print("jei category " + category.getRecipeType().getUid() + " \"" + category.getTitle().getString() + "\": "
                    + layouts.size() + " recipe(s)");
            for (int i = 0; i < layouts.size(); i++) {
                print("  recipe " + (i + 1));
                for (RecordedLayout.Slot slot : layouts.get(i).slots()) {
                    List<String> ingredients = slot.ingredients().stream()
                            .map(o -> o instanceof ItemStack stack ? describe(stack) : String.valueOf(o)).toList();
                    print("    slot " + slot.role() + " at " + slot.x() + "," + slot.y() + ": " + String.join(", ", ingredients));
                }
                printDrawn(layouts.get(i).drawn(), List.of(), "    ");
            }
        }
    }
}
