package com.melvaza.ui.base.wizard;

import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.widget.config.UIConfig;

/**
 * The state of a wizard: its id and the current step (<code>&lt;id&gt;.navigation</code>, 0 is the
 * first). Configure it as a session context so the step survives between requests.
 */
public class WizardContext extends AbstractContext
{
    private String wizardId;
    private int navigation = 0;

    /** @return <code>{ navigation }</code> */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { new ParamProperty("navigation") };
    }

    /** @return true */
    public boolean doBeanInitialize()
    {
        return true;
    }

    /** Nothing to check. {@inheritDoc} */
    public void create(String contextId, Context.ScopeAccess scope) throws ContextValidationException
    {
    }

    /**
     * @param id the wizard definition's id
     */
    public void setWizardId(String id)
    {
        this.wizardId = id;
    }

    /** @return the wizard definition's id */
    public String getWizardId()
    {
        return wizardId;
    }

    /** @return the index of the current step; 0 is the first */
    public int getNavigation()
    {
        return navigation;
    }

    /**
     * @param navigation the index of the current step
     */
    public void setNavigation(int navigation)
    {
        this.navigation = Math.max(0, navigation);
    }

    /** @return the wizard definition; an empty one if the id is not configured */
    public Wizard getWizard()
    {
        UIConfig ui = (UIConfig) ConfigManager.instance().getConfig(UIConfig.class);
        Wizard w = (ui == null) ? null : ui.getWizard(wizardId);
        if (w == null)
        {
            w = new Wizard();
            w.setId(wizardId);
        }
        return w;
    }
}
