// Stand-in for the host platform: logger; every line goes to standard error.
package kd.ebg.egf.common.log;

import java.time.LocalDateTime;

public class EBGLogger {

    private static final EBGLogger FACTORY = new EBGLogger("EBGLogger");

    private final String name;

    private EBGLogger(String name) {
        this.name = name;
    }

    public static EBGLogger getInstance() {
        return FACTORY;
    }

    public EBGLogger getLogger(Class<?> clazz) {
        return new EBGLogger(clazz.getSimpleName());
    }

    public void debug(String msg, Object... args) {
        log("DEBUG", msg, args);
    }

    public void info(String msg, Object... args) {
        log("INFO", msg, args);
    }

    public void warn(String msg, Object... args) {
        log("WARN", msg, args);
    }

    public void error(String msg, Object... args) {
        log("ERROR", msg, args);
    }

    public void infoBankRequest(String msg) {
        log("INFO", "bank request: " + msg);
    }

    public void infoBankResponse(String msg) {
        log("INFO", "bank response: " + msg);
    }

    /**
     * Fills each "{}" with the next argument; a Throwable argument left over prints its stack trace.
     */
    private void log(String level, String msg, Object... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        Throwable thrown = null;
        for (Object arg : args) {
            int index = sb.indexOf("{}");
            if (index >= 0) {
                sb.replace(index, index + 2, String.valueOf(arg));
            } else if (arg instanceof Throwable) {
                thrown = (Throwable) arg;
            }
        }
        System.err.println(LocalDateTime.now() + " " + level + " [" + name + "] " + sb);
        if (thrown != null) {
            thrown.printStackTrace();
        }
    }
}
