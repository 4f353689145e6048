// Stand-in for AE2's PropertyValueMatcher: the value a block or fluid state property must have.
package appeng.recipes.entropy;

public record PropertyValueMatcher<T>(T value) {
}
