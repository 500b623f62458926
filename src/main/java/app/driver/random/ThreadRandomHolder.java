package app.driver.random;

import java.util.Random;

/**
 * Creates one Random lazily per thread on first get.
 */
public final class ThreadRandomHolder extends ThreadLocal {
    ThreadRandomHolder() {
    }

    @Override
    protected Random initialValue() {
        return new Random();
    }
}
