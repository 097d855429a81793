// Stand-in for the host platform: sequence numbers, unique within the running JVM.
package kd.ebg.aqap.common.core.utils;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {

    private static final AtomicLong COUNTER = new AtomicLong(System.currentTimeMillis());

    public static String genSequence() {
        return String.valueOf(COUNTER.incrementAndGet());
    }

    public static String gen18Sequence() {
        return String.format("%018d", COUNTER.incrementAndGet());
    }

    public static String gen8Sequence() {
        return String.format("%08d", COUNTER.incrementAndGet() % 100000000L);
    }
}
