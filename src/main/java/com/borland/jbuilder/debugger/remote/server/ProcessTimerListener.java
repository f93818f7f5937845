/*
 * Runs on a Swing timer: a tick drains the target's output, and once the process is dead it marks
 * it exited, stops that timer and sends an empty '8' message.
 */
package com.borland.jbuilder.debugger.remote.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

//定时把目标进程的输出发送给IDE，进程结束后发送'8'
class ProcessTimerListener implements ActionListener
{
    DebugServerProcess process;

    ProcessTimerListener(DebugServerProcess process)
    {
        this.process = process;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        DebugServerProcess.drainProcessOutput(process);
        if(!DebugServerProcess.getProcess(process).isAlive())
        {
            DebugServerProcess.setExited(process, true);
            ((Timer)actionevent.getSource()).stop();
            // Draining again after the death check lets late output go out ahead of '8'.
            DebugServerProcess.drainProcessOutput(process);
            process.sendData('8', new char[0], 0);
        }
    }
}
