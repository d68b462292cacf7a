/*
 * Describes a call target as a class name, an optional method name and an ordered list of Argument
 * objects, and renders it as full, short or alias-resolved text. The full text from toString is
 * cached and is the basis of equals and hashCode. getPair lazily builds a ClassAndMemberPair from
 * the names and the argument types. Every setter, and addArgument, calls setModified, which drops
 * both cached values so they are rebuilt on next use. doRecursive lets a RecursiveOperation visit
 * the reference and then each argument in list order.
 */
package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.ClassAndMemberPair;

import java.io.Serializable;
import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Reference implements Serializable, Cloneable {

    private String className;
    private String methodName;
    private transient Member member; // not saved when saving 
    private List arguments = new ArrayList();
    private boolean isStatic = false;
    /**
     * Cached result of toString and its hash; a null text means the cache is stale and calc must
     * rebuild both.
     */
    private String calcToString = null;
    private int calcHashCode =- 1;
    /**
     * Built lazily by getPair and reset to null by setModified.
     */
    private ClassAndMemberPair pair = null;
    public int fKindId = -1;
    public int fMethodIndex = -1;

    public Reference(){
    }

    public Reference(String className,
                     String methodName){
        this.className  = className;
        this.methodName = methodName;

    }

    public void addArgument(Argument argumentName){
        arguments.add(argumentName);
        setModified();
    }
    /**
     * Rebuilds the text and hash only after setModified or clone has cleared the text, so repeated
     * equals and hashCode calls reuse the same string.
     */
    private final void calc() {
        if (calcToString == null) {
            calcToString = toString();
            calcHashCode = calcToString.hashCode();
        }
    }

    /**
     * Gives the copy a fresh list of cloned arguments, so editing the copy's arguments leaves the
     * original's untouched; with no arguments, the copy keeps the same cached pair object from the
     * shallow clone.
     */
    public Object clone() throws CloneNotSupportedException{
        Reference ref = (Reference)super.clone();
        ref.arguments = new ArrayList();

        for( Iterator it = getArguments(); it.hasNext(); ){
            Argument arg = (Argument)it.next();
            ref.addArgument((Argument)arg.clone());

        }


        // Clears the copied text cache so the copy builds its own string.
        ref.calcToString = null;
        ref.calcHashCode = -1;

        return ref;

    }
    /**
     * Visits this reference before its arguments, in list order.
     */
    void doRecursive(RecursiveOperation operation) {
        operation.operateOnReference(this);
        for( Iterator it = getArguments(); it.hasNext(); ){
            Argument arg = (Argument)it.next();
            arg.doRecursive(operation);
        }

    }
    /**
     * Overidden to allow compariston to another method reference based on the calculated toString value.
     */
    public boolean equals(Object obj) {
        // References are equal when their full text matches; member, isStatic, kind id and method
        // index are not in that text, so references differing only in those compare equal.
        if (!(obj instanceof Reference))
            return false;
        return ((Reference)obj).getCalculatedToString().equals(getCalculatedToString());
    }
    /**
     * Collects each argument's type in list order; an empty list gives an empty array.
     */
    public String[] getArgumentTypes(){
        String[] ret = new String[arguments.size()];
        int i = 0;
        for( Iterator it = arguments.iterator(); it.hasNext(); ){
            ret[i] = ((Argument)it.next()).getType();
            i++;
        }
        return ret;

    }
    public java.util.Iterator getArguments(){
        return arguments.iterator();
    }

    public java.util.List getArgumentsList(){
        return arguments;
    }

    public final String getCalculatedToString() {
        calc();
        return calcToString;
    }


    public String getClassName(){
        return className;
    }

    public int getKindId(){
        return fKindId;
    }

    public java.lang.reflect.Member getMember(){
        return member;
    }

    public int getMethodIndex(){
        return fMethodIndex;
    }

    public String getMethodName(){
        return methodName;
    }

    public int getNumberOfArguments(){
        return arguments.size();
    }

    /**
     * Built from the class name, the method name and each argument type in order, then kept until
     * a setter invalidates it.
     */
    public ClassAndMemberPair getPair(){
        if (pair==null) { // need to calc it
            pair = new ClassAndMemberPair(getClassName(), getMethodName());
            for ( Iterator en=getArguments(); en.hasNext();) {
                Argument a = (Argument)en.next();
                pair.addParam(a.getType());
            }
        }

        return pair;
    }

    public boolean hasArguments(){
        return (getNumberOfArguments() > 0);
    }

    public int hashCode() {
        calc();
        return calcHashCode;
    }

    public boolean isConstructor(){
        return getPair().isConstructor();
    }

    public boolean isItStatic(){
        return isStatic;
    }

    /**
     * A null list is ignored, yet the caches are still cleared.
     */
    public void setArguments(java.util.List args){
        if (args!=null) { // only allow non-null setting!
            this.arguments = args;
        }
        setModified();
    }

    public void setClassName(String nameOfClass){
        className = nameOfClass;
        setModified();
    }

    public void setIsStatic(boolean b){
        isStatic = b;
        setModified();
    }

    public void setKindId(int kindId){
        fKindId = kindId;
        setModified();
    }

    public void setMember(java.lang.reflect.Member memberName){
        member = memberName;
        setModified();
    }

    public void setMethodIndex(int index){
        fMethodIndex = index;
        setModified();
    }

    public void setMethodName(String m){
        methodName = m;
        setModified();
    }

    private void setModified () {
        pair = null; // recalc when asked
        this.calcToString = null; // recalc when asked
    }

    /**
     * Drops the package prefix from the class name: with class "a.b.Call", method "run" and
     * arguments x and y, the result is "Call.run( x , y )". A name whose only dot is at index 0
     * keeps it, since the cut needs a dot past index 0.
     */
    public String toShortString(){
        String ss = className;
        if (ss!=null) {
            int jj = ss.lastIndexOf(".");
            if (jj>0 && jj<ss.length()) {
                ss = ss.substring(jj+1);
            }
        }

        if (methodName!=null && methodName.length()>0) {
            ss += "."+methodName;
        }

        if (getNumberOfArguments()>0) {
            ss += "( ";

            for( int i = 0; i < arguments.size(); i++ ){
                if (i>0) ss += " , ";
                ss += ((Argument)arguments.get(i)).toShortString();
            }
            ss +=" )";
        }
        return ss;
    }

    /**
     * Starts from the resolver's alias for the pair or, when there is none, from the pair's short
     * form without parameters.
     */
    public String toShortString(AliasResolver resolver){
        ClassAndMemberPair pair = getPair();
        String ss = resolver.getAlias(pair);
        boolean hasSmarterAliasing = false;
        if (ss==null) {
            ss = pair.toShortString(false); // false arg means not to append the Params
        }



        // Each argument's short text replaces the first "{n}" placeholder, with n counting from 1:
        // alias "Add {1} to {2}" with arguments x and y becomes "Add x to y".
        if (getNumberOfArguments()>0) {

            for( int i = 0; i < arguments.size(); i++ ){
                String arg = ((Argument)arguments.get(i)).toShortString(resolver);
                int pos;
                String match = "{"+new Integer(i+1).toString()+"}";
                pos = ss.indexOf(match);

                StringBuffer sb = new StringBuffer(30);
                String substr = "";
                pos = ss.indexOf(match); // TODO: Fix so will deal with multiple "{3}" etc in same ss
                if (pos!=-1) {
                    hasSmarterAliasing=true;

                    sb.append(ss.substring(0,pos)); //from begin to index
                    sb.append(arg); // the replaced placeholder
                    // Keeps the text after the three-character placeholder only when some follows;
                    // for "Add {1}" with the placeholder at position 4, nothing follows and substr
                    // stays empty.
                    if (pos+2<ss.length()-1) {
                        substr = ss.substring(pos+3); //from index+3 to end
                    }
                    sb.append(substr);

                    ss = sb.toString(); // set new string
                }
            }

            // When no placeholder was found, the arguments are appended in the same "( x , y )"
            // form that toShortString uses.
            if (!hasSmarterAliasing) { // didn't find any {1},{2} in the string so append them all
                ss += "( ";


                for( int i = 0; i < arguments.size(); i++ ){
                    if (i>0) ss += " , ";
                    ss += ((Argument)arguments.get(i)).toShortString(resolver);
                }
                ss +=" )";
            }

        }
        return ss;
    }

    /**
     * Full text used for equality and hashing: the class name, then ".method" when the method name
     * is non-empty, then each argument's toString inside "( " and " )" joined by " , ", as in
     * "a.B.m( x , y )".
     */
    public String toString(){
        String ss = "";

        ss = className;

        if (methodName!=null && methodName.length()>0) {
            ss += "."+methodName;
        }

        if (getNumberOfArguments()>0) {
            ss += "( ";

            for( int i = 0; i < arguments.size(); i++ ){
                if (i>0) ss += " , ";

                Object o = (Object)arguments.get(i);
                ss += o.toString();

            }

            ss +=" )";

        }

        return ss;

    }
}
