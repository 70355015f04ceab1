package com.fenlador.casino.block;

import static net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.DOUBLE_BLOCK_HALF;

import com.fenlador.casino.block.entity.SlotMachineBlockEntity;
import com.fenlador.casino.registry.CasinoRegistries;
import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A two-block-high slot machine. The lower half holds the block entity and the item drop; the
 * upper half is the top of the cabinet, and using either half opens the machine.
 */
public final class SlotMachineBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone; codec() hands out this one
     * instance.
     */
    public static final MapCodec<SlotMachineBlock> CODEC = simpleCodec(SlotMachineBlock::new);

    public SlotMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placement always starts from this lower-half state and only changes FACING. setPlacedBy
        // then derives the upper half from it.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The machine faces the player who places it. The upper half needs a replaceable spot
        // below the build limit.
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // The upper half goes one block above, so the topmost buildable layer is refused: with a
        // build height of 320, y = 319 would put the upper half at 320. Returning null cancels the
        // placement.
        return pos.getY() < level.getMaxBuildHeight() - 1 && level.getBlockState(pos.above()).canBeReplaced(context)
                ? defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite()) : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server places the upper half. Clients receive it through the block update that
        // UPDATE_ALL sends.
        if (level.isClientSide) return;
        level.setBlock(pos.above(), state.setValue(DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        // The face shows the current jackpot at once rather than after the next periodic refresh.
        if (level.getBlockEntity(pos) instanceof SlotMachineBlockEntity machine) machine.refreshJackpotFromServer();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, DOUBLE_BLOCK_HALF);
    }

    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // The upper half turns to air once the lower half under it is gone. The lower half never
        // removes itself; serverTick puts a missing upper half back.
        return state.getValue(DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER && direction == Direction.DOWN && !neighborState.is(this)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Using the upper half is redirected to the lower one, because only the lower half holds
        // the block entity.
        BlockPos machinePos = state.getValue(DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
        if (!level.isClientSide && level.getBlockEntity(machinePos) instanceof SlotMachineBlockEntity machine) {
            // The open data carries the position and the paytable the client screen shows.
            player.openMenu(machine, machine::writeMenuData);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A running spin is settled before the block entity goes, so a broken machine never
        // swallows a wager.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof SlotMachineBlockEntity machine) {
            // A state change that keeps the same block leaves the block entity in place, so that
            // case is skipped. Settling runs before super.onRemove, which drops the block entity.
            machine.finishSpinNow(serverLevel);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking the upper half removes the lower half too, which drops the item unless the
        // player is in creative.
        if (!level.isClientSide && state.getValue(DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            BlockPos lower = pos.below();
            BlockState lowerState = level.getBlockState(lower);
            if (lowerState.is(this)) {
                // The drops are taken while the lower block entity still exists. The player's
                // main-hand item is passed as the tool used.
                if (!player.isCreative()) dropResources(lowerState, level, lower, level.getBlockEntity(lower), player, player.getMainHandItem());
                // Clearing the lower half runs its onRemove, which settles any running spin there.
                level.setBlock(lower, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // The upper half drops nothing, so one machine never yields two items.
        return state.getValue(DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER ? super.getDrops(state, builder) : List.of();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the lower half has a block entity.
        return state.getValue(DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER ? new SlotMachineBlockEntity(pos, state) : null;
    }

    /**
     * createTickerHelper returns null when the type is not the slot machine's type, so no other
     * block entity gets this ticker.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks run only on the server and only for the lower half.
        return level.isClientSide || state.getValue(DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER ? null
                : createTickerHelper(type, CasinoRegistries.SLOT_MACHINE_BE.get(), SlotMachineBlockEntity::serverTick);
    }
}
