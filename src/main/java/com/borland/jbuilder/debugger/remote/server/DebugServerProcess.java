/*
 * Starts a debuggee JVM with JDWP options and then relays its console. launch builds and runs the
 * java command; for a first launch it reads the target's standard output until the debug address
 * appears, with a monitor thread running alongside. After a successful launch a Swing timer fires
 * every 250 ms. drainOutput, which helper classes reach through drainProcessOutput, forwards
 * whatever standard output and error text is ready to the subclass's sendData, tagged '7' and '6'.
 * sendInput writes to the target's standard input, and shutdown stops the timer, forwards
 * remaining output and closes the three streams.
 */
package com.borland.jbuilder.debugger.remote.server;

import com.borland.jbuilder.runtime.JavaProcessHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.swing.Timer;

//用来监测远程进程
public abstract class DebugServerProcess
{

    /**
     * Base read size in chars: readError and readAddress read 256 at a time, sendReaderData 16
     * times that, 4096.
     */
    private static int bufferSize = 256;
    private BufferedReader errorReader;
    private BufferedReader outputReader;
    private BufferedWriter inputWriter;
    private boolean isWindows;
    /**
     * Reset by launch and set from outside through setExited; readAddress stops polling once it is
     * true.
     */
    private boolean exited;
    /**
     * Set when readAddress runs out of retries or through setTimeOut; readError then adds the
     * timeout text to its message.
     */
    private boolean timedOut;
    private Timer timer;

    private Process process; //进程定义
    private String classPath;
    private String javaPath;
    private String classParam;
    private String className;
    private String hostAddr;
    private String hostName;

    /**
     * The last command built by launch, kept so readError can quote it in its report.
     */
    private String commandLine;

    /**
     * The JDWP option is assembled as prefix + transport + (serverOption, or addressOption +
     * address) + suspendSuffix; see launch.
     */
    private String jdwpPrefix;
    private String serverOption;
    private String addressOption;
    private String suspendSuffix;

//内部类访问方法
    static boolean setExited(DebugServerProcess debugserverprocess, boolean flag)
    {
        debugserverprocess.exited = flag;
        return flag;
    }

    static Process getProcess(DebugServerProcess debugserverprocess)
    {
        return debugserverprocess.process;
    }

    static void drainProcessOutput(DebugServerProcess debugserverprocess)
    {
        debugserverprocess.drainOutput();
    }

    // 启动监视目标进程的线程
    public Thread monitorTarget()
    {
        Thread thread = new MonitorThread(this, "monitor target");
        thread.start();
        return thread;
    }

    /**
     * Splits the classpath on the platform separator and checks each entry, resolving relative
     * entries against baseDir when it is given. Problems only add warning text to stringbuffer;
     * nothing is removed from the path, and an exception on one entry skips that entry.
     */
    private void addSearchPath(String path, File baseDir, StringBuffer stringbuffer)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(path, File.pathSeparator, false);
        while (stringtokenizer.hasMoreTokens()) 
        {
        	String entry = stringtokenizer.nextToken();
        	try {
	        	File entryFile = new File(entry);
	        	if (baseDir != null && !entryFile.isAbsolute())
	        		entryFile = new File(baseDir, entry);
	            // 检查文件是否存在，是否为文件夹
	        	checkDirectory(entryFile, stringbuffer);
        	}
        	catch (Exception exception) {}	
        }
    }

    /**
     * Returns true for null or an existing directory, and false otherwise after appending a
     * missing or not-a-directory warning; a plain file such as a jar gets the second warning.
     * Exceptions from the checks are ignored and count as true.
     */
    private boolean checkDirectory(File file, StringBuffer stringbuffer)
    {
        if(file != null)
            try
        {
            if(!file.exists())
            {
                stringbuffer.append(MessageFormat.format(Messages.getMessage(11), file.getAbsolutePath()));
                return false;
            }
            if(!file.isDirectory())
            {
                stringbuffer.append(MessageFormat.format(Messages.getMessage(15), file.getAbsolutePath()));
                return false;
            }
        }
        catch(Exception exception) {}
        return true;
    }

    /**
     * Standard output is tagged '7' and error output '6'; a reader that shutdown has set to null
     * is skipped.
     */
    private void drainOutput()
    {
        if(outputReader != null)
            sendReaderData(outputReader, '7');
        if(errorReader != null)
            sendReaderData(errorReader, '6');
    }

    private void sendReaderData(Reader reader, char code)
    {
        try
        {
            // Reading only while the reader is ready keeps the caller from blocking on a quiet
            // target; each chunk goes to sendData with its count, since only the first count chars
            // of the reused buffer are valid.
            if(reader.ready())
            {
                char buffer[] = new char[bufferSize * 16];
                do
                {
                    int count = reader.read(buffer);
                    if(count <= 0)
                        break;
                    sendData(code, buffer, count);
                    if(!reader.ready())
                        break;
                } while(true); // 不断执行读数据的操作
            }
        }
        catch(IOException ioexception) {}
    }
	
	// 如果进程错误发生，则读取错误数据
    private String readError(Reader reader)
    {
        String s = Messages.getMessage(5); // Could not create the Java virtual machine
        // The timeout text is added only when readAddress stopped because its retries ran out.
        if(timedOut)
            s = s + Messages.getMessage(3); //Connection refused: timeout
        try
        {
            // Any pending error text replaces the default message with the failing command line
            // plus everything the error stream has ready.
            if(reader.ready()) //如果有可读数据
            {
            	// 读输入流
                char buffer[] = new char[bufferSize]; //Buffer size
                StringBuffer stringbuffer = new StringBuffer();
                do
                {
                    int count = reader.read(buffer, 0, bufferSize); // 读取buffer
                    if(count <= 0)
                        break;
                    stringbuffer.append(buffer, 0, count); //StringBuffer对象自动扩展尺寸
                    if(!reader.ready())
                        break;
                } while(true);
                s = Messages.getMessage(22); // VM initialization failed for: 
                s = s + commandLine;
                s = s + '\n'; //回车
                s = s + stringbuffer.toString(); // 追加错误输出
            }
        }
        catch(IOException ioexception) { }
        return s;
    }

    /**
     * Polls the reader until the debug address appears after the transport name, the target exits,
     * or retries run out; text accumulates across polls, so output split over two reads is still
     * searched as a whole.
     */
    private String readAddress(Reader reader, String transport, int retries)
    {
    	// 读取目标地址
        String address = null;

        try
        {
            char buffer[] = new char[bufferSize];
            StringBuffer stringbuffer = new StringBuffer();
            do
            {
                if(reader.ready())
                {
                    int count = reader.read(buffer, 0, bufferSize);
                    if(count > 0)
                    {
                        stringbuffer.append(buffer, 0, count);
                        while(reader.ready()) 
                        {
                            count = reader.read(buffer, 0, bufferSize);
                            if(count <= 0)
                                break;
                            stringbuffer.append(buffer, 0, count);
                        }
                        String output = stringbuffer.toString();
                        // 在传输方式名之后查找地址
                        int transportIndex = output.indexOf(transport);
                        if(transportIndex != -1)
                        {
                            // The marker is searched only after the transport name; the longer
                            // marker is tried first, then ': '.
                            int searchFrom = transportIndex + transport.length();
                            String marker = "at address: ";
                            int markerIndex = output.indexOf(marker, searchFrom);
                            if(markerIndex == -1)
                            {
                                marker = ": ";
                                markerIndex = output.indexOf(marker, searchFrom);
                            }
                            if(markerIndex != -1)
                            {
                                int start = markerIndex + marker.length();
                                int lfIndex = output.indexOf('\n', start);
                                int crIndex = output.indexOf('\r', start);
                                // The address runs to the first CR or LF after the marker, or to
                                // the end of the text read so far: from 'Listening for transport
                                // dt_socket at address: 5005\r\n' with transport dt_socket the
                                // result is 5005.
                                if(lfIndex == -1 && crIndex == -1)
                                    address = output.substring(start);
                                else
                                if(lfIndex == -1 || crIndex != -1 && crIndex < lfIndex)
                                    address = output.substring(start, crIndex);
                                else
                                    address = output.substring(start, lfIndex);
                            }
                        }
                    }
                }
                // Each poll without an address sleeps 20 ms, so 3000 retries allow about 60
                // seconds of waiting plus read time.
                if(address == null)
                {
                    Thread.sleep(20L);
                    retries--;
                    timedOut = retries <= 0;
                }
            } while(address == null && !exited && !timedOut);
        }
        catch(IOException ioexception) {
        	
        }
        catch(InterruptedException interruptedexception) {
        	
        }
        // null means no address was found: timeout, exit, an I/O error or an interrupted sleep.
        return address;
    }

    /**
     * Subclasses receive target output here; code is '7' for standard output and '6' for error
     * output, and only the first length chars of data are meaningful.
     */
    public abstract void sendData(char code, char data[], int length);

    public void shutdown()
    {
        // A final drain forwards output still waiting in the readers before they are closed.
        if(timer.isRunning())
        {
            timer.stop();
            drainOutput();
        }
        try
        {
            if(inputWriter != null)
            {
                inputWriter.close();
                // Setting each stream to null makes later drainOutput and sendInput calls do
                // nothing.
                inputWriter = null;
            }
            if(outputReader != null)
            {
                outputReader.close();
                outputReader = null;
            }
            if(errorReader != null)
            {
                errorReader.close();
                errorReader = null;
            }
        }
        catch(IOException ioexception) {
        	
        }
    }

    /**
     * Flushes after every write so the target sees the input at once; after shutdown the input is
     * dropped.
     */
    public void sendInput(String s)
    {
        if(inputWriter != null)
            try
        {
            inputWriter.write(s);
            inputWriter.flush();
        }
        catch(IOException ioexception) {
        	
        }
    }

    // 以JDWP调试参数启动目标Java进程
    // 返回数组：[0] 错误信息，[1] 调试地址，[3] 命令行与警告信息
    public String[] launch(String className, String classParam, String userClassPath, String vmOptions, String hostName, String hostAddr, String transport, String address, String workingDirPath, boolean first, int retries, boolean escapeQuote)
    {
        // workingDirPath must not be null; an empty string means the target inherits this
        // process's directory. result[2] is never set and stays null.
        String remoteAddr = null, err = null, special_msg = null;

        // 当前运行时对象
        Runtime runtime = Runtime.getRuntime();
        if(runtime != null)
        {
            StringBuffer warnings = new StringBuffer();
            Method execArray = null;
            Method execString = null;
            File workingDir = null;
            //reflect:反射，用来获取带工作目录的exec方法
            if(!workingDirPath.equals("")) // 工作目录
            {
                workingDir = new File(workingDirPath); //设置工作目录
                if (workingDir != null) {
                	try {
                        Class arrayParams[] = {
                            String[].class, String[].class, File.class
                        };
                        Class stringParams[] = {
                            String.class, String[].class, File.class
                        };
                        Class cls = runtime.getClass();
                        // getDeclaredMethod looks up the Runtime.exec overloads that take a
                        // working directory; if either is missing, both are cleared, a warning
                        // names the running Java version, and the target starts without a working
                        // directory.
                        execArray = cls.getDeclaredMethod("exec", arrayParams);
                        execString = cls.getDeclaredMethod("exec", stringParams);
                    }
                    catch(Exception exception)
                    {
                        execArray = null;
                        execString = null;
                    }
                    if(execArray == null || execString == null)
                        warnings.append(MessageFormat.format(Messages.getMessage(23), System.getProperty("java.version")));
                }
            }
            // A null workingDir passes this check, while a bad one skips the classpath check
            // entirely; relative classpath entries are resolved against workingDir only when the
            // reflective exec will apply it.
            if (checkDirectory(workingDir, warnings)) //检查工作目录是否存在，是否为文件夹
            {
                if(execArray != null && execString != null)
                    addSearchPath(userClassPath, workingDir, warnings);
                else
                    addSearchPath(userClassPath, null, warnings);
            }
            StringBuffer stringbuffer = new StringBuffer();
            try
            {
                // Example with empty vmOptions, transport dt_socket, first true, className Foo and
                // classParam x: javaPath, two spaces, -classpath "user<sep>own", then the JDWP
                // prefix followed by dt_socket,server=y,suspend=y Foo x.
                stringbuffer.append(javaPath);
                stringbuffer.append(' ');
                stringbuffer.append(vmOptions);
                stringbuffer.append(" -classpath ");
                stringbuffer.append('"');
                stringbuffer.append(userClassPath);
                // The server's own java.class.path follows the user classpath, so the user's
                // entries come first.
                stringbuffer.append(File.pathSeparatorChar);
                stringbuffer.append(classPath);
                stringbuffer.append('"');
                stringbuffer.append(' ');
                stringbuffer.append(jdwpPrefix); // -Xdebug -Xnoagent -Djava.compiler=NONE -Xrunjdwp:transport=
                stringbuffer.append(transport); //如 dt_socket
                if(first)
                    stringbuffer.append(serverOption); //,server=y
                else
                {
                    stringbuffer.append(addressOption); //,address=
                    stringbuffer.append(address);
                }
                //添加suspend	
                stringbuffer.append(suspendSuffix);
                stringbuffer.append(' ');
                stringbuffer.append(className);
                stringbuffer.append(' ');
                stringbuffer.append(classParam);
                commandLine = stringbuffer.toString();
                
                String splitByQuote[] = null;
                // Outside Windows, Runtime.exec(String) splits on whitespace alone and would keep
                // the quote characters, so a command containing a quote is tokenized with
                // JavaProcessHelper.tokenizeCommand and run as an array.
                if(!isWindows && commandLine.indexOf("\"") != -1)
                    splitByQuote = JavaProcessHelper.tokenizeCommand(commandLine, '"', escapeQuote);
                if(splitByQuote != null)
                {
                    // The reflective overloads are used whenever they were found, so the working
                    // directory applies; otherwise the plain exec forms run without one.
                    if(execArray != null)
                        process = (Process)execArray.invoke(runtime, new Object[] {
                            splitByQuote, null, workingDir
                        });
                    else
                        process = runtime.exec(splitByQuote);
                } else
                if(execString != null) {
	                	process = (Process)execString.invoke(runtime, new Object[] {
                		commandLine, null, workingDir
                	});
                } else {
                	process = runtime.exec(commandLine);
                }
                	if(process != null) { // 进程已创建
                		
                		//生成文本流
                		inputWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream())); // 输入流
                    	outputReader = new BufferedReader(new InputStreamReader(process.getInputStream())); // 输出流
                    	errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream())); // 错误流
	                    // Both flags are reset for the new process before any polling starts.
	                    exited = false;
	                    timedOut = false;
	                    
	                // A non-first launch already has its address, so it returns that address and
	                // starts relaying output at once without reading anything.
	                if(!first)
	                {
	                    remoteAddr = address;
	                    this.className = className;
	                    this.classParam = classParam;
	                    this.hostName = hostName;
	                    this.hostAddr = hostAddr;
	                    timer.start();
	                } else {
	                	
	                    // The monitor thread runs while the address is read and is interrupted
	                    // once readAddress returns, whatever the outcome.
	                    Thread thread = monitorTarget(); // 启动监视线程
	                    try {
	                    	remoteAddr = readAddress(outputReader, transport, retries);
	                    } catch(Exception exception) {
	                    	remoteAddr = null;
	                    } finally {
	                    	thread.interrupt();
	                    }
	                    
	                    if(remoteAddr != null)
	                    {
	                        this.className = className;
	                        this.classParam = classParam;
	                        this.hostName = hostName;
	                        this.hostAddr = hostAddr;
	                        timer.start();
	                    } else {
	                    	
	                        // On failure the error stream text is collected before the process is
	                        // destroyed, and the timer is not started.
	                        err = readError(errorReader);
	                        process.destroy(); // 杀掉这个进程
	                    }
	                }
            	}
                else
                {
                    err = commandLine;
                }
                
            }
            catch(Exception exception)
            {
                // Exceptions from invoke arrive wrapped, not as IOException, so only a direct exec
                // failure adds the exception text.
                err = Messages.getMessage(5);//Could not create the Java virtual machine
                err = err + stringbuffer.toString();
                if(exception instanceof IOException)
                {
                    err = err + "\n\n";
                    err = err + exception.toString();
                }
            }
            if(err == null)
            {
                // On success the command line is put at the start of the warnings so the caller
                // can show what was run.
                warnings.insert(0, stringbuffer.toString() + '\n');
            }
            if(warnings.length() > 0)
                special_msg = warnings.toString();
        }
        String result[] = new String[4];
        result[0] = err;
        result[1] = remoteAddr;
        result[3] = special_msg;
        return result;
    }

    public String getErrorMessage()
    {
        return readError(errorReader);
    }

    public void setTimeOut(boolean flag)
    {
        timedOut = flag;
    }

    public void killProcess()
    {
        process.destroy();
    }

    public boolean getExited()
    {
        return exited;
    }

    public String getHostAddr()
    {
        return hostAddr;
    }

    public String getHostName()
    {
        return hostName;
    }

    public String getClassParam()
    {
        return classParam;
    }

    public String getClassName()
    {
        return className;
    }

    public DebugServerProcess()
    {
        classParam = hostName = hostAddr = className = "";
        String osName = System.getProperty("os.name");
        // Used only to decide whether launch tokenizes quoted commands.
        isWindows = osName.indexOf("Windows") != -1;
        inputWriter = null;
        outputReader = null;
        errorReader = null;
        //每250ms触发一次
        timer = new Timer(250, new ProcessTimerListener(this));
        classPath = System.getProperty("java.class.path");
        String javaHome = System.getProperty("java.home");
        // The check and the cut both use the lower-cased path, so both /opt/jdk/jre and C:\JDK\JRE
        // lose the suffix; /opt/jdk/jre gives javaPath /opt/jdk/bin/java.
        String jreSuffix = File.separatorChar + "jre";
        // 去掉java.home末尾的jre目录
        if(javaHome.toLowerCase().endsWith(jreSuffix))
            javaHome = javaHome.substring(0, javaHome.toLowerCase().lastIndexOf(jreSuffix));
       
        
        javaPath = javaHome + File.separatorChar + "bin" + File.separatorChar + "java";
        jdwpPrefix = "-Xdebug -Xnoagent -Djava.compiler=NONE -Xrunjdwp:transport=";
        serverOption = ",server=y";
        addressOption = ",address=";
        suspendSuffix = ",suspend=y";
    }
}
