package app.callback;

import core.dispatch.Dispatcher;

/** Callback that adds no behaviour of its own; use the shared instance. */
public final class NullCallback implements Dispatcher.Callback<Object> {
    /**
     * Holds no instance fields, so one shared instance can serve every caller.
     */
    public static final NullCallback instance = new NullCallback();
}
