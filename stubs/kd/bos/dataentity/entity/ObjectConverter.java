/* Stand-in of the low-code platform (host): converts a value to a Long or a String. */
package kd.bos.dataentity.entity;

public final class ObjectConverter {
    private ObjectConverter() {
    }

    public static Object convert(Object value, Class<?> type, boolean nullAsDefault) {
        if (value == null) {
            return null;
        }
        return type == Long.class ? (Object)Long.valueOf(value.toString()) : value.toString();
    }
}
