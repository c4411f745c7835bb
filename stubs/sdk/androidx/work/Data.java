/* Stand-in for AndroidX WorkManager's Data: a small key-value set of work input and output. */
package androidx.work;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike WorkManager's Data, this stub has no size limit and keeps EMPTY package-private, while
 * the library's Data.EMPTY is public.
 */
public final class Data
{
    static final Data EMPTY = new Data(new HashMap<String, Object>());

    private final Map<String, Object> values;

    private Data(Map<String, Object> values)
    {
        this.values = Collections.unmodifiableMap(values);
    }

    public String getString(String key)
    {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key, int defaultValue)
    {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public static final class Builder
    {
        private final Map<String, Object> values = new HashMap<>();

        public Builder putString(String key, String value)
        {
            values.put(key, value);
            return this;
        }

        public Builder putInt(String key, int value)
        {
            values.put(key, value);
            return this;
        }

        public Data build()
        {
            return new Data(new HashMap<>(values));
        }
    }
}
