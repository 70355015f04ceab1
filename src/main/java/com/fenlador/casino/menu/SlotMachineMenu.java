/*
 * Server and client each build their own copy of this menu for the slot machine screen. The server
 * copy wraps a live block entity whose eight synced integers carry the bet index, the spin flag
 * and three long values split into halves. The client copy is rebuilt from an open packet holding
 * the machine position, the paytable text and the jackpot pattern. Button clicks reach the server
 * copy, which passes them to the block entity, while the client copy only reads synced values.
 */
package com.fenlador.casino.menu;

import com.fenlador.casino.block.entity.SlotMachineBlockEntity;
import com.fenlador.casino.config.CasinoRuntime;
import com.fenlador.casino.registry.CasinoRegistries;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public final class SlotMachineMenu extends AbstractContainerMenu {
    /**
     * Button ids that the client sends through clickMenuButton; both sides read the same numbers,
     * so changing a value changes what an existing click does.
     */
    public static final int BUTTON_BET_DOWN = 0;
    public static final int BUTTON_SPIN = 1;
    public static final int BUTTON_BET_UP = 2;
    public static final int BUTTON_CLAIM = 3;

    /**
     * Null on the client copy, which has no block entity; stillValid and clickMenuButton use that
     * null to tell the two sides apart.
     */
    private final SlotMachineBlockEntity machine;
    /**
     * Eight integer slots: 0 bet index, 1 spinning flag, 2-3 last payout, 4-5 jackpot, 6-7
     * selected bet, with each long stored as its low half followed by its high half.
     */
    private final ContainerData data;
    private final List<DisplayRule> displayRules;
    private final String jackpotPattern;
    private final BlockPos machinePos;

    /**
     * Client-side factory used by the registered menu type; it decodes the open packet before
     * delegating.
     */
    public SlotMachineMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(containerId, inventory, readOpenData(buffer));
    }

    /**
     * Server-side entry that turns each configured pay rule into display text by joining its
     * pattern symbols with spaces, so symbols A, B, C become "A B C".
     */
    public SlotMachineMenu(int containerId, Inventory inventory, @Nullable SlotMachineBlockEntity machine) {
        this(containerId, inventory, machine,
                CasinoRuntime.get().slotDefinition().payRules().stream()
                        .map(rule -> new DisplayRule(String.join(" ", rule.pattern()), rule.multiplierBasisPoints()))
                        .toList(),
                String.join(" ", CasinoRuntime.get().slotDefinition().jackpotPattern()),
                machine == null ? BlockPos.ZERO : machine.getBlockPos());
    }

    private SlotMachineMenu(int containerId, Inventory inventory, OpenData openData) {
        this(containerId, inventory, null, openData.rules(), openData.jackpotPattern(), openData.machinePos());
    }

    private SlotMachineMenu(int containerId, Inventory inventory, @Nullable SlotMachineBlockEntity machine,
            List<DisplayRule> displayRules, String jackpotPattern) {
        this(containerId, inventory, machine, displayRules, jackpotPattern,
                machine == null ? BlockPos.ZERO : machine.getBlockPos());
    }

    private SlotMachineMenu(int containerId, Inventory inventory, @Nullable SlotMachineBlockEntity machine,
            List<DisplayRule> displayRules, String jackpotPattern, BlockPos machinePos) {
        super(CasinoRegistries.SLOT_MACHINE_MENU.get(), containerId);
        this.machine = machine;
        // The client gets blank storage that addDataSlots below fills from server updates, while
        // the server reads the block entity's live data.
        this.data = machine == null ? new SimpleContainerData(8) : machine.menuData();
        // Copied so that later changes to the caller's list cannot reach the menu, which lets
        // displayRules return it directly.
        this.displayRules = List.copyOf(displayRules);
        this.jackpotPattern = jackpotPattern;
        this.machinePos = machinePos;
        this.addDataSlots(this.data);
    }

    @Override
    public boolean stillValid(Player player) {
        // && binds tighter than ||, so the client copy is always valid, while the server copy
        // needs the machine still present and its centre within 8 blocks (64 is 8 squared).
        return machine == null
                || !machine.isRemoved()
                && player.distanceToSqr(machine.getBlockPos().getCenter()) <= 64.0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server copy acts; the client copy, a non-server player, and a player who has
        // moved away or whose machine was removed all get false.
        if (machine == null || !(player instanceof ServerPlayer serverPlayer) || !this.stillValid(player)) {
            return false;
        }
        switch (id) {
            case BUTTON_BET_DOWN -> machine.cycleBet(-1);
            case BUTTON_BET_UP -> machine.cycleBet(1);
            case BUTTON_SPIN -> machine.startSpin(serverPlayer);
            case BUTTON_CLAIM -> machine.deliverPendingSpurPayout(serverPlayer, true);
            // Unknown ids do nothing and report false to the caller.
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    public int selectedBetIndex() {
        return this.data.get(0);
    }

    public long selectedBet() {
        // The low half is widened unsigned so its sign bit does not spread into the high half;
        // slot 6 = -1 and slot 7 = 0 give 4294967295, not -1.
        return Integer.toUnsignedLong(this.data.get(6)) | ((long) this.data.get(7) << 32);
    }

    public boolean spinning() {
        return this.data.get(1) != 0;
    }

    /**
     * Same two-half decoding as selectedBet, read from slots 2 and 3.
     */
    public long lastPayout() {
        return Integer.toUnsignedLong(this.data.get(2)) | ((long) this.data.get(3) << 32);
    }

    public long jackpot() {
        return Integer.toUnsignedLong(this.data.get(4)) | ((long) this.data.get(5) << 32);
    }

    public List<DisplayRule> displayRules() {
        return displayRules;
    }

    public String jackpotPattern() {
        return jackpotPattern;
    }

    public BlockPos machinePos() {
        return machinePos;
    }

    /**
     * Reads the position, the rule count, each rule's pattern and multiplier, and then the jackpot
     * pattern; the sender must write them in this exact order.
     */
    private static OpenData readOpenData(RegistryFriendlyByteBuf buffer) {
        BlockPos machinePos = buffer.readBlockPos();
        int count = buffer.readVarInt();
        // Checks the count before allocating so that a bad packet cannot request a huge list; each
        // string is also capped at 128 characters.
        if (count < 0 || count > 64) {
            throw new IllegalArgumentException("Invalid casino paytable size: " + count);
        }
        List<DisplayRule> rules = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            rules.add(new DisplayRule(buffer.readUtf(128), buffer.readLong()));
        }
        return new OpenData(machinePos, rules, buffer.readUtf(128));
    }

    public record DisplayRule(String pattern, long multiplierBasisPoints) {
    }

    private record OpenData(BlockPos machinePos, List<DisplayRule> rules, String jackpotPattern) {
    }
}
