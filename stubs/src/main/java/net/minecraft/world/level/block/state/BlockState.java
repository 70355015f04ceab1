// Stand-in for Minecraft 1.21.1's BlockState (host): a block with property values; equal states are equal values.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() {
        return block;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + this);
        }
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + this);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        // Every call builds a new state object, unlike Minecraft's table of one instance per value
        // combination, so compare states with equals, not ==.
        return new BlockState(block, changed);
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        // Only air counts as replaceable here; in Minecraft the block decides, so plants, water
        // and the like can also be placed over.
        return isAir();
    }

    public boolean isFaceSturdy(LevelAccessor level, BlockPos pos, Direction face) {
        // Any non-air block not marked noOcclusion or noCollission is sturdy on every face;
        // Minecraft tests the face against the block's support shape.
        return !isAir() && block.properties.fullBlock;
    }

    public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return block.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return block.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        String properties = values.entrySet().stream()
                .map(entry -> entry.getKey().getName() + "=" + ((Property) entry.getKey()).getName(entry.getValue()))
                .collect(Collectors.joining(","));
        return BuiltInRegistries.BLOCK.getKey(block) + (properties.isEmpty() ? "" : "[" + properties + "]");
    }
}
