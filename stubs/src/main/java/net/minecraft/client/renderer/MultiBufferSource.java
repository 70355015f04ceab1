// Stand-in for Minecraft 1.21.1's MultiBufferSource (client): records what is drawn into it, one line each.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public final class MultiBufferSource {
    public final List<String> drawn = new ArrayList<>();
}
