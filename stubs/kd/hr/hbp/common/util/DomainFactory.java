/* Stand-in of the low-code platform (host): one instance of a service class, made with its no-arg constructor. */
package kd.hr.hbp.common.util;

import java.util.HashMap;
import java.util.Map;

public class DomainFactory {
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

    public static synchronized <T> T getInstance(Class<T> type) {
        return type.cast(INSTANCES.computeIfAbsent(type, cls -> {
            try {
                return cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("instance of " + cls, e);
            }
        }));
    }
}
