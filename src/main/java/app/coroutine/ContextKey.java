/*
 * Key for context elements that belong to a polymorphic key hierarchy. It keeps a cast function
 * that narrows a generic element to the subtype, and the root key of the chain. When the base key
 * is itself a ContextKey, its root is inherited, so every sub-key in a chain resolves to the same
 * root.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public abstract class ContextKey implements CoroutineContext.Key {
    private final Function1 safeCast;
    private final CoroutineContext.Key topmostKey;

    public ContextKey(CoroutineContext.Key baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        this.topmostKey = baseKey instanceof ContextKey ? ((ContextKey) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Matches only this key or the shared root; an intermediate ContextKey in the chain does
        // not match.
        return key == this || this.topmostKey == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // The cast function's result is cast to Element, and a null result passes through as null.
        return (CoroutineContext.Element) this.safeCast.invoke(element);
    }
}
