/*
 * Keeps the pairs in one flat string array, with each name at an even index and its value right
 * after it, so pair i sits at 2i and 2i+1. A Builder collects pairs in a list, and build copies
 * them into a new DaoHeader. newBuilder copies them back out, so later changes on either side
 * never reach the other. Lookups compare names without case and scan the whole array.
 */
package com.nd.smartcan.frame.smtDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * An ordered list of name/value pairs (headers, bind arguments, params, options) of a DAO request.
 * Names compare without case; a name may repeat. Immutable; build or change it with a Builder.
 */
public final class DaoHeader {
    private final String[] namesAndValues;

    public DaoHeader(Builder builder) {
        this.namesAndValues = builder.namesAndValues.toArray(new String[0]);
    }

    /** The last value of the name, or null. */
    public String get(String name) {
        // Scans backwards from the last name, so for pairs [a=1, A=2] get("a") returns "2" without
        // reading further.
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }

    public int size() {
        return namesAndValues.length / 2;
    }

    public String name(int index) {
        return namesAndValues[index * 2];
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    public Set<String> names() {
        // The case-blind set keeps one entry per name, in the spelling added first: names "Host"
        // then "host" give the single entry "Host".
        TreeSet<String> result = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < size(); i++) {
            result.add(name(i));
        }
        return Collections.unmodifiableSet(result);
    }

    public List<String> values(String name) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < size(); i++) {
            if (name.equalsIgnoreCase(name(i))) {
                result.add(value(i));
            }
        }
        return Collections.unmodifiableList(result);
    }

    /** Name to value; for a repeated name the last value wins. */
    public Map<String, Object> map() {
        // Keys here compare with case and keep the position of their first appearance: pairs [a=1,
        // b=2, a=3] give {a=3, b=2}.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < size(); i++) {
            map.put(name(i), value(i));
        }
        return map;
    }

    public Builder newBuilder() {
        Builder result = new Builder();
        Collections.addAll(result.namesAndValues, namesAndValues);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            result.append(name(i)).append(": ").append(value(i)).append("\n");
        }
        return result.toString();
    }

    public static final class Builder {
        final List<String> namesAndValues = new ArrayList<String>(20);

        public Builder add(String name, String value) {
            if (name == null) {
                throw new NullPointerException("name == null");
            }
            if (value == null) {
                throw new NullPointerException("value for name " + name + " == null");
            }
            namesAndValues.add(name);
            // Only the value is trimmed: " x " is stored as "x", while the name is kept exactly as
            // given.
            namesAndValues.add(value.trim());
            return this;
        }

        public Builder addAll(DaoHeader headers) {
            // A null header adds nothing. Each pair goes through add, so the null checks and the
            // trimming apply again.
            if (headers != null) {
                for (int i = 0; i < headers.size(); i++) {
                    add(headers.name(i), headers.value(i));
                }
            }
            return this;
        }

        public Builder removeAll(String name) {
            for (int i = 0; i < namesAndValues.size(); i += 2) {
                if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                    // Removing twice at i drops the name and then its value, which has shifted
                    // into i. Stepping back by two makes the loop's increment land on i again,
                    // where the next pair now sits.
                    namesAndValues.remove(i);
                    namesAndValues.remove(i);
                    i -= 2;
                }
            }
            return this;
        }

        /** Replaces every value of the name by this one. */
        public Builder set(String name, String value) {
            // The old pairs are removed before the new one is appended, so the name moves to the
            // end of the order.
            removeAll(name);
            add(name, value);
            return this;
        }

        public String get(String name) {
            for (int i = namesAndValues.size() - 2; i >= 0; i -= 2) {
                if (name.toLowerCase(Locale.ENGLISH).equalsIgnoreCase(namesAndValues.get(i))) {
                    return namesAndValues.get(i + 1);
                }
            }
            return null;
        }

        public DaoHeader build() {
            return new DaoHeader(this);
        }
    }
}
