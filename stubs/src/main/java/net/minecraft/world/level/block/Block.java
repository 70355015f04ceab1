// Stand-in for Minecraft 1.21.1's Block (host): states, placement, breaking and drops.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;

public class Block extends BlockBehaviour {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_KNOWN_SHAPE = 16;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create();
        defaultState = stateDefinition.any();
    }

    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        // The factory is ignored and an empty MapCodec is returned, whereas Minecraft's
        // simpleCodec builds a codec that makes the block from its properties through the factory.
        return new MapCodec<>();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Unlike Minecraft, the doTileDrops game rule is not checked here, so any non-empty stack
        // on a server level is dropped.
        if (level instanceof ServerLevel serverLevel && !stack.isEmpty()) {
            serverLevel.dropItem(pos, stack);
        }
    }

    /** Drops what the block's loot table gives for this state. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable LivingEntity entity, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            // The block entity, entity and tool are ignored, so no drop can depend on them;
            // Minecraft passes them into the loot parameters.
            state.getBlock().getDrops(state, new LootParams.Builder(serverLevel)).forEach(stack -> popResource(level, pos, stack));
        }
    }
}
