// Stand-in for the host platform: sequence numbers.
package kd.ebg.egf.common.utils;

public class Sequence {

    public static String genSequence() {
        return kd.ebg.aqap.common.core.utils.Sequence.genSequence();
    }

    public static String gen18Sequence() {
        return kd.ebg.aqap.common.core.utils.Sequence.gen18Sequence();
    }

    public static String gen8Sequence() {
        return kd.ebg.aqap.common.core.utils.Sequence.gen8Sequence();
    }
}
