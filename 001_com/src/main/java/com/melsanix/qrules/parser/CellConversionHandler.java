package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Cell;

import org.w3c.dom.Element;

/**
 * Maps a table Cell to and from a "cell" element with a "ref-id" attribute and a "span" attribute
 * holding the span as a decimal number.
 */
public class CellConversionHandler extends AbstractConversionHandler {

  private static final String targetClassName = "com.melsanix.qrules.rom.Cell";
  private static final String targetElementName = "cell";

  public CellConversionHandler()
  {
    super(targetElementName, targetClassName);
  }

  public Element convertToElement(Object object,
                                  Object2ElementConversionContext context)
  {
    Cell cell = (Cell) object;
    Element elem = context.createElement(targetElementName);

    String refId = cell.getRefId();
    // A null reference id is written as an empty attribute, so it reads back as "".
    if (refId == null)
      refId = "";
    elem.setAttribute("ref-id", refId);
    int span = cell.getSpan();
    elem.setAttribute("span", String.valueOf(span));
    return elem;
  }

  public Object convertToObject(Element element,
                                Element2ObjectConversionContext context)
  {
    Cell cell = new Cell();
    String strAttr = element.getAttribute("ref-id");
    if (strAttr == null)
      strAttr = "";
    cell.setRefId(strAttr);
    // Defaults to 1 and keeps that value when parsing fails. For example, span="3" gives 3, while
    // an absent attribute (which DOM returns as "") or "abc" makes parseInt throw, so the span
    // stays 1.
    int span = 1;
    strAttr = element.getAttribute("span");
    if (strAttr == null)
      strAttr = "" + 1;
    try
    {
      span = Integer.parseInt(strAttr);
    }
    catch (Exception ex)
    {
    }
    cell.setSpan(span);
    return cell;
  }

}
