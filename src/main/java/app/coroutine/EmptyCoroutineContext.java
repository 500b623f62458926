/*
 * Context that holds no elements. Lookups return null, fold returns the initial value untouched,
 * minusKey returns this and plus returns its argument, so it acts as the identity when contexts
 * are combined. The private constructor leaves INSTANCE as the only instance created here.
 */
package app.coroutine;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private EmptyCoroutineContext() {
    }

    @Override
    // app.coroutine.CoroutineContext
    public Object fold(Object initial, Function2 operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // No elements means operation is never invoked; it is only null-checked.
        return initial;
    }

    @Override
    // app.coroutine.CoroutineContext
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // A constant hash matches the single, contentless instance.
        return 0;
    }

    @Override
    // app.coroutine.CoroutineContext
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    // app.coroutine.CoroutineContext
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Empty plus c equals c, so the argument is returned without building a combined context.
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
