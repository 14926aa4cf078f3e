/*
 * Declares one accessor returning the CSArea tied to an implementing object.
 */
package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.filesys.CSArea;

public interface TemplatingDataTypeWrapperIfc
{
   CSArea getArea();
}
