/*
 * Builds a small test world and starts the mod in it the way the game would, so tests and a
 * console session can drive the Pattern Compiler. `loadMod` registers the mod's content on one
 * shared event bus, and only the first call does so. Each constructor then builds a server world
 * and a client world joined by a `Connection`, installs recipes, places the compiler with two
 * storage controllers beside it, and stocks it with energy and blank patterns. Callers usually
 * call `openMenu`, then `tick`, and read results through `describe` or `show`. `main` repeats that
 * sequence, then turns lines of standard input into screen input, with one game tick after each.
 */
package com.jalvedex.patterncompiler.example;

import appeng.api.config.Actionable;
import appeng.core.definitions.AEItems;
import appeng.recipes.handlers.ChargerRecipe;
import appeng.recipes.handlers.InscriberProcessType;
import appeng.recipes.handlers.InscriberRecipe;

import com.jalvedex.patterncompiler.PatternCompiler;
import com.jalvedex.patterncompiler.PatternCompilerClient;
import com.jalvedex.patterncompiler.block.PatternCompilerBlockEntity;
import com.jalvedex.patterncompiler.compat.jei.PatternCompilerJeiPlugin;
import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;
import com.jalvedex.patterncompiler.network.CompilerSnapshot;
import com.jalvedex.patterncompiler.network.RecipeRow;
import com.refinedmods.refinedstorage.api.network.energy.EnergyNetworkComponent;
import com.refinedmods.refinedstorage.common.controller.ControllerBlockEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import mezz.jei.library.Jei;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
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
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Does the host's part of a start, as NeoForge and Minecraft would: loads the mod, makes a small world and runs it. */
public final class ExampleHost {
    /**
     * The two controllers sit one block east and one block west of this position, so the compiler
     * touches both networks.
     */
    public static final BlockPos COMPILER = new BlockPos(0, 64, 0);
    public static final BlockPos RS_CONTROLLER = COMPILER.relative(Direction.EAST);
    public static final BlockPos AE2_CONTROLLER = COMPILER.relative(Direction.WEST);
    /**
     * Static, so every host in one JVM shares the bus and the registrations made on it.
     */
    private static IEventBus bus;
    /**
     * Shared by every host; `ModStartTest` reads the configs and config screen factory that the
     * mod attached to it.
     */
    public static final ModContainer CONTAINER = new ModContainer(PatternCompiler.MODID);

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel(server);
    public final ServerPlayer player = new ServerPlayer(server, level);
    public final ClientLevel clientLevel = new ClientLevel(level.registryAccess(), server.getRecipeManager());
    public final LocalPlayer clientPlayer = new LocalPlayer(clientLevel);
    /**
     * Links the server player with the client player and client level; packets wait until `flush`
     * is called, which is why `openMenu`, `tick` and `main` call it.
     */
    public final Connection connection = Connection.connect(player, clientPlayer, clientLevel);
    public final Minecraft minecraft = Minecraft.getInstance();
    public final Jei jei;

    /** Loads the mod once, as NeoForge does when the game starts; each start says again which mods are present. */
    public static synchronized IEventBus loadMod() {
        // Runs before the early return, so a later host declares the same mod list again even
        // though nothing is registered a second time; `ModStartTest` still expects backends only
        // for ae2 and refinedstorage.
        ModList.get().setLoaded(PatternCompiler.MODID, "ae2", "refinedstorage", "jei",
                "create", "immersiveengineering", "pneumaticcraft", "extendedae");
        // Later calls reuse the first bus, so registry objects such as `COMPILER_ITEM` stay the
        // ones every host sees.
        if (bus != null) return bus;
        bus = BusBuilder.builder().build();
        // The mod's constructor subscribes its listeners to the bus, so it has to run before any
        // event is posted.
        new PatternCompiler(bus, CONTAINER);
        // Posts one registration event per built-in registry, so blocks, items, menus and the
        // other entries exist before setup runs.
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) bus.post(new RegisterEvent(registry));
        bus.post(new FMLCommonSetupEvent());
        bus.post(new RegisterPayloadHandlersEvent());
        bus.post(new RegisterCapabilitiesEvent());
        // Client setup comes after all common events, as on a real client, and subscribes
        // listeners for the client events posted next.
        new PatternCompilerClient(bus, CONTAINER);
        // Screen factories registered here are used later by `onMenuOpened`, so a menu opened
        // after this point gets the mod's terminal screen.
        bus.post(new RegisterMenuScreensEvent());
        bus.post(new RegisterClientTooltipComponentFactoriesEvent());
        bus.post(new EntityRenderersEvent.RegisterRenderers());
        // The reload listeners have to be registered before the reload below, or they would miss
        // it; the block renderer's model is loaded this way.
        bus.post(new RegisterClientReloadListenersEvent(Minecraft.getInstance().getResourceManager()));
        Minecraft.getInstance().reloadResourcePacks();
        return bus;
    }

    /** A world with a small recipe tree, a player beside the compiler, the compiler placed through its block, a Refined Storage
     *  network east of it and an AE2 grid west of it (its controller without energy until someone fills it). */
    public ExampleHost() {
        // Called first because the recipes below and the placement use items that exist only after
        // registration.
        loadMod();
        // This ingredient accepts two items, which gives the chest recipe's plank slots
        // alternatives; tests pick alternative 1, birch.
        var planks = Ingredient.of(Items.OAK_PLANKS, Items.BIRCH_PLANKS);
        var iron = Ingredient.of(Items.IRON_INGOT);
        // Gives the chest tree three rows, chest, planks and iron ingot. Iron has both a smelting
        // and a blasting recipe, so its row asks for a choice. The two AE2 recipes add inscriber
        // and charger machines.
        server.getRecipeManager().replaceRecipes(List.of(
                recipe("chest", new ShapedRecipe(3, 3, List.of(planks, planks, planks, planks, iron, planks, planks, planks, planks),
                        new ItemStack(Items.CHEST))),
                recipe("oak_planks", new ShapelessRecipe(List.of(Ingredient.of(Items.OAK_LOG)), new ItemStack(Items.OAK_PLANKS, 4))),
                recipe("iron_ingot_from_smelting", new SmeltingRecipe(Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT))),
                recipe("iron_ingot_from_blasting", new BlastingRecipe(Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT))),
                recipe("certus_press", new InscriberRecipe(Ingredient.of(Items.IRON_INGOT),
                        new ItemStack(AEItems.CERTUS_QUARTZ_CRYSTAL.asItem()), Ingredient.of(Items.DIAMOND), Ingredient.EMPTY,
                        InscriberProcessType.PRESS)),
                recipe("charged_certus", new ChargerRecipe(Ingredient.of(AEItems.CERTUS_QUARTZ_CRYSTAL.asItem()),
                        AEItems.CERTUS_QUARTZ_CRYSTAL_CHARGED.stack()))));
        // The client level and player are set before JEI starts and before any screen opens, since
        // both read them from `Minecraft`.
        minecraft.level = clientLevel;
        minecraft.player = clientPlayer;
        jei = Jei.start(new PatternCompilerJeiPlugin()); // JEI runs its @JeiPlugin classes once the client has the recipes
        // No screen is open at first; `main` stops reading input once the screen becomes null
        // again.
        minecraft.setScreen(null);
        // When the server opens a menu, the client builds its screen through the registered
        // factory; `TerminalScreenTest` casts the result to `PatternCompilerScreen`.
        connection.onMenuOpened = (menu, title) -> MenuScreens.create(menu, minecraft, title);
        // The server player and client player are put at the same spot, two blocks south of the
        // compiler.
        player.setPos(0.5, 64, 2.5);
        clientPlayer.setPos(0.5, 64, 2.5);
        // `TerminalScreenTest.targetChest` picks this chest up from the inventory as the target.
        player.getInventory().add(new ItemStack(Items.CHEST));
        ItemStack compiler = new ItemStack(PatternCompiler.COMPILER_ITEM.get());
        ((BlockItem) compiler.getItem()).place(new BlockPlaceContext(level, player, compiler, COMPILER, Direction.NORTH));
        // `MachineTest` checks that the menu reports exactly this 50,000 as stored energy.
        level.getCapability(Capabilities.EnergyStorage.BLOCK, COMPILER, Direction.UP).receiveEnergy(50_000, false);
        level.setBlock(RS_CONTROLLER, ControllerBlockEntity.BLOCK.defaultBlockState(), 3);
        ((ControllerBlockEntity) level.getBlockEntity(RS_CONTROLLER)).network().getComponent(EnergyNetworkComponent.class).insert(100_000);
        // The 8 blanks go into slot 0 through the top face's item capability, as automation would;
        // breaking the block drops this one stack of 8.
        level.getCapability(Capabilities.ItemHandler.BLOCK, COMPILER, Direction.UP).insertItem(0, AEItems.BLANK_PATTERN.stack().copyWithCount(8), false);
        level.setBlock(AE2_CONTROLLER, appeng.blockentity.networking.ControllerBlockEntity.BLOCK.defaultBlockState(), 3);
    }

    /**
     * Casts whatever entity is at the AE2 position; `main` uses it to power the grid.
     */
    public appeng.blockentity.networking.ControllerBlockEntity ae2Controller() {
        return (appeng.blockentity.networking.ControllerBlockEntity) level.getBlockEntity(AE2_CONTROLLER);
    }

    /**
     * Every example recipe gets the "example" namespace, so tests see ids such as
     * example:iron_ingot_from_blasting.
     */
    private static RecipeHolder<?> recipe(String name, net.minecraft.world.item.crafting.Recipe<?> recipe) {
        return new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("example", name), recipe);
    }

    /**
     * The server-side entity; the client level holds its own synced copy at the same position.
     */
    public PatternCompilerBlockEntity compiler() {
        return (PatternCompilerBlockEntity) level.getBlockEntity(COMPILER);
    }

    /** The player uses the compiler block. */
    public void openMenu() {
        // The hit lands on the south face. The flush delivers the open-menu packet, so the client
        // menu and screen exist when this returns.
        level.getBlockState(COMPILER).useWithoutItem(level, player, new BlockHitResult(COMPILER, Direction.SOUTH));
        connection.flush();
    }

    public PatternCompilerMenu clientMenu() {
        return (PatternCompilerMenu) clientPlayer.containerMenu;
    }

    /** Game ticks: the server ticks its block entities, open menus broadcast, and packets reach the other side. */
    public void tick(int ticks) {
        // Each tick follows this order: server update, menu changes queued, packets delivered,
        // then the client ticks. Changes made in a tick therefore reach the client in that same
        // tick. Zero or negative counts do nothing.
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer();
            player.containerMenu.broadcastChanges();
            connection.flush();
            clientLevel.tick();
            clientPlayer.tickCount++;
            if (minecraft.screen != null) minecraft.screen.tick();
        }
    }

    /**
     * One header line, then one line per row, indented by depth + 1 pairs of spaces. A depth-0 row
     * starts with two spaces, and its child with four.
     */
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

    /** Renders the open screen and the compiler's block renderer as a frame would, and lists the strings drawn. */
    public String show(int mouseX, int mouseY) {
        StringBuilder text = new StringBuilder();
        if (minecraft.screen != null) {
            // This `GuiGraphics` records every string drawn along with its position, and that
            // record is what gets listed below.
            GuiGraphics graphics = new GuiGraphics(minecraft, new MultiBufferSource.BufferSource());
            minecraft.screen.render(graphics, mouseX, mouseY, 0);
            graphics.drawn().forEach(drawn -> text.append(drawn.x()).append(',').append(drawn.y()).append(' ').append(drawn.text()).append('\n'));
        }
        if (clientLevel.getBlockEntity(COMPILER) instanceof PatternCompilerBlockEntity entity) {
            // A one-element array, because the anonymous counter can only change a captured
            // variable through an effectively final reference.
            int[] vertices = {0};
            VertexConsumer counter = new VertexConsumer() {
                @Override public VertexConsumer addVertex(float x, float y, float z) { vertices[0]++; return this; }
            };
            // A new renderer is made for each call, and every render type sends its vertices to
            // the same counter, so the count is the total for the block.
            BlockEntityRenderers.create(PatternCompiler.COMPILER_ENTITY.get()).render(entity, 0, new PoseStack(), type -> counter, 0xF000F0, 0);
            text.append("block renderer: ").append(entity.getMachineState()).append(", ").append(vertices[0]).append(" vertices\n");
        }
        if (clientPlayer.containerMenu instanceof PatternCompilerMenu menu) text.append("client menu: ").append(describe(menu.snapshot()));
        return text.toString();
    }

    /** Opens the terminal and hands each line of standard input to it as Minecraft would: click X Y [BUTTON], type TEXT, key CODE, scroll X Y AMOUNT, tick [N], show, quit. A game tick passes after each input. */
    public static void main(String[] args) throws IOException {
        // The AE2 controller starts without energy, so it is given 4,000 here before the menu
        // opens.
        ExampleHost host = new ExampleHost();
        host.ae2Controller().getGridNode(null).getGrid().getEnergyService().injectPower(4_000, Actionable.MODULATE);
        host.openMenu();
        // This tick gives the client the opened screen before the first command is read.
        host.tick(1);
        System.out.println("Terminal open (" + Minecraft.GUI_WIDTH + " x " + Minecraft.GUI_HEIGHT
                + "). Commands: click X Y [BUTTON], type TEXT, key CODE, scroll X Y AMOUNT, tick [N], show, quit");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        int mouseX = 0, mouseY = 0;
        // Reading stops at end of input or when the screen closes.
        for (String line; (line = input.readLine()) != null && host.minecraft.screen != null; ) {
            // A limit of 2 keeps the text after "type" whole, spaces included.
            String[] word = line.trim().split("\\s+", 2);
            String[] number = word.length > 1 ? word[1].split("\\s+") : new String[0];
            // Taken before the command runs, so input goes to the screen that was open when the
            // line was read.
            var screen = host.minecraft.screen;
            switch (word[0]) {
                case "click" -> {
                    // A missing or non-numeric argument throws out of `main` and ends the session.
                    mouseX = Integer.parseInt(number[0]);
                    mouseY = Integer.parseInt(number[1]);
                    int button = number.length > 2 ? Integer.parseInt(number[2]) : 0;
                    // Renders one frame at the click position first, so the screen's hover state
                    // matches the mouse before the click, as in a real frame.
                    host.show(mouseX, mouseY);
                    screen.mouseClicked(mouseX, mouseY, button);
                    screen.mouseReleased(mouseX, mouseY, button);
                }
                case "type" -> { for (char c : (word.length > 1 ? word[1] : "").toCharArray()) screen.charTyped(c, 0); }
                case "key" -> screen.keyPressed(Integer.parseInt(number[0]), 0, 0);
                // Scrolling also moves the remembered mouse position, which later "show" commands
                // use.
                case "scroll" -> screen.mouseScrolled(mouseX = Integer.parseInt(number[0]), mouseY = Integer.parseInt(number[1]), 0, Double.parseDouble(number[2]));
                case "tick" -> host.tick(number.length > 0 ? Integer.parseInt(number[0]) : 1);
                case "show" -> System.out.print(host.show(mouseX, mouseY));
                case "quit" -> { return; }
                // Blank lines are skipped without a message, but a tick still follows.
                case "" -> { }
                default -> System.out.println("Unknown command: " + line);
            }
            // Packets from the command are sent now; "tick" and "show" skip the extra tick, so
            // "tick N" advances exactly N ticks.
            host.connection.flush();
            if (!word[0].equals("tick") && !word[0].equals("show")) host.tick(1);
        }
    }
}
