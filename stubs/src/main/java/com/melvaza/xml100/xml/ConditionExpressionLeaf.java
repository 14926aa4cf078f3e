/*
 * Stands in for the maker's XML library (xml100): the evaluator of the leaf elements of a condition
 * expression.
 */
package com.melvaza.xml100.xml;

import org.w3c.dom.Element;

/**
 * Evaluates an element that is not one of the operators and, or, not.
 */
public interface ConditionExpressionLeaf
{
    /**
     * @param element the leaf element
     * @return whether the condition the element states holds
     * @throws ConditionExpressionException if the element cannot be evaluated
     */
    boolean evaluate(Element element) throws ConditionExpressionException;
}
