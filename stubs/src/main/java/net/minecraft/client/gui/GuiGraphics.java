// Stand-in for Minecraft 1.21.1's GuiGraphics (client): records the text, items and buttons drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    /** Filled rectangles are not recorded. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawn.add("text " + text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add("text " + text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    /**
     * Nothing is drawn and x, y are ignored; only the item's registry id is recorded, whereas
     * Minecraft renders the item's model there.
     */
    public void renderItem(ItemStack stack, int x, int y) {
        drawn.add("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
