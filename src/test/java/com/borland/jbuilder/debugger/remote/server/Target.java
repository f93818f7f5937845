/*
 * Test target: prints its comma-joined arguments, the target.option property and its working
 * directory on one line, then writes to standard error. With echo as first argument it answers
 * every input line with "read " until input ends.
 */
package com.borland.jbuilder.debugger.remote.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

//测试用的目标程序：打印参数、VM选项与工作目录；参数以echo开头时回显标准输入
public class Target
{
    public static void main(String[] args) throws Exception
    {
        System.out.println(String.join(",", args) + " " + System.getProperty("target.option") + " " + new File("").getAbsolutePath());
        System.err.println("to stderr");
        if(args.length > 0 && args[0].equals("echo"))
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while((line = reader.readLine()) != null)
                System.out.println("read " + line);
        }
    }
}
