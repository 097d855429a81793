// Stand-in for the host platform: path cleaning before file access.
package kd.ebg.egf.common.utils.file;

import java.nio.file.Paths;

public class CleanPathUtil {

    /**
     * The normalised path (no "." or ".." steps).
     */
    public static String cleanString(String path) {
        return Paths.get(path).normalize().toString();
    }
}
