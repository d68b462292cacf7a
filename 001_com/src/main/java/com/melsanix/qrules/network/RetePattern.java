package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.Fact;

/**
 * Pattern holding a fact and its type for the Rete network
 *
 */
class RetePattern {
    /**
     * constant for type of Pattern
     */
    public static final int TYPE_FLAG_ONE = 1;
    public static final int TYPE_FLAG_TWO = 2;
    public static final int TYPE_FLAG_FOUR = 4;

    /**
     * the type of this pattern
     */
    private int type;

    /**
     * the fact associated with this pattern
     */
    private Fact fact;

    private Rete rete;

    /**
     * Creates a pattern for the given fact and type.
     */
    RetePattern( Fact fact, int type, Rete rete ){
        this.type = type;
        this.fact = fact;
        this.rete = rete;
    }

    /**
     * Method equals returns true if the given Object is a RetePattern
     * holding an equal fact.
     *
     * @param n of type Object
     *
     * @return boolean
     */
    public boolean equals( Object n ){
        // Equality depends only on the fact. The type and the engine are ignored.
        if( n == this ){
            return( true );
        }

        if( !( n instanceof RetePattern ) ){
            return( false );
        }

        RetePattern patt = ( RetePattern )n;

        // A null fact in the other pattern is dereferenced here and throws.
        return( patt.fact.equals( fact ) );
    }
    /**
     * Returns the fact.
     * @return Fact
     */
    Fact getFact(){
        return( fact );
    }

    /**
     * Returns the type.
     * @return int
     */
    int getType(){
        return( type );
    }

    /**
     * Deprecated; always throws UnsupportedOperationException.
     *
     * @param token of type ReteToken
     *
     * @exception ReteException
     */
    boolean match( ReteToken token ) throws ReteException{
        throw new UnsupportedOperationException( "RetePattern match method stands deprecated. Do not use it" );
    }    

    public String toString(){
        StringBuffer sb = new StringBuffer( 100 );

        sb.append( "RP[" );

        if( fact != null ){
            sb.append( fact.toString() );
        }

        sb.append( "]" );

        return( sb.toString() );
    }
}
