/*
 * Base for coroutine context elements that keeps one fixed key and passes fold, get, minusKey and
 * plus to the Element interface's default implementations. A subclass supplies only its key,
 * through the constructor. The key is checked for null once at construction and never changes
 * afterwards.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key key;

    public AbstractContextElement(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override // app.coroutine.CoroutineContext.Element
    public Object fold(Object initial, Function2 operation) {
        // The default fold applies operation once, to initial and this element, because a single
        // element is its own whole context.
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override // app.coroutine.CoroutineContext.Element
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override // app.coroutine.CoroutineContext.Element
    public CoroutineContext.Key getKey() {
        // Lookups made through get and minusKey compare against this value.
        return this.key;
    }

    @Override // app.coroutine.CoroutineContext.Element
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override // app.coroutine.CoroutineContext.Element
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
