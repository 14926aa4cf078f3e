package com.melvaza.ui.teamsite.filesys.blc;

/**
 * Marker subinterface {@link NonVirtualConfigBranchCommand} for
 * non-virtual configuration branch commands.
 */
public interface NonVirtualConfigBranchCommand extends ConfigBranchCommand
{

}
