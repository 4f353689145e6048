// Stand-in for Minecraft's AbstractContainerMenu: slots, data slots and the carried stack, with clicks, stack moves and change broadcasting.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds slots, tracked ints and the carried stack, and sends to a set synchronizer only what
 * changed since the last broadcast.
 */
public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<Integer> sentData = new ArrayList<>();
    private final List<ItemStack> sentItems = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack sentCarried = ItemStack.EMPTY;
    private Synchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        sentItems.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        sentData.add(Integer.MIN_VALUE);
        return slot;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void setSynchronizer(Synchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /** Sends each data slot, slot stack and carried stack that changed since the last broadcast. */
    public void broadcastChanges() {
        if (synchronizer == null) return;
        for (int index = 0; index < dataSlots.size(); index++) {
            int value = dataSlots.get(index).get();
            if (sentData.get(index) != value) {
                sentData.set(index, value);
                synchronizer.sendDataChange(this, index, value);
            }
        }
        for (int index = 0; index < slots.size(); index++) {
            ItemStack stack = slots.get(index).getItem();
            if (!ItemStack.matches(sentItems.get(index), stack)) {
                sentItems.set(index, stack.copy());
                synchronizer.sendSlotChange(this, index, stack.copy());
            }
        }
        if (!ItemStack.matches(sentCarried, carried)) {
            sentCarried = carried.copy();
            synchronizer.sendCarriedChange(this, carried.copy());
        }
    }

    public void setData(int index, int value) {
        dataSlots.get(index).set(value);
    }

    public void setItem(int index, ItemStack stack) {
        slots.get(index).set(stack);
    }

    /** A click as the game handles it: pick up, place or swap with the carried stack, or move the stack across. */
    public void clicked(int index, int button, ClickType type, Player player) {
        // Unlike the game, every click type but QUICK_MOVE acts as a plain pickup, a click outside
        // the slots drops nothing, and quickMoveStack runs once where the game repeats it while
        // the slot keeps the moved item.
        if (type == ClickType.QUICK_MOVE) {
            if (index >= 0 && index < slots.size()) quickMoveStack(player, index);
            return;
        }
        if (index < 0 || index >= slots.size()) return;
        Slot slot = slots.get(index);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                carried = slot.remove(button == 1 ? (inSlot.getCount() + 1) / 2 : inSlot.getCount());
                slot.onTake(player, carried);
            }
        } else if (slot.mayPlace(carried)) {
            if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int moved = Math.min(button == 1 ? 1 : carried.getCount(), slot.getMaxStackSize(carried) - inSlot.getCount());
                if (moved > 0) {
                    ItemStack placed = carried.split(moved);
                    placed.setCount(inSlot.getCount() + moved);
                    slot.set(placed);
                }
            } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.set(carried);
                carried = inSlot;
            }
        }
    }

    /**
     * After filling one empty slot the game's version stops, while this one goes on to further
     * empty slots until the stack is used up.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverse ? end - 1 - step : start + step);
                ItemStack existing = slot.getItem();
                if (pass == 0 ? !ItemStack.isSameItemSameComponents(existing, stack) : !existing.isEmpty()) continue;
                if (!slot.mayPlace(stack)) continue;
                int room = slot.getMaxStackSize(stack) - existing.getCount();
                int count = Math.min(room, stack.getCount());
                if (count <= 0) continue;
                ItemStack placed = stack.copyWithCount(existing.getCount() + count);
                stack.shrink(count);
                slot.set(placed);
                moved = true;
            }
        }
        return moved;
    }

    public void removed(Player player) {
        // What does not fit back in the inventory is lost here, where the game drops it in the
        // world.
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Where a server menu's changes go: to the client's copy of the menu. */
    public interface Synchronizer {
        void sendDataChange(AbstractContainerMenu menu, int index, int value);

        void sendSlotChange(AbstractContainerMenu menu, int index, ItemStack stack);

        void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);
    }
}
