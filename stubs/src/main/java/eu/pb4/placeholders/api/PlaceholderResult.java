// Stand-in for Placeholder API's eu.pb4.placeholders.api.PlaceholderResult: a placeholder's value,
// or the reason it has none.
package eu.pb4.placeholders.api;

public final class PlaceholderResult {

    private final String string;
    private final boolean valid;

    private PlaceholderResult(String string, boolean valid) {
        this.string = string;
        this.valid = valid;
    }

    public static PlaceholderResult value(String text) {
        return new PlaceholderResult(text, true);
    }

    /** No value; {@code reason} says why. */
    public static PlaceholderResult invalid(String reason) {
        return new PlaceholderResult(reason, false);
    }

    /** The value, or the reason for an invalid result. */
    public String string() {
        return string;
    }

    public boolean isValid() {
        return valid;
    }
}
