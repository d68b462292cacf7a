package com.melsanix.qrules.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * A method for converting older Qrules ruleset files to ruleset files
 * compatible with Qrules 1.0. There is more info in the main method.
 * 
 */
public class RulesetVersionConverter{
    
    /**
     * Converts an input xml ruleset in the old version to an output xml
     * ruleset that is 1.0 compatible. 
     * 
     * @param input - The input reader from which to copy the xml.
     * @param output - The output writer to write the new 1.0 version to
     * @throws IOException Thrown by the reader if there is a problem.
     */
    public static void convert(Reader input, Writer output) throws IOException{
	BufferedReader br;
	if(input instanceof BufferedReader){
	    br = (BufferedReader) input;
	} else {
	    br = new BufferedReader(input);
	}
	
	String currLine;
	// Handlers may read more lines from br to finish a multi-line element, so this loop resumes
	// after the last line any handler consumed.
	while((currLine = br.readLine()) != null){
	    handleLine(currLine, 0, br, output);
	}
	// The writer is closed here, so callers must not write to it afterwards. The reader is left
	// open.
	output.close();
    }
    
    /**
     * Takes the whole "<argument ... />" text. Everything before "value=" is kept, and the rest
     * becomes a primitive. For example, <argument name="x" value="1" /> becomes <argument name="x"
     * > <simpleexp> <primitive value="1" /> </simpleexp> </argument>, with line breaks and tabs.
     */
    private static String convertArgument(String oldArgument){
	int val = oldArgument.indexOf("value=");
	if(val < 0) throw new IllegalArgumentException("Attribute value is " +
	    "REQUIRED for element argument " + oldArgument);
	    
	StringBuffer ret = new StringBuffer(oldArgument.substring(0, val));
	ret.append(">\n\t  <simpleexp> <primitive ");
	ret.append(oldArgument.substring(val));
	ret.append(" </simpleexp>\n\t</argument>");
	
	return ret.toString();
    }
    
    private static String convertSimpleFact(String oldFact){
	StringBuffer ret = new StringBuffer();
	int cl = oldFact.indexOf("name=");
	
	//store the name of the classtype for later division
	if(cl < 0) throw new IllegalArgumentException(
	    "Attribute name is REQUIRED for element simplefact " 
	    + oldFact);
	
	// The offset 6 skips name=" and expects the value to be double-quoted directly after the
	// equals sign.
	String className = oldFact.substring(
	    cl + 6, oldFact.indexOf("\"", cl + 6));
	
	//search for new slots
	int slotStart = 0, slotEnd = 0;
	// Each "<slot ... />" becomes a separate simplefact. A fact with no slots produces an empty
	// string.
	while((slotStart = oldFact.indexOf("<slot", slotEnd)) >= 0){
	    slotEnd = oldFact.indexOf("/>", slotStart);
	    ret.append(convertSlot(
		oldFact.substring(slotStart, slotEnd + 2), className));
	}
	
	return ret.toString();
    }   
    
    private static String convertSlot(String slot, String className){
	int nameIndex = slot.indexOf("name=");
	int compIndex = slot.indexOf("type=");
	int valIndex = slot.indexOf("value=");
	
	//handle name, copm, and val respectively
	if(compIndex < 0 || nameIndex < 0 || valIndex < 0) 
	    throw new IllegalArgumentException(
	    "Attribute missing for element slot " + slot);
	
	String comp, mName, val;
	// The offset 6 skips type=" and name=", and 7 skips value=". Only the first occurrence of each
	// attribute is read.
	comp = slot.substring(compIndex + 6, slot.indexOf("\"", compIndex + 6));
	mName = slot.substring(nameIndex + 6, slot.indexOf("\"", nameIndex + 6));
	val = slot.substring(valIndex + 7, slot.indexOf("\"", valIndex + 7));
	
	//format fact
	StringBuffer sb = new StringBuffer("<simplefact comparator=\"" 
	    + comp + "\" >\n\t<lvalue> " + " <simpleexp>\n");
	
	sb.append("\t  <reference class=\"" 
	    + className + "\" method=\"" + mName + "\" />\n"
	    + "\t</simpleexp>  </lvalue>\n");
	
	sb.append("\t<rvalue>  <simpleexp>\n");
	sb.append("\t  <primitive value=\"" + val + "\" />\n");
	sb.append("\t</simpleexp>  </rvalue>\n</simplefact>\n");
	
	return sb.toString();
    }
    
    private static void handleArgumentChange(String line, int start, 
	BufferedReader br, Writer output)
	    throws IOException{
	    
	int end = line.indexOf("/>", start);
	// A result of -1 means "/>" is not on this line.
	if(end <=0){//argument continues to next line - accumulate until closed
	    StringBuffer sb = new StringBuffer();
	    sb.append(line.substring(start));
	    do{
		line = br.readLine();
		end = line.indexOf("/>");
		if(end >= 0){ 
		    sb.append(line.substring(0, end + 2));
		    output.write(convertArgument(sb.toString()));
		    break;
		}
		// Continuation lines are joined with no separator, so line breaks inside the element are
		// dropped.
		sb.append(line);
	    } while(true);
	} else { //argument is on one line
	    output.write(convertArgument(line.substring(start, end + 2)));    
	}//end one-line argument
	
	// Here line is the line that held "/>", and end is relative to it. Text after the element is
	// scanned again.
	handleLine(line, end + 2, br, output);
    }
    
    private static void handleLine(String currLine, int start, BufferedReader br,
	Writer output)
	    throws IOException{
	    
	int i;
	// Only the first kind found is handled, in this order: simplefact, argument, then dtd. Later
	// matches on the line are handled by recursion from the end of that match.
	if((i = currLine.indexOf("<simplefact", start)) >= 0){
	    output.write(currLine.substring(start, i)); //write the non-Simplefacts
	    handleSimpleFactChange(currLine, i, br, output);
	} else if ((i = currLine.indexOf("<argument", start)) >= 0){
	    output.write(currLine.substring(start, i));
	    handleArgumentChange(currLine, i, br, output);
	} else if ((i = currLine.indexOf("qrules.dtd", start)) >= 0){
	    output.write(currLine.substring(start, i));
	    output.write("qrules1.0.dtd");
	    // 10 is the length of "qrules.dtd".
	    handleLine(currLine, i + 10, br, output);
	} else { //There is no relevant text for this line
	    // A newline is written only here, once the rest of the line has no more matches.
	    output.write(currLine.substring(start) + "\n"); //add the line
	}
    }
    
    private static void handleSimpleFactChange(String line, int start, 
	BufferedReader br, Writer output)
	    throws IOException{
	
	int end = line.indexOf("</simplefact>", start);
	if(end <=0){//simplefact continues to next line - accumulate until closed
	    StringBuffer sb = new StringBuffer();
	    sb.append(line.substring(start));
	    do{
		line = br.readLine();
		end = line.indexOf("</simplefact>");
		if(end >= 0){ 
		    sb.append(line.substring(0, end + 13));
		    output.write(convertSimpleFact(sb.toString()));
		    break;
		}
		sb.append(line);
	    } while(true);
	} else { //only one simplefact on this line
	    output.write(convertSimpleFact(line.substring(start, end + 13)));    
	}//end one-line simplefact
	
	handleLine(line, end + 13, br, output);
    }
    
    /**
     * The main method - with two arguments indicates input and output
     * files, respectively, in that order. Just thows the exception
     * if there is any.
     */
    public static void main(String args[]) throws IOException{
	if(args.length < 2){ //Not enough arguments
	    System.err.println("Usage: program input-file output-file");
	    // A missing argument exits with status 0 after printing usage.
	    System.exit(0);
	}
	
	//Open the Reader and the Writer and just convert it!
	FileReader fr = new FileReader(args[0]);
	BufferedWriter bw = new BufferedWriter(new FileWriter(args[1]));
	
	convert(fr, bw);
    }
    
}
