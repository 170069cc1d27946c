// Stand-in for Placeholder API's eu.pb4.placeholders.api.PlaceholderHandler: computes one
// placeholder's value.
package eu.pb4.placeholders.api;

@FunctionalInterface
public interface PlaceholderHandler {

    /** The value for the context; {@code argument} is the text after the id, or null. */
    PlaceholderResult onPlaceholderRequest(ServerPlaceholderContext ctx, String argument);
}
