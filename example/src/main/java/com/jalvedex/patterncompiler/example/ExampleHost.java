package com.jalvedex.patterncompiler.example;

import appeng.api.config.Actionable;
import appeng.core.definitions.AEItems;
import appeng.recipes.handlers.InscriberProcessType;
import appeng.recipes.handlers.InscriberRecipe;

import com.jalvedex.patterncompiler.PatternCompiler;
import com.jalvedex.patterncompiler.block.PatternCompilerBlockEntity;
import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;
import com.jalvedex.patterncompiler.network.CompilerAction;
import com.jalvedex.patterncompiler.network.CompilerSnapshot;
import com.jalvedex.patterncompiler.network.RecipeRow;
import com.refinedmods.refinedstorage.api.network.energy.EnergyNetworkComponent;
import com.refinedmods.refinedstorage.common.controller.ControllerBlockEntity;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Does the host's part of a start, as NeoForge and Minecraft would: loads the mod, makes a small world and runs it. */
public final class ExampleHost {
    public static final BlockPos COMPILER = new BlockPos(0, 64, 0);
    public static final BlockPos RS_CONTROLLER = COMPILER.relative(Direction.EAST);
    public static final BlockPos AE2_CONTROLLER = COMPILER.relative(Direction.WEST);
    private static IEventBus bus;
    public static final ModContainer CONTAINER = new ModContainer(PatternCompiler.MODID);

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel(server);
    public final ServerPlayer player = new ServerPlayer(server, level);
    public final ClientLevel clientLevel = new ClientLevel(level.registryAccess(), server.getRecipeManager());
    public final LocalPlayer clientPlayer = new LocalPlayer(clientLevel);
    public final Connection connection = Connection.connect(player, clientPlayer, clientLevel);

    /** Loads the mod once, as NeoForge does when the game starts. */
    public static synchronized IEventBus loadMod() {
        if (bus != null) return bus;
        ModList.get().setLoaded(PatternCompiler.MODID, "ae2", "refinedstorage", "jei",
                "create", "immersiveengineering", "pneumaticcraft", "extendedae");
        bus = BusBuilder.builder().build();
        new PatternCompiler(bus, CONTAINER);
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) bus.post(new RegisterEvent(registry));
        bus.post(new FMLCommonSetupEvent());
        bus.post(new RegisterPayloadHandlersEvent());
        bus.post(new RegisterCapabilitiesEvent());
        return bus;
    }

    /** A world with a small recipe tree, a player beside the compiler, the compiler placed through its block, a Refined Storage
     *  network east of it and an AE2 grid west of it (its controller without energy until someone fills it). */
    public ExampleHost() {
        loadMod();
        var planks = Ingredient.of(Items.OAK_PLANKS, Items.BIRCH_PLANKS);
        var iron = Ingredient.of(Items.IRON_INGOT);
        server.getRecipeManager().replaceRecipes(List.of(
                recipe("chest", new ShapedRecipe(3, 3, List.of(planks, planks, planks, planks, iron, planks, planks, planks, planks),
                        new ItemStack(Items.CHEST))),
                recipe("oak_planks", new ShapelessRecipe(List.of(Ingredient.of(Items.OAK_LOG)), new ItemStack(Items.OAK_PLANKS, 4))),
                recipe("iron_ingot_from_smelting", new SmeltingRecipe(Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT))),
                recipe("iron_ingot_from_blasting", new BlastingRecipe(Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT))),
                recipe("certus_press", new InscriberRecipe(Ingredient.of(Items.IRON_INGOT),
                        new ItemStack(AEItems.CERTUS_QUARTZ_CRYSTAL.asItem()), Ingredient.of(Items.DIAMOND), Ingredient.EMPTY,
                        InscriberProcessType.PRESS))));
        player.setPos(0.5, 64, 2.5);
        clientPlayer.setPos(0.5, 64, 2.5);
        player.getInventory().add(new ItemStack(Items.CHEST));
        ItemStack compiler = new ItemStack(PatternCompiler.COMPILER_ITEM.get());
        ((BlockItem) compiler.getItem()).place(new BlockPlaceContext(level, player, compiler, COMPILER, Direction.NORTH));
        level.getCapability(Capabilities.EnergyStorage.BLOCK, COMPILER, Direction.UP).receiveEnergy(50_000, false);
        level.setBlock(RS_CONTROLLER, ControllerBlockEntity.BLOCK.defaultBlockState(), 3);
        ((ControllerBlockEntity) level.getBlockEntity(RS_CONTROLLER)).network().getComponent(EnergyNetworkComponent.class).insert(100_000);
        level.getCapability(Capabilities.ItemHandler.BLOCK, COMPILER, Direction.UP).insertItem(0, AEItems.BLANK_PATTERN.stack().copyWithCount(8), false);
        level.setBlock(AE2_CONTROLLER, appeng.blockentity.networking.ControllerBlockEntity.BLOCK.defaultBlockState(), 3);
    }

    public appeng.blockentity.networking.ControllerBlockEntity ae2Controller() {
        return (appeng.blockentity.networking.ControllerBlockEntity) level.getBlockEntity(AE2_CONTROLLER);
    }

    private static RecipeHolder<?> recipe(String name, net.minecraft.world.item.crafting.Recipe<?> recipe) {
        return new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("example", name), recipe);
    }

    public PatternCompilerBlockEntity compiler() {
        return (PatternCompilerBlockEntity) level.getBlockEntity(COMPILER);
    }

    /** The player uses the compiler block. */
    public void openMenu() {
        level.getBlockState(COMPILER).useWithoutItem(level, player, new BlockHitResult(COMPILER, Direction.SOUTH));
        connection.flush();
    }

    public PatternCompilerMenu clientMenu() {
        return (PatternCompilerMenu) clientPlayer.containerMenu;
    }

    /** Game ticks: the server ticks its block entities, open menus broadcast, and packets reach the other side. */
    public void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer();
            player.containerMenu.broadcastChanges();
            connection.flush();
            clientLevel.tick();
            clientPlayer.tickCount++;
        }
    }

    public static String describe(CompilerSnapshot snapshot) {
        StringBuilder text = new StringBuilder("state " + snapshot.state() + ", backend " + snapshot.backend()
                + ", connected " + snapshot.connected() + ", blanks " + snapshot.blanks() + ", selected "
                + snapshot.selected() + ", missing " + snapshot.missing() + ", completed " + snapshot.completed()
                + ", message \"" + snapshot.message() + "\"\n");
        for (RecipeRow row : snapshot.rows())
            text.append("  ".repeat(row.depth() + 1)).append(row.id()).append(' ')
                    .append(row.fluidTarget().isEmpty() ? row.target().getHoverName().getString() : row.fluidTarget().getHoverName().getString())
                    .append(" [").append(row.status()).append(row.selected() ? ", selected" : "").append("] ")
                    .append(row.machine()).append(row.detail().isEmpty() ? "" : " - " + row.detail()).append('\n');
        return text.toString();
    }

    public static void main(String[] args) {
        ExampleHost host = new ExampleHost();
        host.ae2Controller().getGridNode(null).getGrid().getEnergyService().injectPower(4_000, Actionable.MODULATE);
        host.openMenu();
        host.clientMenu().sendAction(CompilerAction.TARGET_ITEM, -1, 0, "minecraft:chest");
        host.tick(20);
        System.out.print("After choosing the chest as target:\n" + describe(host.clientMenu().snapshot()));
        host.clientMenu().sendAction(CompilerAction.CHOOSE_RECIPE, 2, 0, "");
        host.tick(20);
        host.clientMenu().sendAction(CompilerAction.SELECT_MISSING, -1, 0, "");
        host.tick(2);
        host.clientMenu().sendAction(CompilerAction.ENCODE, -1, 0, "");
        host.tick(40);
        System.out.print("After encoding the missing patterns:\n" + describe(host.clientMenu().snapshot()));
        for (int slot = 1; slot < host.clientMenu().slots.size() && slot < 19; slot++)
            if (host.clientMenu().getSlot(slot).hasItem())
                System.out.println("  output slot " + slot + ": " + host.clientMenu().getSlot(slot).getItem());
        System.out.println("AE2 grid energy left: " + host.ae2Controller().getAECurrentPower() + " AE, compiler's own: "
                + host.compiler().energy().getEnergyStored() + " FE");
        for (int slot = 1; slot < 19; slot++) {
            ItemStack pattern = host.compiler().inventory().extractItem(slot, 64, false);
            if (!pattern.isEmpty()) host.ae2Controller().getPatterns().add(pattern);
        }
        host.clientMenu().sendAction(CompilerAction.REFRESH, -1, 0, "");
        host.tick(20);
        System.out.print("After handing the patterns to the AE2 grid:\n" + describe(host.clientMenu().snapshot()));
    }
}
