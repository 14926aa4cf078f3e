package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * <p>
 * Context class that stores a collection of {@link com.melvaza.cssdk.filesys.CSVPath}.
 * It also provides a method for getting the vpaths grouped by area. The vpaths are read from the
 * {@link VPathContext#PARAM_NAME} request parameters in <code>create()</code>, or set programmatically
 * with the <code>setVPaths(CSVPath[])</code> method.
 * </p>
 * <p>
 *    This class is not set up to initialize via Spring-configuration and
 *    <code>doBeanInitialize()</code> returns false.
 * </p>
 */
public class VPathContext extends AbstractContext
{
   /** Request parameter that contains the vpaths. */
   public static final String PARAM_NAME = "vpath";
   
   // Backing array for the vpaths.
   private CSVPath[] vpaths = null;
   
   private final AcceptableQuantity quantity;
   
   public VPathContext()
   {
      this(AcceptableQuantity.ANY);
   }
   
   /**
    * Constructor
    * @param q The acceptableQuantity of the number of vpaths in this context.
    */
   public VPathContext(AcceptableQuantity q)
   {
      quantity = q;
   }
   
   /**
    * Returns false, as this class is not meant to have its values directly set by Spring XML.
    * @see com.melvaza.ui.base.context.AbstractContext#doBeanInitialize()
    */
   public boolean doBeanInitialize()
   {
      return false;
   }

   /**
    * Returns the parameter needed to find the vpaths.
    * @return Array of parameters that is always an array with one vpath request parameter name
    */
   public ParamProperty[] getNeededProperties()
   {
      return new ParamProperty[] {new ParamProperty("VPaths", PARAM_NAME)};
   }
   
   /**
    * <p>
    * Loads the internal set of vpaths from the {@link VPathContext#PARAM_NAME} request parameters
    * of the given context id.
    * <p/>
    */
   public void create(String id, Context.ScopeAccess scope)
         throws ContextValidationException
   {
      Context.RequestScope requestScope = scope.getRequestScope();
      
      // Parameters are read under the given context id; when none are present this is null, which
      // convertToVPaths turns into an empty array.
      String[] vpathStrings = requestScope.getParameterValues(id, PARAM_NAME);
      
      // We need CSDK to convert all these names to CSVPath objects
      CSClientContext clientCtx = (CSClientContext) requestScope.findContext(CSClientContext.class, null);
      // A CSClientContext must already be findable in request scope; its client supplies the
      // server name for vpaths given without one.
      vpaths = convertToVPaths(vpathStrings, clientCtx.getCSClient());
   }
   
   /**
    * Partitions the vpaths by area so they can be used later in multiple-path assets such as workflows.
    * @return an unmodifiable Map with area CSVPath as key, and CSAreaRelativePath[] as value.
    * @throws IllegalArgumentException if a vpath has no area
    */
   public Map partitionVPathsByArea()
   {
      // Two passes: collect the area-relative paths per area in lists, then swap each list for an
      // array.
      HashMap result = new HashMap();
      
      CSVPath[] v = getVPaths();
      // First place CSAreaRelativePaths in a list
      for (int i = 0; i < v.length; i++)
      {
         CSVPath area = v[i].getArea();
         if (area == null)
         {
            // Every vpath must have an area; one without aborts the whole partition and no map is
            // returned.
            throw new IllegalArgumentException(v[i] + " is not a path to a file, cannot paritition");
         }
         
         LinkedList l = null;
         
         if (!result.containsKey(area))
         {
            l = new LinkedList();
            result.put(area, l);
         }
         else
            l = (LinkedList) result.get(area);
         
         // Paths keep their input order within an area; x.txt and y.txt under the same area give
         // one key with a two-element array.
         l.add(v[i].getAreaRelativePath());
      }
      
      // Now replace each list with an array
      Iterator it = result.keySet().iterator();
      while (it.hasNext())
      {
         CSVPath area = (CSVPath) it.next();
         LinkedList l = (LinkedList) result.get(area);
         
         // Replacing the value of an existing key is not a structural change to the HashMap, so
         // this put does not break the key iterator.
         result.put(area, l.toArray(new CSAreaRelativePath[l.size()]));
      }
      
      return Collections.unmodifiableMap(result);
   }
   
   /**
    * Returns the internal array.
    * @return the vpaths in the context.
    */
   public CSVPath[] getVPaths()
   {
      return vpaths;
   }

   /**
    * Set the vpaths.
    * @param vpaths An array of CSDK Vpath objects. Cannot be null.
    */
   public void setVPaths(CSVPath[] vpaths)
   {
      if (vpaths == null)
         throw new NullPointerException();
         
      // Keeps the caller's array, not a copy, so later changes to it show through getVPaths.
      this.vpaths = vpaths;
   }

   /**
    * Converts the given vpath strings into a list of CSVPath objects.
    * @param s Array of vpath strings, in form "/Area/xyz/abc.txt" or "/Server/Region/xyz/abc.txt".
    * This array may be null
    * @param csclient The client whose server name is used for vpaths without a server.
    * @return Array of CSVPath objects, empty if s is null.
    */
   public static CSVPath[] convertToVPaths(String[] s, CSClient csclient)
   {
      CSVPath[] vpaths = null;
      
      if (s == null)
         vpaths = new CSVPath[0];
      else
      {
         // Convert the strings' vpath array to an array of vpath values.
         vpaths = new CSVPath[s.length];
         for (int i = 0; i < s.length; i++)
         {
            // Each string is parsed first; only if it carries no server name is it rebuilt as
            // SERVER_SLASH, the client's server name, "/" and the original string, and parsed
            // again.
            vpaths[i] = new CSVPath(s[i]);
            // If no server name was given, prefix the current server name
            if (vpaths[i].getServerName() == null)
               vpaths[i] = new CSVPath(CSVPath.SERVER_SLASH + csclient.getContext().getServerName() + "/" + s[i]);
         }
      }
      
      return vpaths;
   }
}
