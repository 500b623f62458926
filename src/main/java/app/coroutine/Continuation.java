/*
 * Callback through which a suspended computation is resumed with a result, together with its
 * context.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
