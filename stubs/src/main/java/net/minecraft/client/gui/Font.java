// Stand-in for Minecraft 1.21.1's Font (client): six units a character; drawn text is recorded.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;

public final class Font {
    public enum DisplayMode {
        POLYGON_OFFSET
    }

    public int width(String text) {
        return text.length() * 6;
    }

    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers,
            DisplayMode mode, int backgroundColor, int packedLight) {
        buffers.drawn.add("text " + text);
        return (int) x + width(text);
    }
}
