// Stand-in for NeoForge 21.1's FMLCommonSetupEvent (FML): work enqueued here runs after the event.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class FMLCommonSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * NeoForge returns a CompletableFuture here.
     */
    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    public List<Runnable> enqueuedWork() {
        return work;
    }
}
