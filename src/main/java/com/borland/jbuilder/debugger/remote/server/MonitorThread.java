/*
 * Blocks until the target process ends, then flags its DebugServerProcess as exited; an interrupt
 * during the wait returns without setting the flag.
 */
package com.borland.jbuilder.debugger.remote.server;

//等待目标进程结束，使readAddress停止
class MonitorThread extends Thread
{
    DebugServerProcess process;

    MonitorThread(DebugServerProcess process, String name)
    {
        super(name);
        this.process = process;
    }

    public void run()
    {
        try
        {
            DebugServerProcess.getProcess(process).waitFor();
            DebugServerProcess.setExited(process, true);
        }
        catch(InterruptedException interruptedexception) {}
    }
}
