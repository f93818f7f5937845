/*
 * Forwards the File > Exit menu action, with its event unchanged, to the frame's
 * fileExit_actionPerformed handler.
 */
package com.borland.jbuilder.debugger.remote.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//File > Exit
class ExitListener implements ActionListener
{
    DebugServerFrame frame;

    ExitListener(DebugServerFrame frame)
    {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        frame.fileExit_actionPerformed(actionevent);
    }
}
