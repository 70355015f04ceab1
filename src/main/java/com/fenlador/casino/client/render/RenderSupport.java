/*
 * Shared drawing helpers for the block entity renderers in this package. faceFront moves the pose
 * to the block center and turns it to the block's facing. The draw helpers then place scaled text
 * at offsets in that turned frame, each inside its own push/pop, so the caller's pose is never
 * changed.
 */
package com.fenlador.casino.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;

import org.joml.Quaternionf;

final class RenderSupport {
    private RenderSupport() {
    }

    static void faceFront(PoseStack poseStack, Direction facing) {
        poseStack.translate(0.5, 0.5, 0.5);
        // The rotation is the negative of the facing's yaw about Y, so later offsets are relative
        // to the block's facing.
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-facing.toYRot())));
    }

    static void drawCentered(PoseStack poseStack, MultiBufferSource buffers, Font font, String text, float y, float z, float scale, int color, int packedLight) {
        drawCenteredAt(poseStack, buffers, font, text, 0.0F, y, z, scale, color, packedLight);
    }

    static void drawCenteredAt(PoseStack poseStack, MultiBufferSource buffers, Font font, String text, float xOffset, float y, float z, float scale, int color, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(xOffset, y, z);
        // Font glyphs use a y-down coordinate space, so y is negated to draw text upright. The
        // scale maps font units to blocks: 0.01 gives 100 font units per block.
        poseStack.scale(scale, -scale, -scale);
        // Half the width in font units, applied before scaling, centers the text on xOffset.
        float x = -font.width(text) / 2.0F;
        font.drawInBatch(text, x, 0.0F, color, false, poseStack.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, packedLight);
        poseStack.popPose();
    }

    static void drawLeftAt(PoseStack poseStack, MultiBufferSource buffers, Font font, String text, float xOffset, float y, float z, float scale, int color, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(xOffset, y, z);
        poseStack.scale(scale, -scale, -scale);
        font.drawInBatch(text, 0.0F, 0.0F, color, false, poseStack.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, packedLight);
        poseStack.popPose();
    }

    static void drawRightAt(PoseStack poseStack, MultiBufferSource buffers, Font font, String text, float xOffset, float y, float z, float scale, int color, int packedLight) {
        // The width is converted to block units by the scale, so the text ends at xOffset. A
        // 30-unit-wide string at scale 0.012 starts 0.36 blocks to the left.
        drawLeftAt(poseStack, buffers, font, text, xOffset - font.width(text) * scale, y, z, scale, color, packedLight);
    }
}
