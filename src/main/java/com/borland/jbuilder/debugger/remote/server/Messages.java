/*
 * Turns a message number into text by using the number's decimal string as the key into the
 * ResTable bundle, which is loaded when the class initialises.
 */
package com.borland.jbuilder.debugger.remote.server;

import java.util.ResourceBundle;

//ResTable中的消息文本
public class Messages
{
    private static ResourceBundle resources = ResourceBundle.getBundle("com.borland.jbuilder.debugger.remote.server.ResTable");

    public static String getMessage(int i)
    {
        return resources.getString(String.valueOf(i));
    }
}
