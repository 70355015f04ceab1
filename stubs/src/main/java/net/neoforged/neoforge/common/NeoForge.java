// Stand-in for NeoForge 21.1's NeoForge class: the game event bus, a real bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** As in NeoForge 21.1, the game bus refuses mod-bus events, so a listener for one fails to register here. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getName() + " is a mod-bus event; the game bus does not take it");
        }
    }).build();

    private NeoForge() {
    }
}
