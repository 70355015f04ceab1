/*
 * Declares the casino's blocks, items, block entity types, menu type and creative tab under the
 * hubcraftcasino namespace using deferred registers. Each entry is built by a supplier only when
 * its registry fires, which is why suppliers can call get() on entries declared above them.
 * register must be called with the mod event bus before any of these holders resolve.
 */
package com.fenlador.casino.registry;

import com.fenlador.casino.block.JackpotLeaderboardBlock;
import com.fenlador.casino.block.SlotMachineBlock;
import com.fenlador.casino.block.entity.JackpotLeaderboardBlockEntity;
import com.fenlador.casino.block.entity.SlotMachineBlockEntity;
import com.fenlador.casino.menu.SlotMachineMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CasinoRegistries {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("hubcraftcasino");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("hubcraftcasino");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE,
            "hubcraftcasino"
    );
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            Registries.MENU,
            "hubcraftcasino"
    );
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "hubcraftcasino"
    );

    /**
     * Slot machine block: metal map colour, strength 3.5, drops only when mined with the correct
     * tool, and no occlusion so neighbouring faces still render around its model.
     */
    public static final DeferredBlock<SlotMachineBlock> SLOT_MACHINE = BLOCKS.register(
            "slot_machine",
            () -> new SlotMachineBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5F)
                    .requiresCorrectToolForDrops()
                    .noOcclusion())
    );
    /**
     * Plain block item with the same id as the block, so players can hold and place it.
     */
    public static final DeferredItem<?> SLOT_MACHINE_ITEM = ITEMS.registerSimpleBlockItem("slot_machine", SLOT_MACHINE);
    /**
     * The leaderboard has no collision, so entities pass through it, and no occlusion, so faces
     * behind it still render.
     */
    public static final DeferredBlock<JackpotLeaderboardBlock> JACKPOT_LEADERBOARD = BLOCKS.register(
            "jackpot_leaderboard",
            () -> new JackpotLeaderboardBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(2.5F)
                    .noOcclusion()
                    .noCollission())
    );
    public static final DeferredItem<?> JACKPOT_LEADERBOARD_ITEM =
            ITEMS.registerSimpleBlockItem("jackpot_leaderboard", JACKPOT_LEADERBOARD);

    /**
     * Binds SlotMachineBlockEntity's constructor to the slot machine block; SLOT_MACHINE.get()
     * runs inside the supplier, after blocks are registered, and build(null) supplies no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SlotMachineBlockEntity>> SLOT_MACHINE_BE =
            BLOCK_ENTITIES.register(
                    "slot_machine",
                    () -> BlockEntityType.Builder.of(
                            SlotMachineBlockEntity::new,
                            SLOT_MACHINE.get()
                    ).build(null)
            );
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<JackpotLeaderboardBlockEntity>>
            JACKPOT_LEADERBOARD_BE = BLOCK_ENTITIES.register(
            "jackpot_leaderboard",
            () -> BlockEntityType.Builder.of(
                    JackpotLeaderboardBlockEntity::new,
                    JACKPOT_LEADERBOARD.get()
            ).build(null)
    );
    /**
     * IMenuTypeExtension.create takes a factory that also receives the open buffer, so
     * SlotMachineMenu::new resolves to the buffer constructor that the client uses to rebuild the
     * menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SlotMachineMenu>> SLOT_MACHINE_MENU = MENUS.register(
            "slot_machine",
            () -> IMenuTypeExtension.create(SlotMachineMenu::new)
    );

    /**
     * Creative tab titled from a translation key with the slot machine item as its icon; the icon
     * is a supplier, so the item is looked up only when needed.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CASINO_TAB = TABS.register(
            "casino",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.hubcraftcasino"))
                    .icon(() -> SLOT_MACHINE_ITEM.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // The two items appear in the tab in this order.
                        output.accept(SLOT_MACHINE_ITEM.get());
                        output.accept(JACKPOT_LEADERBOARD_ITEM.get());
                    })
                    .build()
    );

    /**
     * The class holds only static registrations, so it is never instantiated.
     */
    private CasinoRegistries() {
    }

    /**
     * Attaches each deferred register to the given bus; a register left out here would never have
     * its entries created.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        TABS.register(bus);
    }
}
