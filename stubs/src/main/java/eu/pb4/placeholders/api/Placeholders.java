// Stand-in for Placeholder API's eu.pb4.placeholders.api.Placeholders: the placeholder handlers by
// id and the parse of %namespace:path% (optionally %namespace:path argument%) in text.
package eu.pb4.placeholders.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;

public final class Placeholders {

    /** %namespace:path% or %namespace:path argument%. */
    private static final Pattern PLACEHOLDER =
            Pattern.compile("%([a-z0-9_.-]+):([a-z0-9_./-]+)(?: ([^%]*))?%");

    private static final Map<Identifier, PlaceholderHandler> HANDLERS = new LinkedHashMap<>();

    private Placeholders() {
    }

    /** Registers (or replaces) the handler of a placeholder. */
    public static void registerServer(Identifier id, PlaceholderHandler handler) {
        HANDLERS.put(id, handler);
    }

    /**
     * Replaces each placeholder in the text by its handler's value for the context. Unknown
     * placeholders and those whose result is invalid stay as they are.
     */
    public static String parseText(String text, ServerPlaceholderContext ctx) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderHandler handler =
                    HANDLERS.get(Identifier.fromNamespaceAndPath(matcher.group(1), matcher.group(2)));
            String replacement = matcher.group();
            if (handler != null) {
                PlaceholderResult result = handler.onPlaceholderRequest(ctx, matcher.group(3));
                if (result.isValid()) {
                    replacement = result.string();
                }
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
