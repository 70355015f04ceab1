// Stand-in for the Create: Numismatics mod: only its six coin items, registered as that mod would.
package host;

import java.util.List;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

final class Numismatics {
    private Numismatics() {
    }

    static void register(IEventBus modBus) {
        DeferredRegister.Items items = DeferredRegister.createItems("numismatics");
        List.of("spur", "bevel", "sprocket", "cog", "crown", "sun").forEach(coin -> items.register(coin, () -> new Item(new Item.Properties())));
        items.register(modBus);
    }
}
