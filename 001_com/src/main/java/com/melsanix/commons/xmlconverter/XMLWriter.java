/*
 * Declares an XML output contract: begin and end calls that take a target encoding, element start
 * and end, text content, and attributes that can be flagged as Base64. Every method may throw
 * IOException.
 */
package com.melsanix.commons.xmlconverter;

import java.io.IOException;

public interface XMLWriter {
  public void startWriting(String targetEncoding) throws IOException;
  public void endWriting() throws IOException;
  public void writeStartElement(String name) throws IOException;
  public void writeEndElement(String name) throws IOException;
  public void writeElementContent(String text) throws IOException;
  public void writeAttribute(String name, String value) throws IOException;
  public void writeAttribute(String name, String value, boolean isBase64) throws IOException;
}
