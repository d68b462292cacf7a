package com.melsanix.qrules.engine;

import java.io.Serializable;

/**
 * Corresponds to a Vocabulary in the Java Rules Engine.
 * Contains Aliases and their corresponding mappings to Java BOM objects.
 *
 */
public abstract class AbstractAliasSet implements Serializable, Cloneable {

    /**
     * By default, the language code for alias names is "en_US".
     */
    public static String DEFAULT_LANGUAGE_CODE = "en_US";

    /**
     * Globally unique identifier of this alias set.
     */
    protected String guid = null;

    /**
     * Language code determines the localizable name in which aliases of this object are defined.
     */
    protected String languageCode = null;
    /**
     * Alias set name; null until a subclass assigns it, and getName returns it as is.
     */
    protected String name = null;

    public AbstractAliasSet() {
    }

    /**
     * Creates and returns a copy of this object.
     */
    public Object clone()
            throws CloneNotSupportedException {

        // Object.clone copies fields only, so the copy shares every reference held by this alias
        // set. Strings are immutable, so sharing them is harmless here.
        return super.clone();
    }

    /**
     * Returns the GUID of this object.
     *
     * @return The GUID String.
     */
    public String getGUID() {
        return guid;
    }

    /**
     * Returns the language code of this alias set.
     *
     * @return The language code.
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Returns the name of this alias set.
     *
     * @return The name.
     */
    public String getName() {
        return name;
    }
}
