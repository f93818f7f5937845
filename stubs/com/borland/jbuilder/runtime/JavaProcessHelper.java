// Stand-in for the IDE library's JavaProcessHelper: only the member this server calls.
package com.borland.jbuilder.runtime;

import java.util.ArrayList;

public class JavaProcessHelper
{
    // Splits a command line at blanks outside the quote character, dropping the quotes and empty pieces;
    // with escapeQuote a backslash before a quote keeps that quote in the piece.
    public static String[] tokenizeCommand(String command, char quote, boolean escapeQuote)
    {
        ArrayList<String> pieces = new ArrayList<String>();
        StringBuilder piece = new StringBuilder();
        boolean quoted = false;
        for(int i = 0; i < command.length(); i++)
        {
            char c = command.charAt(i);
            if(escapeQuote && c == '\\' && i + 1 < command.length() && command.charAt(i + 1) == quote)
                piece.append(command.charAt(++i));
            else
            if(c == quote)
                quoted = !quoted;
            else
            if(!quoted && Character.isWhitespace(c))
            {
                if(piece.length() > 0)
                    pieces.add(piece.toString());
                piece.setLength(0);
            } else
                piece.append(c);
        }
        if(piece.length() > 0)
            pieces.add(piece.toString());
        return pieces.toArray(new String[0]);
    }
}
