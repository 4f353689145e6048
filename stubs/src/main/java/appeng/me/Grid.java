// Stand-in for AE2's Grid: connected nodes; its crafting service reads the patterns of its controllers, its energy service their AE.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.stacks.AEKey;
import appeng.blockentity.networking.ControllerBlockEntity;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike AE2, where the grid hands out separate service objects and crafting patterns come from
 * crafting providers such as pattern providers, this stub is its own crafting and energy service
 * and reads both its patterns and its stored AE from the controllers among its nodes.
 */
public final class Grid implements IGrid, ICraftingService, IEnergyService {
    private final Set<GridNode<?>> nodes = new LinkedHashSet<>();
    private boolean powered;

    /** A new grid of the node and all nodes connected to it; each of them is told its grid changed. */
    static Grid form(GridNode<?> start) {
        Grid grid = new Grid();
        Deque<GridNode<?>> open = new ArrayDeque<>(List.of(start));
        while (!open.isEmpty()) {
            GridNode<?> node = open.poll();
            if (grid.nodes.add(node)) open.addAll(node.neighbours());
        }
        grid.powered = grid.getStoredPower() > 0;
        for (GridNode<?> node : grid.nodes) node.grid = grid;
        grid.nodes.forEach(GridNode::gridChanged);
        return grid;
    }

    boolean isPowered() {
        return powered;
    }

    private List<ControllerBlockEntity> controllers() {
        List<ControllerBlockEntity> result = new ArrayList<>();
        for (GridNode<?> node : nodes) if (node.getOwner() instanceof ControllerBlockEntity controller) result.add(controller);
        return result;
    }

    @Override
    public ICraftingService getCraftingService() {
        return this;
    }

    @Override
    public IEnergyService getEnergyService() {
        return this;
    }

    /** The valid patterns held by the grid's controllers that make the key. */
    @Override
    public Collection<IPatternDetails> getCraftingFor(AEKey whatToCraft) {
        List<IPatternDetails> result = new ArrayList<>();
        for (ControllerBlockEntity controller : controllers())
            for (ItemStack stack : controller.getPatterns()) {
                IPatternDetails details = PatternDetailsHelper.decodePattern(stack, controller.getLevel());
                if (details != null && details.getOutputs().stream().anyMatch(output -> output.what().equals(whatToCraft)))
                    result.add(details);
            }
        return result;
    }

    /** Takes up to amount times the multiplier from the controllers; returns what was taken, divided by the multiplier. */
    @Override
    public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
        double wanted = multiplier.multiply(amount);
        double taken = 0;
        for (ControllerBlockEntity controller : controllers()) taken += controller.extractAEPower(wanted - taken, mode);
        powerChanged();
        return multiplier.divide(taken);
    }

    @Override
    public double injectPower(double amount, Actionable mode) {
        double left = amount;
        for (ControllerBlockEntity controller : controllers()) left = controller.injectAEPower(left, mode);
        powerChanged();
        return left;
    }

    @Override
    public double getStoredPower() {
        return controllers().stream().mapToDouble(ControllerBlockEntity::getAECurrentPower).sum();
    }

    private void powerChanged() {
        if (powered == getStoredPower() > 0) return;
        powered = !powered;
        nodes.forEach(node -> node.stateChanged(IGridNodeListener.State.POWER));
    }
}
