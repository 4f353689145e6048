// Stand-in for AE2's AEProcessingPattern: a decoded processing pattern of item and fluid inputs and outputs.
package appeng.crafting.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import java.util.List;
import java.util.Objects;

public class AEProcessingPattern implements IPatternDetails {
    private final AEItemKey definition;
    private final EncodedProcessingPattern encoded;
    private final List<GenericStack> outputs;

    public AEProcessingPattern(AEItemKey definition) {
        this.definition = definition;
        this.encoded = definition.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (encoded == null) throw new IllegalArgumentException("Not a processing pattern");
        this.outputs = encoded.sparseOutputs().stream().filter(Objects::nonNull).toList();
        if (outputs.isEmpty() || encoded.sparseOutputs().getFirst() == null
                || encoded.sparseInputs().stream().allMatch(Objects::isNull))
            throw new IllegalArgumentException("A processing pattern needs inputs and a primary output");
        if (encoded.sparseInputs().stream().anyMatch(s -> s != null && s.amount() <= 0) || outputs.stream().anyMatch(s -> s.amount() <= 0))
            throw new IllegalArgumentException("Pattern amounts must be positive");
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    public List<GenericStack> getSparseInputs() {
        return encoded.sparseInputs();
    }

    @Override
    public List<GenericStack> getOutputs() {
        return outputs;
    }
}
