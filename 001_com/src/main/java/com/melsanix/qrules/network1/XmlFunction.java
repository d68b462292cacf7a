/*
 * Base for functions that read values from an XML element. Construction fixes a name, a return
 * type name and its numeric type id. Argument types may be set once, either from an array or from
 * an XML reference. Subclasses implement invoke and can use parseValue to convert element text to
 * the return type, and getElementText and setElementText to read and write an element's text. They
 * can also call setOptimized to mark the function pure, which isPure reports.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.XmlReference;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XmlFunction implements  XmlFunction2
  {

  private String name;
  protected String returnType;
  protected int returnTypeId;
  /**
   * Null until one of the setArgumentTypes overloads fills it. Each overload throws
   * IllegalStateException if the array is already set.
   */
  protected String [] argumentTypes /* =null */;
  /**
   * Reported by isPure. It is false unless a subclass calls setOptimized(true).
   */
  private boolean optimized;

  public XmlFunction(String name, String returnType)
    {
    this(name, returnType, null);
    }

  public XmlFunction(String name, String returnType, String[] argTypes)
    {
    super();
    if (name==null)
      {
      throw new IllegalArgumentException("name cannot be null");
      }
    if (returnType==null)
      {
      throw new IllegalArgumentException("returnType cannot be null");
      }
    this.name=name;
    this.returnType=returnType;
    // Cached so that parseValue switches on the id on each call rather than looking up the type
    // name.
    this.returnTypeId=BvValueTypes.getTypeId(returnType);

    if (argTypes!=null)
      {
      setArgumentTypes(argTypes);
      }

    this.optimized=false;
    }

  /**
   * Converts text to the return type selected by returnTypeId. Null or empty text gives zero for
   * the numeric and char types and null for dates, and is returned unchanged for the string and
   * object types. The void type, or a type id with no case, yields null. Number and date parse
   * errors become an XMLException that quotes the text.
   */
  protected final Object parseValue(String data) throws XMLException
    {
    Object retVal=null;
    boolean emptyString=(data==null || data.length()==0);
    try
      {
      switch (returnTypeId)
        {
        case BvValueTypes.SHORT_TYPE:
          retVal=(emptyString)? new Short((short)0) : new Short(data);
          break;
        case BvValueTypes.BYTE_TYPE:
          retVal=(emptyString)? new Byte((byte)0) : new Byte(data);
          break;
        case BvValueTypes.INT_TYPE:
          retVal=(emptyString)? new Integer(0) : new Integer(data);
          break;
        case BvValueTypes.BOOLEAN_TYPE:
          // Only the exact text "true" gives TRUE. "True", empty text and null all give FALSE.
          retVal=("true".equals(data))? Boolean.TRUE : Boolean.FALSE;
          break;
        case BvValueTypes.LONG_TYPE:
          retVal=(emptyString)? new Long(0L) : new Long(data);
          break;
        case BvValueTypes.FLOAT_TYPE:
          retVal=(emptyString)? new Float(0f) : new Float(data);
          break;
        case BvValueTypes.DOUBLE_TYPE:
          retVal=(emptyString)? new Double(0.0) : new Double(data);
          break;
        case BvValueTypes.STRING_TYPE:
          retVal= data ;
          break;
        case BvValueTypes.CHAR_TYPE:
          if (emptyString)
            {
            retVal=new Character((char)0);
            }
          else if (data.length()>0)
            {
            retVal=new Character(data.charAt(0));
            }
          else
            {
            retVal=new Character((char)0);
            }
          break;
        case BvValueTypes.DATE_TYPE:
          // the date pattern is chosen from the shape of the string
          if (emptyString)
            {
            retVal=null;
            }
          else
            {
            // Text without a T is parsed as a date alone. Text with a T is routed by its length:
            // under 20 means no zone, exactly 20 means a one-letter ISO zone, and longer text is
            // routed by where its last point falls.
            int index=data.indexOf("T");
            if (index==-1)
              {
              SimpleDateFormat shortDateFormatter=new SimpleDateFormat("yyyy-MM-dd");
              retVal=shortDateFormatter.parse(data);
              }
            else
              {
              // The pattern yyyy-MM-dd'T'HH:mm:ss is 19 characters long, so text of exactly that
              // form takes this branch, and one more character, such as a trailing Z, takes the
              // next branch.
              if (data.length()<20)
                {
                SimpleDateFormat shortDateFormatter=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                retVal=shortDateFormatter.parse(data);
                }
              else if (data.length()==20)
                {
                SimpleDateFormat longDateFormatter=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
                retVal=longDateFormatter.parse(data);
                }
              else
                {
                // Text longer than 20 characters that has no point leaves the result null without
                // any message.
                index=data.lastIndexOf(".");
                if (index!=-1)
                  {
                  // A point four characters from the end means exactly three fraction digits close
                  // the text: 19 plus ".SSS" gives 23 characters. A point earlier than that leaves
                  // room for a zone after the milliseconds.
                  if (index==data.length()-4)
                    {
                    SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    retVal=formatter.parse(data);
                    }
                  else if (index<data.length()-4)
                    {
                    // A trailing "Z" is read as UTC, any other zone as before.
                    SimpleDateFormat formatter=new SimpleDateFormat(data.endsWith("Z")?"yyyy-MM-dd'T'HH:mm:ss.SSSX":"yyyy-MM-dd'T'HH:mm:ss.SSSz");
                    retVal=formatter.parse(data);
                    }
                  else
                    {
                    // Fewer than three digits after the last point are reported on standard error
                    // and give null rather than an exception.
                    System.err.println("The date string "+data+" cannot be parsed.");
                    retVal=null;
                    }
                  }
                }
              }
            }
          break;
        case BvValueTypes.OBJECT_TYPE:
          retVal= data ;
          break;
        case BvValueTypes.VOID_TYPE:
          retVal=null;
          break;
        default:
          break;
        }
      }
    catch (NumberFormatException nfe)
      {
      // The message names the return type by its name, not by its id.
      throw new XMLException("Unable to convert \""+data+"\" to "+returnType+" type");
      }
    catch (ParseException e)
      {
      throw new XMLException("Unable to convert \""+data+"\" to date");
      }
    return retVal;
    }

  public String[] getArgumentNames()
    {
    return argumentTypes;
    }

  /**
   * Returns the value of the first text or CDATA child only, or the empty string when there is
   * none. Later text children are not joined.
   */
  protected static String getElementText(Element e)
    {
    String retVal="";
    NodeList nl=e.getChildNodes();
    int length=nl.getLength();
    for (int i=0; i<length; i++)
      {
      Node n=nl.item(i);
      int x=n.getNodeType();
      if (x==Node.TEXT_NODE || x==Node.CDATA_SECTION_NODE)
        {
        retVal=n.getNodeValue();
        break;
        }
      }
    return retVal;
    }

  public String getFunctionName()
    {
    return name;
    }

  public String getTypeName()
    {
    return returnType;
    }

  public abstract Object invoke(Element root, Object[] args)
      throws XMLException;

  public boolean isPure()
    {
    return optimized;
    }

  protected final void setArgumentTypes(String[] argTypes)
    {
    // Each entry is checked for null and copied into a new array rather than keeping the caller's
    // array.
    if (this.argumentTypes==null)
      {
      this.argumentTypes=new String[argTypes.length];
      for (int i=0; i<argTypes.length; i++)
        {
        if (argTypes[i]==null)
          {
          throw new IllegalArgumentException("argType["+i+"] is null");
          }
        this.argumentTypes[i]=argTypes[i];
        }
      }
    else
      {
      throw new IllegalStateException("argumentTypes already set");
      }
    }

  protected final void setArgumentTypes(XmlReference xmlReference)
    {
    if (argumentTypes==null)
      {
      java.util.List argumentsList=xmlReference.getArgumentsList();
      // An empty argument list leaves argumentTypes null, so a later call may still set it.
      if (argumentsList.size()==0)
        {
        return;
        }
      argumentTypes=new String[argumentsList.size()];
      for (int i=0; i<argumentTypes.length; i++)
        {
        Argument arg=(Argument)argumentsList.get(i);
        argumentTypes[i]=arg.getType();
        }

      }
    else
      {
      throw new IllegalStateException("argumentTypes already set");
      }
    }

  protected static void setElementText(Element e, String text)
    {
    NodeList nl=e.getChildNodes();
    int length=nl.getLength();
    boolean done=false;
    for (int i=0; i<length; i++)
      {
      Node n=nl.item(i);
      int x=n.getNodeType();
      // Only a plain text child is overwritten; CDATA children are left as they are, unlike in
      // getElementText. With no text child, a new text node is appended after the existing
      // children.
      if (x==Node.TEXT_NODE)
        {
        n.setNodeValue(text);
        done=true;
        break;
        }
      }
    if (!done)
      {
      Document document=e.getOwnerDocument();
      Node n=document.createTextNode(text);
      e.appendChild(n);
      }
    }

  protected final void setOptimized(boolean optimized)
    {
    this.optimized=optimized;
    }

  /**
   * Formats the function as "returnType name(argType1, argType2)", with empty parentheses when no
   * argument types are set.
   */
  public String toString()
    {
    StringBuffer buffer=new StringBuffer();
    buffer.append(getTypeName());
    buffer.append(" ");
    buffer.append(getFunctionName());
    buffer.append("(");
    String[] argTypes=getArgumentNames();
    if (argTypes!=null)
      {
      for (int i=0; i<argTypes.length; i++)
        {
        if (i!=0)
          {
          buffer.append(", ");
          }
        buffer.append(argTypes[i]);
        }
      }
    buffer.append(")");
    return buffer.toString();
    }

  }
