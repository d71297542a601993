// Stand-in for JEI's IIngredientType: the kind of ingredient a slot holds.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
