/*
 * Registers the pattern compiler with NeoForge: its block, block item, block entity type, menu
 * type and creative tab, all through deferred registers. The constructor attaches those registers
 * and the setup, networking and capability listeners to the mod event bus, and registers the
 * config. Each registry entry is a supplier that refers to earlier entries through get(), so those
 * entries resolve only when the registries fill in. Capabilities expose the block entity's
 * side-dependent item handler and its energy storage to other blocks.
 */
package com.jalvedex.patterncompiler;

import com.jalvedex.patterncompiler.block.PatternCompilerBlock;
import com.jalvedex.patterncompiler.block.PatternCompilerBlockEntity;
import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;
import com.jalvedex.patterncompiler.network.CompilerNetworking;
import com.jalvedex.patterncompiler.pattern.PatternBackendRegistry;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(PatternCompiler.MODID)
public final class PatternCompiler {
    public static final String MODID = "patterncompiler";
    public static final Logger LOGGER = LogUtils.getLogger();
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MODID);
    public static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * noOcclusion keeps neighbouring faces rendering behind the block, and
     * requiresCorrectToolForDrops means breaking it by hand yields nothing.
     */
    public static final DeferredBlock<PatternCompilerBlock> COMPILER = BLOCKS.register("pattern_compiler",
        () -> new PatternCompilerBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.QUARTZ).strength(3.5F).noOcclusion().requiresCorrectToolForDrops()));
    /**
     * An anonymous BlockItem subclass adds two translated tooltip lines, gray then dark gray,
     * under the item name.
     */
    public static final DeferredItem<BlockItem> COMPILER_ITEM = ITEMS.register("pattern_compiler",
        () -> new BlockItem(COMPILER.get(), new Item.Properties()) {
            @Override
            public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                        TooltipFlag flag) {
                tooltip.add(Component.translatable("tooltip.patterncompiler.description").withStyle(ChatFormatting.GRAY));
                tooltip.add(Component.translatable("tooltip.patterncompiler.network").withStyle(ChatFormatting.DARK_GRAY));
            }
        });
    /**
     * The block entity type is valid only on the compiler block; build gets null because it uses
     * no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PatternCompilerBlockEntity>>
        COMPILER_ENTITY = BLOCK_ENTITIES.register("pattern_compiler",
        () -> BlockEntityType.Builder.of(PatternCompilerBlockEntity::new, COMPILER.get()).build(null));
    /**
     * IMenuTypeExtension.create builds a menu type whose client-side factory also receives extra
     * buffer data sent when the menu opens.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PatternCompilerMenu>> COMPILER_MENU =
        MENUS.register("pattern_compiler", () -> IMenuTypeExtension.create(PatternCompilerMenu::new));
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("pattern_compiler",
        () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup." + MODID))
            .icon(() -> new ItemStack(COMPILER_ITEM.get()))
            .displayItems((params, output) -> output.accept(COMPILER_ITEM.get())).build());

    public PatternCompiler(IEventBus bus, ModContainer container) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        TABS.register(bus);
        // enqueueWork defers backend initialization until the parallel common setup stage
        // finishes, then runs it on the main thread.
        bus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(PatternBackendRegistry::initialize));
        bus.addListener(CompilerNetworking::register);
        bus.addListener(this::capabilities);
        // COMMON config is loaded on both client and server, so energy and refresh settings apply
        // wherever the logic runs.
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Registered on RegisterCapabilitiesEvent, when NeoForge collects block capability providers.
     */
    private void capabilities(RegisterCapabilitiesEvent event) {
        // The block entity picks the item handler per side, so automation can see a different view
        // from each face.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, COMPILER_ENTITY.get(),
            (entity, side) -> entity.automation(side));
        // Energy ignores the side: every face reaches the same storage.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, COMPILER_ENTITY.get(),
            (entity, side) -> entity.energy());
        // Lets the pattern backend registry add its own capability registrations in the same
        // event.
        PatternBackendRegistry.registerCapabilities(event);
    }
}
