// Stand-in for JEI's IIngredientType: a kind of ingredient (items, fluids), by its class.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
