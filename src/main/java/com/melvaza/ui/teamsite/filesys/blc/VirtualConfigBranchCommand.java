package com.melvaza.ui.teamsite.filesys.blc;

/**
 * Marker subinterface {@link VirtualConfigBranchCommand} for
 * virtual configuration branch commands.
 */
public interface VirtualConfigBranchCommand extends ConfigBranchCommand
{
    
}
