// Stand-in for FML's FMLClientSetupEvent: client setup; enqueued work runs on the main thread
// after the event has been posted.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public synchronized CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (RuntimeException | Error e) {
                done.completeExceptionally(e);
                throw e;
            }
        });
        return done;
    }

    // Stand-in: the loader calls this on the main thread once the event has been posted.
    public void runEnqueuedWork() {
        List<Runnable> queued;
        synchronized (this) {
            queued = new ArrayList<>(work);
            work.clear();
        }
        queued.forEach(Runnable::run);
    }
}
