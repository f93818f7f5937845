// Stand-in for the IDE library's Strings class: only the member this server calls.
package com.borland.primetime.util;

import java.text.MessageFormat;

public class Strings
{
    public static String format(String pattern, Object... args)
    {
        return MessageFormat.format(pattern, args);
    }
}
