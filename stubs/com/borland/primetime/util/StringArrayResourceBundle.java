// Stand-in for the IDE library's StringArrayResourceBundle: a bundle whose keys are the indices of its strings.
package com.borland.primetime.util;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

public abstract class StringArrayResourceBundle extends ResourceBundle
{
    protected String[] strings;

    protected Object handleGetObject(String key)
    {
        try
        {
            return strings[Integer.parseInt(key)];
        }
        catch(RuntimeException exception)
        {
            return null;
        }
    }

    public Enumeration<String> getKeys()
    {
        Vector<String> keys = new Vector<String>();
        for(int i = 0; i < strings.length; i++)
            keys.addElement(String.valueOf(i));
        return keys.elements();
    }
}
