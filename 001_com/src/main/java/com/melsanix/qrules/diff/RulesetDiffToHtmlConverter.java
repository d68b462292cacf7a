/*
 * Writes the HTML for a ruleset comparison to a PrintWriter and supplies the table, row, cell,
 * font and link helpers that subclasses build on. print stores the writer and locale, then emits a
 * page header, one table of ruleset properties and a footer. Each property's text comes from the
 * RulesetDiff at rulesetPos, and its row gets colorCode as background when the diff marks it
 * modified. The helpers all write to the out field, so print must set it before any of them run.
 */
package com.melsanix.qrules.diff;

import com.melsanix.qrules.aliases.AliasHelper;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.util.LocaleManager;

import java.io.File;
import java.io.PrintWriter;

/**
 *
 * Class to convert a ruleset diff
 * to HTML.
 */
public class RulesetDiffToHtmlConverter {

    /**
     * Non-breaking space entity, used as content for otherwise empty cells and, repeated, as
     * padding.
     */
    protected static String blank = "&nbsp;";
    public static final String RED = "ff7c7c";
    public static final String YELLOW = "fff9c5";
    protected static String TOP = "Top";

    private RulesetDiff differ;
    protected AliasSet[] aSets;
    protected int rulesetPos = 0;
    protected PrintWriter out;
    /**
     * Background hex for changed rows, with no leading '#'; it can be replaced through
     * setColorCode before printing.
     */
    protected String colorCode = RED;
    /**
     * Used until print replaces it with the caller's locale code.
     */
    protected String localeCode = LocaleManager.DEFAULT_LOCALE.toString();
    private Ruleset rs;

    public RulesetDiffToHtmlConverter(){}

    public RulesetDiffToHtmlConverter(RulesetDiff differ,AliasSet[] aSets,int rulesetPos){
	this.differ = differ;
	this.aSets = aSets;
	this.rulesetPos =rulesetPos;
    }

    /**
     * Concatenates i copies of the blank entity; zero or a negative count gives an empty string.
     */
    protected String blanks(int i){
        StringBuffer sb = new StringBuffer();
        for(int j =0;j<i;j++){
	    sb.append(blank);
        }

	return sb.toString();
    }

    /**
     * Puts the text inside bold and the standard font tags as given, without escaping.
     */
    protected String bold(String aString){
	return new StringBuffer(String.valueOf(startFont())).append("<b>").append(aString).append("</b>").append(endFont()).toString();
    }

    protected String emphasis(String aString) {
	return new StringBuffer("<b><font face=\"Verdana, Arial, Helvetica, sans-serif \" size=\"3\" color=\"0000FF\"  >").append(aString).append("</font></b>").toString();
    }

    protected String endFont(){
        return "</font>";
    }

    protected void endRow(){
	out.println("</tr>");
    }

    protected void endTable(){
	out.println("</table>");
    }

    protected String heading(String aString){
	return new StringBuffer("<font face=\"Verdana, Arial, Helvetica, sans-serif \" size=\"3\" color=\"FF0000\" >").append(aString).append("</font>").toString();
    }

    /**
     * Targets the anchor named by the text itself: hyperLink("Top") gives <a href="#Top" >Top</a>,
     * which matches printAnchor("Top").
     */
    protected String hyperLink(String aString){
	return hyperLink(aString,new StringBuffer("#").append(aString).toString());
    }

    protected String hyperLink(String aString,String link){
	return new StringBuffer("<a href=\"").append(link).append("\" >").append(aString).append("</a>").toString();
    }

    /**
     * The static alias link flag is on only while the overview is written, and it is turned off
     * again after the footer.
     */
    public void print(PrintWriter out,String localeCode){
	AliasHelper.linkDefinitions = true;
	this.out = out;
	this.localeCode = localeCode;
	printHeader();
	printRulesetOverView();
	printFooter();
	AliasHelper.linkDefinitions = false;
    }

    protected void printAnchor(String aString){
        out.println(new StringBuffer("<a name=\"").append(aString).append("\"> </a>").toString());
    }

    protected void printBreak(){
	out.println("<br>");
    }

    protected void printColoredTableRow(String name, String value,String color,String align){
	startColoredRow(color);
	printTableCell(name,"90",align);
	printTableCell(value,align);
	endRow();
    }

    /**
     * Only the first cell gets the fixed width of 90; the other cells take the rest of the table
     * width.
     */
    protected void printColoredTableRow(String[] array,String color,String align){
	startColoredRow(color);
	for(int i =0; i< array.length ; i++){
	    if(i == 0)
		printTableCell(array[i],"90",align);
	    else
		printTableCell(array[i],align);
	}
	endRow();
    }

    protected void printFooter(){
        out.println("</body>");
	out.println("</html>");
    }

    protected void printHeader(){
	out.println("<html><title>Ruleset</title>");
	out.println("<body>");
    }


    protected void printLineSeperator(){
	printBreak();
    }

    /**
     * Pushes the Top link to the right with 100 non-breaking spaces in front of it.
     */
    protected void printLinkToTop(){
	out.print(blanks(100));
	out.print(bold(hyperLink(TOP)));
	printBreak();
    }

    /**
     * The image path is resolved against the process's working directory, so the result depends on
     * where the program was started.
     */
    protected String printMarker(){
	File f = new File("images/blanktriangle.gif");
	String absolutePath = f.getAbsolutePath();
	return new StringBuffer("<img SRC=\"File:///").append(absolutePath).append("\">").toString();
    }

    /**
     * The four counts are written unescaped, while the effective value and the grouping reason are
     * escaped; the grouping reason is shown under the label Comments.
     */
    protected void printRulesetOverView(){
	startTable();
	
	String flowCount = differ.valueOfProperty("No. of Flows",rulesetPos);
	if(differ.isModified("No. of Flows"))
	    printColoredTableRow(bold("No. of Flows"),flowCount,colorCode,"left");
	else
	    printTableRow(bold("No. of Flows"),flowCount,"left");

	String tasksCount = differ.valueOfProperty("No. of Tasks",rulesetPos);
	if(differ.isModified("No. of Tasks"))
	    printColoredTableRow(bold("No. of Tasks"),tasksCount,colorCode,"left");
	else
	    printTableRow(bold("No. of Tasks"),tasksCount,"left");

	String decisionsCount = differ.valueOfProperty("No. of Decisions",rulesetPos);
	if(differ.isModified("No. of Decisions"))
	    printColoredTableRow(bold("No. of Decisions"),decisionsCount,colorCode,"left");
	else
	    printTableRow(bold("No. of Decisions"),decisionsCount,"left");

	String rulesCount = differ.valueOfProperty("No. of Rules",rulesetPos);
	if(differ.isModified("No. of Rules"))
	    printColoredTableRow(bold("No. of Rules"),rulesCount,colorCode,"left");
	else
	    printTableRow(bold("No. of Rules"),rulesCount,"left");

	String effectString = escapeHtml(differ.valueOfProperty("Effective",rulesetPos));
	if(differ.isModified("Effective"))
	    printColoredTableRow(bold("Effective"),effectString,colorCode,"left");
	else
	    printTableRow(bold("Effective"),effectString,"left");

	String comments = escapeHtml(differ.valueOfProperty("Grouping Reason",rulesetPos));
	if(differ.isModified("Grouping Reason"))
	    printColoredTableRow(bold("Comments"),comments,colorCode,"left");
	else
	    printTableRow(bold("Comments"),comments,"left");

	endTable();
    }

    /**
     * Same entity mapping as in RuleDiffToHtmlConverter: ampersand, angle brackets and both quote
     * marks become entities, and null is returned as null.
     */
    private static String escapeHtml(String s){
	if (s == null) return s;
	StringBuffer sb = new StringBuffer(s.length());
	for (int k = 0; k < s.length(); k++) {
	    char c = s.charAt(k);
	    switch (c) {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    /**
     * Content goes in unescaped inside the standard font, so callers escape model text first.
     */
    protected void printTableCell(String string,String align){
	out.println(new StringBuffer("<td valign=\"top\"><div align=\"").append(align).append("\">").append(startFont()).append(string).append(endFont()).append("</div></td>").toString());
    }

    protected void printTableCell(String string,String width, String align){
        out.println(new StringBuffer("<td width=\"").append(width).append("\" valign=\"top\"><div align=\"").append(align).append("\">").append(startFont()).append(string).append(endFont()).append("</div></td>").toString());
    }

    protected void printTableRow(String name, String value,String align){
	startRow();
	printTableCell(name,"90",align);
	printTableCell(value,align);
	endRow();
    }

    protected void printTableRow(String[] array,String align){
	startRow();
	for(int i =0; i< array.length ; i++){
	    if(i == 0)
		printTableCell(array[i],"90",align);
	    else
		printTableCell(array[i],align);
	}
	endRow();
    }

    /**
     * Prints length underscores inside the standard font; zero gives just the empty font pair.
     */
    protected void printUnderscore(int length){
	String string = "";
        for(int i= 0; i< length; i++){
            string =new StringBuffer(String.valueOf(string)).append("_").toString();
	}
	out.println(new StringBuffer(String.valueOf(startFont())).append(string).append(endFont()).toString());
    }

    public void setColorCode(String colorCode){
	this.colorCode = colorCode;
    }

    /**
     * Opens a row with bgcolor set to the given hex, so RED yields bgcolor="ff7c7c".
     */
    protected void startColoredRow(String colorCode){
	out.println(new StringBuffer("<tr align=\"left\" valign=\"top\" bgcolor=\"").append(colorCode).append("\">").toString());
    }

    protected String startFont(){
        String font = "<font face=\"Verdana, Arial, Helvetica, sans-serif \" size=\"2\">";
        return font;
    }

    protected void startRow(){
	out.println("<tr align=\"left\" valign=\"top\">");
    }

    protected void startTable(){
        out.println("<table width=\"100%\" border=\"0\">");
    }

    /**
     * These four target builders all return the name prefixed with '#', the same href that
     * hyperLink(aString) forms.
     */
    protected String targetLinkForDecision(String aString){
        return new StringBuffer("#").append(aString).toString();
    }

    protected String targetLinkForFlow(String aString){
	return new StringBuffer("#").append(aString).toString();
    }

    protected String targetLinkForRule(String aString){
	return new StringBuffer("#").append(aString).toString();
    }

    protected String targetLinkForTask(String aString){
        return new StringBuffer("#").append(aString).toString();
    }
}
