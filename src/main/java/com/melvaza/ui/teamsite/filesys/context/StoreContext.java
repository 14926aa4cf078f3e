package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSStore;

/**
 * Context class for Stores. Also used for storing more than one store at a time.
 * This is also used when a command takes a context of possibly more than one store.
 */
public class StoreContext extends CSNodeContext
{

   public StoreContext()
   {
      // The default store context accepts any number of stores.
      this(AcceptableQuantity.ANY, CSStore.class);
   }

   protected StoreContext(AcceptableQuantity q, Class componentType)
   {
      super(q, componentType);
   }

   public void setStores(CSStore[] files)
   {
      super.setNodes(files);
   }

   public CSStore[] getStores() throws CSObjectNotFoundException
   {

      // The cast succeeds only if the array's runtime type is CSStore[], not merely an array that
      // holds stores.
      return (CSStore[]) getNodes();
   }
}
