package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileCmpResult;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Context that holds file comparison context details for 
 * comparison operations.
 * 
 */
public class FileComparisonContext extends AbstractContext
{
	/**
	 * Logger
	 */
	private static final Log LOGGER = LogFactory.getLog(FileComparisonContext.class);

	/**
	 * Exception thrown when a problem that is logged occurs
	 */
	public static class MaxLimitException extends Exception {}

	/**
	 * Compare result internal representation
	 */
	private CSFileCmpResult results[] = null;
	/**
	 * Comparison helpers
	 */
	boolean hasConflicts = true;
	boolean hasNewerInThis = true;
	boolean hasNewerInOther = true;
	
	/**
	 * Active conext areas
	 */
	private CSArea thisArea, otherArea;
	private CSFile thisFileCache[], otherFileCache[];
	
	private CSAreaRelativePath relPaths[] = null;
	private boolean recurse = false;
	private int fileCmpType = -1;
	private boolean autoFilter = true;	// allow auto filtering by default

	/**
	 * Decorator class for internal use 
	 */
	public static class CmpResult
	{
		public CSFileCmpResult comp;
		public CSFile thisFile;
		public CSFile otherFile;
		public int partCount;
	};
	
	/**
	 * No context creation 
	 */
	public void create(String id, Context.ScopeAccess scope)
		throws ContextValidationException
	{
	}

	/**
	 * No internal initialization
	 */
	public boolean doBeanInitialize()
	{
		return true;
	}

	/**
	 * Mappings of fields to response model object properties
	 */
	public static final String HAS_CONFLICTS_PARAM = "has_conflicts";
	public static final String HAS_NEWERINTHIS_PARAM = "has_newerinthis";
	public static final String HAS_NEWERINOTHER_PARAM = "has_newerinother";

	public ParamProperty[] getNeededProperties()
	{
		// The first argument of each pair must match a bean property with the getter and setter
		// below, e.g. "hasConflicts" for getHasConflicts and setHasConflicts.
		return new ParamProperty[] {
				new ParamProperty("hasConflicts", HAS_CONFLICTS_PARAM),
				new ParamProperty("hasNewerInThis", HAS_NEWERINTHIS_PARAM),
				new ParamProperty("hasNewerInOther", HAS_NEWERINOTHER_PARAM)
		};
	}
	/**
	 * @return the hasConflicts
	 */
	public boolean getHasConflicts()
	{
		return hasConflicts;
	}

	/**
	 * @param hasConflicts the hasConflicts to set
	 */
	public void setHasConflicts(final boolean hasConflicts)
	{
		this.hasConflicts = hasConflicts;
	}

	/**
	 * @return the hasNewerInThis
	 */
	public boolean getHasNewerInThis()
	{
		return hasNewerInThis;
	}

	/**
	 * @param hasNewerInThis the hasNewerInThis to set
	 */
	public void setHasNewerInThis(final boolean hasNewerInThis)
	{
		this.hasNewerInThis = hasNewerInThis;
	}

	/**
	 * @return the hasNewerInOther
	 */
	public boolean getHasNewerInOther()
	{
		return hasNewerInOther;
	}

	/**
	 * @param hasNewerInOther the hasNewerInOther to set
	 */
	public void setHasNewerInOther(final boolean hasNewerInOther)
	{
		this.hasNewerInOther = hasNewerInOther;
	}
	
	/**
	 * Normal getters/setters for context fields
	 */
	public void setThisArea(final CSArea area)
	{
		// Changing the area drops this side's file cache so the files are fetched again from the
		// new area.
		thisFileCache = null;
		thisArea = area;
	}
	public CSArea getThisArea()
	{
		return thisArea;
	}
	public void setOtherArea(final CSArea area)
	{
		otherFileCache = null;
		otherArea = area;
	}
	public CSArea getOtherArea()
	{
		return otherArea;
	}
	public CSFileCmpResult[] getFileCmpResults()
	{
		return results;
	}
	public void setFileCmpResults(CSFileCmpResult[] results)
	{
		// Both caches are indexed by the results array, so both are dropped whenever results
		// change.
		otherFileCache = null;
		thisFileCache = null;
		this.results = results;
	}

	/**
	 * Gets the CSFile for this area from the file cache and secures
	 * it from the server as needed
	 * @param index the index of the file in the file cache
	 * @return the CSFile required
	 * @throws MaxLimitException
	 */
	public CSFile getThisFile(final int index)
		throws MaxLimitException
	{
		// The cache is filled on first access and holds one entry per element of results, in the
		// same order, so index is an index into results.
		if (thisFileCache == null)
		{
			// This local array shadows the relPaths field and is never stored in it. Slots for
			// files that exist only in the other area stay null.
			CSAreaRelativePath relPaths[] = new CSAreaRelativePath[results.length];

			for (int i = relPaths.length - 1; i >= 0 ; i--)
			{
				if (! results[i].isOnlyInOther())
				{
					relPaths[i] = results[i].getAreaRelativePath();
				}
			}
			try
			{
				thisFileCache = thisArea.getFiles(relPaths);
				// Fewer files than results means the fetch came back short and indexes would no
				// longer line up with results, so this is reported as MaxLimitException instead of
				// returning a partial result.
				if (thisFileCache.length < results.length)
				{
					LOGGER.error( "Comparison of areas "+thisArea.getVPath() + " and "+otherArea.getVPath()+" failed (" +
						thisFileCache.length + " < " + results.length + ").  Consider increasing the maxMemoryLimit in cssdk configuration file");
					thisFileCache = null;
					throw new MaxLimitException();
				}
			}
			catch (CSException e)
			{
				// On a server error the cache is still null, so the next call fetches again.
				LOGGER.error(e);
				return null;
			}
		}
		return thisFileCache[index];
	}

    /**
     * Same as thisFile but for the other context file
     * @param index
     * @return the CSFile required
     * @throws MaxLimitException
     */
    public CSFile getOtherFile(final int index)
        throws MaxLimitException
    {
        if (otherFileCache == null)
        {
            // Mirrors getThisFile: slots for files that exist only in this area stay null, and
            // positions match results.
            CSAreaRelativePath relPaths[] = new CSAreaRelativePath[results.length];

            for (int i = relPaths.length - 1; i >= 0 ; i--)
            {
                if (! results[i].isOnlyInThis())
                {
                    relPaths[i] = results[i].getAreaRelativePath();
                }
            }
            try
            {
                otherFileCache = otherArea.getFiles(relPaths);
                if (otherFileCache.length < results.length)
                {
                    LOGGER.error( "Comparison of areas "+thisArea.getVPath() + " and "+otherArea.getVPath()+" failed (" +
                        otherFileCache.length + " < " + results.length + ").  Consider increasing the maxMemoryLimit in cssdk configuration file");
                    otherFileCache = null;
                    throw new MaxLimitException();
                }
            }
            catch (CSException e)
            {
                LOGGER.error(e);
                return null;
            }
        }
        return otherFileCache[index];
    }

    /**
     * @return the relPaths
     */
    public CSAreaRelativePath[] getRelPaths()
    {
        return relPaths;
    }
    /**
     * @param relPaths the relPaths to set
     */
    public void setRelPaths(final CSAreaRelativePath[] relPaths)
    {
        this.relPaths = relPaths;
    }
    /**
     * @return the recurse
     */
    public boolean isRecursiveCompare()
    {
        return recurse;
    }
    /**
     * @param recurse the recurse to set
     */
    public void setRecursiveCompare(final boolean recurse)
    {
        this.recurse = recurse;
    }
    /**
     * @return the fileCmpType
     */
    public int getFileCmpType()
    {
        return fileCmpType;
    }
    /**
     * @param cmpType the fileCmpType to set
     */
    public void setFileCmpType(final int cmpType)
    {
        this.fileCmpType = cmpType;
    }

    /**
     * @return the autoFilter
     */
    public boolean isAutoFilter() {
		return autoFilter;
	}
    /**
     * @param auto the autoFilter to set
     */
    public void setAutoFilter(final boolean auto) {
		this.autoFilter = auto;
	}

}
