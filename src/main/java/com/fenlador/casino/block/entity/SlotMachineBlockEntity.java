/*
 * Runs a three-reel slot machine block on the server and mirrors its state to clients. startSpin
 * checks the config, settles any leftover pending payout and debits the bet, then draws the final
 * outcome right away with a shared SecureRandom and stores the wager in the pending fields.
 * serverTick then plays reel sounds each tick and calls finishSpin once activeSpinDurationTicks
 * have passed; finishSpin settles through CasinoSavedData, delivers the payout, logs, announces
 * jackpots and starts the win jingle. Clients get state two ways: sync() sends the full
 * saveAdditional tag as a block update, and menuData packs the bet, spin flag and 64-bit amounts
 * into int slots. On the client, loadAdditional switches the reel animation to wall-clock timing
 * when it first sees a spin begin.
 */
package com.fenlador.casino.block.entity;

import com.fenlador.casino.FenlaDorCasino;
import com.fenlador.casino.config.CasinoRuntime;
import com.fenlador.casino.data.CasinoSavedData;
import com.fenlador.casino.economy.CurrencyService;
import com.fenlador.casino.economy.PendingSpurPayoutService;
import com.fenlador.casino.game.slots.SlotMath;
import com.fenlador.casino.game.slots.SlotOutcome;
import com.fenlador.casino.game.slots.SlotsGame;
import com.fenlador.casino.game.slots.SymbolDefinition;
import com.fenlador.casino.menu.SlotMachineMenu;
import com.fenlador.casino.registry.CasinoRegistries;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class SlotMachineBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * One generator shared by every machine; outcomes are drawn when the spin starts, not when it
     * finishes.
     */
    private static final SecureRandom SERVER_RANDOM = new SecureRandom();
    private static final CurrencyService CURRENCY = new CurrencyService();

    /**
     * Index into the config's bet sizes. Readers clamp it (startSpin, selectedBet) because the
     * config list can be shorter than the stored index.
     */
    private int selectedBetIndex;
    private boolean spinning;
    /**
     * Game time when the current spin began; serverTick measures elapsed ticks from it.
     */
    private long spinStartTick;
    /**
     * Client-only wall-clock anchor for the reel animation; -1 makes renderSpinElapsed fall back
     * to game time.
     */
    private long clientSpinStartMillis = -1L;
    /**
     * Ticks already elapsed when the client first saw the spin, added to the wall-clock progress
     * so a late joiner does not restart the reels.
     */
    private double clientSpinElapsedOffset;
    /**
     * Per reel: index into the config symbol list, symbol id, and icon; these defaults show until
     * the first spin or load.
     */
    private final int[] resultSymbolIndices = {0, 1, 2};
    private final String[] resultSymbolIds = {"cherry", "bell", "seven"};
    private final ResourceLocation[] resultIconIds = {
            ResourceLocation.withDefaultNamespace("sweet_berries"),
            ResourceLocation.withDefaultNamespace("bell"),
            ResourceLocation.withDefaultNamespace("redstone_block")
    };
    /**
     * Icons the reels cycle through while spinning; startSpin replaces this list with the config
     * symbol list.
     */
    private List<ResourceLocation> animationIconIds = new ArrayList<>(List.of(
            ResourceLocation.withDefaultNamespace("sweet_berries"),
            ResourceLocation.withDefaultNamespace("glow_berries"),
            ResourceLocation.withDefaultNamespace("bell"),
            ResourceLocation.withDefaultNamespace("iron_ingot"),
            ResourceLocation.withDefaultNamespace("diamond"),
            ResourceLocation.withDefaultNamespace("redstone_block")
    ));
    /**
     * Copied from the config only in startSpin, so a config change mid-spin does not alter a
     * running spin.
     */
    private int activeSpinDurationTicks = 80;
    private long lastPayout;
    private long visibleJackpot;
    /**
     * Wager data held from the debit until finishSpin settles it; it is saved to NBT, so a spin
     * interrupted by a save/load still settles.
     */
    private long pendingBet;
    private long pendingNormalPayout;
    private boolean pendingJackpot;
    @Nullable
    private UUID pendingPlayerId;
    private String pendingPlayerName = "Unknown";
    /**
     * Step counter for the win jingle: -1 is idle, and 0 to 18 are the steps played one per tick.
     */
    private int winJingleTick = -1;
    /**
     * Game time at which the payout display ends; 0 means nothing is shown.
     */
    private long payoutDisplayUntil;

    // Long values are synced to the menu as low/high 32-bit halves.
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> selectedBetIndex;
                case 1 -> spinning ? 1 : 0;
                // The int cast keeps the low 32 bits. For example, 5_000_000_000 gives low
                // 705032704 and high 1.
                case 2 -> (int) lastPayout;
                case 3 -> (int) (lastPayout >>> 32);
                case 4 -> (int) visibleJackpot;
                case 5 -> (int) (visibleJackpot >>> 32);
                case 6 -> (int) selectedBet();
                case 7 -> (int) (selectedBet() >>> 32);
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> selectedBetIndex = value;
                case 1 -> spinning = value != 0;
                // toUnsignedLong stops a negative int (for example -1, which becomes 0xFFFFFFFF)
                // from sign-extending over the high half. Each half-setter keeps the other half,
                // so the two can arrive in either order.
                case 2 -> lastPayout = (lastPayout & ~0xffffffffL) | Integer.toUnsignedLong(value);
                case 3 -> lastPayout = (lastPayout & 0xffffffffL) | ((long) value << 32);
                case 4 -> visibleJackpot = (visibleJackpot & ~0xffffffffL) | Integer.toUnsignedLong(value);
                case 5 -> visibleJackpot = (visibleJackpot & 0xffffffffL) | ((long) value << 32);
                // Slots 6 and 7 are read-only here; the selected bet is always recomputed from
                // selectedBetIndex and the config.
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            // Must match the eight cases served by get.
            return 8;
        }
    };

    public SlotMachineBlockEntity(BlockPos pos, BlockState state) {
        super(CasinoRegistries.SLOT_MACHINE_BE.get(), pos, state);
    }

    /**
     * Work runs in this order each tick: upper-half repair, reel sounds, settlement, display
     * expiry, jingle, jackpot poll, then at most one sync for the display and jackpot changes.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SlotMachineBlockEntity machine) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        long gameTime = level.getGameTime();
        // Spreads once-per-second work across machines: a machine whose packed position mod 20 is
        // 1 fires on ticks 1, 21, 41 and so on. floorMod keeps negative packed positions in the
        // range 0 to 19.
        boolean periodicUpdate = Math.floorMod(gameTime, 20L) == Math.floorMod(pos.asLong(), 20L);
        // Puts the upper half back if the space above has become air.
        if (periodicUpdate && serverLevel.getBlockState(pos.above()).isAir()) {
            serverLevel.setBlock(pos.above(), state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        }

        boolean sync = false;
        long spinElapsed = gameTime - machine.spinStartTick;
        // Reel clicks every 4 ticks, from tick 3 until just before the end, with pitch rising as
        // the spin progresses. With a duration of 80 they play on ticks 3, 7, … 79, and at tick 39
        // the dispenser pitch is about 1.02.
        if (machine.spinning
                && spinElapsed >= 3L
                && spinElapsed < machine.activeSpinDurationTicks
                && spinElapsed % 4L == 3L) {
            float progress = Math.min(1.0f, (float) spinElapsed / machine.activeSpinDurationTicks);
            serverLevel.playSound(null, pos, SoundEvents.DISPENSER_LAUNCH, SoundSource.BLOCKS,
                    0.24f, 0.82f + progress * 0.42f);
            serverLevel.playSound(null, pos, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS,
                    0.18f, 1.15f + progress * 0.35f);
        }
        // Reel-stop thuds at 70%, 85% and 100% of the duration; for 80 ticks that is ticks 56, 68
        // and 80.
        if (machine.spinning && (spinElapsed == Math.round(machine.activeSpinDurationTicks * 0.70f)
                || spinElapsed == Math.round(machine.activeSpinDurationTicks * 0.85f)
                || spinElapsed == machine.activeSpinDurationTicks)) {
            serverLevel.playSound(null, pos, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.52f, 1.35f);
            serverLevel.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.34f, 1.55f);
        }
        // Uses >= rather than == so a spin loaded after its end time still settles on the next
        // tick.
        if (machine.spinning && spinElapsed >= machine.activeSpinDurationTicks) {
            machine.finishSpin(serverLevel);
        }
        // Clears an expired payout display and syncs so clients hide it.
        if (machine.payoutDisplayUntil > 0L && gameTime >= machine.payoutDisplayUntil) {
            machine.payoutDisplayUntil = 0L;
            sync = true;
        }
        // Once finishSpin sets the counter to 0, the jingle advances one step per tick until it
        // resets itself.
        if (machine.winJingleTick >= 0) {
            machine.playWinJingle(serverLevel, pos);
        }
        if (periodicUpdate) {
            // The jackpot is read from saved data only on the staggered tick, and a sync happens
            // only when the value changed.
            long jackpot = CasinoSavedData.get(serverLevel.getServer()).jackpot();
            if (jackpot != machine.visibleJackpot) {
                machine.visibleJackpot = jackpot;
                sync = true;
            }
        }
        if (sync) {
            machine.sync();
        }
    }

    /**
     * The checks are ordered so no currency moves unless the spin can run. The debit happens
     * before the outcome is drawn, and clients have no ServerLevel, so they return at once.
     */
    public void startSpin(ServerPlayer player) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        CasinoRuntime.Snapshot config = CasinoRuntime.get();
        if (spinning) {
            player.displayClientMessage(Component.translatable("message.hubcraftcasino.already_spinning"), true);
            return;
        }
        if (!config.rtpAllowed()) {
            if (!config.validationError().isBlank()) {
                player.displayClientMessage(Component.translatable("message.hubcraftcasino.configuration_invalid"), true);
            } else {
                player.displayClientMessage(Component.translatable("message.hubcraftcasino.rtp_blocked"), true);
            }
            return;
        }

        CasinoSavedData data = CasinoSavedData.get(serverLevel.getServer());
        // An owed payout from an earlier spin is delivered first. If it is still owed afterwards,
        // the spin is refused with no message of its own.
        if (data.pendingSpurPayout(player.getUUID()) > 0L) {
            PendingSpurPayoutService.deliver(player, false);
            if (data.pendingSpurPayout(player.getUUID()) > 0L) {
                return;
            }
        }
        // Clamps a stale index, for example index 5 with three configured sizes becomes 2, and
        // writes it back.
        selectedBetIndex = Math.max(0, Math.min(selectedBetIndex, config.betSizes().size() - 1));
        long bet = config.betSizes().get(selectedBetIndex);
        // Any result other than SUCCESS stops before sounds, outcome or state change, showing the
        // message from debitFailureMessage.
        CurrencyService.DebitResult debit = CURRENCY.debit(player, bet);
        if (debit != CurrencyService.DebitResult.SUCCESS) {
            player.displayClientMessage(debitFailureMessage(debit, bet), true);
            return;
        }
        serverLevel.playSound(null, worldPosition, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 1.0f, 0.85f);
        serverLevel.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.9f, 0.72f);

        CasinoRuntime.TierSettings tier = config.tierForBet(bet);
        // A true result from saved data switches to SlotMath.forcedJackpot, and that spin is
        // logged at warn level with the player, machine and bet.
        boolean forcedJackpot = data.consumeForcedNextJackpot(player.getUUID());
        SlotOutcome outcome = forcedJackpot
                ? SlotMath.forcedJackpot(config.slotDefinition(), bet, SERVER_RANDOM, tier.payoutScale())
                : SlotMath.spin(config.slotDefinition(), bet, SERVER_RANDOM,
                        tier.payoutScale(), tier.jackpotEntries(), config.singleEntryJackpotChance());
        if (forcedJackpot) {
            FenlaDorCasino.LOGGER.warn("casino_test_forced_jackpot player={} uuid={} machine={} bet={}",
                    player.getGameProfile().getName(), player.getUUID(), worldPosition, bet);
        }
        // The result is fixed now, before the animation plays. The "seven" symbol is drawn as a
        // creeper head instead of its configured icon, and symbolIndex falls back to 0 for an id
        // missing from the config.
        for (int i = 0; i < 3; i++) {
            resultSymbolIndices[i] = symbolIndex(outcome.symbols().get(i));
            resultSymbolIds[i] = outcome.symbols().get(i);
            resultIconIds[i] = "seven".equals(outcome.symbols().get(i))
                    ? ResourceLocation.withDefaultNamespace("creeper_head")
                    : config.slotDefinition().symbol(outcome.symbols().get(i)).iconItem();
        }
        // Applies the same icon substitution to the animation cycle so the spinning and stopped
        // icons match.
        animationIconIds = config.slotDefinition().symbols().stream()
                .map(symbol -> "seven".equals(symbol.id())
                        ? ResourceLocation.withDefaultNamespace("creeper_head")
                        : symbol.iconItem())
                .toList();
        // Sets up the spin. sync() sends the start tick to clients, which starts their wall-clock
        // timing in loadAdditional.
        activeSpinDurationTicks = config.spinDurationTicks();
        payoutDisplayUntil = 0L;
        spinning = true;
        spinStartTick = level.getGameTime();
        pendingBet = bet;
        pendingNormalPayout = outcome.normalPayout();
        pendingJackpot = outcome.jackpot();
        pendingPlayerId = player.getUUID();
        pendingPlayerName = player.getGameProfile().getName();
        sync();
    }

    /**
     * The switch has no default, so it must list each DebitResult constant. SUCCESS is never
     * shown, because startSpin returns earlier in that case.
     */
    private Component debitFailureMessage(CurrencyService.DebitResult debit, long bet) {
        return switch (debit) {
            case SUCCESS -> Component.empty();
            case INVALID_AMOUNT -> Component.translatable("message.hubcraftcasino.wager_unavailable");
            case INSUFFICIENT_FUNDS -> Component.translatable("message.hubcraftcasino.insufficient_spurs", bet);
            case CANNOT_MAKE_CHANGE -> Component.translatable("message.hubcraftcasino.cannot_make_change");
            case NO_INVENTORY_SPACE_FOR_CHANGE ->
                    Component.translatable("message.hubcraftcasino.change_inventory_full");
            case INVALID_CONFIGURATION ->
                    Component.translatable("message.hubcraftcasino.currency_unavailable");
        };
    }

    /**
     * Clears spinning first, so an early return still ends the spin. With no pending player, for
     * example state loaded without a player id, it only syncs.
     */
    private void finishSpin(ServerLevel serverLevel) {
        spinning = false;
        if (pendingPlayerId == null) {
            sync();
            return;
        }
        CasinoSavedData data = CasinoSavedData.get(serverLevel.getServer());
        // Saved data computes the normal payout, jackpot share, total and jackpot afterwards; this
        // method only reports and displays those values.
        CasinoSavedData.Settlement settlement = data.settleGame(SlotsGame.ID, pendingPlayerId, pendingPlayerName,
                serverLevel.getGameTime(), pendingBet, pendingNormalPayout, pendingJackpot);
        lastPayout = settlement.totalPayout();
        // The payout stays visible for 100 ticks when positive: settled at tick 1000, it shows
        // until tick 1100.
        payoutDisplayUntil = lastPayout > 0L ? serverLevel.getGameTime() + 100L : 0L;
        visibleJackpot = settlement.jackpotAfter();
        // An offline player gets no delivery here; startSpin tries pending delivery again on their
        // next spin.
        ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(pendingPlayerId);
        if (player != null) {
            deliverPendingSpurPayout(player, false);
        }
        CasinoRuntime.Snapshot config = CasinoRuntime.get();
        if (config.logTransactions()) {
            FenlaDorCasino.LOGGER.info(
                    "casino_tx player={} uuid={} machine={} bet={} normal={} jackpot={} payout={} jackpot_after={}",
                    pendingPlayerName, pendingPlayerId, worldPosition, pendingBet, settlement.normalPayout(),
                    settlement.jackpotPayout(), settlement.totalPayout(), settlement.jackpotAfter()
            );
        }
        if (settlement.jackpotPayout() > 0L && config.broadcastJackpots()) {
            // An offline winner is named from the stored name instead of their display name.
            Component winner = player == null ? Component.literal(pendingPlayerName) : player.getDisplayName();
            Component announcement = Component.translatable("message.hubcraftcasino.jackpot_broadcast",
                    winner, settlement.jackpotPayout());
            for (ServerPlayer onlinePlayer : serverLevel.getServer().getPlayerList().getPlayers()) {
                // Players with the mute flag set in saved data are skipped.
                if (!data.jackpotAnnouncementsMuted(onlinePlayer.getUUID())) {
                    onlinePlayer.sendSystemMessage(announcement);
                }
            }
        }
        // Any positive total starts the jingle, not only a jackpot.
        if (settlement.totalPayout() > 0L) {
            winJingleTick = 0;
        }
        // Clears the wager so the same bet can never settle a second time, then syncs the final
        // state.
        pendingBet = 0L;
        pendingNormalPayout = 0L;
        pendingJackpot = false;
        pendingPlayerId = null;
        pendingPlayerName = "Unknown";
        sync();
    }

    /**
     * Notes play on steps 0, 5, 10 and 16 with rising pitch. The counter runs 0 to 18 and then
     * returns to -1, so the jingle lasts 19 ticks.
     */
    private void playWinJingle(ServerLevel level, BlockPos pos) {
        switch (winJingleTick) {
            case 0 -> {
                level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.75f, 1.05f);
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 0.55f, 1.0f);
            }
            case 5 -> level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 0.60f, 1.26f);
            case 10 -> {
                level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.70f, 1.45f);
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 0.65f, 1.50f);
            }
            case 16 -> level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.75f, 1.60f);
            default -> {
            }
        }
        // Steps between the listed cases play nothing and only advance the counter.
        winJingleTick = winJingleTick >= 18 ? -1 : winJingleTick + 1;
    }

    /**
     * Settles a running spin at once, skipping the rest of the animation; does nothing when the
     * machine is idle.
     */
    public void finishSpinNow(ServerLevel serverLevel) {
        if (spinning) {
            finishSpin(serverLevel);
        }
    }

    public void deliverPendingSpurPayout(ServerPlayer player, boolean announceEmpty) {
        PendingSpurPayoutService.deliver(player, announceEmpty);
    }

    /**
     * Locked during a spin so the shown bet cannot change after the debit. floorMod wraps both
     * ways: index 0 with direction -1 and four sizes gives 3.
     */
    public void cycleBet(int direction) {
        if (spinning) {
            return;
        }
        int size = CasinoRuntime.get().betSizes().size();
        selectedBetIndex = Math.floorMod(selectedBetIndex + direction, size);
        sync();
    }

    /**
     * Linear search of the current config symbols; an unknown id maps to 0.
     */
    private int symbolIndex(String id) {
        List<SymbolDefinition> symbols = CasinoRuntime.get().slotDefinition().symbols();
        for (int i = 0; i < symbols.size(); i++) {
            if (symbols.get(i).id().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * setChanged marks the block for saving. sendBlockUpdated makes the server send
     * getUpdatePacket, which carries the full tag to clients. Skipped before the entity has a
     * level.
     */
    private void sync() {
        if (level == null) {
            return;
        }
        setChanged();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    public boolean isSpinning() {
        return spinning;
    }

    /**
     * Client path: offset plus wall-clock milliseconds divided by 50, which is 50 ms per tick. For
     * example, an offset of 2 and 500 ms later gives 12 ticks; partialTick is ignored there.
     * Otherwise game time plus partialTick minus the start tick is used.
     */
    public double renderSpinElapsed(float partialTick) {
        if (level != null && level.isClientSide && clientSpinStartMillis >= 0L) {
            return clientSpinElapsedOffset + (Util.getMillis() - clientSpinStartMillis) / 50.0;
        }
        return level == null ? 0.0 : level.getGameTime() + partialTick - spinStartTick;
    }

    public long spinStartTick() {
        return spinStartTick;
    }

    /**
     * reel must be 0, 1 or 2; the three result accessors index fixed three-element arrays.
     */
    public int resultSymbolIndex(int reel) {
        return resultSymbolIndices[reel];
    }

    public ResourceLocation resultIconId(int reel) {
        return resultIconIds[reel];
    }

    public String resultSymbolId(int reel) {
        return resultSymbolIds[reel];
    }

    /**
     * True only inside the display window and when the payout is positive.
     */
    public boolean hasVisiblePayout() {
        return level != null && payoutDisplayUntil > level.getGameTime() && lastPayout > 0L;
    }

    public long displayedPayout() {
        return lastPayout;
    }

    public int animationIconCount() {
        return animationIconIds.size();
    }

    /**
     * floorMod wraps any index, including negative ones: -1 with six icons gives 5.
     */
    public ResourceLocation animationIconId(int index) {
        return animationIconIds.get(Math.floorMod(index, animationIconIds.size()));
    }

    public int activeSpinDurationTicks() {
        return activeSpinDurationTicks;
    }

    public long visibleJackpot() {
        return visibleJackpot;
    }

    /**
     * Server-only refresh; outside the staggered poll, it pushes the current saved jackpot to
     * clients at once.
     */
    public void refreshJackpotFromServer() {
        if (level instanceof ServerLevel serverLevel) {
            visibleJackpot = CasinoSavedData.get(serverLevel.getServer()).jackpot();
            sync();
        }
    }

    /**
     * Same clamp as startSpin, but it leaves the stored index unchanged; this value feeds menu
     * slots 6 and 7.
     */
    public long selectedBet() {
        List<Long> bets = CasinoRuntime.get().betSizes();
        return bets.get(Math.max(0, Math.min(selectedBetIndex, bets.size() - 1)));
    }

    public ContainerData menuData() {
        return menuData;
    }

    /**
     * Writes the position, the pay-rule count, then each pattern joined by spaces (at most 128
     * chars) with its multiplier in basis points, and finally the jackpot pattern. The buffer must
     * be read back in this exact order.
     */
    public void writeMenuData(RegistryFriendlyByteBuf buffer) {
        CasinoRuntime.Snapshot config = CasinoRuntime.get();
        buffer.writeBlockPos(worldPosition);
        buffer.writeVarInt(config.slotDefinition().payRules().size());
        config.slotDefinition().payRules().forEach(rule -> {
            buffer.writeUtf(String.join(" ", rule.pattern()), 128);
            buffer.writeLong(rule.multiplierBasisPoints());
        });
        buffer.writeUtf(String.join(" ", config.slotDefinition().jackpotPattern()), 128);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.hubcraftcasino.slot_machine");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new SlotMachineMenu(containerId, inventory, this);
    }

    /**
     * This tag is also the client update tag (getUpdateTag), so clients receive the pending wager
     * and player fields too.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("SelectedBetIndex", selectedBetIndex);
        tag.putBoolean("Spinning", spinning);
        tag.putLong("SpinStartTick", spinStartTick);
        tag.putIntArray("ResultSymbols", resultSymbolIndices);
        ListTag symbolIds = new ListTag();
        for (String symbolId : resultSymbolIds) {
            symbolIds.add(StringTag.valueOf(symbolId));
        }
        tag.put("ResultSymbolIds", symbolIds);
        ListTag icons = new ListTag();
        for (ResourceLocation icon : resultIconIds) {
            icons.add(StringTag.valueOf(icon.toString()));
        }
        tag.put("ResultIcons", icons);
        ListTag animationIcons = new ListTag();
        for (ResourceLocation icon : animationIconIds) {
            animationIcons.add(StringTag.valueOf(icon.toString()));
        }
        tag.put("AnimationIcons", animationIcons);
        tag.putInt("ActiveSpinDurationTicks", activeSpinDurationTicks);
        tag.putLong("LastPayout", lastPayout);
        tag.putLong("PayoutDisplayUntil", payoutDisplayUntil);
        tag.putLong("VisibleJackpot", visibleJackpot);
        tag.putLong("PendingBet", pendingBet);
        tag.putLong("PendingNormalPayout", pendingNormalPayout);
        tag.putBoolean("PendingJackpot", pendingJackpot);
        if (pendingPlayerId != null) {
            tag.putUUID("PendingPlayerId", pendingPlayerId);
        }
        tag.putString("PendingPlayerName", pendingPlayerName);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Captured before the fields are overwritten so the client can detect a spin starting.
        boolean wasSpinning = spinning;
        super.loadAdditional(tag, registries);
        selectedBetIndex = tag.getInt("SelectedBetIndex");
        spinning = tag.getBoolean("Spinning");
        spinStartTick = tag.getLong("SpinStartTick");
        int[] saved = tag.getIntArray("ResultSymbols");
        // Each result array is replaced only when exactly three entries load; otherwise the
        // current values stay.
        if (saved.length == 3) {
            System.arraycopy(saved, 0, resultSymbolIndices, 0, 3);
        }
        ListTag symbolIds = tag.getList("ResultSymbolIds", Tag.TAG_STRING);
        if (symbolIds.size() == 3) {
            for (int i = 0; i < 3; i++) {
                resultSymbolIds[i] = symbolIds.getString(i);
            }
        }
        ListTag icons = tag.getList("ResultIcons", Tag.TAG_STRING);
        if (icons.size() == 3) {
            for (int i = 0; i < 3; i++) {
                // An unparsable icon keeps that reel's previous icon.
                ResourceLocation parsed = ResourceLocation.tryParse(icons.getString(i));
                if (parsed != null) {
                    resultIconIds[i] = parsed;
                }
            }
        }
        ListTag animationIcons = tag.getList("AnimationIcons", Tag.TAG_STRING);
        List<ResourceLocation> loadedAnimationIcons = new ArrayList<>();
        for (int i = 0; i < animationIcons.size(); i++) {
            ResourceLocation parsed = ResourceLocation.tryParse(animationIcons.getString(i));
            if (parsed != null) {
                loadedAnimationIcons.add(parsed);
            }
        }
        // A missing or fully unparsable list keeps the current animation cycle.
        if (!loadedAnimationIcons.isEmpty()) {
            animationIconIds = loadedAnimationIcons;
        }
        // A missing key becomes 80, and a stored 0 or a negative value becomes 1, keeping the
        // progress divisions in serverTick away from zero.
        activeSpinDurationTicks = Math.max(
                1,
                tag.contains("ActiveSpinDurationTicks") ? tag.getInt("ActiveSpinDurationTicks") : 80
        );
        lastPayout = tag.getLong("LastPayout");
        payoutDisplayUntil = tag.getLong("PayoutDisplayUntil");
        visibleJackpot = tag.getLong("VisibleJackpot");
        pendingBet = tag.getLong("PendingBet");
        pendingNormalPayout = tag.getLong("PendingNormalPayout");
        pendingJackpot = tag.getBoolean("PendingJackpot");
        pendingPlayerId = tag.hasUUID("PendingPlayerId") ? tag.getUUID("PendingPlayerId") : null;
        pendingPlayerName = tag.contains("PendingPlayerName") ? tag.getString("PendingPlayerName") : "Unknown";
        // On the client, spin animation is timed from wall-clock millis once a spin starts.
        if (level != null && level.isClientSide) {
            if (spinning && !wasSpinning) {
                // A spin first seen 3 ticks after it started gets offset 3; a client clock behind
                // the start tick gives 0, and one far ahead is capped at the duration.
                clientSpinElapsedOffset = Math.clamp(level.getGameTime() - spinStartTick, 0L, activeSpinDurationTicks);
                clientSpinStartMillis = Util.getMillis();
            } else if (!spinning) {
                clientSpinStartMillis = -1L;
                clientSpinElapsedOffset = 0.0;
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Uses the full saved state without id or position metadata, so client loads run through
        // the same loadAdditional path.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so a single sync carries every saved
        // field.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
