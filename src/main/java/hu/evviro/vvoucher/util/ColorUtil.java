/*
 * Turns & colour and format codes, and &#RRGGBB hex colours, into the section-sign form that the
 * server shows, and strips them again for plain text such as %voucher-name-coroless%.
 */
package hu.evviro.vvoucher.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

public final class ColorUtil {
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    /**
     * A hex colour in its shown form (§x then six §digit pairs) or as written (&#RRGGBB), or a
     * single & or § code.
     */
    private static final Pattern ANY_CODE = Pattern.compile("(?i)[&§]x(?:[&§][0-9a-f]){6}|&#[0-9a-f]{6}|[&§][0-9a-fk-or]");

    private ColorUtil() {
    }

    public static String colorize(String input) {
        Matcher matcher = HEX.matcher(input);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(ChatColor.of("#" + matcher.group(1)).toString()));
        }
        matcher.appendTail(result);
        return ChatColor.translateAlternateColorCodes('&', result.toString());
    }

    public static String stripColors(String input) {
        return ANY_CODE.matcher(input).replaceAll("");
    }
}
