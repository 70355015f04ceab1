// Stand-in for Minecraft 1.21.1's ServerLevel (host): ticks block entities, records sounds, prints
// drops and sends block updates to the client.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    /** Sounds played since the host last printed them. */
    public final List<String> sounds = new ArrayList<>();

    public ServerLevel(MinecraftServer server, Map<String, CompoundTag> savedData) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(savedData, registryAccess());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only the sound id is recorded; the excluded player, position, source, volume and pitch
        // are ignored, where Minecraft sends the sound to nearby players.
        sounds.add(sound.location().toString());
    }

    public void dropItem(BlockPos pos, ItemStack stack) {
        server.out.accept("[drop] " + stack);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        Minecraft.getInstance().blockChanged(this, pos);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        setGameTime(getGameTime() + 1);
        for (BlockEntity blockEntity : blockEntities()) {
            BlockState state = blockEntity.getBlockState();
            if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock block) {
                BlockEntityTicker ticker = block.getTicker(this, state, blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
    }
}
