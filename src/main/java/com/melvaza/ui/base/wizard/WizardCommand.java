package com.melvaza.ui.base.wizard;

import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;

/**
 * A multi-step wizard: moves WizardContext <code>iw_wizard_bean</code> to the requested step and returns
 * that step's forward. The wizard id is the command parameter <code>wizard_id</code>.
 */
public class WizardCommand extends AbstractCommand
{
    /** The context id of the wizard state. */
    public static final String WIZARD_BEAN = "iw_wizard_bean";

    /** The command parameter naming the wizard. */
    public static final String WIZARD_ID_PARAM = "wizard_id";

    private final String wizardID;

    /** A wizard command without a wizard id. */
    public WizardCommand()
    {
        super();
        wizardID = null;
    }

    /**
     * @param p the configured parameters (<code>wizard_id</code>)
     */
    public WizardCommand(CommandParameters p)
    {
        super(p);
        wizardID = p.getParameter(WIZARD_ID_PARAM);
    }

    /** @return the wizard id */
    public String getWizardID()
    {
        return wizardID;
    }

    /**
     * With no current object, the check of the object getOperationType names (the selected node), so that the
     * wizard's own check (e.g. a lock check) applies to what it is started on.
     * {@inheritDoc}
     */
    public int isAllowed(ContextSet cs)
    {
        Object o = cs.getCurrentObject();
        return isAllowedOrOnContainer(cs, (o != null) ? o : getOperationType(cs));
    }

    /** {@inheritDoc} */
    public CommandForward execute(ContextSet cs) throws Exception
    {
        WizardContext wc = (WizardContext) cs.getContext(WizardContext.class, WIZARD_BEAN);
        wc.setWizardId(wizardID);
        Wizard w = wc.getWizard();
        if (w.getStepCount() == 0)
        {
            return SUCCESS;
        }
        int step = Math.min(wc.getNavigation(), w.getStepCount() - 1);
        wc.setNavigation(step);
        return new CommandForward(w.getStep(step));
    }

    /** @return <code>{ WizardContext iw_wizard_bean }</code> */
    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[] { new CommandContextDescriptor(WizardContext.class, WIZARD_BEAN) };
    }
}
