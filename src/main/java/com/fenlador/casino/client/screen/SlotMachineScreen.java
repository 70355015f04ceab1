/*
 * Draws the client-side slot machine window and turns its four buttons into menu button clicks
 * that the server-side menu handles. `init` places the buttons, and `renderBg` draws the panels
 * and then the three reels. `renderLabels` draws the jackpot, bet, last payout, spin state and
 * paytable from the menu's synced values. Reel icons come from the slot machine block entity at
 * the menu's machine position in the client level, animated against the level's game time.
 */
package com.fenlador.casino.client.screen;

import com.fenlador.casino.block.entity.SlotMachineBlockEntity;
import com.fenlador.casino.menu.SlotMachineMenu;

import java.math.BigDecimal;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class SlotMachineScreen extends AbstractContainerScreen<SlotMachineMenu> {
    public SlotMachineScreen(SlotMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Both sizes must be set before `init`, because `AbstractContainerScreen` centres
        // `leftPos`/`topPos` from `imageWidth`/`imageHeight`.
        this.imageWidth = 340;
        this.imageHeight = 226;
    }

    @Override
    protected void init() {
        super.init();
        // The button row starts at 171, just below the reel and paytable panels that end at 165.
        // The claim button sits 25 pixels lower.
        int row = topPos + 171;
        addRenderableWidget(Button.builder(Component.literal("-"), button -> send(SlotMachineMenu.BUTTON_BET_DOWN))
                .bounds(leftPos + 33, row, 36, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("button.hubcraftcasino.spin"), button -> send(SlotMachineMenu.BUTTON_SPIN))
                .bounds(leftPos + 122, row, 96, 20).build());
        addRenderableWidget(Button.builder(Component.literal("+"), button -> send(SlotMachineMenu.BUTTON_BET_UP))
                .bounds(leftPos + 271, row, 36, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("button.hubcraftcasino.claim"), button -> send(SlotMachineMenu.BUTTON_CLAIM))
                .bounds(leftPos + 122, row + 25, 96, 20).build());
    }

    /**
     * Sends the button id with this menu's container id to the server, which routes it to the open
     * menu. The click is silently dropped while there is no game mode.
     */
    private void send(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xf0202028);
        // The header strip spans y 18–48 so the jackpot line drawn at y 28 falls inside it. The
        // left panel (x 8–178) holds reels and bet info, and the right panel holds the paytable.
        graphics.fill(leftPos + 8, topPos + 18, leftPos + imageWidth - 8, topPos + 48, 0xff5a1010);
        graphics.fill(leftPos + 8, topPos + 54, leftPos + 178, topPos + 165, 0xff101018);
        graphics.fill(leftPos + 186, topPos + 54, leftPos + imageWidth - 8, topPos + 165, 0xff101018);
        renderReels(graphics);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawCenteredString(font, title, imageWidth / 2, 6, 0xffffffff);
        graphics.drawCenteredString(font, Component.translatable("screen.hubcraftcasino.jackpot", menu.jackpot()), imageWidth / 2, 28, 0xffffd447);
        graphics.drawString(font, Component.translatable("screen.hubcraftcasino.bet", menu.selectedBet()), 14, 122, 0xffffffff, false);
        graphics.drawString(font, Component.translatable("screen.hubcraftcasino.last_payout", menu.lastPayout()), 14, 135, 0xffffffff, false);
        graphics.drawString(font, Component.translatable("screen.hubcraftcasino.state", menu.spinning() ? "SPINNING" : "READY"), 14, 148, 0xffffffff, false);
        graphics.drawString(font, Component.translatable("screen.hubcraftcasino.paytable"), 194, 59, 0xffffd447, false);
        int y = 72;
        for (SlotMachineMenu.DisplayRule rule : menu.displayRules()) {
            // Rows start at 72 and step by 10, so at most nine rules fit (72…152). After nine rows
            // y becomes 162, and the jackpot line below is skipped.
            if (y > 153) break;
            // A scale of 4 means 10000 is 1x; for example, 25000 becomes 2.5000, is stripped to
            // 2.5 and is shown as "2.5x".
            String multiplier = BigDecimal.valueOf(rule.multiplierBasisPoints(), 4)
                    .stripTrailingZeros().toPlainString() + "x";
            graphics.drawString(font, rule.pattern() + "  " + multiplier, 194, y, 0xffd8d8d8, false);
            y += 10;
        }
        if (y <= 153) {
            graphics.drawString(font, "JACKPOT " + menu.jackpotPattern(), 194, y, 0xffffd447, false);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then the base render (panels, widgets, labels), then tooltips so they
        // sit on top.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    private void renderReels(GuiGraphics graphics) {
        for (int reel = 0; reel < 3; reel++) {
            // Reels are 46 wide on a 52 pitch, at 18, 70 and 122, so the last ends at 168, inside
            // the left panel.
            int x = leftPos + 18 + reel * 52;
            int y = topPos + 65;
            graphics.fill(x, y, x + 46, y + 48, 0xff30303a);
            graphics.fill(x + 2, y + 2, x + 44, y + 46, 0xff09090d);
            ItemStack icon = reelIcon(reel);
            if (icon.isEmpty()) {
                graphics.drawCenteredString(font, "?", x + 23, y + 19, 0xff888888);
            } else {
                graphics.pose().pushPose();
                // A 16-pixel item scaled 2x is 32 pixels, and offsets 7 and 8 centre it in the
                // 46×48 frame.
                graphics.pose().translate(x + 7, y + 8, 0);
                graphics.pose().scale(2f, 2f, 1f);
                graphics.renderItem(icon, 0, 0);
                graphics.pose().popPose();
            }
        }
    }

    private ItemStack reelIcon(int reel) {
        if (minecraft == null || minecraft.level == null) return ItemStack.EMPTY;
        if (!(minecraft.level.getBlockEntity(menu.machinePos()) instanceof SlotMachineBlockEntity machine)) {
            return ItemStack.EMPTY;
        }

        // Clamping to 1 keeps `floorMod` from dividing by zero when the machine reports no
        // animation icons.
        int iconCount = Math.max(1, machine.animationIconCount());
        double elapsed = minecraft.level.getGameTime() - machine.spinStartTick();
        // Reels stop one after another: the first at 70% of the spin, each following one 15% later
        double stopTime = machine.activeSpinDurationTicks() * (0.70D + reel * 0.15D);
        ResourceLocation iconId;
        if (machine.isSpinning() && elapsed < stopTime) {
            // The icon advances 0.8 per tick, and each reel starts 2 icons ahead of the previous
            // one. For example, at 20 ticks, reel 1 is at position 16 + 2 = 18, which is index 2
            // with 8 icons.
            int position = (int) (elapsed * 0.8D) + (reel * 2);
            iconId = machine.animationIconId(Math.floorMod(position, iconCount));
        } else {
            // Once a reel's stop time passes, or no spin is running, it shows the stored result
            // for that reel.
            iconId = machine.resultIconId(reel);
        }
        // An id missing from the item registry yields an empty stack, which `renderReels` draws as
        // "?".
        return BuiltInRegistries.ITEM.containsKey(iconId)
                ? new ItemStack(BuiltInRegistries.ITEM.get(iconId))
                : ItemStack.EMPTY;
    }
}
