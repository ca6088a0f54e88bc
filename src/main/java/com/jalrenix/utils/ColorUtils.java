package com.jalrenix.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Turns '&' colour and format codes and '&#RRGGBB' hex colours into text.
 */
public final class ColorUtils {

    private static final LegacyComponentSerializer AMPERSAND =
            LegacyComponentSerializer.builder().character('&').hexColors().build();
    // Hex colours become the "§x§R§R§G§G§B§B" form that String titles such as BossBar#setTitle read.
    private static final LegacyComponentSerializer SECTION =
            LegacyComponentSerializer.builder().hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    private ColorUtils() {}

    public static Component colorize(String text) {
        return AMPERSAND.deserialize(text);
    }

    /** The same text as a '§'-coded String. */
    public static String colorizeLegacy(String text) {
        return SECTION.serialize(colorize(text));
    }
}
