/*
 * Compares two org.json objects by structure, recursing through nested objects and arrays.
 */
package util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * True when both hold the same keys with equal values, nested objects and arrays compared by
     * value and key order ignored; null equals only null.
     */
    public static boolean isEqual(JSONObject first, JSONObject second) {
        if (first == null || second == null)
            return first == second;
        // With equal key counts, finding every key of first in second means the two key sets
        // match.
        if (first.length() != second.length())
            return false;
        for (Iterator<String> keys = first.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!second.has(key) || !valuesEqual(first.opt(key), second.opt(key)))
                return false;
        }
        return true;
    }

    private static boolean valuesEqual(Object first, Object second) {
        // Nested objects recurse through isEqual; an object against an array matches no branch and
        // falls to equals, which fails.
        if (first instanceof JSONObject && second instanceof JSONObject)
            return isEqual((JSONObject) first, (JSONObject) second);
        if (first instanceof JSONArray && second instanceof JSONArray) {
            JSONArray a = (JSONArray) first, b = (JSONArray) second;
            if (a.length() != b.length())
                return false;
            // Arrays compare in order, element by element, so [1,2] and [2,1] differ.
            for (int i = 0; i < a.length(); i++)
                if (!valuesEqual(a.opt(i), b.opt(i)))
                    return false;
            return true;
        }
        // Numbers compare by double value, so Integer 1 and Double 1.0 are equal.
        if (first instanceof Number && second instanceof Number)
            return ((Number) first).doubleValue() == ((Number) second).doubleValue();
        // Everything else uses equals, so the string "1" never equals the number 1.
        return first.equals(second);
    }
}
