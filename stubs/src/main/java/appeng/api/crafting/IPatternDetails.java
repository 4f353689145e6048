// Stand-in for AE2's IPatternDetails: a decoded pattern, its pattern item and its outputs (primary first).
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import java.util.List;

public interface IPatternDetails {
    AEItemKey getDefinition();

    List<GenericStack> getOutputs();
}
