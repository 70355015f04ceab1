// Stand-in for Minecraft 1.21.1's BlockBehaviour (host): the overridable block behaviour and block properties.
package net.minecraft.world.level.block.state;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    /** By default a block entity goes when its block is replaced by another block. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Reads data/<namespace>/loot_table/blocks/<path>.json: each item entry of each pool, rolls times. */
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey((Block) this);
        List<ItemStack> drops = new ArrayList<>();
        try (InputStream in = BlockBehaviour.class.getResourceAsStream("/data/" + id.namespace() + "/loot_table/blocks/" + id.path() + ".json")) {
            if (in == null) {
                return drops;
            }
            for (JsonElement pool : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("pools")) {
                int rolls = pool.getAsJsonObject().has("rolls") ? pool.getAsJsonObject().get("rolls").getAsInt() : 1;
                for (JsonElement element : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject entry = element.getAsJsonObject();
                    // Conditions, functions, weights and the loot params are ignored: each item
                    // entry gives one stack of rolls items, where Minecraft's loot tables pick
                    // entries and apply their conditions and functions.
                    if ("minecraft:item".equals(entry.get("type").getAsString())) {
                        drops.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())), rolls));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return drops;
    }

    public static class Properties {
        /** A full solid cube; blocks that are see-through or have no collision are not. */
        boolean fullBlock = true;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            // The colour is ignored, as are the strength and tool requirement below; Minecraft
            // keeps each in the properties.
            return this;
        }

        public Properties strength(float strength) {
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            return this;
        }

        public Properties noOcclusion() {
            fullBlock = false;
            return this;
        }

        public Properties noCollission() {
            fullBlock = false;
            return this;
        }
    }
}
