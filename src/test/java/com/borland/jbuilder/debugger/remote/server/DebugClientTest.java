/*
 * Drives DebugServerSocket over real loopback sockets, with Ide speaking the client protocol and
 * Target as the debuggee. A server is started on a free port before every test and shut down
 * afterwards; a test that needs other settings replaces it. A launch with an empty debugger
 * address answers with the debug port of the target's VM, and resume() attaches there through JDI
 * and lets Target run. A launch with an address makes the target connect to a debugger listening
 * there.
 */
package com.borland.jbuilder.debugger.remote.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.ListeningConnector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//经由真实socket与DebugServerSocket的调试会话
public class DebugClientTest
{
    static final String TARGET = Target.class.getName();
    /**
     * Wrapping the code-source URL path in File gives it the platform's separators, so it can go
     * into a class path.
     */
    static final String CLASSES = new File(Target.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();

    @TempDir
    Path dir;
    DebugServerSocket server;
    int port;

    @BeforeEach
    void startServer() throws Exception
    {
        // With 3000 iterations launches report an address; the one-iteration server in
        // launchProblemsComeBackInTheAnswer gets an error and an empty address instead.
        server = startServer(3000);
    }

    @AfterEach
    void stopServer()
    {
        if(server != null)
            server.shutdown();
    }

    DebugServerSocket startServer(int delayIteration) throws Exception
    {
        port = DebugServerTest.freePort();
        DebugServerSocket socketServer = new DebugServerSocket(port, delayIteration, false);
        assertTrue(socketServer.init());
        // start() runs on a daemon thread so the test thread stays free and that thread cannot
        // hold the JVM open.
        Thread thread = new Thread(socketServer::start);
        thread.setDaemon(true);
        thread.start();
        return socketServer;
    }

    @Test
    void launchFirstAnswersAddressAndRunsTargetOnceResumed() throws Exception
    {
        Ide ide = new Ide(port);
        // The quotes keep a b as one argument, so Target prints echo,a b,c.
        String[] answer = ide.launch(CLASSES, "-Dtarget.option=on", dir.toString(), "", "echo \"a b\" c");
        // An empty first string means no error, and the second is the port number to resume.
        assertEquals("", answer[0]);
        assertTrue(answer[1].matches("\\d+"), answer[1]);
        // The third string holds the command line, with VM options ahead of -classpath and the
        // class path in quotes.
        assertTrue(answer[2].contains("-Dtarget.option=on -classpath \"" + CLASSES), answer[2]);
        resume(answer[1]);
        // toRealPath matches the working directory as the target reports it, with links resolved.
        ide.readUntil('7', "echo,a b,c on " + dir.toRealPath());

        //侦听行以\r\n结尾（如Windows上的VM）时，地址不带\r
        Path java = Files.createDirectories(dir.resolve("bin")).resolve("java");
        // The fake VM prints a listening line ending in \r\n, then exec cat keeps it alive reading
        // its input.
        Files.writeString(java, "#!/bin/sh\nprintf 'Listening for transport dt_socket at address: 8000\\r\\n'\nexec cat\n");
        assertTrue(java.toFile().setExecutable(true));
        String javaHome = System.getProperty("java.home");
        // java.home points at the script only while the second connection registers and is
        // restored before the launch, whose answer must still be the script's 8000 with the \r
        // dropped.
        System.setProperty("java.home", dir.toString());
        try
        {
            ide = new Ide(port);
            // Polls up to 100 times at 50 ms, about 5 seconds, for the server to count two
            // clients.
            for(int i = 0; i < 100 && server.getClientSize() < 2; i++)
                Thread.sleep(50);
        }
        finally
        {
            System.setProperty("java.home", javaHome);
        }
        assertEquals("8000", ide.launch(CLASSES, "", "", "", "")[1]);
    }

    @Test
    void launchAttachesToListeningDebugger() throws Exception
    {
        ListeningConnector connector = (ListeningConnector)connector("com.sun.jdi.SocketListen");
        Map<String, Connector.Argument> arguments = connector.defaultArguments();
        // A 30-second accept timeout bounds the wait for the target to connect.
        arguments.get("timeout").setValue("30000");
        String address = connector.startListening(arguments);
        try
        {
            Ide ide = new Ide(port);
            // Keeps the ":port" after the last colon, giving for example localhost:52000.
            String debugger = "localhost" + address.substring(address.lastIndexOf(':'));
            // A non-empty address makes Ide.launch send first=false, and the answer echoes that
            // address.
            assertEquals(debugger, ide.launch(CLASSES, "", "", debugger, "")[1]);
            VirtualMachine vm = connector.accept(arguments);
            vm.resume();
            ide.readUntil('8', "");
            // No target.option was passed, so the property prints as null.
            assertTrue(ide.text('7').contains(" null "), ide.text('7'));
        }
        finally
        {
            connector.stopListening(arguments);
        }
    }

    @Test
    void launchProblemsComeBackInTheAnswer() throws Exception
    {
        Ide ide = new Ide(port);
        File missingDir = dir.resolve("missing").toFile();
        String[] answer = ide.launch(CLASSES, "", missingDir.getPath(), "", "");
        assertTrue(answer[0].startsWith(Messages.getMessage(5)), answer[0]);
        // A missing working directory gives error message 5 plus message 11 naming its absolute
        // path.
        assertEquals(MessageFormat.format(Messages.getMessage(11), missingDir.getAbsolutePath()), answer[2]);

        File file = dir.resolve("file").toFile();
        assertTrue(file.createNewFile());
        // Relative class path entries resolve against the working directory, so "missing" is
        // dir/missing and "file" is dir/file. The launch still succeeds, with messages 11 and 15
        // at the end of the third string.
        answer = new Ide(port).launch(CLASSES + File.pathSeparator + "missing" + File.pathSeparator + "file", "", dir.toString(), "", "");
        assertEquals("", answer[0]);
        assertTrue(answer[2].endsWith(MessageFormat.format(Messages.getMessage(11), missingDir.getAbsolutePath())
            + MessageFormat.format(Messages.getMessage(15), file.getAbsolutePath())), answer[2]);

        // Reuses the first connection after its failed launch: an unknown VM option gives error
        // message 22 with the command line and the VM's own complaint.
        answer = ide.launch(CLASSES, "-Xbogus", "", "", "");
        assertTrue(answer[0].startsWith(Messages.getMessage(22)) && answer[0].contains(" -Xbogus -classpath \"" + CLASSES), answer[0]);
        assertTrue(answer[0].contains("\nUnrecognized option: -Xbogus"), answer[0]);

        server.shutdown();
        // A one-iteration server answers with messages 5 and 3 joined and no address.
        server = startServer(1);
        answer = new Ide(port).launch(CLASSES, "", "", "", "");
        assertEquals(Messages.getMessage(5) + Messages.getMessage(3), answer[0]);
        assertEquals("", answer[1]);
    }

    @Test
    void targetOutputErrorAndEndReachTheIde() throws Exception
    {
        Ide ide = new Ide(port);
        // Standard output arrives under code '7', standard error under '6', and the end under '8'.
        resume(ide.launch(CLASSES, "", "", "", "")[1]);
        ide.readUntil('8', "");
        assertTrue(ide.text('7').contains(" null "), ide.text('7'));
        // The line separator shows that the text is passed through as the target wrote it.
        assertTrue(ide.text('6').contains("to stderr" + System.lineSeparator()), ide.text('6'));
    }

    @Test
    void inputReachesTheTarget() throws Exception
    {
        Ide ide = new Ide(port);
        resume(ide.launch(CLASSES, "", "", "", "echo")[1]);
        // Code '2' text goes to the target's standard input, so "hello\n" comes back as "read
        // hello".
        ide.send('2', "hello\n");
        ide.readUntil('7', "read hello");
    }

    @Test
    void killEndsTheTarget() throws Exception
    {
        Ide ide = new Ide(port);
        resume(ide.launch(CLASSES, "", "", "", "echo")[1]);
        ide.readUntil('7', "echo");
        // Code '3' ends the target, and the '8' end message follows.
        ide.out.writeChar('3');
        ide.out.flush();
        ide.readUntil('8', "");
    }

    @Test
    void eachIdeGetsItsOwnTargetAndOneThatLeavesIsForgotten() throws Exception
    {
        Ide one = new Ide(port);
        resume(one.launch(CLASSES, "", "", "", "echo one")[1]);
        Ide two = new Ide(port);
        resume(two.launch(CLASSES, "", "", "", "echo two")[1]);
        one.readUntil('7', "echo,one");
        two.readUntil('7', "echo,two");
        assertFalse(one.text('7').contains("two") || two.text('7').contains("one"));

        // Relies on client 0 being the first connection.
        Process target = DebugServerProcess.getProcess((DebugClient)server.getClient(0));
        // Closing one IDE's socket must end its target and drop its client while the other target
        // keeps running.
        one.socket.close();
        assertTrue(target.waitFor(10, TimeUnit.SECONDS));
        for(int i = 0; i < 100 && server.getClientSize() > 1; i++)
            Thread.sleep(50);
        assertEquals(1, server.getClientSize());
        assertTrue(DebugServerProcess.getProcess((DebugClient)server.getClient(0)).isAlive());
    }

    @Test
    void shutdownTellsEachIde() throws Exception
    {
        Ide one = new Ide(port);
        Ide two = new Ide(port);
        // Both clients must be registered before shutdown so that both get message 19.
        for(int i = 0; i < 100 && server.getClientSize() < 2; i++)
            Thread.sleep(50);
        server.shutdown();
        // Nulling the field stops stopServer from shutting the server down a second time.
        server = null;
        one.readUntil('9', Messages.getMessage(19));
        two.readUntil('9', Messages.getMessage(19));
    }

    @Test
    void unknownCodeEndsTheConnection() throws Exception
    {
        Ide ide = new Ide(port);
        // 'x' is no request code, so the server replies '9' with message 21 and then closes, which
        // makes read return -1.
        ide.out.writeChar('x');
        ide.out.flush();
        ide.readUntil('9', Messages.getMessage(21));
        assertEquals(-1, ide.in.read());
    }

    static Connector connector(String name)
    {
        for(Connector connector : Bootstrap.virtualMachineManager().allConnectors())
            if(connector.name().equals(name))
                return connector;
        // Names the missing connector when the JDI implementation lacks it.
        throw new IllegalStateException(name);
    }

    //像调试器一样连接并恢复目标
    static void resume(String address) throws Exception
    {
        AttachingConnector connector = (AttachingConnector)connector("com.sun.jdi.SocketAttach");
        Map<String, Connector.Argument> arguments = connector.defaultArguments();
        arguments.get("hostname").setValue("localhost");
        arguments.get("port").setValue(address);
        VirtualMachine vm = connector.attach(arguments);
        vm.resume();
        // dispose detaches from the target after resuming it, leaving it running.
        vm.dispose();
    }

    //IDE一方的协议
    static class Ide
    {
        Socket socket;
        DataInputStream in;
        DataOutputStream out;
        Map<Character, StringBuilder> texts = new HashMap<Character, StringBuilder>();

        Ide(int port) throws IOException
        {
            socket = new Socket("localhost", port);
            // A 30-second read timeout turns a missing reply into a SocketTimeoutException rather
            // than a hang.
            socket.setSoTimeout(30000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        String[] launch(String classPath, String vmOptions, String workingDir, String address, String classParam) throws IOException
        {
            out.writeChar('1');
            // Field order matches DebugClient.run: class, arguments, class path, VM options, empty
            // host name and address, transport, debugger address, working directory.
            for(String field : new String[] {TARGET, classParam, classPath, vmOptions, "", "", "dt_socket", address, workingDir})
                out.writeUTF(field);
            // first is true exactly when no debugger address is given.
            out.writeBoolean(address.isEmpty());
            out.flush();
            assertEquals('1', in.readChar());
            return new String[] {in.readUTF(), in.readUTF(), in.readUTF()};
        }

        void send(char code, String text) throws IOException
        {
            out.writeChar(code);
            out.writeUTF(text);
            out.flush();
        }

        //读消息，直到code的文本含有expected
        void readUntil(char code, String expected) throws IOException
        {
            // Text piles up per code across calls, so text that arrived earlier counts, and an
            // empty expected string returns once any message with that code is there.
            while(!texts.containsKey(code) || !text(code).contains(expected))
            {
                char c = in.readChar();
                texts.computeIfAbsent(c, k -> new StringBuilder()).append(in.readUTF());
            }
        }

        String text(char code)
        {
            // A code that never arrived reads as empty text.
            return texts.getOrDefault(code, new StringBuilder()).toString();
        }
    }
}
