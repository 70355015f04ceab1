/*
 * Keeps a per-block copy of the top jackpot winners, refreshes it from the server-wide saved data
 * and ships it to clients and to disk. On the server, serverTick reads topJackpots about once a
 * second and replaces the copy only when it differs. It then marks the block dirty and sends a
 * block update. The update packet and the update tag both carry the full saveAdditional output, so
 * clients rebuild the list through loadAdditional and loadWinners, the same path used when loading
 * from disk.
 */
package com.fenlador.casino.block.entity;

import com.fenlador.casino.data.CasinoSavedData;
import com.fenlador.casino.registry.CasinoRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class JackpotLeaderboardBlockEntity extends BlockEntity {
    private List<CasinoSavedData.JackpotWinner> visibleWinners = List.of();

    public JackpotLeaderboardBlockEntity(BlockPos pos, BlockState state) {
        super(CasinoRegistries.JACKPOT_LEADERBOARD_BE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, JackpotLeaderboardBlockEntity display) {
        // Client levels are skipped. Each board refreshes only when the game time lines up with
        // its position, which spreads boards over the 20-tick cycle: a board whose position long
        // gives 7 mod 20 updates at ticks 7, 27, 47 and so on.
        if (!(level instanceof ServerLevel serverLevel) || Math.floorMod(level.getGameTime(), 20L) != Math.floorMod(pos.asLong(), 20L)) {
            return;
        }
        List<CasinoSavedData.JackpotWinner> winners = CasinoSavedData.get(serverLevel.getServer()).topJackpots();
        // When nothing changed, no save is marked and no packet is sent.
        if (!winners.equals(display.visibleWinners)) {
            display.visibleWinners = winners;
            display.setChanged();
            // The client flag makes the server send getUpdatePacket to clients watching this
            // chunk.
            serverLevel.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    public List<CasinoSavedData.JackpotWinner> visibleWinners() {
        return visibleWinners;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("VisibleWinners", saveWinners());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as an empty list, so older or blank tags load as an empty board.
        visibleWinners = loadWinners(tag.getList("VisibleWinners", Tag.TAG_COMPOUND));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full data, not just metadata, goes out on chunk load so a newly seen board shows its
        // rows at once.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet's payload comes from getUpdateTag above.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private ListTag saveWinners() {
        ListTag list = new ListTag();
        visibleWinners.forEach(winner -> {
            CompoundTag tag = new CompoundTag();
            tag.putString("PlayerName", winner.playerName());
            tag.putLong("WonAtEpochMillis", winner.wonAtEpochMillis());
            tag.putLong("Amount", winner.amount());
            list.add(tag);
        });
        return list;
    }

    private static List<CasinoSavedData.JackpotWinner> loadWinners(ListTag list) {
        List<CasinoSavedData.JackpotWinner> winners = new ArrayList<>();
        // The cap of 10 counts kept entries, not scanned ones. With 12 stored entries whose first
        // 2 are invalid, all 10 valid ones are kept.
        for (int index = 0; index < list.size() && winners.size() < 10; index++) {
            CompoundTag tag = list.getCompound(index);
            String playerName = tag.getString("PlayerName");
            long timestamp = tag.getLong("WonAtEpochMillis");
            long amount = tag.getLong("Amount");
            // Missing fields read as an empty name or zero, so incomplete or non-positive entries
            // are dropped instead of shown.
            if (!playerName.isBlank() && timestamp > 0L && amount > 0L) {
                winners.add(new CasinoSavedData.JackpotWinner(playerName, timestamp, amount));
            }
        }
        // The copy is unmodifiable, matching the List.of() default.
        return List.copyOf(winners);
    }
}
