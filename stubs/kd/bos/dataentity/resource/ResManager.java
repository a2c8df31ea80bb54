/* Stand-in of the low-code platform (host): localised texts; this stand-in has one language, so the given text is the text. */
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
