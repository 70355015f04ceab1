// Stand-in for Minecraft 1.21.1's Screen (client): a title and buttons.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    @Nullable
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    public final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        buttons.clear();
        init();
    }

    protected void init() {
    }

    /**
     * Only the button list keeps the widget; Minecraft also registers it as a child for input and
     * narration.
     */
    protected <T extends Button> T addRenderableWidget(T widget) {
        buttons.add(widget);
        return widget;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        buttons.forEach(button -> button.render(graphics, mouseX, mouseY, partialTick));
    }

    /** The dimmed world behind a screen is not recorded. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
