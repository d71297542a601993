// Stand-in for JEI's runtime: runs plugins' registration hooks in JEI's order and keeps what they register
// (subtype interpreters, extra stacks, categories, recipes per type) so the console can print it.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class JeiRecorder implements ISubtypeRegistration, IExtraIngredientRegistration,
        IRecipeCategoryRegistration, IRecipeRegistration, IJeiHelpers, IGuiHelper {
    private final List<IModPlugin> plugins = new ArrayList<>();
    private final Map<Item, ISubtypeInterpreter<ItemStack>> subtypeInterpreters = new LinkedHashMap<>();
    private final List<ItemStack> extraItemStacks = new ArrayList<>();
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

    /** Calls each plugin's hooks, one phase for all plugins before the next, as JEI does. */
    public void load(List<IModPlugin> newPlugins) {
        // Only these four hooks are called here, while JEI's own startup runs further plugin
        // phases as well, such as recipe catalysts and GUI handlers, and then hands plugins the
        // runtime.
        plugins.addAll(newPlugins);
        // An exception thrown by a plugin's hook leaves load at once and skips every later hook,
        // whereas JEI catches and logs an error from a plugin and carries on with the rest.
        newPlugins.forEach(plugin -> plugin.registerItemSubtypes(this));
        newPlugins.forEach(plugin -> plugin.registerExtraIngredients(this));
        newPlugins.forEach(plugin -> plugin.registerCategories(this));
        newPlugins.forEach(plugin -> plugin.registerRecipes(this));
    }

    /** Forgets everything, as JEI does before it reloads on a new connection. */
    public void clear() {
        plugins.clear();
        subtypeInterpreters.clear();
        extraItemStacks.clear();
        categories.clear();
        recipes.clear();
    }

    @Override
    public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
        if (subtypeInterpreters.containsKey(item)) {
            throw new IllegalArgumentException("An interpreter is already registered for this item: "
                    + BuiltInRegistries.ITEM.getKey(item));
        }
        subtypeInterpreters.put(item, interpreter);
    }

    @Override
    public void addExtraItemStacks(Collection<ItemStack> stacks) {
        extraItemStacks.addAll(stacks);
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... newCategories) {
        for (IRecipeCategory<?> category : newCategories) {
            if (category(category.getRecipeType()) != null) {
                throw new IllegalArgumentException("Duplicate recipe category: " + category.getRecipeType().getUid());
            }
            categories.add(category);
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> newRecipes) {
        if (category(recipeType) == null) {
            throw new IllegalArgumentException("No recipe category is registered for " + recipeType.getUid());
        }
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(newRecipes);
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        ItemStack icon = stack.copy();
        return new IDrawable() {
            @Override
            public int getWidth() {
                return 16;
            }

            @Override
            public int getHeight() {
                return 16;
            }

            @Override
            public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
                guiGraphics.renderItem(icon, xOffset, yOffset);
            }
        };
    }

    public List<IModPlugin> plugins() {
        return Collections.unmodifiableList(plugins);
    }

    public Map<Item, ISubtypeInterpreter<ItemStack>> subtypeInterpreters() {
        return Collections.unmodifiableMap(subtypeInterpreters);
    }

    public List<ItemStack> extraItemStacks() {
        return Collections.unmodifiableList(extraItemStacks);
    }

    public List<IRecipeCategory<?>> categories() {
        return Collections.unmodifiableList(categories);
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> category(RecipeType<T> type) {
        for (IRecipeCategory<?> category : categories) {
            if (category.getRecipeType().equals(type)) {
                return (IRecipeCategory<T>) category;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) {
        return Collections.unmodifiableList((List<T>) recipes.getOrDefault(type, List.of()));
    }

    /**
     * The id JEI keeps a stack under: the item id, followed by the interpreter's subtype data when the item
     * has an interpreter and the data is not null. Stacks with equal ids are one JEI entry.
     */
    public String uid(ItemStack stack, UidContext context) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        ISubtypeInterpreter<ItemStack> interpreter = subtypeInterpreters.get(stack.getItem());
        Object data = interpreter == null ? null : interpreter.getSubtypeData(stack, context);
        return data == null ? id : id + ":" + data;
    }

    /** Lays out and draws every recipe of the category, as JEI shows its pages. */
    public <T> List<RecordedLayout> layouts(IRecipeCategory<T> category) {
        List<RecordedLayout> layouts = new ArrayList<>();
        for (T recipe : recipes(category.getRecipeType())) {
            layouts.add(RecordedLayout.of(category, recipe));
        }
        return layouts;
    }
}
