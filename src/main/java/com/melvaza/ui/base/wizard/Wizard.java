package com.melvaza.ui.base.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * A configured wizard: its id, whether step 0 needs a lock check, and its steps (each a forward name).
 */
public class Wizard
{
    private String id;
    private Boolean requiresLockCheck;
    private final List steps = new ArrayList();

    /** @return the id */
    public String getId()
    {
        return id;
    }

    /**
     * @param id the id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /** @return whether step 0 needs a lock check; null if unset */
    public Boolean getRequiresLockCheck()
    {
        return requiresLockCheck;
    }

    /**
     * @param requiresLockCheck whether step 0 needs a lock check
     */
    public void setRequiresLockCheck(Boolean requiresLockCheck)
    {
        this.requiresLockCheck = requiresLockCheck;
    }

    /**
     * @param forward the forward name of the next step
     */
    public void addStep(String forward)
    {
        steps.add(forward);
    }

    /** @return the number of steps */
    public int getStepCount()
    {
        return steps.size();
    }

    /**
     * @param index the 0-based step
     * @return its forward name
     */
    public String getStep(int index)
    {
        return (String) steps.get(index);
    }
}
