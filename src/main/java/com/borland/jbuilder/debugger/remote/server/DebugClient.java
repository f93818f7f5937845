/*
 * Serves one IDE connection: run() reads coded requests and acts on them through the inherited
 * DebugServerProcess methods, while target output goes back out through sendData. Outgoing
 * messages all pass through send() as a char code followed by UTF strings, where '1' answers a
 * launch and '9' carries an error or a shutdown notice. Cleanup comes either from run() when
 * reading stops or from shutdown(), and the closed flag keeps both from running it.
 */
package com.borland.jbuilder.debugger.remote.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

//一个IDE连接：读取IDE的请求，并把目标进程的输出发回
public class DebugClient extends DebugServerProcess implements Runnable
{
    private Socket socket;
    private DebugServerSocket server;
    private DataInputStream in;
    private DataOutputStream out;
    /**
     * Volatile because shutdown() may set it on a different thread from the one running run().
     */
    private volatile boolean closed; //已被服务器关闭

    public DebugClient(Socket socket, DebugServerSocket server)
    {
        this.socket = socket;
        this.server = server;
        // An IOException here is swallowed and leaves a stream field null, which valid() then
        // reports as false.
        try
        {
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }
        catch(IOException ioexception) {}
    }

    public boolean valid()
    {
        return in != null && out != null;
    }

    public void run()
    {
        try
        {
            char code;
            // Code '1' launches, '2' forwards input and '3' ends the target. Any other code leaves
            // the loop with a '9' unknown-request reply, while the IDE closing its socket raises
            // EOFException and ends quietly.
            while((code = in.readChar()) == '1' || code == '2' || code == '3')
            {
                if(code == '1')
                {
                    String className = in.readUTF();
                    String classParam = in.readUTF();
                    String classPath = in.readUTF();
                    String vmOptions = in.readUTF();
                    String hostName = in.readUTF();
                    String hostAddr = in.readUTF();
                    String transport = in.readUTF();
                    String address = in.readUTF();
                    String workingDir = in.readUTF();
                    boolean first = in.readBoolean();
                    String result[] = launch(className, classParam, classPath, vmOptions, hostName, hostAddr, transport, address, workingDir, first, server.getDelayIteration(), server.getEscapeQuote());
                    send('1', result[0], result[1], result[3]);
                } else
                if(code == '2')
                    sendInput(in.readUTF());
                else
                    endTarget();
            }
            send('9', Messages.getMessage(21)); // 未知的请求
        }
        catch(EOFException eofexception) {}
        catch(Exception exception)
        {
            send('9', Messages.getMessage(21));
        }
        // After shutdown() the connection is already closed, so closing and removal from the
        // server happen here only when the IDE side ended or a read failed.
        if(!closed)
        {
            close();
            server.delete(this);
        }
    }

    public void sendData(char code, char data[], int length)
    {
        send(code, new String(data, 0, length));
    }

    //一条消息：代码与文本，null写作""
    private void send(char c, String... texts)
    {
        try
        {
            // Locking on out keeps a code and its strings together when run() and the output timer
            // write at the same time.
            synchronized(out)
            {
                out.writeChar(c);
                for(String text : texts)
                    out.writeUTF(text == null ? "" : text);
                out.flush();
            }
        }
        catch(IOException ioexception) {}
    }

    private void endTarget()
    {
        if(getProcess(this) != null)
            killProcess();
    }

    private void close()
    {
        endTarget();
        super.shutdown();
        try
        {
            socket.close();
        }
        catch(IOException ioexception) {}
    }

    public void shutdown(boolean notify, String message)
    {
        closed = true;
        if(notify)
            send('9', message);
        close();
    }
}
