/*
 * Starts the remote debug server. The constructor sets defaults and lets command-line switches
 * override them. It then builds the window, which creates and initializes the listening server,
 * and exits with status 2 if that fails. main prints a banner, sets the system look and feel, and
 * calls startServer, which runs the server's accept loop on the main thread.
 */
package com.borland.jbuilder.debugger.remote.server;

import com.borland.primetime.util.Strings;

import javax.swing.UIManager;

/**
 * RemoteDebug服务器
 */
public class DebugServer {
	int port; //通讯端口
	int timeout; //等待调试地址的轮询次数
	boolean useSocket; //是否使用socket传输
	boolean escapeQuote; //是否转义引号
	DebugServerFrame frame; //主框架
	boolean packFrame = false; //frame包装
	
	//构造器
	public DebugServer(String[] args) {
		//初始化变量
		port = 18699;
		// Default poll count; a -timeout switch replaces it only when the switch yields more than
		// 50 (see the division by 20 below).
		timeout = 3000;
		useSocket = true;
		escapeQuote = false;

		//参数解析
		parseArgs(args);

		//框架创建
		frame = new DebugServerFrame();
		if (!frame.initServer(port, useSocket, timeout, escapeQuote))
			System.exit(2);
		if (packFrame)
			frame.pack();
		else
			frame.validate();
		frame.setVisible(true);
	}

	public static void main(String[] args) {
        System.out.println();
        System.out.println(Messages.getMessage(10));
        System.out.println(Messages.getMessage(4));
        System.out.println();
		try {
			// If the look and feel cannot be set, the error is ignored and the default one stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception exception) {}
		// startServer must come after the constructor, because only initServer creates the server
		// object that it runs.
		new DebugServer(args).startServer();
	}
	
    private void printUsageAndExit()
    {
        System.err.println(Messages.getMessage(20));
        System.exit(1);
    }

    private void parseArgs(String[] args)
    {
        boolean portGiven = false;
        for(int j = 0; j < args.length; j++)
        {
            String s = args[j];
            // Switches are applied left to right, so a later switch overrides an earlier one; any
            // unrecognized switch prints usage and exits with status 1.
            if(s.startsWith("-port="))
            {
                int i;
                try
                {
                    i = Integer.parseInt(s.substring(6));
                }
                catch(NumberFormatException nfe)
                {
                    i = -1;
                }
                // Only ports 1025 to 65534 pass; a non-numeric value becomes -1 and is rejected
                // the same way, with exit status 1.
                if(i <= 1024 || i >= 65535)
                {
                    System.err.println(Strings.format(Messages.getMessage(16), Integer.toString(i)));
                    System.exit(1);
                }
                port = i;
                portGiven = true;
            } else
            if(s.equals("-transport=dt_corba"))
            {
                useSocket = false;
                // CORBA uses port 14000 unless a -port switch came earlier; a -port switch after
                // it still wins.
                if(!portGiven)
                    port = 14000;
            } else
            if(s.equals("-transport=dt_socket"))
            {
                useSocket = true;
            } else
            if(s.startsWith("-timeout="))
            {
                try
                {
                    // Milliseconds become a count of 20 ms steps: -timeout=5000 gives 250, which
                    // replaces the default, while -timeout=1000 gives 50 and leaves 3000 in place;
                    // a bad number is silently ignored.
                    int k = Integer.parseInt(s.substring(9)) / 20;
                    if(k > 50)
                        timeout = k;
                }
                catch(NumberFormatException nfe) {}
                catch(Exception exception) {}
            } else
            if(s.startsWith("-escapeQuote=true"))
                escapeQuote = true;
            else
            if(s.startsWith("-escapeQuote=false"))
                escapeQuote = false;
            else
                printUsageAndExit();
        }
    }

	private void startServer()
	{
		frame.startServer();
	}
}
