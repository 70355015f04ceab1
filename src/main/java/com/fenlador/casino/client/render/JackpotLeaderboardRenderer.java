/*
 * Draws the jackpot leaderboard as text on the front face of its block. It turns the pose to the
 * block's facing, writes a title, a divider and four column headers, then one row per winner held
 * by the block entity. The list's order gives the ranks. An empty list shows a placeholder message
 * instead. All positioning and text drawing go through RenderSupport, and the pose push at the
 * start is matched by a pop at the end.
 */
package com.fenlador.casino.client.render;

import com.fenlador.casino.block.entity.JackpotLeaderboardBlockEntity;
import com.fenlador.casino.data.CasinoSavedData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

public final class JackpotLeaderboardRenderer implements BlockEntityRenderer<JackpotLeaderboardBlockEntity> {
    /**
     * Dates are fixed to UTC, so every client shows the same calendar day for a win regardless of
     * its local time zone.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC);
    /**
     * Every line uses this depth, so all text lies in one plane along the facing axis, measured
     * from the block center.
     */
    private static final float SCREEN_TEXT_Z = -0.362F;
    /**
     * Colors are ARGB with full alpha.
     */
    private static final int GOLD = 0xFFFFD447;
    private static final int COPPER = 0xFFC9875B;
    private static final int SILVER = 0xFFE0E5EA;
    private static final int BRONZE = 0xFFD69563;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int HEADER = 0xFFCFC6B8;
    private final Font font;

    public JackpotLeaderboardRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(JackpotLeaderboardBlockEntity board, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // The block state must have a horizontal FACING property, or getValue throws.
        Direction facing = board.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        poseStack.pushPose();
        RenderSupport.faceFront(poseStack, facing);

        RenderSupport.drawCentered(poseStack, buffers, font, "HUB-CRAFT CASINO", 1.39F, SCREEN_TEXT_Z, 0.010F, COPPER, packedLight);
        RenderSupport.drawCentered(poseStack, buffers, font, "[ TOP 10 JACKPOT WINS ]", 1.18F, SCREEN_TEXT_Z, 0.020F, GOLD, packedLight);
        RenderSupport.drawCentered(poseStack, buffers, font, "------------------------------------------------", 1.04F, SCREEN_TEXT_Z, 0.007F, COPPER, packedLight);
        // These x positions are the column anchors and are reused by every row below. SPURS is
        // right-aligned, so amounts line up on their last digit.
        RenderSupport.drawLeftAt(poseStack, buffers, font, "#", -2.38F, 0.9F, SCREEN_TEXT_Z, 0.011F, HEADER, packedLight);
        RenderSupport.drawLeftAt(poseStack, buffers, font, "PLAYER", -2.17F, 0.9F, SCREEN_TEXT_Z, 0.011F, HEADER, packedLight);
        RenderSupport.drawLeftAt(poseStack, buffers, font, "DATE", 0.48F, 0.9F, SCREEN_TEXT_Z, 0.011F, HEADER, packedLight);
        RenderSupport.drawRightAt(poseStack, buffers, font, "SPURS", 2.36F, 0.9F, SCREEN_TEXT_Z, 0.011F, HEADER, packedLight);

        int rank = 1;
        for (CasinoSavedData.JackpotWinner winner : board.visibleWinners()) {
            String date = DATE_FORMAT.format(Instant.ofEpochMilli(winner.wonAtEpochMillis()));
            // Names are cut to 24 characters so they do not run into the date column starting at x
            // 0.48.
            String name = winner.playerName().length() > 24 ? winner.playerName().substring(0, 24) : winner.playerName();
            // Rows step down 0.16 blocks: rank 1 sits at 0.7, and rank 10 sits at 0.7 - 9 × 0.16 =
            // -0.74.
            float rowY = 0.7F - ((rank - 1) * 0.16F);
            // The top three ranks get gold, silver and bronze. The same color is reused for the
            // amount.
            int rankColor = rank == 1 ? GOLD : rank == 2 ? SILVER : rank == 3 ? BRONZE : HEADER;
            RenderSupport.drawLeftAt(poseStack, buffers, font, Integer.toString(rank), -2.38F, rowY, SCREEN_TEXT_Z, 0.013F, rankColor, packedLight);
            RenderSupport.drawLeftAt(poseStack, buffers, font, name, -2.17F, rowY, SCREEN_TEXT_Z, 0.012F, TEXT, packedLight);
            RenderSupport.drawLeftAt(poseStack, buffers, font, date, 0.48F, rowY, SCREEN_TEXT_Z, 0.012F, HEADER, packedLight);
            RenderSupport.drawRightAt(poseStack, buffers, font, Long.toString(winner.amount()), 2.36F, rowY, SCREEN_TEXT_Z, 0.012F, rankColor, packedLight);
            rank++;
        }
        // The rank is still 1 only when the loop drew no rows.
        if (rank == 1) {
            RenderSupport.drawCentered(poseStack, buffers, font, "NO JACKPOTS YET", 0.15F, SCREEN_TEXT_Z, 0.020F, HEADER, packedLight);
            RenderSupport.drawCentered(poseStack, buffers, font, "BE THE FIRST TO HIT THE PROGRESSIVE", -0.10F, SCREEN_TEXT_Z, 0.010F, COPPER, packedLight);
        }
        poseStack.popPose();
    }
}
