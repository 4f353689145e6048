// Stand-in for Minecraft's Player: an inventory, the open menu and the reach to blocks.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

/**
 * isSpectator is always false, reach is fixed at 4.5 rather than read from an attribute, and eye
 * height is 1.62 whatever the pose, unlike the game.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isSpectator() {
        return false;
    }

    public double blockInteractionRange() {
        return 4.5;
    }

    /** Whether the block lies within reach of the player's eyes, plus the given allowance. */
    public boolean canInteractWithBlock(BlockPos pos, double allowance) {
        double reach = blockInteractionRange() + allowance;
        double eyeY = getY() + 1.62;
        double dx = Math.max(Math.max(pos.getX() - getX(), getX() - pos.getX() - 1), 0);
        double dy = Math.max(Math.max(pos.getY() - eyeY, eyeY - pos.getY() - 1), 0);
        double dz = Math.max(Math.max(pos.getZ() - getZ(), getZ() - pos.getZ() - 1), 0);
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
