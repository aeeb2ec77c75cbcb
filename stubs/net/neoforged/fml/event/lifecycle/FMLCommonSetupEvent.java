/* Plain stand-in for FML's FMLCommonSetupEvent: only what the mod and the stand-in server call. */
package net.neoforged.fml.event.lifecycle;

import java.util.function.Consumer;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {

    private final Consumer<Runnable> workQueue;

    /** @param workQueue takes the work that the loader runs after the event */
    public FMLCommonSetupEvent(Consumer<Runnable> workQueue) {
        this.workQueue = workQueue;
    }

    public void enqueueWork(Runnable work) {
        workQueue.accept(work);
    }
}
