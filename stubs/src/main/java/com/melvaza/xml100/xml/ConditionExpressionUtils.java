/*
 * Stands in for the maker's XML library (xml100): evaluation of a boolean condition written as a
 * DOM element tree. Backed by the JDK DOM.
 */
package com.melvaza.xml100.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Evaluates condition expressions. The operator elements are "and" (all child elements hold; true
 * when it has none), "or" (some child element holds) and "not" (its one child element does not
 * hold). Any other element is handed to the leaf evaluator.
 */
public final class ConditionExpressionUtils
{
    /** Operator: all children hold. */
    private static final String AND = "and";
    /** Operator: some child holds. */
    private static final String OR = "or";
    /** Operator: the only child does not hold. */
    private static final String NOT = "not";

    private ConditionExpressionUtils()
    {
    }

    /**
     * @param expr the expression element
     * @param leaf evaluates the elements that are not operators
     * @return the value of the expression
     * @throws ConditionExpressionException if expr is null, a "not" has other than one child
     *         element, or the leaf evaluator fails
     */
    public static boolean evaluate(Element expr, ConditionExpressionLeaf leaf) throws ConditionExpressionException
    {
        if (expr == null)
        {
            throw new ConditionExpressionException("Condition expression element is null.");
        }
        String name = expr.getTagName();
        if (AND.equals(name))
        {
            for (Element child : children(expr))
            {
                if (!evaluate(child, leaf))
                {
                    return false;
                }
            }
            return true;
        }
        if (OR.equals(name))
        {
            for (Element child : children(expr))
            {
                if (evaluate(child, leaf))
                {
                    return true;
                }
            }
            return false;
        }
        if (NOT.equals(name))
        {
            List<Element> children = children(expr);
            if (children.size() != 1)
            {
                throw new ConditionExpressionException("<not> needs exactly one child element, found " + children.size());
            }
            return !evaluate(children.get(0), leaf);
        }
        return leaf.evaluate(expr);
    }

    private static List<Element> children(Element parent)
    {
        List<Element> children = new ArrayList<Element>();
        ElementIterator it = new ElementIterator(parent.getChildNodes());
        while (it.hasNext())
        {
            children.add(it.nextElement());
        }
        return children;
    }
}
