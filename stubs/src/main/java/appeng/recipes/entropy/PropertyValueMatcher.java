// Stand-in for AE2's PropertyValueMatcher: the value, values or range a block or fluid state property must have.
package appeng.recipes.entropy;

import java.util.List;

public sealed interface PropertyValueMatcher {
    record SingleValue(String value) implements PropertyValueMatcher {
    }

    record MultiValue(List<String> values) implements PropertyValueMatcher {
    }

    record Range(String min, String max) implements PropertyValueMatcher {
    }
}
