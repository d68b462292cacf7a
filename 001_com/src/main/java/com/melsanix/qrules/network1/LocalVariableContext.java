package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.LocalVariable;
import com.melsanix.qrules.rom.Variable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A scope holding only declared locals. Fact and element lookups find nothing here, and fact
 * changes are rejected.
 */
public class LocalVariableContext implements IEvaluationContext.Scope
{
    /** The local variables defined in this scope. Maps variable names to VariableInfos. */
    private Map variables = new HashMap();


 

    public void removeFact( BvReteFact reteFact )
    {
        throw new UnsupportedOperationException();
    }



    public void addFact( BvReteFact reteFact )
    {
        throw new UnsupportedOperationException();
    }



    /**
     * Declare a new local variable in this scope.
     * @param p_localVariable The local variable to declare.
     * @throws IllegalArgumentException if a variable with the same name has already been declared.
     */
    public void declareLocal( LocalVariable p_localVariable )
    {
        if ( p_localVariable == null )
        {
            throw new IllegalArgumentException( "localVariable must not be null" );
        }

        // getName() must be non-null, or this throws NullPointerException before the name check.
        final String variableName = p_localVariable.getName().getValue();

        if ( variableName == null )
        {
            throw new IllegalArgumentException( "Invalid localVariable: No name specified" );
        }

        VariableInfo varInfo = (VariableInfo)variables.get( variableName );

        if ( varInfo != null )
        {
            throw new IllegalArgumentException( "Duplicate local variable: " + variableName );
        }

        // Each local becomes an assignable Variable whose declared value is its initial-value
        // expression. The parse-tree init node is added separately through setInitExpression.
        final Variable variable = new Variable();
        variable.setName( variableName );
        variable.setType( p_localVariable.getType() );
        variable.setValue( p_localVariable.getInitialValueExpression() );
        variable.setAssignable( true );

        varInfo = new VariableInfo( variable , null );
        variables.put( variableName , varInfo );
    }




    

    /**
     * Keeps the declarations and held values; getVariableValue returns null until initializeAll
     * runs again.
     */
    public void clear()
    {
        final Iterator it = variables.entrySet().iterator();

        // mark all variables as not initialized
        while ( it.hasNext() )
        {
            final Map.Entry entry = (Map.Entry)it.next();
            final VariableInfo variableInfo = (VariableInfo)entry.getValue();
            variableInfo.initialized = false;
        }
    }


    /**
     * Retrieve a variable by name. If the variable does not exist in this scope a null value
     * is returned.
     * @param p_name The name of the variable to return. Must not be null.
     * @throws IllegalArgumentException if name is null.
     */
    public Variable getVariable( String p_name )
    {
        if ( p_name == null )
        {
            throw new IllegalArgumentException( "variableName must not be null" );
        }

        // Unlike the other lookups, an unknown name yields null here instead of an exception.
        final VariableInfo varInfo = (VariableInfo)variables.get( p_name );

        if ( varInfo == null )
            return null;

        return varInfo.variable;
    }



    public PTNode getVariableInitialExpression( String p_variableName )
    {
        if ( p_variableName == null )
        {
            throw new IllegalArgumentException( "variableName must not be null" );
        }

        final VariableInfo varInfo = (VariableInfo)variables.get( p_variableName );

        if ( varInfo == null )
        {
            throw new IllegalArgumentException( "No variable with name '" + p_variableName
                    + "' found in scope." );
        }

        return varInfo.initExpression;
    }



    /**
     * Get the value of a variable declared in this scope, null if it is not initialized.
     */
    public Value getVariableValue( String p_variableName )
    {
        if ( p_variableName == null )
        {
            throw new IllegalArgumentException( "variableName must not be null" );
        }

        final VariableInfo varInfo = (VariableInfo)variables.get( p_variableName );

        if ( varInfo == null )
        {
            throw new IllegalArgumentException( "No variable with name '" + p_variableName
                    + "' found in scope." );
        }

        // The holder is returned directly, so callers share the live mutable value.
        if ( varInfo.initialized )
            return varInfo.valueHolder;
        else
            return null;
    }



    public Element resolveElement( String p_schemaName , String p_xpath )
    {
        return null;
    }



    public Element resolveElement( String p_schemaName , String[] p_xpathTokens )
    {
        return null;
    }



    public BvReteFact resolveFact( String p_kindName )
    {
        return null;
    }


    /**
     * Initialize all locals in this scope.
     */
    public void initializeAll( NodeEvaluator p_ptEvaluator ) throws EvaluationException ,
            InsufficientDataForEvaluationException
    {
        // Initialisation order follows HashMap iteration order, so one initialiser must not rely
        // on another local being initialised first.
        final Iterator it = variables.entrySet().iterator();

        while ( it.hasNext() )
        {
            final Map.Entry entry = (Map.Entry)it.next();
            final VariableInfo variableInfo = (VariableInfo)entry.getValue();

            final PTNode ptNode = variableInfo.initExpression;

            if ( ptNode != null )
            {
                final Value initValue = p_ptEvaluator.evaluate( ptNode );
                // Only the data is copied; the holder keeps the type set from the declared type.
                variableInfo.valueHolder.setData( initValue.fData );
            } else
            {
                variableInfo.valueHolder.setData( null );
                // Without an initialiser, the value starts as null, adjusted for the type when the
                // type requires it.
                if ( BvValueTypes.isScalarType( variableInfo.valueHolder.fType ) )
                    variableInfo.valueHolder.adjustObject();
            }
            // Set only after successful evaluation. If an initialiser throws, the remaining locals
            // stay uninitialised.
            variableInfo.initialized = true;
        }
    }


    /**
     * Set the initializing expression for a local variable.
     * @param p_variableName The name of the variable which to initialize. Must not be null.
     * @param p_initialExpressionPTNode The PTNode which to use to initialize the variable.
     * @throws IllegalArgumentException if the name is null or does not
     * exist as a local variable in this scope.
     */
    public void setInitExpression( String p_variableName , PTNode p_initialExpressionPTNode )
    {
        if ( p_variableName == null )
        {
            throw new IllegalArgumentException( "variableName must not be null" );
        }

        final VariableInfo varInfo = (VariableInfo)variables.get( p_variableName );

        if ( varInfo == null )
        {
            throw new IllegalArgumentException( "No variable with name '" + p_variableName
                    + "' found in scope." );
        }

        varInfo.initExpression = p_initialExpressionPTNode;
    }


    public void setValue( String variableName , Value value )
    {
        final VariableInfo varInfo = (VariableInfo)variables.get( variableName );
        // No null check on the name. A null value throws NullPointerException on fData.
        if ( varInfo == null )
        {
            throw new IllegalArgumentException( "Variable not found: " + variableName );
        }
        // Does not set initialized, so a value assigned before initializeAll still reads as null.
        varInfo.valueHolder.setData( value.fData );
    }

    

    /**
     * Internal class holding the value and PTNode used to initialize the variable.
     */
    private static class VariableInfo
    {
        /** The variable. */
        public Variable variable;
        /** The node used to initialize the variable. */
        public PTNode initExpression;

        /** Holder for the value of this variable. */
        public MutableValue2 valueHolder;

        /** Indicates if the variable has been initialized (true) or not (false). */
        public boolean initialized;


        /**
         * Create a new instance of VariableInfo.
         */
        public VariableInfo( Variable p_variable , PTNode p_initExpression )
        {
            this.variable = p_variable;
            this.initExpression = p_initExpression;

            this.initialized = false;

            // The holder's type is fixed from the declared type when the variable is declared.
            final int varType = BvValueTypes.toValueType( p_variable.getType() );
            this.valueHolder = new MutableValue2( null , varType );
        }
    }
}
