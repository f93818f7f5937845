// Stand-in for the IDE library's csg3ReflImpl: only the member this server calls.
package com.borland.compiler.frontend;

import javax.swing.UIManager;

public class csg3ReflImpl
{
    public static void setLookAndFeel(String className) throws Exception
    {
        UIManager.setLookAndFeel(className);
    }
}
