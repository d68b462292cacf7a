package com.melsanix.xml;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * Prevent XML documents from being downloaded each time if the XML
 * document contains a DOCTYPE referencing DTD through the URL (http://...)
 * It is downloaded from http site only once.
 */
public class CachedInputSource {

    private char[] chars;

    /**
     * The whole source is read into memory and the reader is closed, so later calls replay the
     * text without reopening the stream. Bytes with no declared encoding are read as UTF-8.
     */
    public CachedInputSource(InputSource in) throws IOException {
        Reader reader = in.getCharacterStream();
        if(reader == null) {
            InputStream stream = in.getByteStream();
            if(stream == null) {
                // An InputSource made from a system id alone carries no stream: open the address.
                stream = new URL(in.getSystemId()).openStream();
            }
            String encoding = in.getEncoding();
            reader = new InputStreamReader(stream, encoding != null ? encoding : "UTF-8");
        }


        CharArrayWriter writer = new CharArrayWriter(8096);
        int c = 0;
        while((c = reader.read()) != -1) {
            writer.write(c);
        }
        writer.flush();
        writer.close();
        reader.close();
        chars = writer.toCharArray();
    }

    /**
     * Each call gets a fresh reader over the same array, so every caller reads from the start.
     */
    public InputSource getInputSource() {
       return new InputSource( new CharArrayReader(chars));
    }

}
