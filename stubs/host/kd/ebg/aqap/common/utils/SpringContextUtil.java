// Stand-in for the host platform: service lookup; one instance per service class.
package kd.ebg.aqap.common.utils;

import java.util.HashMap;
import java.util.Map;

public class SpringContextUtil {

    private static final Map<Class<?>, Object> beans = new HashMap<>();

    public static synchronized <T> T getBean(Class<T> type) {
        return type.cast(beans.computeIfAbsent(type, SpringContextUtil::create));
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
