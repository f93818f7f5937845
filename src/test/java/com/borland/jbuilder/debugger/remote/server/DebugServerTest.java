/*
 * Tests the server in a separate JVM started by java(), which runs DebugServer itself or this
 * class's main. main starts DebugServer.main on a thread, waits for its DebugServerFrame to show,
 * prints the title and menu labels, then clicks File > Exit once an IDE is connected. The tests
 * read the child's merged output, connect as an IDE and check exit codes. The About box test
 * instead builds a frame inside this JVM.
 */
package com.borland.jbuilder.debugger.remote.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

//服务器的启动、命令行、关于对话框与退出
public class DebugServerTest
{
    //子进程：启动服务器，打印窗口标题与菜单；有IDE连接后点击File > Exit
    public static void main(String[] args) throws Exception
    {
        new Thread(() -> DebugServer.main(args)).start();
        DebugServerFrame frame = null;
        // Polls the open frames every 50 ms with no time limit until a DebugServerFrame is
        // showing.
        while(frame == null || !frame.isShowing())
        {
            Thread.sleep(50);
            for(Frame shown : Frame.getFrames())
                if(shown instanceof DebugServerFrame)
                    frame = (DebugServerFrame)shown;
        }
        // Gives a line such as title|File>Exit|Help>About..., which
        // startPrintsBannerOpensWindowAndListens checks.
        System.out.println(frame.getTitle() + "|" + frame.fileMenu.getText() + ">" + frame.exitItem.getText() + "|" + frame.helpMenu.getText() + ">" + frame.aboutItem.getText());
        while(frame.server.getClientSize() == 0)
            Thread.sleep(50);
        // Swing components are meant to be used on the event dispatch thread, so the click is
        // queued there.
        SwingUtilities.invokeLater(frame.exitItem::doClick);
    }

    static Process java(Class<?> main, String... args) throws Exception
    {
        // Uses this JVM's java and puts both the server's and the test's code sources on the class
        // path, so the child can load DebugServerTest.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
            DebugServer.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.pathSeparator
            + DebugServerTest.class.getProtectionDomain().getCodeSource().getLocation().getPath(), main.getName()));
        command.addAll(Arrays.asList(args));
        // Merging standard error into standard output lets one reader see both, and the child
        // cannot block on an unread error pipe.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    static int freePort() throws Exception
    {
        // Port 0 makes the system pick a free port, and the socket is closed at once so the server
        // can bind that port.
        try(ServerSocket free = new ServerSocket(0))
        {
            return free.getLocalPort();
        }
    }

    @Test
    void startPrintsBannerOpensWindowAndListens() throws Exception
    {
        int port = freePort();
        Process server = java(DebugServerTest.class, "-port=" + port);
        try
        {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // The banner is an empty line, messages 10 and 4, then another empty line; after it
            // comes main's frame line with title message 8.
            assertEquals("", out.readLine());
            assertEquals(Messages.getMessage(10), out.readLine());
            assertEquals(Messages.getMessage(4), out.readLine());
            assertEquals("", out.readLine());
            assertEquals(Messages.getMessage(8) + "|File>Exit|Help>About...", out.readLine());
            // Connecting shows the server listens, and the new client makes main click Exit.
            new Socket("localhost", port).close();
        }
        finally
        {
            server.destroy();
        }
    }

    @Test
    void fileExitTellsEachIdeAndExitsZero() throws Exception
    {
        int port = freePort();
        Process server = java(DebugServerTest.class, "-port=" + port);
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Reading the five startup lines means the frame is up and main is waiting for a client
        // before the IDE connects.
        for(int i = 0; i < 5; i++)
            out.readLine();
        DataInputStream ide = new DataInputStream(new Socket("localhost", port).getInputStream());
        // Exit sends '9' with message 19 to the connected IDE, then the JVM must exit with 0.
        assertEquals('9', ide.readChar());
        assertEquals(Messages.getMessage(19), ide.readUTF());
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
    }

    static void assertRun(int exitCode, String printed, String... args) throws Exception
    {
        Process server = java(DebugServer.class, args);
        // readAllBytes returns only when the child closes its output, normally at exit.
        String out = new String(server.getInputStream().readAllBytes());
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        assertEquals(exitCode, server.exitValue(), out);
        assertTrue(out.contains(printed), out);
    }

    @Test
    void commandLineErrorsPrintTheirMessageAndExit() throws Exception
    {
        // An unparseable port gives exit code 1 with message 16 showing the port as -1.
        assertRun(1, MessageFormat.format(Messages.getMessage(16), "-1"), "-port=none");
        // An unknown option gives exit code 1 and message 20.
        assertRun(1, Messages.getMessage(20), "-verbose");
        try(ServerSocket taken = new ServerSocket(0))
        {
            // A port already bound gives exit code 2 and message 6 with that port and an empty
            // second argument, while -timeout and -escapeQuote are accepted.
            assertRun(2, MessageFormat.format(Messages.getMessage(6), String.valueOf(taken.getLocalPort()), ""),
                "-timeout=2000", "-escapeQuote=true", "-port=" + taken.getLocalPort());
        }
        // An unsupported transport gives exit code 2 and message 18.
        assertRun(2, Messages.getMessage(18), "-transport=dt_corba");
    }

    @Test
    void aboutBoxShowsProductAndClosesByOkOrWindow() throws Exception
    {
        DebugServerFrame frame = new DebugServerFrame();
        try
        {
            DebugServerFrame_AboutBox box = openAbout(frame);
            assertEquals(Messages.getMessage(1), box.getTitle());
            assertEquals(Messages.getMessage(8), box.productLabel.getText());
            assertEquals(Messages.getMessage(9), box.versionLabel.getText());
            assertEquals(Messages.getMessage(7), box.copyrightLabel.getText());
            SwingUtilities.invokeAndWait(box.okButton::doClick);
            assertFalse(box.isShowing());

            DebugServerFrame_AboutBox closed = openAbout(frame);
            // A window-closing event sent on the event thread must hide the box as OK does.
            SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
            assertFalse(closed.isShowing());
        }
        finally
        {
            // Disposing the frame keeps its window from lingering after the test.
            frame.dispose();
        }
    }

    static DebugServerFrame_AboutBox openAbout(DebugServerFrame frame) throws Exception
    {
        // The click is queued and the open windows are polled every 50 ms, without a time limit,
        // until a showing About box turns up.
        SwingUtilities.invokeLater(frame.aboutItem::doClick);
        while(true)
        {
            Thread.sleep(50);
            for(Window window : Window.getWindows())
                if(window instanceof DebugServerFrame_AboutBox && window.isShowing())
                    return (DebugServerFrame_AboutBox)window;
        }
    }
}
