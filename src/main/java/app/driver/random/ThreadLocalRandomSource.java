package app.driver.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

/**
 * Gives each thread its own Random, so threads do not contend on one instance.
 */
public final class ThreadLocalRandomSource extends RandomBase {
    private final ThreadRandomHolder holder = new ThreadRandomHolder();

    @Override
    public Random getRandom() {
        Object random = this.holder.get();
        // Throws if the holder ever yields null.
        Intrinsics.checkNotNullExpressionValue(random, "get(...)");
        return (Random) random;
    }
}
