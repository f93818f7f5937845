/*
 * Holds the settings shared by every server transport and a list of connected clients, and
 * declares the init, start and shutdown steps each transport supplies. Clients are stored as plain
 * Objects in a Vector, whose methods are synchronized, so entries can be added and removed from
 * different threads.
 */
package com.borland.jbuilder.debugger.remote.server;

import java.util.Vector;

public abstract class DebugServerBase
{
    private int port;
    private boolean escapeQuote;
    private Vector clients;
    /**
     * The poll count that DebugServer passes in as its timeout.
     */
    private int delayIteration;

    public void deleteClientAll()
    {
        clients.removeAllElements();
    }

    public void deleteClient(Object obj)
    {
        clients.removeElement(obj);
    }

    public int getClientSize()
    {
        return clients.size();
    }

    public Object getClient(int i)
    {
        return clients.elementAt(i);
    }

    public void addClient(Object obj)
    {
        clients.addElement(obj);
    }

    public boolean getEscapeQuote()
    {
        return escapeQuote;
    }

    public int getDelayIteration()
    {
        return delayIteration;
    }

    public int getPort()
    {
        return port;
    }

    public abstract boolean init();

    public abstract void shutdown();

    public abstract void start();

    public DebugServerBase(int port, int delayIteration, boolean escapeQuote)
    {
        this.port = port;
        this.delayIteration = delayIteration;
        this.escapeQuote = escapeQuote;
        clients = new Vector();
    }
}
