/*
 * Reads a project description from a stream or byte array and writes one back, splitting the text
 * on whitespace instead of using an XML parser. loadProject stores a reader over the decoded text
 * in the static buffer. nextToken pulls whole tags or joined text from that reader, with oldToken
 * holding a tag read ahead. parseAndCreateProjectObject walks those tokens and fills a Project.
 * The two writeXml methods emit the same layout, with each tag and value on its own line, so the
 * tokenizer can read the result again. Because buffer and oldToken are static, every load shares
 * them, and one load must finish before the next starts.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.util.LocaleManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parse a project XML file and write one. The MainClass for this parser package.
 * This class doesn't depend on XML parser; operates on simple text based parsing.
 */

public class ProjectParserMain
{
    /**
     * Reader over the text being parsed; each loadProject(byte[]) call replaces it, and only
     * nextToken reads from it.
     */
    private static BufferedReader buffer;
    private static String oldToken; // Tag read ahead by nextToken, returned on the next call.

    /**
     * Returns the directory two levels above a backslash-separated file name, with a trailing
     * slash and with backslashes turned into forward slashes. For C:\work\demo\demo.prj, cutting
     * at the last backslash leaves C:\work\demo, cutting at the one before keeps C:\work\, and the
     * result is C:/work/. A name that starts with projects, or that has fewer than two
     * backslashes, gives an empty string.
     */
    private static String absPathOfTheProject(String filename)
    {
        String absPath = "";
        final String projects = "projects";

        if(filename.startsWith(projects) == false)
        {
            int last = filename.lastIndexOf('\\');
    
            if(last > -1)
            {
                String shortName = filename.substring(0, last);
                int lastButOne = shortName.lastIndexOf('\\');
                if(lastButOne > -1)
                {
                    // Using lastButOne + 1 keeps the separator, so callers can append a relative
                    // path directly.
                    absPath = shortName.substring(0, lastButOne + 1);
                    // Replace all the backslashes with forward slashes.
                    absPath = absPath.replace('\\', '/');
                }
            }
        }
        return absPath;
    }

    /*
     * Generic interface for end users to load/write a project XML file.
     */
    public static Project loadProject(InputStream input)
        throws Exception
    {
        // Copies the whole stream one byte at a time until read returns -1; the stream is not
        // closed here, so the caller still owns it. An empty stream yields an empty array and so a
        // null project.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
        int oneByte;

        for (;;)
        {
            oneByte = input.read();
            if (oneByte == -1)
                break;               // end-of-stream
            else
                bout.write(oneByte);
        }
        return loadProject(bout.toByteArray()); 
    }

    public static Project loadProject(byte[] xmlstring)
        throws Exception
    {
        // Null or empty input gives null rather than an empty Project.
        if (xmlstring == null || xmlstring.length == 0)
            return null;
        // new String decodes with the platform default charset, the same one writeXml encodes with
        // through getBytes.
        buffer = new BufferedReader(new StringReader(new String(xmlstring)));
        return parseAndCreateProjectObject();
    }

    /*
     * Simple whitespace based tokenizer. A token is either a whole tag or
     * text; text is joined with following text until the next tag is reached.
     */
    private static String nextToken()
        throws IOException
    {
        // A whole tag is a whitespace-free word that starts with < and ends with >. Any other word
        // is joined, with single spaces, to the words after it until a tag is reached, so my rules
        // split over two lines with extra spaces comes back as my rules.
        StringBuffer sb = new StringBuffer(10);

        // A tag read ahead by an earlier call is returned first, before any more input is read.
        if (oldToken != null)
        {
            sb.append(oldToken);
            oldToken = null;
            return sb.toString();
        }
        int tmp;
        char chr;

        // Skip past white space.
        do
        {
            tmp = buffer.read();
            // If only whitespace is left before end of input, the method returns null, which ends
            // the parse loop.
            if (tmp == -1)
                return null;
            chr = (char)tmp;
        }
        while (Character.isWhitespace(chr));
        sb.append(chr);

        // Keep reading till there's a white space.
        while ( (tmp = buffer.read()) != -1)
        {
            chr = (char)tmp;

            if (Character.isWhitespace(chr))
                break;
            sb.append(chr);
        }
        // Check to see if we have captured the whole tag.
        if ( (sb.charAt(0) == '<' && sb.charAt(sb.length() - 1) == '>'))
        {}
        else
        {
            // The word is text, so one more token is read to decide whether the text goes on; this
            // recursion repeats word by word until a tag is met.
            String token = nextToken();

            // A tag ends the text and is held in oldToken, so the next call returns it instead of
            // losing it.
            if ( (token.charAt(0) == '<' && token.charAt(token.length() - 1) == '>'))
                oldToken = token;
            else
            {
                // More text is joined with a single space, whatever whitespace separated the words
                // in the input.
                sb.append(' ');
                sb.append(token);
                oldToken = null;
            }
        }
        return sb.toString();
    }

    /**
     * Reads tokens until nextToken returns null, and for each recognised opening tag sets the
     * matching Project field from the token after it. Tag matching ignores case, except for
     * <ruleset> and </ruleset>. Closing tags and unknown tags such as <project> or
     * <supported-locales> fall through and are skipped.
     */
    private static Project parseAndCreateProjectObject()
        throws IOException
    {
        Project project = new Project();
        // The name is kept after <prj-name> because relative directory and classpath values are
        // resolved against it, so <prj-name> must come before those tags.
        String name = "";
        // Fields of the ruleset being read; they are collected until </ruleset> and then handed to
        // the project together.
        String currentRuleset = "";
        String currentRulesetGuid = "";
        String currentRulesetComment = "";
        String token;

        // Each branch consumes its own value token, so the next pass starts at the closing tag,
        // which no branch matches.
        while ( (token = nextToken()) != null)
        {
            if (token.equalsIgnoreCase("<prj-name>"))
            {
                name = nextToken();
                project.setName(name);
            }
            else if (token.equalsIgnoreCase("<prj-guid>"))
            {
                String guid = nextToken();
                project.setGUID(guid);
            }
            else if (token.equalsIgnoreCase("<prj-version>"))
            {
                String nextToken = nextToken();
                project.setVersionNumber(nextToken);
            }
            else if (token.equalsIgnoreCase("<prj-author>"))
            {
                String nextToken = nextToken();
                // For an empty element, where <prj-author> is directly followed by </prj-author>,
                // nextToken returns the closing tag itself, and it becomes an empty author. The
                // comment tag is handled the same way.
                if (nextToken.startsWith("</"))
                	nextToken = "";
                project.setAuthorName(nextToken);
            }
            else if (token.equalsIgnoreCase("<ruleset-dir>"))
            {
            	String nextToken = nextToken();
                // A value containing ':', such as C:/rules, is kept as written; any other value
                // gets the prefix from absPathOfTheProject. For a project name without backslashes
                // that prefix is empty, so rules stays rules.
                String absPath = absPathOfTheProject(name + ".prj");
                // A ':' marks an absolute path; otherwise it is relative to the project.
                if (nextToken.indexOf(':') > -1)
                	project.setRulesetDir(nextToken);
                else
                	project.setRulesetDir(absPath + nextToken);
            }
            else if (token.equalsIgnoreCase("<prj-comment>"))
            {
            	String nextToken = nextToken();
                if (nextToken.startsWith("</"))
                	nextToken = "";
                project.setProjectComment(nextToken);
            }
            else if (token.equalsIgnoreCase("<prj-classpath>"))
            {
            	String nextToken = nextToken();
                // Same absolute-or-relative rule as the ruleset directory.
                String absPath = absPathOfTheProject(name + ".prj");
                // A ':' marks an absolute path; otherwise it is relative to the project.
                if (nextToken.indexOf(':') > -1)
                	project.setProjectClasspath(nextToken);
                else
                	project.setProjectClasspath(absPath + nextToken);
            }
            else if(token.equalsIgnoreCase("<viewing-ruleset>"))
            {
                String nextToken = nextToken();
                project.setViewingRuleset( nextToken );
            }
            else if(token.equalsIgnoreCase("<ruleset-name>"))
            {
                currentRuleset = nextToken();
            } else if(token.equalsIgnoreCase("<ruleset-comment>"))
            {
                currentRulesetComment = nextToken();
            } else if(token.equalsIgnoreCase("<ruleset-guid>"))
            {
                currentRulesetGuid = nextToken();
            } 
            else if(token.equalsIgnoreCase("<viewing-locale>"))
            {
                String nextToken = nextToken();
                project.setViewingLocale( nextToken );
            } 
            else if (token.equalsIgnoreCase("<locale>"))
            {
            	// Each <locale> adds one entry; the enclosing <supported-locales> tag itself is
            	// ignored.
            	project.addLocale( nextToken() );
            }
            else if(token.equals("<ruleset>"))
            {
            } else if(token.equals("</ruleset>"))
            {
                // Adds the collected ruleset, then resets all three fields so that a ruleset
                // lacking a guid or comment gets empty strings rather than the previous ruleset's
                // values.
                project.addRuleset(currentRuleset, currentRulesetGuid, currentRulesetComment);
                currentRuleset = "";
                currentRulesetGuid = "";
                currentRulesetComment = "";
            }
        }
        // A file with no <locale> entries still ends up with the default locale's string form.
        if (project.getSupportedLocales().length == 0)
        	project.addLocale( LocaleManager.DEFAULT_LOCALE.toString() );
        return project;
    }

    /**
     * Both writeXml methods write this version, whatever <prj-version> the project was loaded
     * with.
     */
    private final static String VERSION_NUMBER = "2.0";

    /**
     * Builds the whole project text in memory and returns its bytes, or null for a null project.
     * The name and version are always written; guid, author, comment, classpath, viewing ruleset
     * and viewing locale are written only when non-empty; then come the rulesets and the supported
     * locales.
     */
    public static byte[] writeXml(Project project)
        throws Exception
    {
        if (project == null)
            return null;

        StringBuffer sb = new StringBuffer(10);
        sb.append("<project>\n\n");

        // Each tag and its value go on separate lines so the whitespace tokenizer sees the tag as
        // one token; <prj-name>x</prj-name> on one line would be read as a single unknown tag.
        sb.append("<prj-name>\n");
        sb.append(project.getName());
        sb.append("\n");
        sb.append("</prj-name>\n\n");

        // The guid is optional; an empty or null one is left out, and the loader then never calls
        // setGUID.
        String guid = project.getGUID();
        if (guid != null && guid.length() != 0)
        {
            sb.append("<prj-guid>\n");
            sb.append(project.getGUID());
            sb.append("\n");
            sb.append("</prj-guid>\n\n");
        }

        sb.append("<prj-version>\n");
        sb.append(VERSION_NUMBER);
        sb.append("\n");
        sb.append("</prj-version>\n\n");

        String author = project.getAuthorName();
        if (author != null && author.length() != 0)
        {
            sb.append("<prj-author>\n");
            sb.append(author);
            sb.append("\n");
            sb.append("</prj-author>\n\n");
        }
        String comment = project.getProjectComment();
        if (comment != null && comment.length() != 0)
        {
            sb.append("<prj-comment>\n");
            sb.append(comment);
            sb.append("\n");
            sb.append("</prj-comment>\n\n");
        }

        String classpath = project.getProjectClasspath();
        if (classpath != null && classpath.length() != 0)
        {
            sb.append("<prj-classpath>\n");
            sb.append(classpath);
            sb.append("\n");
            sb.append("</prj-classpath>\n\n");
        }
        String viewingRuleset = project.getViewingRuleset();
        if (viewingRuleset != null && viewingRuleset.length() != 0)
        {
            sb.append("<viewing-ruleset>\n");
            sb.append(viewingRuleset);
            sb.append("\n");
            sb.append("</viewing-ruleset>\n\n");
        }
        Map rulesetNameVsComment = project.getRulesetNameVsComment();
        Map rulesetNameVsGuid = project.getRulesetNameVsGuid();
    	// Rulesets are written in the project's user order. Guid and comment are looked up by name
    	// and left out when missing or empty, and the loader turns those back into empty strings.
    	List rulesetNameList = project.getRulesetNamesInUserOrder();
        rulesetNameVsComment.entrySet().iterator();

        for(int i=0; i < rulesetNameList.size(); i++)
        {
            String key = (String) rulesetNameList.get(i);
        	String value = (String) rulesetNameVsComment.get( key );
        	String rsGuid = (String) rulesetNameVsGuid.get( key );

            sb.append("<ruleset>\n\n");

            sb.append("<ruleset-name>\n");
            sb.append(key);
            sb.append("\n");
            sb.append("</ruleset-name>\n");
            sb.append("\n");

            if (rsGuid != null && !rsGuid.equals(""))
            {
                sb.append("<ruleset-guid>\n");
                sb.append(rsGuid);
                sb.append("\n");
                sb.append("</ruleset-guid>\n");
                sb.append("\n");
            }

            if (value != null && !value.equals(""))
            {
                sb.append("<ruleset-comment>\n");
                sb.append(value);
                sb.append("\n");
                sb.append("</ruleset-comment>\n");
            }
            sb.append("\n</ruleset>\n\n");
        } 

        // Save locale details.
        String viewingLocale = project.getViewingLocale();
        if (viewingLocale != null && viewingLocale.length() != 0)
        {
            sb.append("<viewing-locale>\n");
            sb.append(viewingLocale);
            sb.append("\n");
            sb.append("</viewing-locale>\n\n");
        }
        // The <supported-locales> wrapper is written even when there are no locales; the loader
        // ignores it and reads only the <locale> entries.
        Locale[] supportedLocales = project.getSupportedLocales();
        sb.append("<supported-locales>\n\n");
        for (int i = 0; i < supportedLocales.length; i++)
        {
            sb.append("<locale>\n");
            sb.append(supportedLocales[i].toString());
            sb.append("\n");
            sb.append("</locale>\n");
            sb.append("\n");
        }
        sb.append("\n</supported-locales>\n\n");

        sb.append("\n</project>");
        String prjString = sb.toString();
        prjString.trim();
        // getBytes uses the platform default charset, matching how loadProject decodes the bytes.
        return prjString.getBytes();
    }

    /**
     * Writes the same layout as the byte-array version straight to the given writer; a null
     * project writes nothing and leaves the writer open.
     */
    public static void writeXml(Project project, Writer writer)
        throws Exception
    {
        if (project == null)
            return;

        // This wrapper is closed at the end, which also closes the caller's writer.
        BufferedWriter out = new BufferedWriter( writer );
        out.write("<project>\n\n");

        out.write("<prj-name>\n");
        out.write(project.getName());
        out.write("\n");
        out.write("</prj-name>\n\n");

        String guid = project.getGUID();
        if (guid != null && guid.length() != 0)
        {
            out.write("<prj-guid>\n");
            out.write(project.getGUID());
            out.write("\n");
            out.write("</prj-guid>\n\n");
        }

        out.write("<prj-version>\n");
        out.write(VERSION_NUMBER);
        out.write("\n");
        out.write("</prj-version>\n\n");

        String author = project.getAuthorName();
        if (author != null && author.length() != 0)
        {
            out.write("<prj-author>\n");
            out.write(author);
            out.write("\n");
            out.write("</prj-author>\n\n");
        }
        String comment = project.getProjectComment();
        if (comment != null && comment.length() != 0)
        {
            out.write("<prj-comment>\n");
            out.write(comment);
            out.write("\n");
            out.write("</prj-comment>\n\n");
        }

        String classpath = project.getProjectClasspath();
        if (classpath != null && classpath.length() != 0)
        {
            out.write("<prj-classpath>\n");
            out.write(classpath);
            out.write("\n");
            out.write("</prj-classpath>\n\n");
        }
        String viewingRuleset = project.getViewingRuleset();
        if (viewingRuleset != null && viewingRuleset.length() != 0)
        {
            out.write("<viewing-ruleset>\n");
            out.write(viewingRuleset);
            out.write("\n");
            out.write("</viewing-ruleset>\n\n");
        }
        Map rulesetNameVsComment = project.getRulesetNameVsComment();
        Map rulesetNameVsGuid = project.getRulesetNameVsGuid();
    	List rulesetNameList = project.getRulesetNamesInUserOrder();
        rulesetNameVsComment.entrySet().iterator();

        for(int i=0; i < rulesetNameList.size(); i++)
        {
            String key = (String) rulesetNameList.get(i);
        	String value = (String) rulesetNameVsComment.get( key );
        	String rsGuid = (String) rulesetNameVsGuid.get( key );

            out.write("<ruleset>\n\n");

            out.write("<ruleset-name>\n");
            out.write(key);
            out.write("\n");
            out.write("</ruleset-name>\n");
            out.write("\n");

            if (rsGuid != null && !rsGuid.equals(""))
            {
                out.write("<ruleset-guid>\n");
                out.write(rsGuid);
                out.write("\n");
                out.write("</ruleset-guid>\n");
                out.write("\n");
            }

            if (value != null && !value.equals(""))
            {
                out.write("<ruleset-comment>\n");
                out.write(value);
                out.write("\n");
                out.write("</ruleset-comment>\n");
            }
            out.write("\n</ruleset>\n\n");
        } 

        // Save locale details.
        String viewingLocale = project.getViewingLocale();
        if (viewingLocale != null && viewingLocale.length() != 0)
        {
            out.write("<viewing-locale>\n");
            out.write(viewingLocale);
            out.write("\n");
            out.write("</viewing-locale>\n\n");
        }
        Locale[] supportedLocales = project.getSupportedLocales();
        out.write("<supported-locales>\n\n");
        for (int i = 0; i < supportedLocales.length; i++)
        {
            out.write("<locale>\n");
            out.write(supportedLocales[i].toString());
            out.write("\n");
            out.write("</locale>\n");
            out.write("\n");
        }
        out.write("\n</supported-locales>\n\n");

        out.write("\n</project>");
        out.close();
    }
}
