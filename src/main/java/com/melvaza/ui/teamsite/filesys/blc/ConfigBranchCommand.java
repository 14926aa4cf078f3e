package com.melvaza.ui.teamsite.filesys.blc;

/**
 * This is a parent-interface and is not intended to be implemented
 * directly. Use Its subinterfaces instead. 
 * </p> 
 * The {@link NonVirtualConfigBranchCommand} and 
 * {@link VirtualConfigBranchCommand} denotes related 
 * Command and its names are self descriptive</p>
 */
public interface ConfigBranchCommand 
{
	//contextset constants
	public static final String CONTENT_NODE = "cn_vpath";
	
}
