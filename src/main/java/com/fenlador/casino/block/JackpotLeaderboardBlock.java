/*
 * Implements a wall-mounted leaderboard that fills a 5-wide, 3-tall grid of blocks facing the
 * placing player. Placement checks room and backing for all fifteen cells, then setPlacedBy writes
 * every cell with a SCREEN_PART number encoding its row and column, which origin decodes back to
 * the bottom-middle cell. Shape updates keep a cell only while its whole board is intact, in
 * either the current layout or an older 3-wide layout. Only the CENTER_PART cell carries the block
 * entity, server ticker and item drop, and playerWillDestroy routes the drop to suit the broken
 * cell.
 */
package com.fenlador.casino.block;

import static net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING;

import com.fenlador.casino.block.entity.JackpotLeaderboardBlockEntity;
import com.fenlador.casino.registry.CasinoRegistries;
import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

public final class JackpotLeaderboardBlock extends BaseEntityBlock {
    public static final MapCodec<JackpotLeaderboardBlock> CODEC = simpleCodec(JackpotLeaderboardBlock::new);
    /**
     * One value per cell: part = row * 5 + column + 2, with columns -2..2 along
     * facing.getClockWise(). For example column -2, row 0 is part 0, and column 0, row 1 is part
     * 7.
     */
    public static final IntegerProperty SCREEN_PART = IntegerProperty.create("screen_part", 0, 14);
    private static final int SCREEN_WIDTH = 5;
    private static final int SCREEN_HEIGHT = 3;
    /**
     * Part 7 is row 1, column 0, the middle of the screen.
     */
    private static final int CENTER_PART = 7;
    /**
     * The 3-wide layout numbers parts row * 3 + column + 1, so its middle is part 4.
     */
    private static final int LEGACY_SCREEN_WIDTH = 3;
    private static final int LEGACY_CENTER_PART = 4;

    public JackpotLeaderboardBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SCREEN_PART, CENTER_PART));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The board faces back toward the placer, and the clicked cell becomes part 2, the
        // bottom-middle cell. Returning null when hasRoom fails cancels the placement.
        Direction facing = context.getHorizontalDirection().getOpposite();
        return hasRoom(context.getLevel(), context.getClickedPos(), facing, context)
                ? defaultBlockState().setValue(FACING, facing).setValue(SCREEN_PART, 2) : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos origin, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, origin, state, placer, stack);
        // Only the server builds the other cells; clients receive them through UPDATE_CLIENTS.
        if (level.isClientSide) return;
        Direction facing = state.getValue(FACING);
        Direction right = facing.getClockWise();
        for (int height = 0; height < SCREEN_HEIGHT; height++) {
            for (int width = -2; width <= 2; width++) {
                BlockPos panel = origin.relative(right, width).above(height);
                // Every cell is written, including the origin. For example, width 1 at height 2
                // becomes part 13. UPDATE_KNOWN_SHAPE keeps the half-built board from tearing
                // itself down through shape updates before the last cell is in.
                level.setBlock(panel, state.setValue(SCREEN_PART, height * SCREEN_WIDTH + width + 2), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SCREEN_PART);
    }

    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // The legacy decoding is tried as well, so intact 3-wide boards are kept. When neither
        // board is intact this cell becomes air, which updates its neighbours in turn, so losing
        // one cell or its backing clears the rest of the board.
        BlockPos origin = origin(pos, state);
        Direction facing = state.getValue(FACING);
        return isComplete(level, origin, facing) || isLegacyComplete(level, legacyOrigin(pos, state), facing)
                ? super.updateShape(state, direction, neighborState, level, pos, neighborPos)
                : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // In a legacy board the centre is part 4, not CENTER_PART, so getDrops gives it nothing.
        // The item is therefore popped here by hand. The top middle cell above it is part 7, which
        // getDrops takes for the centre, so that cell is cleared directly: removed through shape
        // updates it would drop a second item.
        if (!level.isClientSide && isLegacyPanel(level, pos, state)) {
            BlockPos legacyCenter = legacyOrigin(pos, state).above();
            if (!player.isCreative()) {
                popResource(level, legacyCenter, new ItemStack(CasinoRegistries.JACKPOT_LEADERBOARD_ITEM.get()));
            }
            level.setBlock(legacyCenter.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        } else if (!level.isClientSide && state.getValue(SCREEN_PART) != CENTER_PART) {
            BlockPos center = origin(pos, state).above();
            BlockState centerState = level.getBlockState(center);
            if (centerState.is(this)) {
                if (!player.isCreative()) dropResources(centerState, level, center, level.getBlockEntity(center), player, player.getMainHandItem());
                level.setBlock(center, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // Only the centre yields loot, so a whole board drops one item rather than fifteen.
        return state.getValue(SCREEN_PART) == CENTER_PART ? super.getDrops(state, builder) : List.of();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each board has one block entity, held by the centre cell.
        return state.getValue(SCREEN_PART) == CENTER_PART
                ? new JackpotLeaderboardBlockEntity(pos, state)
                : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client or off-centre; createTickerHelper also returns null when the
        // given type is not the leaderboard type.
        return level.isClientSide || state.getValue(SCREEN_PART) != CENTER_PART ? null
                : createTickerHelper(type, CasinoRegistries.JACKPOT_LEADERBOARD_BE.get(), JackpotLeaderboardBlockEntity::serverTick);
    }

    private static boolean hasRoom(Level level, BlockPos origin, Direction facing, BlockPlaceContext context) {
        // The top row sits two blocks above the origin, so an origin at getMaxBuildHeight - 2
        // would reach the exclusive limit and is rejected.
        if (origin.getY() > level.getMaxBuildHeight() - SCREEN_HEIGHT) return false;
        Direction right = facing.getClockWise();
        for (int height = 0; height < SCREEN_HEIGHT; height++) {
            for (int width = -2; width <= 2; width++) {
                BlockPos panel = origin.relative(right, width).above(height);
                // Each cell must be replaceable and backed by a block whose face toward the board
                // is sturdy; one failing cell rejects the whole board.
                if (!level.getBlockState(panel).canBeReplaced(context)
                        || !level.getBlockState(panel.relative(facing.getOpposite())).isFaceSturdy(level, panel.relative(facing.getOpposite()), facing)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isComplete(LevelAccessor level, BlockPos origin, Direction facing) {
        Direction right = facing.getClockWise();
        for (int height = 0; height < SCREEN_HEIGHT; height++) {
            for (int width = -2; width <= 2; width++) {
                BlockPos panel = origin.relative(right, width).above(height);
                BlockState panelState = level.getBlockState(panel);
                // A cell counts only if it is this block with the same facing, carries exactly the
                // part number its position implies, and still has sturdy backing.
                if (!panelState.is(CasinoRegistries.JACKPOT_LEADERBOARD.get())
                        || panelState.getValue(FACING) != facing
                        || panelState.getValue(SCREEN_PART) != height * SCREEN_WIDTH + width + 2
                        || !level.getBlockState(panel.relative(facing.getOpposite())).isFaceSturdy(level, panel.relative(facing.getOpposite()), facing)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static BlockPos origin(BlockPos pos, BlockState state) {
        int part = state.getValue(SCREEN_PART);
        // Inverse of the numbering: part 13 gives row 13 / 5 = 2 and column 13 % 5 - 2 = 1, so the
        // origin is one step against facing.getClockWise() and two blocks down.
        int height = part / SCREEN_WIDTH;
        int width = part % SCREEN_WIDTH - 2;
        return pos.relative(state.getValue(FACING).getClockWise().getOpposite(), width).below(height);
    }

    // Legacy boards use a 3x3 layout with parts numbered 0..8.
    private static boolean isLegacyPanel(LevelAccessor level, BlockPos pos, BlockState state) {
        // 5-wide cells numbered 0..8 also pass the range test, so the range alone cannot tell the
        // layouts apart; the full 3x3 check decides.
        return state.getValue(SCREEN_PART) <= 8
                && isLegacyComplete(level, legacyOrigin(pos, state), state.getValue(FACING));
    }

    private static boolean isLegacyComplete(LevelAccessor level, BlockPos origin, Direction facing) {
        Direction right = facing.getClockWise();
        for (int height = 0; height < SCREEN_HEIGHT; height++) {
            // Same checks as isComplete over columns -1..1 with the 3-wide numbering; for example
            // row 2, column 0 must be part 7.
            for (int width = -1; width <= 1; width++) {
                BlockPos panel = origin.relative(right, width).above(height);
                BlockState panelState = level.getBlockState(panel);
                if (!panelState.is(CasinoRegistries.JACKPOT_LEADERBOARD.get())
                        || panelState.getValue(FACING) != facing
                        || panelState.getValue(SCREEN_PART) != height * LEGACY_SCREEN_WIDTH + width + 1
                        || !level.getBlockState(panel.relative(facing.getOpposite())).isFaceSturdy(level, panel.relative(facing.getOpposite()), facing)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static BlockPos legacyOrigin(BlockPos pos, BlockState state) {
        int part = state.getValue(SCREEN_PART);
        // Example: part 5 gives row 1 and column 5 % 3 - 1 = 1.
        int height = part / LEGACY_SCREEN_WIDTH;
        int width = part % LEGACY_SCREEN_WIDTH - 1;
        return pos.relative(state.getValue(FACING).getClockWise().getOpposite(), width).below(height);
    }
}
