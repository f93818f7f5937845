/*
 * Supplies the server's user-visible English texts as an ordered array assigned to the strings
 * field inherited from StringArrayResourceBundle. Entries are identified only by position, so
 * inserting or reordering one shifts every later index. {0} and {1} are placeholders filled in by
 * the callers' format calls.
 */
package com.borland.jbuilder.debugger.remote.server;

import com.borland.primetime.util.StringArrayResourceBundle;

public class ResTable extends StringArrayResourceBundle
{

    public ResTable()
    {
        strings = new String[] {
            "About...", "About JBuilder Remote Debugger Server", "Accept failed: {0}", "Connection refused: timeout\n", "Copyright (c) 1996-2000 Example Software Ltd. All rights reserved.", "Could not create the Java virtual machine.\n", "Could not listen to port: {0} {1}", "Copyright (c) 1996-2000 Example Software Ltd. All rights reserved.", "JBuilder Remote Debugger Server", "Version 4.0",
            "JBuilder 4 Remote Debugger Server", "Warning: directory {0} does not exist\n", "Exit", "File", "Help", "Warning: {0} is not a valid directory\n", "{0} is an invalid port number", "OK", "corba remote debugging is not supported in this version", "Connection terminated: server has been shutdown\n", 
            "usage: [-port=<portnumber>] [-timeout=<milliseconds>]", "Connection terminated: unknown error, no further information\n", "VM initialization failed for: ", "Warning: working directory is not supported in java version \"{0}\"\n"
        };
    }
}
