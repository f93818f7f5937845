// Stand-in for the IDE side of a remote debug session: the IDE itself can't be had here.
// usage: StandInIde <host> <port> <class> <arguments> <classPath> <vmOptions> <workingDir> [<debugger address>]
package ide;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class StandInIde
{
    public static void main(String[] args) throws IOException
    {
        Socket socket = new Socket(args[0], Integer.parseInt(args[1]));
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        boolean first = args.length < 8;
        out.writeChar('1');
        for(String field : new String[] {args[2], args[3], args[4], args[5], "", "", "dt_socket", first ? "" : args[7], args[6]})
            out.writeUTF(field);
        out.writeBoolean(first);
        out.flush();
        in.readChar();
        System.out.println("error: " + in.readUTF());
        System.out.println("address: " + in.readUTF());
        System.out.println("messages: " + in.readUTF());
        Thread input = new Thread(() -> {
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
                String line;
                while((line = reader.readLine()) != null)
                {
                    if(line.equals(".kill"))
                        out.writeChar('3');
                    else
                    {
                        out.writeChar('2');
                        out.writeUTF(line + System.lineSeparator());
                    }
                    out.flush();
                }
            }
            catch(IOException ioexception) {}
        });
        input.setDaemon(true);
        input.start();
        while(true)
        {
            char code = in.readChar();
            String text = in.readUTF();
            if(code == '7')
                System.out.print(text);
            else
            if(code == '6')
                System.err.print(text);
            else
            {
                System.out.println(code == '8' ? "[target ended]" : "[connection ended] " + text);
                break;
            }
            System.out.flush();
        }
        socket.close();
    }
}
