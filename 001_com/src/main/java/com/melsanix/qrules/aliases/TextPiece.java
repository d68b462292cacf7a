package com.melsanix.qrules.aliases;

/**
 * The TextPiece class is an implementation of the
 * {@link Piece} interface that generates an alias atom that is a constant text value.
 * For example if the alias is
 *  do something ^1.age^ using ^1^
 * then the text elements in the alias are the Strings
 * "do something" and "using " with a space preceding
 * the word using. <br>
 * These plain text elements are represented as TextPiece implementations.
 */

public class TextPiece  implements Piece {
    private String text;

    public TextPiece(String value) {
        this.text = value;
    }

    /**
     * A shallow copy is enough because the only state is an immutable string.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getText() {
        return text;
    }


    /**
     * Constant text is never editable, unlike argument pieces.
     */
    public boolean isEditable() {
        return false;
    }

    public String toString() {
        return text;
    }

}
