// Stand-in for the host platform: resource lookup of localised texts.
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * Returns the given text (formatted with args when there are any); no resource bundles here.
     */
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
