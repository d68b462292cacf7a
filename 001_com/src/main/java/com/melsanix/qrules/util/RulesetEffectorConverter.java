/*
 * Rewrites an XML-like ruleset text line by line, turning each effector element into an action
 * element and copying every other line unchanged. convert pulls lines from the reader and hands
 * each to handleLine, which may read one more line from the same reader. main connects an input
 * file and an output file to convert.
 */
package com.melsanix.qrules.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class RulesetEffectorConverter
{
    public static void convert(BufferedReader bufferedReader, PrintWriter output)
        throws java.io.IOException
    {
        String currLine = null;
        while(true)
        {
            currLine = bufferedReader.readLine();
            if(currLine == null)
            {
                break;
            }

            handleLine(currLine, 0, bufferedReader, output);
        }

        // Closing here means the caller cannot write anything more to this writer after convert
        // returns.
        output.flush();
        output.close();
    }

    private static String getParamValue(String currentLine)
    {
        // Returns the text between the first two double quotes, or an empty string when the line
        // has no quote at all.
        int jj = currentLine.indexOf("\"");

        if(jj < 0)
        {
            return "";
        }

        int kk = currentLine.indexOf("\"", jj + 1);
        return currentLine.substring(jj + 1, kk);
    }

    private static void handleLine(String currentLine, int start,
            BufferedReader br, PrintWriter output) throws java.io.IOException
    {
       if(currentLine.indexOf("<effector ") >= 0)
       {
           String className = getParamValue(currentLine);
           // The method name is taken from the line after the opening tag, which is consumed here
           // and so never echoed; e.g. `<effector x="a.B"` followed by `y="run"` gives `<action
           // classname="a.B" methodname="run" >`.
           String nextLine = br.readLine();
           String methodName = getParamValue(nextLine);
           output.println("<action classname=\"" + className + "\" methodname=\"" + methodName + "\" >");
       }
       else if(currentLine.indexOf("</effector") >= 0)
       {
           output.println("</action>");
       }
       else
       {
           output.println(currentLine);
       }
    }

    public static void main(String[] args) throws java.io.IOException
    {
        if(args.length < 2)
        {
            System.err.println("Usage: program input-file output-file");
            System.exit(0);
        }

        convert(new BufferedReader(new FileReader(args[0])), new PrintWriter(new FileWriter(args[1])));
    }
}
