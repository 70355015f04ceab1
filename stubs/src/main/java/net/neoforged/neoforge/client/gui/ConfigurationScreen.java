// Stand-in for NeoForge 21.1's ConfigurationScreen: lists each of the mod's configs by section with its values.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigurationScreen extends Screen {
    private final ModContainer mod;

    /**
     * The parent is ignored, so closing does not return to the mod list as NeoForge's screen does.
     */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getDisplayName() + " Configuration"));
        this.mod = mod;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFFFF);
        int y = 24;
        for (ModConfig config : mod.getConfigs()) {
            graphics.drawString(font, config.getFileName(), 8, y += 12, 0xFFFFD447, false);
            String section = "";
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                List<String> path = value.getPath();
                if (!path.getFirst().equals(section)) {
                    section = path.getFirst();
                    graphics.drawString(font, "[" + section + "]", 8, y += 12, 0xFFCFC6B8, false);
                }
                graphics.drawString(font, String.join(".", path.subList(1, path.size())) + " = " + value.get(), 16, y += 12, 0xFFFFFFFF, false);
            }
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
