/*
 * Stand-in of the low-code platform (host): a query condition, evaluated here over in-memory rows
 * (=, !=, <>, >, >=, <, <=, in, not in, like), joined by and / or.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Evaluates left to right: each "and" / "or" joins the result so far with the next filter. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter)nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        // A number on the left (as in "1 != 1") is a constant, not a field.
        Object actual = property.matches("-?\\d+") ? property : plain(row.get(property));
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            case "like":
                String pattern = String.valueOf(value).replace("%", ".*").replace("_", ".");
                return actual != null && actual.toString().matches(pattern);
            // Any operator not matched above, such as "is null", which the platform's filter
            // supports, falls here and is treated as <=; with no value it gives false.
            default:
                if (actual == null || value == null) {
                    return false;
                }
                // Both sides are parsed as BigDecimal, so a date or other non-numeric value throws
                // NumberFormatException here; the platform's filter compares such values in its
                // query.
                int c = new BigDecimal(actual.toString()).compareTo(new BigDecimal(value.toString()));
                return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : c <= 0;
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>)value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[])value);
        }
        return value == null ? List.of() : List.of(value);
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject)v).getPkValue() : v;
    }

    private static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        if ((a instanceof Number || a instanceof Boolean) || (b instanceof Number || b instanceof Boolean)) {
            return norm(a).equals(norm(b));
        }
        return a.toString().equals(b.toString());
    }

    private static String norm(Object v) {
        if (v instanceof Boolean) {
            return (Boolean)v ? "1" : "0";
        }
        if ("true".equals(v) || "false".equals(v)) {
            return "true".equals(v) ? "1" : "0";
        }
        try {
            return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return v.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + (value instanceof Object[] ? values() : value));
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }
}
