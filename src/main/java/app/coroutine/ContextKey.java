package app.coroutine;

import vf.l_2;

import wf.s_2;

public abstract class ContextKey implements CoroutineContext.Key {
    private final l_2 safeCast;
    private final CoroutineContext.Key topmostKey;

    public ContextKey(CoroutineContext.Key baseKey, l_2 safeCast) {
        s_2.f(baseKey, "baseKey");
        s_2.f(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Chains are flattened. If C is built on B and B on A, then C.topmostKey is A.
        this.topmostKey = baseKey instanceof ContextKey ? ((ContextKey) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key key) {
        s_2.f(key, "key");
        // Identity check against itself or the root only. With that chain, C.isSubKeyOf(A) is true
        // but C.isSubKeyOf(B) is false.
        return key == this || this.topmostKey == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        s_2.f(element, "element");
        // Whatever safeCast returns is cast to Element; a null result passes through.
        return (CoroutineContext.Element) this.safeCast.invoke(element);
    }
}
