// Stand-in for NeoForge 21.1's EntityRenderersEvent; only block entity renderer registration.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static final class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> renderers;

        public RegisterRenderers(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> renderers) {
            this.renderers = renderers;
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            renderers.put(type, provider);
        }
    }
}
