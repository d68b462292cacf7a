/*
 * Resolves DTDs and other external entities for the parsers in this package. It first looks up the
 * last path segment of the system id on the classpath root, then chooses by the kind of address.
 * Addresses under one fixed http prefix map to classpath names, and other http addresses are
 * downloaded once and kept in a static cache keyed by system id. classpath:/ names go to
 * loadFromClasspath. getDefaultEntityResolver hands out one shared instance.
 */
package com.melsanix.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Entity Resolver that locates DTD's on the classpath.
 */
public class DefaultEntityResolver implements EntityResolver {
    /**
     * Maps an id to a CachedInputSource whose characters are replayed for every later request;
     * only the http branch adds entries.
     */
    private static Map cache = new HashMap(20);
    private static DefaultEntityResolver resolver = null;

    public static synchronized DefaultEntityResolver getDefaultEntityResolver() {
        if (resolver == null) {
            resolver = new DefaultEntityResolver();
        }
        return resolver;
    }

    /**
     * For classpath:/rules.dtd, the first try strips everything through the first slash and asks
     * the class loader for rules.dtd. The retry keeps the slash, giving /rules.dtd, which
     * Class.getResourceAsStream treats as absolute. If neither is found, the public id becomes the
     * system id of the returned source.
     */
    private InputSource loadFromClasspath(String publicId, String systemId) throws SAXException, IOException {
        String resName = systemId.substring(systemId.indexOf("/") + 1);
        InputStream is = getClass().getClassLoader().getResourceAsStream(resName); //try relative path starting with root
        if (is != null) {
            return new InputSource(is);
        } else {
            resName = systemId.substring(systemId.indexOf("/")); //retry with absolute name after the classpath
            is = getClass().getResourceAsStream(resName);
            if (is != null) {
                return new InputSource(is);
            }
        }
        return new InputSource(publicId);
    }
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        // A DTD shipped on the classpath is found by its file name, whatever address the DOCTYPE
        // gives for it (http://..., classpath:/... or a relative name made absolute by the parser).
        if (systemId != null) {
            InputStream is = getClass().getClassLoader().getResourceAsStream(
                    systemId.substring(systemId.lastIndexOf("/") + 1));
            if (is != null) {
                InputSource source = new InputSource(is);
                source.setSystemId(systemId);
                return source;
            }
        }
        if (systemId == null) {

            CachedInputSource cachedCopy = (CachedInputSource)cache.get(publicId);
            if (cachedCopy == null) {
                final String file = publicId.substring(publicId.lastIndexOf("/") + 1);
                final String path = "classpath:/" + file;
                return loadFromClasspath(publicId, path);
            } else {
                return cachedCopy.getInputSource();
            }
        } else if (systemId.startsWith("http://www.vendor.example/dtds/")) {
            // The text after the fixed prefix becomes the classpath name, so the prefix plus
            // rules.dtd becomes classpath:/rules.dtd.
            final int index = "http://www.vendor.example/dtds/".length();
            final String path = "classpath:/" + systemId.substring(index);
            return loadFromClasspath(publicId, path);
        } else if (systemId.startsWith("http://")) {
            CachedInputSource cachedCopy = (CachedInputSource) cache.get(systemId);
            if (cachedCopy == null) {
                // Downloads the whole document once; later requests for the same address read the
                // stored characters.
                cachedCopy = new CachedInputSource(new InputSource(systemId));
                cache.put(systemId, cachedCopy);
            }
            return cachedCopy.getInputSource();
        } else if (systemId.startsWith("classpath:/")) {
            return loadFromClasspath(publicId, systemId);
        } else {
            // Returning null tells the SAX parser to open the system id itself.
            return null;
        }
    }
}
