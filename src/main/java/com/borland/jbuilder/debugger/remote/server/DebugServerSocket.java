/*
 * Socket transport. init binds a ServerSocket on the configured port. start accepts connections in
 * an endless loop and runs each valid DebugClient on its own minimum-priority thread. shutdown
 * notifies every client, empties the list and closes the socket. start ends only when accept
 * fails: it returns quietly if shutdown cleared the socket first, and otherwise reports the error
 * and exits with status 2.
 */
package com.borland.jbuilder.debugger.remote.server;

import com.borland.primetime.util.Strings;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

//绑到特定端口侦听
public class DebugServerSocket extends DebugServerBase
{

    /**
     * volatile so that the accept loop sees a socket field cleared by shutdown on another thread.
     */
    private volatile ServerSocket serverSocket = null;

    public void delete(DebugClient client)
    {
        deleteClient(client);
    }

    public void shutdown()
    {
        // Each client is told the server is shutting down before the list is emptied.
        for(int i = 0; i < getClientSize(); i++)
        {
        	DebugClient client = (DebugClient)getClient(i);
        	client.shutdown(true, Messages.getMessage(19));
        }
        deleteClientAll();
        try
        {
            // 先置空，使start()把accept的异常视为关闭
            ServerSocket closing = serverSocket;
            serverSocket = null;
            closing.close();
        }
        catch(IOException ioexception) {
        	
        }
    }

    public void start()
    {
    	while (true) {
        Socket clientSocket = null;
        try
        {
            clientSocket = serverSocket.accept();
            
                if(clientSocket != null)
                {
                    DebugClient client = new DebugClient(clientSocket, this);
                    // A client that reports itself invalid is dropped without being stored or
                    // started.
                    if(client.valid())
                    {
                        addClient(client);
                        Thread clientThread = new Thread(client);
                        clientThread.setPriority(Thread.MIN_PRIORITY);
                        clientThread.start();
                    }
                }
        }
        catch(IOException ioexception) {
        	// 服务器未关闭时才视为错误
        	if (serverSocket != null) {
                System.out.println(Strings.format(Messages.getMessage(2), ioexception)); // Accept failed
                System.exit(2);
            }
            return;
        }
       }
    }

    public boolean init()
    {
        String error = "";
        // The loop runs once; on failure the exception message is kept for the report below.
        for(int i = 0; i < 1; i++)
            try
        {
            //指定服务器端口号
            serverSocket = new ServerSocket(getPort());
        }
        catch(IOException ioexception)
        {
        	// 保存异常消息
            error = ioexception.getMessage();
        }
        if(serverSocket == null)
        {
            System.out.println(Strings.format(Messages.getMessage(6), Integer.toString(getPort()), error));
            return false;
        } else
        {
            return true;
        }
    }

    public DebugServerSocket(int port, int delayIteration, boolean escapeQuote)
    {
        super(port, delayIteration, escapeQuote);
    }
}
