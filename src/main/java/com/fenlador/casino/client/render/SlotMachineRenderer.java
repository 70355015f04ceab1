/*
 * Draws a slot machine's front: the jackpot and bet text, three reel icons and a lever. The block
 * entity supplies the spin timing, the result and animation icons, and the payout state. While a
 * reel is still moving it cycles through animation icons and tumbles about X. Once its stop tick
 * passes it shows the result icon. The lever is posed from the same elapsed time, so reels and
 * lever stay in step.
 */
package com.fenlador.casino.client.render;

import com.fenlador.casino.block.entity.SlotMachineBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

import org.joml.Quaternionf;

public final class SlotMachineRenderer implements BlockEntityRenderer<SlotMachineBlockEntity> {
    /**
     * Item stacks are built once per icon id and shared by every renderer instance.
     */
    private static final Map<ResourceLocation, ItemStack> ICON_STACKS = new HashMap<>();
    private static final ItemStack LEVER_STACK = new ItemStack(Items.LEVER);

    private final Font font;

    public SlotMachineRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(SlotMachineBlockEntity machine, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Item rendering below is given the level, so nothing is drawn without one.
        if (machine.getLevel() == null) {
            return;
        }
        Direction facing = machine.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        poseStack.pushPose();
        RenderSupport.faceFront(poseStack, facing);

        RenderSupport.drawCentered(poseStack, buffers, font, "PROGRESSIVE JACKPOT", 2.10F, 0.525F, 0.013F, 0xFFFFD447, packedLight);
        RenderSupport.drawCentered(poseStack, buffers, font, Long.toString(machine.visibleJackpot()), 1.92F, 0.525F, 0.024F, 0xFFFFFFFF, packedLight);

        double elapsed = machine.renderSpinElapsed(partialTick);
        // The floor of 1 keeps the floorMod below from dividing by zero when there are no
        // animation icons.
        int symbolCount = Math.max(1, machine.animationIconCount());
        int duration = machine.activeSpinDurationTicks();
        // Each reel stops a little later than the one to its left.
        for (int reel = 0; reel < 3; reel++) {
            // With a duration of 40 ticks, the reels stop at ticks 28, 34 and 40.
            double stopTick = duration * (0.70 + reel * 0.15);
            boolean moving = machine.isSpinning() && elapsed < stopTick;
            // The animation advances one symbol every 1.25 ticks, and each reel is offset by two
            // symbols. With elapsed 10, reel 1 and 6 icons, the index is (8 + 2) mod 6 = 4.
            int index = moving ? Math.floorMod((int) (elapsed * 0.80) + reel * 2, symbolCount) : machine.resultSymbolIndex(reel);
            ResourceLocation iconId = moving ? machine.animationIconId(index) : machine.resultIconId(reel);
            // A stopped reel whose result is "seven", or any reel showing the creeper head icon,
            // is drawn as a creeper head.
            boolean creeperSymbol = (!moving && "seven".equals(machine.resultSymbolId(reel))) || BuiltInRegistries.ITEM.getKey(Items.CREEPER_HEAD).equals(iconId);
            if (creeperSymbol) {
                iconId = BuiltInRegistries.ITEM.getKey(Items.CREEPER_HEAD);
            }
            // Icon ids not in the item registry are skipped, leaving that reel empty.
            if (BuiltInRegistries.ITEM.containsKey(iconId)) {
                ItemStack icon = ICON_STACKS.computeIfAbsent(iconId, id -> new ItemStack(BuiltInRegistries.ITEM.get(id)));
                poseStack.pushPose();
                // The reels sit 0.245 blocks apart, centered at x = 0.
                poseStack.translate(-0.245 + reel * 0.245, 0.84, 0.505);
                poseStack.scale(0.28F, 0.28F, 0.28F);
                if (creeperSymbol) {
                    // Only the creeper head is turned a half turn about Y.
                    poseStack.mulPose(new Quaternionf().rotationY((float) Math.PI));
                }
                if (moving) {
                    // A moving reel tumbles 38 degrees per tick, with each reel phase-shifted by
                    // 55 degrees.
                    float spin = (float) Math.toRadians((elapsed * 38.0 + reel * 55.0) % 360.0);
                    poseStack.mulPose(new Quaternionf().rotationX(spin));
                }
                // The seed differs per reel and per block position.
                Minecraft.getInstance().getItemRenderer().renderStatic(icon, ItemDisplayContext.FIXED, packedLight, packedOverlay, poseStack, buffers, machine.getLevel(), (int) (machine.getBlockPos().asLong() + reel));
                poseStack.popPose();
            }
        }

        if (machine.hasVisiblePayout()) {
            RenderSupport.drawCentered(poseStack, buffers, font, "WIN " + machine.displayedPayout(), 0.49F, 0.525F, 0.010F, 0xFF7DFF8A, packedLight);
        }
        // The status line depends only on isSpinning, so it reads READY as soon as spinning ends.
        RenderSupport.drawCentered(poseStack, buffers, font, "BET " + machine.selectedBet(), 0.25F, 0.525F, 0.014F, 0xFFFFFFFF, packedLight);
        RenderSupport.drawCentered(poseStack, buffers, font, machine.isSpinning() ? "STATUS: SPINNING" : "STATUS: READY", 0.06F, 0.525F, 0.008F, 0xFFFFD447, packedLight);
        renderLever(machine, elapsed, poseStack, buffers, packedLight, packedOverlay);
        poseStack.popPose();
    }

    private void renderLever(SlotMachineBlockEntity machine, double elapsed, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        float pull = 0.0F;
        if (machine.isSpinning()) {
            float ticks = (float) Math.max(0.0, elapsed);
            // The pull rises from 0 to 1 over the first 3 ticks, then falls back over 7 more. It
            // is 0.5 at both tick 1.5 and tick 6.5, and 0 from tick 10.
            pull = ticks < 3.0F ? ticks / 3.0F : Math.max(0.0F, 1.0F - (ticks - 3.0F) / 7.0F);
        }
        poseStack.pushPose();
        poseStack.translate(0.48, -0.18, 0.38);
        // The lever angle runs from -42 degrees at rest to 66 degrees at full pull.
        poseStack.mulPose(new Quaternionf().rotationX((float) Math.toRadians(-42.0F + pull * 108.0F)));
        // Translating after the rotation moves the item out along the turned axis, so it swings
        // about the point set just above.
        poseStack.translate(0.0, 0.35, 0.0);
        poseStack.scale(0.82F, 0.82F, 0.82F);
        Minecraft.getInstance().getItemRenderer().renderStatic(LEVER_STACK, ItemDisplayContext.FIXED, packedLight, packedOverlay, poseStack, buffers, machine.getLevel(), (int) machine.getBlockPos().asLong());
        poseStack.popPose();
    }
}
