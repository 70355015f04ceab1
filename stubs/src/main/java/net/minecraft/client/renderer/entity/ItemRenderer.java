// Stand-in for Minecraft 1.21.1's ItemRenderer (client): records the item drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ItemRenderer {
    /**
     * Draws nothing: records only the item id, ignoring pose, light and context.
     */
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, PoseStack poseStack,
            MultiBufferSource buffers, @Nullable Level level, int seed) {
        buffers.drawn.add("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
