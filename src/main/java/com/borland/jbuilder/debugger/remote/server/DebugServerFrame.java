/*
 * Main window of the server. It owns the transport object: initServer creates a socket or CORBA
 * server, and startServer runs it. The constructor builds a two-menu bar whose items are wired to
 * listener objects given this frame. Closing the window shuts the server down and ends the process
 * with status 0, and the about handler opens a modal dialog centered over the window. initServer
 * must be called before startServer or any exit path, because server stays null until then.
 */
package com.borland.jbuilder.debugger.remote.server;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class DebugServerFrame extends JFrame
{
	BorderLayout layout; //边框布局管理器
    JMenuBar menuBar; //菜单条
    JMenu fileMenu; //File选项
    JMenuItem exitItem; //菜单项
    JMenu helpMenu; //Help选项
    JMenuItem aboutItem; //菜单项
    DebugServerBase server; //调试服务器

    public void startServer()
    {
    	// 开始服务
        server.start();
    }

    public boolean initServer(int port, boolean useSocket, int delayIteration, boolean escapeQuote)
    {
        if(useSocket)
            // 创建一个ServerSocket在端口port监听客户请求
    		server = new DebugServerSocket(port, delayIteration, escapeQuote);
        else
        	// 无corba
            server = new DebugServerCorba(port, delayIteration, escapeQuote);
        // The boolean from the transport's init decides whether DebugServer continues or exits.
        return server.init();
    }

    // 重写
    protected void processWindowEvent(WindowEvent windowevent)
    {
        super.processWindowEvent(windowevent);
        // super runs first so that registered listeners see the event; a close request then always
        // leads to shutdown and exit, whatever the default close operation is.
        if(windowevent.getID() == WindowEvent.WINDOW_CLOSING)
            fileExit_actionPerformed(null);
    }

    // 定义供选择的菜单
    public DebugServerFrame()
    {
        fileMenu = new JMenu();
        exitItem = new JMenuItem();
        helpMenu = new JMenu();
        aboutItem = new JMenuItem();
		layout = new BorderLayout();
        menuBar = new JMenuBar();
        server = null;
        // 启用窗口事件，使processWindowEvent在没有侦听器时也会被调用
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
        	// 初始化布局
            initLayout();
        }
        catch(Exception exception)
        {
            // An exception from initLayout is only printed; the frame is still constructed,
            // possibly without part of its menu or its icon.
            exception.printStackTrace();
        }
    }

    public void helpAbout_actionPerformed(ActionEvent actionevent)
    {
    	// 帮助选项
    	DebugServerFrame_AboutBox aboutBox = new DebugServerFrame_AboutBox(this);
        Dimension boxSize = aboutBox.getPreferredSize();
        Dimension frameSize = getSize();
        Point point = getLocation();
        // Centers the dialog over the frame: a 400x300 frame at (100,100) with a 300x150 box gives
        // (150,175); a box larger than the frame gets a negative offset and starts left of or
        // above the frame.
        aboutBox.setLocation((frameSize.width - boxSize.width) / 2 + point.x, (frameSize.height - boxSize.height) / 2 + point.y);
        // 对话框设为模态
        aboutBox.setModal(true);
        // Because the dialog is modal, show blocks here until the dialog is closed.
        aboutBox.show();
    }

    public void fileExit_actionPerformed(ActionEvent actionevent)
    {
        // Lets the transport release its clients and resources before the process exits.
        server.shutdown();
        System.exit(0);
    }

    private void initLayout()
        throws Exception
    {
        // 布局容器，返回Container对象
    	getContentPane().setLayout(layout);
        // 窗口大小、标题与菜单项
    	setSize(new Dimension(400, 300));
        setTitle(Messages.getMessage(8));
        fileMenu.setText(Messages.getMessage(13));
        exitItem.setText(Messages.getMessage(12));
        // The exit and about items are connected through listener objects that receive this frame.
        exitItem.addActionListener(new ExitListener(this));
        helpMenu.setText(Messages.getMessage(14));
        aboutItem.setText(Messages.getMessage(0));
        aboutItem.addActionListener(new AboutListener(this));
        
        // 把菜单项整合起来
        fileMenu.add(exitItem);
        helpMenu.add(aboutItem);
        menuBar.add(fileMenu);
        menuBar.add(helpMenu);

        // 添加JMenuBar组件，如果menubar为空，它移除程序的菜单条
        setJMenuBar(menuBar);
        // 程序图标
        setIconImage(new ImageIcon(getClass().getResource("image/icon.gif")).getImage());
    }
}
