package core.dispatch;

/**
 * Hands results on to callbacks.
 */
public final class Dispatcher {

    /**
     * A receiver of results of type T; NullCallback is the one that does nothing with them.
     */
    public interface Callback<T> {
    }
}
