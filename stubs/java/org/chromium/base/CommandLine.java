/*
 * Stand-in for Chromium's CommandLine (part of the renderer, not rebuilt here): it splits and keeps
 * the switches the app gives it.
 */
package org.chromium.base;

import java.util.ArrayList;
import java.util.List;

public class CommandLine {
    private static String[] sArgs;

    public static void init(String[] args) {
        sArgs = args;
    }

    public static String[] getArgs() {
        return sArgs;
    }

    /** Splits on whitespace outside single or double quotes, dropping the quotes. */
    public static String[] tokenizeQuotedAruments(char[] buffer) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = null;
        char quote = 0;
        for (char c : buffer) {
            // Unlike Chromium, a backslash before a quote is kept as text and does not escape it.
            if (quote == 0 && (c == '\'' || c == '"')) {
                quote = c;
                if (arg == null) arg = new StringBuilder();
            } else if (c == quote) {
                quote = 0;
            } else if (quote == 0 && Character.isWhitespace(c)) {
                if (arg != null) args.add(arg.toString());
                arg = null;
            } else {
                if (arg == null) arg = new StringBuilder();
                arg.append(c);
            }
        }
        if (arg != null) args.add(arg.toString());
        return args.toArray(new String[0]);
    }
}
