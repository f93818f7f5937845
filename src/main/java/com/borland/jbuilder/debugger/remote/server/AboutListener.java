/*
 * Forwards the Help > About menu action, with its event unchanged, to the frame's
 * helpAbout_actionPerformed handler.
 */
package com.borland.jbuilder.debugger.remote.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//Help > About...
class AboutListener implements ActionListener
{
    DebugServerFrame frame;

    AboutListener(DebugServerFrame frame)
    {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        frame.helpAbout_actionPerformed(actionevent);
    }
}
