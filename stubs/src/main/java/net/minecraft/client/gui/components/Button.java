// Stand-in for Minecraft 1.21.1's Button (client): a label and what pressing it does.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class Button {
    private final Component message;
    private final OnPress onPress;

    private Button(Component message, OnPress onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public Component getMessage() {
        return message;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    /**
     * Draws nothing and ignores the mouse, only recording the label, whereas Minecraft draws the
     * widget with its hover state.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawn.add("button [" + message.getString() + "]");
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Position and size are not recorded. */
        public Builder bounds(int x, int y, int width, int height) {
            return this;
        }

        public Button build() {
            return new Button(message, onPress);
        }
    }
}
