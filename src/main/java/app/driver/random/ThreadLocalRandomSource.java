package app.driver.random;

import java.util.Random;

import runtime.NullChecks;

/**
 * Gives each thread its own Random, so threads do not contend on one instance.
 */
public final class ThreadLocalRandomSource extends RandomBase {
    private final ThreadRandomHolder holder = new ThreadRandomHolder();

    @Override
    public Random getRandom() {
        Object random = this.holder.get();
        // Throws if the holder ever yields null.
        NullChecks.checkExpressionNotNull(random, "get(...)");
        return (Random) random;
    }
}
