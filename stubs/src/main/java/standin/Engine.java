// Stand-in helper shared by both JxBrowser stand-ins: written from the library's call sites; not the vendor's code.
// One serial daemon thread per browser: post(task) queues; fire(listeners, call) calls each over a snapshot, a throw is logged.
package standin;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;
import java.util.logging.*;

public class Engine {
    private final ExecutorService exec;
    private final Logger log;
    private volatile Thread thread;

    public Engine(String name, Logger log) {
        this.log = log;
        exec = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, name); t.setDaemon(true); thread = t; return t; });
    }

    public void post(Runnable task) {
        try { exec.execute(() -> guard(task)); } catch (RejectedExecutionException e) { /* stopped */ }
    }

    public boolean onEngineThread() { return Thread.currentThread() == thread; }

    public <L> void fire(Collection<? extends L> listeners, Consumer<L> call) {
        for (L l : new ArrayList<L>(listeners)) guard(() -> call.accept(l));
    }

    public void guard(Runnable r) {
        try { r.run(); } catch (Throwable t) { log.log(Level.WARNING, "listener or handler failed", t); }
    }

    public void stop() { exec.shutdownNow(); }
}
