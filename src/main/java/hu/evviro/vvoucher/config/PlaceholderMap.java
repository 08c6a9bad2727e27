/*
 * Named values for message and command text: apply puts each value in place of its %key%, so
 * "give %player% diamond" with player Steve becomes "give Steve diamond". Text without
 * placeholders comes back as it was.
 */
package hu.evviro.vvoucher.config;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlaceholderMap {
    private final Map<String, String> values = new LinkedHashMap<>();

    private PlaceholderMap() {
    }

    public static PlaceholderMap create() {
        return new PlaceholderMap();
    }

    /**
     * Adds or replaces a value and returns the same map, so calls can be chained.
     */
    public PlaceholderMap with(String key, Object value) {
        values.put(key, String.valueOf(value));
        return this;
    }

    public String apply(String text) {
        String result = text;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            result = result.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return result;
    }
}
