// Stand-in for the host platform: sequence numbers.
package kd.ebg.egf.common.framework.frame;

public class Sequence {

    public static String genSequence() {
        return kd.ebg.aqap.common.core.utils.Sequence.genSequence();
    }
}
