package app.coroutine;

import java.io.Serializable;

import vf.p_2;

import wf.s_2;

/**
 * Context with no elements. The constructor is private, so INSTANCE is the only instance.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private EmptyCoroutineContext() {
    }

    @Override
    // app.coroutine.CoroutineContext
    public Object fold(Object initial, p_2 operation) {
        s_2.f(operation, "operation");
        // There are no elements to visit, so initial comes back unchanged.
        return initial;
    }

    @Override
    // app.coroutine.CoroutineContext
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        s_2.f(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // Constant hash. This fits identity equality because only one instance exists.
        return 0;
    }

    @Override
    // app.coroutine.CoroutineContext
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        s_2.f(key, "key");
        return this;
    }

    @Override
    // app.coroutine.CoroutineContext
    public CoroutineContext plus(CoroutineContext context) {
        s_2.f(context, "context");
        // The empty context is the identity for plus, so the other context is returned as is.
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
