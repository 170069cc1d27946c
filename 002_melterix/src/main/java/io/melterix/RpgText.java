/*
 * Builds styled chat components and formatted number strings for the mod's messages. The color
 * constants are 24-bit RGB ints passed to t, bold, italic, click, header and bar. The builders t,
 * bold, italic and click start from Style.EMPTY, so no style is inherited, and header, divider,
 * bar and wrap are composed from them. The number helpers return plain strings that callers place
 * into components.
 */
package io.melterix;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Компоновщик цветного текста и палитра Kolos RPG. */
public final class RpgText {

    private RpgText() {}

    public static final int ICE = 0xA8E6FF;
    public static final int GOLD = 0xFFC94A;
    public static final int PURPLE = 0xB56BFF;
    public static final int GREEN = 0x6BE86B;
    public static final int RED = 0xFF6B6B;
    public static final int GRAY = 0x9AA6B2;
    public static final int WHITE = 0xF0F6FF;
    public static final int DARK = 0x5A6672;
    public static final int BLUE = 0x5AA9FF;
    public static final int ORANGE = 0xFF9A3C;
    public static final int MANA = 0x66D9FF;
    public static final int HEALTH = 0xFF5C7A;
    public static final int XP = 0x9CE84A;

    public static MutableComponent t(String text, int color) {
        // Italic is set to false explicitly so the text stays upright even where the client
        // italicizes by default; italic() sets it to true instead.
        return Component.literal(text).setStyle(Style.EMPTY.withColor(color).withItalic(false));
    }

    public static MutableComponent bold(String text, int color) {
        return Component.literal(text).setStyle(Style.EMPTY.withColor(color).withBold(true).withItalic(false));
    }

    public static MutableComponent italic(String text, int color) {
        return Component.literal(text).setStyle(Style.EMPTY.withColor(color).withItalic(true));
    }

    /** Кликабельная надпись: выполняет команду и показывает подсказку. */
    public static MutableComponent click(String text, int color, String command, String hover) {
        Style style = Style.EMPTY
                .withColor(color)
                .withItalic(false)
                .withClickEvent(new ClickEvent.RunCommand(command));
        // A null hover leaves the label with only the click command.
        if (hover != null) {
            style = style.withHoverEvent(new HoverEvent.ShowText(t(hover, WHITE)));
        }
        return Component.literal(text).setStyle(style);
    }

    public static MutableComponent divider() {
        return t("─".repeat(38), DARK);
    }

    public static MutableComponent header(String title, int color) {
        return t("──────── ", DARK)
                .append(bold("✦ " + title + " ✦", color))
                .append(t(" ────────", DARK));
    }

    /** Линейный индикатор из символов ▍ заданной ширины. */
    public static MutableComponent bar(double current, double max, int length, int filledColor) {
        // Example: current 30, max 80, length 10 gives 0.375 × 10 = 3.75, rounded to 4 filled and
        // 6 dark; max of zero or less gives all dark, and current above max caps at full.
        int filled = max <= 0 ? 0 : (int) Math.round(Math.min(1.0, current / max) * length);
        // The clamp catches a negative current, which would otherwise give a negative repeat
        // count.
        filled = Math.clamp(filled, 0, length);
        return t("▍".repeat(filled), filledColor).append(t("▍".repeat(length - filled), DARK));
    }

    public static String roman(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X",
                "XI", "XII", "XIII", "XIV", "XV", "XVI", "XVII", "XVIII", "XIX", "XX"};
        // The table covers 0 through 20; inputs outside it, such as 25 or -1, come back as "25" or
        // "-1".
        return n >= 0 && n < r.length ? r[n] : String.valueOf(n);
    }

    /**
     * Число как число, не как сборка double: {@code 5.0} -&gt; {@code "5"},
     * а {@code 2.5} остаётся {@code "2.5"}.
     */
    public static String num(double v) {
        // Values within 1e-6 of a whole number print as an integer, e.g. 5.0000004 gives "5";
        // others are formatted to two decimals and trailing zeros are stripped, so 2.5 goes "2.50"
        // to "2.5" and 1.234 becomes "1.23".
        if (Math.abs(v - Math.rint(v)) < 1e-6) {
            return String.valueOf((long) Math.rint(v));
        }
        // Точка, а не текущая локаль: на русской JVM %.2f печатает запятую.
        return String.format(Locale.ROOT, "%.2f", v).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /** {@link #num}, но с явным «+» для неотрицательных. */
    public static String signed(double v) {
        // Zero counts as non-negative, so 0 gives "+0".
        return (v >= 0 ? "+" : "") + num(v);
    }

    /**
     * Доля как процент с округлением до десятых: {@code 0.49} -&gt; {@code "49%"},
     * а не {@code "48.999999%"}.
     */
    public static String percent(double fraction) {
        // Multiplying by 1000, rounding and dividing by 10 keeps tenths of a percent, e.g. 0.1234
        // gives 123.4, rounded to 123, then 12.3 and "12.3%".
        return num(Math.rint(fraction * 1000.0) / 10.0) + "%";
    }

    /** Числа крупно: 1250000 -> "1 250 000". */
    public static String big(long v) {
        // Digits are grouped from the right: for 1250000 (length 7) a space goes before indices 1
        // and 4, where the remaining digit count divides by 3; the sign is added after grouping.
        String s = Long.toString(Math.abs(v));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (s.length() - i) % 3 == 0) {
                sb.append(' ');
            }
            sb.append(s.charAt(i));
        }
        return (v < 0 ? "-" : "") + sb;
    }

    /** Разбивает текст на строки по ширине (в символах). */
    public static List<Component> wrap(String text, int width, int color) {
        List<Component> out = new ArrayList<>();
        // Paragraphs are split on newlines, and blank ones become empty components, so blank lines
        // are kept.
        for (String paragraph : text.split("\n")) {
            if (paragraph.isBlank()) {
                out.add(Component.empty());
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                // Lines fill greedily, counting the joining space: at width 10, "alpha beta gamma"
                // gives "alpha beta" (5 + 4 + 1 = 10, not over) and then "gamma"; a word longer
                // than the width still gets a line of its own because a break needs a non-empty
                // line.
                if (line.length() + word.length() + 1 > width && !line.isEmpty()) {
                    out.add(t(line.toString(), color));
                    line.setLength(0);
                }
                if (!line.isEmpty()) {
                    line.append(' ');
                }
                line.append(word);
            }
            // Flushes the last partial line of each paragraph, which the loop never emits.
            if (!line.isEmpty()) {
                out.add(t(line.toString(), color));
            }
        }
        return out;
    }
}
