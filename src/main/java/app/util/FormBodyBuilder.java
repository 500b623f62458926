package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects form fields for HttpRequest.postForm, which takes them as a map of names to values.
 */
public class FormBodyBuilder {
    private final Map<String, String> fields;

    private FormBodyBuilder(int expectedSize) {
        fields = new HashMap<>(expectedSize);
    }

    public static FormBodyBuilder create(int expectedSize) {
        return new FormBodyBuilder(expectedSize);
    }

    public FormBodyBuilder add(String name, String value) {
        fields.put(name, value);
        return this;
    }

    public Map<String, String> build() {
        return fields;
    }
}
