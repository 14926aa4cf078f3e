/*
 * Stands in for the maker's XML library (xml100): the error for a condition expression that cannot
 * be evaluated.
 */
package com.melvaza.xml100.xml;

/**
 * A condition expression is malformed.
 */
public class ConditionExpressionException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message the detail message
     */
    public ConditionExpressionException(String message)
    {
        super(message);
    }

    /**
     * @param message the detail message
     * @param cause the cause
     */
    public ConditionExpressionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
