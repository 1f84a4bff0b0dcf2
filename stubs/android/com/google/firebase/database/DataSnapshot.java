// Stand-in for the Firebase Realtime Database client (not served): the value found at a path when a
// listener is told, read back as the type the caller asks for.
package com.google.firebase.database;

public class DataSnapshot {

    // null, String, Boolean, Long, Double, or a Map of child nodes (see FirebaseDatabase).
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * The value as valueType: numbers convert between Integer, Long, Double and Float (int.class and
     * the other primitive classes too); String takes any single value as its text. A missing node,
     * or one that can't be read as valueType, gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            return value instanceof java.util.Map ? null : String.valueOf(value);
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class || type == int.class) {
                return n.intValue();
            }
            if (type == Long.class || type == long.class) {
                return n.longValue();
            }
            if (type == Double.class || type == double.class) {
                return n.doubleValue();
            }
            if (type == Float.class || type == float.class) {
                return n.floatValue();
            }
        }
        if (type == boolean.class) {
            type = Boolean.class;
        }
        return type.isInstance(value) ? value : null;
    }
}
