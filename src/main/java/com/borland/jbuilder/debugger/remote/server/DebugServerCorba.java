/*
 * CORBA placeholder: init prints that CORBA is unsupported and returns false, so DebugServer exits
 * with status 2 before start or shutdown can run.
 */
package com.borland.jbuilder.debugger.remote.server;

//无corba
public class DebugServerCorba extends DebugServerBase
{
    public void shutdown()
    {
    }

    public void start()
    {
    }

    public boolean init()
    {
        System.err.println(Messages.getMessage(18));
        return false;
    }

    public DebugServerCorba(int port, int delayIteration, boolean escapeQuote)
    {
        super(port, delayIteration, escapeQuote);
    }
}
