package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSNameValuePair;
import com.melvaza.sharedutils100.codec.Base64Codec;
import com.melvaza.sharedutils100.codec.CheckSumCodec;
import com.melvaza.ui.base.access.SharedPreference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of user's persistent preferences in application scope.
 *
 * Preferences are stored in EDB persistent store and are associated
 * with user's login.
 */
class UserPreferencesImpl
{

   /**
    * Logger
    */
   private static final Log LOGGER = LogFactory.getLog(UserPreferencesImpl.class);

   /**
    * Object serializer to use
    */
   private static final Serializer SERIALIZER = new B64Serializer();

   /**
    * Indicator to set as preference object when the object is deleted
    * using remove
    */
   private static final Object DELETED_OBJECT = new Object();

   /**
    * A map that stores the preference objects per user
    */
   private static final Map gUserPreferencesMap = new HashMap();

   private String userName;

   /**
    * Private constructor
    */
   private UserPreferencesImpl(String userName)
   {
      this.userName = userName;
   }

   /**
    * Returns preferences for the specified user
    * @param userName name of the user
    * @return preferences object for the user
    */
   public static synchronized UserPreferencesImpl getUserPreferences(String userName)
   {
      UserPreferencesImpl prefs = (UserPreferencesImpl)gUserPreferencesMap.get(userName);
      if (prefs == null)
      {
         prefs = new UserPreferencesImpl(userName);
         gUserPreferencesMap.put(userName, prefs);
      }
      return prefs;
   }

   /**
    * Returns the key to use to access these preferences
    */
   String getKey()
   {
      return userName;
   }

   /**
    * Context reference class.
    */
   static class SharedPreferenceReferenceImpl
         implements SharedPreference.SharedPreferenceReference, Serializable
   {
      private static final long serialVersionUID = 3288632024567824308L;

      private transient UserPreferencesImpl owner = null;

      private String preferenceKey;

      private String userKey;

      SharedPreferenceReferenceImpl(
            UserPreferencesImpl owner, String preferenceKey)
      {
         this.owner = owner;
         this.preferenceKey = preferenceKey;
         userKey = this.owner.getKey();
      }

      public void preferenceChanged()
      {
         getOwner().preferenceChanged(preferenceKey);
      }

      private synchronized UserPreferencesImpl getOwner()
      {
         if (owner == null)
         {
            owner = getUserPreferences(userKey);
         }
         return owner;
      }
   }

   /**
    * shared map
    */
   static class SharedMap extends AbstractMap
         implements Serializable
   {
      private static final long serialVersionUID = 403042131195992183L;

      //
      // backing store
      //
      private final Map map = new HashMap();

      //
      // reference for messaging.
      //
      SharedPreference.SharedPreferenceReference reference;

      public Set entrySet()
      {
         return map.entrySet();
      }

      public Object put(Object subkey, Object value)
      {
         Object obj = map.put(subkey, value);
         reference.preferenceChanged();
         return obj;
      }

      public void clear()
      {
         super.clear();
         reference.preferenceChanged();
      }

      public Object remove(Object subkey)
      {
         Object obj = super.remove(subkey);
         if (null != obj)
         {
            reference.preferenceChanged();
         }
         return obj;
      }
   }

   /**
    * A shared list.
    */
   static class SharedList extends AbstractList
         implements Serializable
   {
      private static final long serialVersionUID = 1889040595949824465L;

      //
      // backing store
      //
      private final List list = new ArrayList();

      //
      // reference for messaging.
      //
      SharedPreference.SharedPreferenceReference reference;

      public Object get(int index)
      {
         return list.get(index);
      }

      public int size()
      {
         return list.size();
      }

      public Object set(int index, Object element)
      {
         Object obj = list.set(index, element);
         reference.preferenceChanged();
         return obj;
      }

      public void add(int index, Object element)
      {
         list.add(index, element);
         reference.preferenceChanged();
      }

      public Object remove(int index)
      {
         Object o = list.remove(index);
         if (null != o)
         {
            reference.preferenceChanged();
         }
         return o;
      }
   }

   /**
    * All properties (except the shared ones) are stored here
    */
   private final Map preferences = new HashMap();

   /**
    * List of keys changed locally so far
    */
   private final Set changedKeys = new HashSet();

   private String getValueFromCSUser(UserContext userCtx, String key)
   {
      String result = null;
      try
      {
         CSUser user = userCtx.getUser();
         CSNameValuePair[] nvPairs = user.getProperties(new String[] {key});
         if (nvPairs != null && nvPairs.length > 0)
         {
            result = nvPairs[0].getValue();
         }
      }
      catch (CSException e)
      {
         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug("Error getting properties from EDB", e);
         }
         LOGGER.error("Error getting properties from EDB:" + e.getMessage());
      }
      return result;
   }

   /**
    * Save key-value pairs, in the same order as specified, to
    * the user's properties.
    */
   private void saveValues(UserContext userCtx, String[] keys, String[] values)
   {
      ArrayList change = new ArrayList(keys.length);
      ArrayList remove = new ArrayList(keys.length);

      for (int i = 0; i < keys.length; i++)
      {
         if (values[i] == null)
         {
            remove.add(keys[i]);
         }
         else
         {
            change.add(new CSNameValuePair(keys[i], values[i]));
         }
      }

      //
      // The following is for error logging, these variables are updated before
      // each invocation to setProperties().
      //
      int currentCount = 0, currentSize = 0;

      try
      {
         CSUser user = userCtx.getUser();

         CSNameValuePair[] nvPairs = (CSNameValuePair[])change.toArray(new CSNameValuePair[change.size()]);

         for (int i = 0; i < nvPairs.length; )
         {
            CSNameValuePair[] nvSubPairs;
            int count = 0, size = 0, j = i;

            //
            // Maximum total key size passed in a setProperties() call is 230 chars.
            // Max. total value size is 16000 chars. Each call takes at least one property.
            //
            while (j < nvPairs.length && (count <= 0 || (count + nvPairs[j].getName().length() <= 230 && size + nvPairs[j].getValue().length() <= 16000)))
            {
               count += nvPairs[j].getName().length();
               size += nvPairs[j].getValue().length();
               j++;
            }

            nvSubPairs = new CSNameValuePair[j - i];
            currentCount = nvSubPairs.length;
            currentSize = size;

            System.arraycopy(nvPairs, i, nvSubPairs, 0, nvSubPairs.length);
            user.setProperties(nvSubPairs);

            i = j;
         }

         try
         {
            user.removeProperties((String[])remove.toArray(new String[remove.size()]));
         }
         catch (CSException e)
         {
            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug("Error removing properties from EDB", e);
            }
            LOGGER.error("Error removing properties from EDB: " + e.getMessage());
         }
      }
      catch (CSException e)
      {
         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug("Error saving " + currentCount + " properties (" + currentSize + " byte) to EDB", e);
         }
         LOGGER.error("Error saving " + currentCount + " properties (" + currentSize + " byte) to EDB: " + e.getMessage());
         changedKeys.addAll(Arrays.asList(keys));
      }
   }

   /**
    * Fetch preferences member
    *
    * @param key key of object to get
    * @param typeNeeded type of object needed
    */
   private Object doGetObject(UserContext userCtx, String key, Class typeNeeded)
   {
      Object result = preferences.get(key);
      if (result == null)
      {
         String data = getValueFromCSUser(userCtx, key);
         if (data != null)
         {
            //
            // convert back from String to typeNeeded object
            //
            result = convertData(data, typeNeeded);
            if (result != null)
            {
               doPutObject(key, result);
            }
         }
      }
      else if (result == DELETED_OBJECT)
      {
         result = null;
      }
      else if (!typeNeeded.isInstance(result))
      {
         result = convertType(result, typeNeeded);
         if (result != null)
         {
            doPutObject(key, result);
         }
      }
      return result;
   }

   /**
    * Converts stored string data to an object of the requested class
    * @param	data	The stored string data
    * @param	klass	Class of the object needed
    * @return The converted object, or <code>null</code> if conversion fails
    */
   private Object convertData(String data, Class klass)
   {
      if (klass == String.class)
      {
         return data;
      }
      else if (klass == Integer.class)
      {
         try
         {
            return Integer.decode(data);
         }
         catch (NumberFormatException e)
         {
            return null;
         }
      }
      else if (klass == Double.class)
      {
         try
         {
            return new Double(Double.parseDouble(data));
         }
         catch (NumberFormatException e)
         {
            return null;
         }
      }
      else if (klass == Boolean.class)
      {
         if (data == null)
         {
            return null;
         }
         else
         {
            return new Boolean(data);
         }
      }
      else
      {
         return SERIALIZER.stringToObject(data);
      }
   }

   private Object convertType(Object oldType, Class klass)
   {
      if (oldType.getClass() == String.class)
      {
         return convertData((String)oldType, klass);
      }
      else if (klass == String.class)
      {
         return oldType.toString();
      }
      else if (klass == Integer.class)
      {
         if (oldType.getClass() == Double.class)
         {
            return new Integer(((Double)oldType).intValue());
         }
      }
      else if (klass == Double.class)
      {
         if (oldType.getClass() == Integer.class)
         {
            return new Double(((Integer)oldType).intValue());
         }
      }
      return null;
   }

   /**
    * Put value
    * @param	key		Key to use
    * @param	result	Value to use
    */
   private void doPutObject(String key, Object result)
   {
      preferences.put(key, (result == null ? DELETED_OBJECT : result));
   }

   private String convertToString(Object obj)
   {
      if (obj instanceof String)
      {
         return (String)obj;
      }
      if (obj instanceof Integer)
      {
         return ((Integer)obj).toString();
      }
      if (obj instanceof Double)
      {
         return ((Double)obj).toString();
      }
      if (obj instanceof Boolean)
      {
         return ((Boolean)obj).toString();
      }
      return SERIALIZER.objectToString(obj);
   }

   /**
    * Save all changed preferences to the EDB for specified user ctx.
    */
   public synchronized void flush(UserContext userCtx)
   {
      int size = changedKeys.size();
      if (size > 0)
      {
         String[] keys = (String[])changedKeys.toArray(new String[size]);
         String[] values = new String[size];
         for (int i = 0; i < size; i++)
         {
            Object obj = preferences.get(keys[i]);
            values[i] = (obj == null || obj == DELETED_OBJECT ? null : convertToString(obj));
         }
         changedKeys.clear();
         saveValues(userCtx, keys, values);
      }
   }

   /**
    * Clean up maintenance
    */
   static void reset() throws Exception
   {
      List prefs;
      synchronized (UserPreferencesImpl.class)
      {
         prefs = new ArrayList(gUserPreferencesMap.values());
      }
      Iterator i = prefs.iterator();
      //
      // go through all items.  For every item, if it's not flushed yet,
      // refuse to proceed because the changes will be lost.  Otherwise
      // clear with user gone.
      //
      while (i.hasNext())
      {
         UserPreferencesImpl pref = (UserPreferencesImpl)i.next();
         synchronized (pref)
         {
            if (pref.changedKeys.size() > 0)
            {
               throw new Exception("preference not flushed");
            }
            pref.preferences.clear();
         }
      }
      synchronized (UserPreferencesImpl.class)
      {
         gUserPreferencesMap.values().removeAll(prefs);
      }
   }

   /**
    * Flush and clean
    */
   static void flushAndReset()
   {
      List prefs;
      synchronized (UserPreferencesImpl.class)
      {
         prefs = new ArrayList(gUserPreferencesMap.values());
      }
      Iterator i = prefs.iterator();
      while (i.hasNext())
      {
         UserPreferencesImpl pref = (UserPreferencesImpl)i.next();
         synchronized (pref)
         {
            pref.changedKeys.clear();
            pref.preferences.clear();
         }
      }
      synchronized (UserPreferencesImpl.class)
      {
         gUserPreferencesMap.values().removeAll(prefs);
      }
   }

   /**
    * notified by SharedPreference objects that the preference with
    * specified key changed.
    */
   public synchronized void preferenceChanged(String key)
   {
      changedKeys.add(key);
   }

   /**
    * get string preference
    * @param key key of string to get
    */
   public synchronized String getString(UserContext userCtx, String key)
   {
      return (String)doGetObject(userCtx, key, String.class);
   }

   /**
    * get integer preference
    * @param key key of property to get
    */
   public synchronized Integer getInt(UserContext userCtx, String key)
   {
      return (Integer)doGetObject(userCtx, key, Integer.class);
   }

   /**
    * get double preference
    * @param key key of property to get
    */
   public synchronized Double getDouble(UserContext userCtx, String key)
   {
      return (Double)doGetObject(userCtx, key, Double.class);
   }

   /**
    * Get boolean property
    * @param key key of boolean to get
    */
   public synchronized Boolean getBoolean(UserContext userCtx, String key)
   {
      return (Boolean)doGetObject(userCtx, key, Boolean.class);
   }

   /**
    * Get a preference object.
    */
   public synchronized Object getObject(UserContext userCtx, String key)
   {
      return doGetObject(userCtx, key, Object.class);
   }

   /**
    * Get a shared (synchronized) list preference object.
    *
    * @param key the preference key.
    * @return synchronized list preference.
    */
   public synchronized List getSharedList(UserContext userCtx, String key)
   {
      List list = null;
      Object result = preferences.get(key);
      if (result == DELETED_OBJECT)
      {
         SharedList sharedList = new SharedList();
         sharedList.reference = new SharedPreferenceReferenceImpl(this, key);
         list = SynchCollectionHelpers.synchronizedList(sharedList, this);
         doPutObject(key, list);
      }
      else if (result != null &&
            result instanceof List)
      {
         list = (List)result;
      }
      else
      {
         String data = getValueFromCSUser(userCtx, key);
         if (data != null)
         {
            list = (List)convertData(data, List.class);
         }
         if (list == null)
         {
            SharedList sharedList = new SharedList();
            sharedList.reference = new SharedPreferenceReferenceImpl(this, key);
            list = SynchCollectionHelpers.synchronizedList(sharedList, this);
         }
         else if (list instanceof SynchCollectionHelpers.SynchronizedCollection)
         {
            ((SynchCollectionHelpers.SynchronizedCollection)list).setMutex(this);
         }
         doPutObject(key, list);
      }
      return list;
   }

   /**
    * Get a shared (synchronized) map preference object.
    *
    * @param key preference key.
    * @return synchronized map preference.
    */
   public synchronized Map getSharedMap(UserContext userCtx, String key)
   {
      Map map = null;
      Object result = preferences.get(key);
      if (result == DELETED_OBJECT)
      {
         SharedMap sharedMap = new SharedMap();
         sharedMap.reference = new SharedPreferenceReferenceImpl(this, key);
         map = SynchCollectionHelpers.synchronizedMap(sharedMap, this);
         doPutObject(key, map);
      }
      else if (result != null && result instanceof Map)
      {
         map = (Map)result;
      }
      else
      {
         String data = getValueFromCSUser(userCtx, key);
         if (data != null)
         {
            map = (Map)convertData(data, Map.class);
         }
         if (map == null)
         {
            SharedMap sharedMap = new SharedMap();
            sharedMap.reference = new SharedPreferenceReferenceImpl(this, key);
            map = SynchCollectionHelpers.synchronizedMap(sharedMap, this);
         }
         else if (map instanceof SynchCollectionHelpers.SynchronizedMap)
         {
            ((SynchCollectionHelpers.SynchronizedMap)map).setMutex(this);
         }
         doPutObject(key, map);
      }
      return map;
   }

   /**
    * Get SharedPreference object with SharedPreference reference
    * initialized. It uses the default constructor of the object
    * and initializes the reference.
    *
    * @param key key of shared preference object.
    * @param klass class of shared preference object to create.
    * @return <code>SharedPreference</code> object.
    */
   public synchronized SharedPreference getSharedObject(
         UserContext userCtx, String key, Class klass)
   {
      SharedPreference pref =
            (SharedPreference)doGetObject(userCtx, key, klass);
      if (pref == null)
      {
         try
         {
            pref = (SharedPreference)klass.newInstance();
            pref.reference = new SharedPreferenceReferenceImpl(this, key);
            pref.mutex = this;
            doPutObject(key, pref);
         }
         catch (Throwable t)
         {
            LOGGER.error("Couldn't create preference class " + klass.getName(), t);
         }
      }
      return pref;
   }

   /**
    * set string preference
    * @param key key of value to set
    * @param value value to store
    */
   public synchronized void set(UserContext userCtx, String key, String value)
   {
      doPutObject(key, value);
      preferenceChanged(key);
   }

   /**
    * Set integer preference
    * @param key key of value to set
    * @param value value to store
    */
   public synchronized void set(UserContext userCtx, String key, Integer value)
   {
      doPutObject(key, value);
      preferenceChanged(key);
   }

   /**
    * Set double preference
    * @param key key of value to set
    * @param value value to store
    */
   public synchronized void set(UserContext userCtx, String key, Double value)
   {
      doPutObject(key, value);
      preferenceChanged(key);
   }

   /**
    * Set boolean preference
    * @param key key of value to set
    * @param value value to store
    */
   public synchronized void set(UserContext userCtx, String key, Boolean value)
   {
      doPutObject(key, value);
      preferenceChanged(key);
   }

   /**
    * Set preference object
    * @param key key of value to set
    * @param value value to store
    */
   public synchronized void set(UserContext userCtx, String key, Object value)
   {
      doPutObject(key, value);
      preferenceChanged(key);
   }

   /**
    * Set preference object
    * @param key key of value to set
    * @param value value to store
    */
   synchronized void setPrivate(String key, Object value)
   {
      doPutObject(key, value);
      preferenceChanged(key);
   }

   /**
    * remove the entry from the map/list.
    * @param key key to lookup map/list
    */
   public synchronized void remove(UserContext userCtx, String key)
   {
      preferences.put(key, DELETED_OBJECT); // set to deleted state....
      preferenceChanged(key);
   }

   /**
    * Object serialization/deserialization interface
    */
   interface Serializer
   {
      /**
       * Serializes a POJO as a string
       */
      String objectToString(Object serObj);

      /**
       * Conversely, deserializes a string as a POJO
       */
      Object stringToObject(String data);
   }

   /**
    * Basic Base64 serializer. Implements object serialization/deserialization
    * using a binary representation of the object, converts all binary data to
    * Base64 encoded text and stores this representation of the object in the
    * DB.
    */
   static class B64Serializer implements Serializer
   {
      static private final byte[] VERSION_PREFIX = "B64V2".getBytes();

      public String objectToString(Object o)
      {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         try
         {
            buffer.write(VERSION_PREFIX);

            CheckSumCodec.Encoder csEncoder = CheckSumCodec.getInstance()
                .getEncoder(buffer);
            Base64Codec.Encoder b64Encoder = Base64Codec.getInstance()
                .getEncoder(csEncoder);
            ObjectOutput out = new ObjectOutputStream(b64Encoder);
            out.writeObject(o);
            out.close();
         }
         catch (IOException veryUnlikely)
         {
            LOGGER.error("Serialization exception", veryUnlikely);
         }
         return new String(buffer.toByteArray());
      }

      public Object stringToObject(String s)
      {
         ByteArrayInputStream buf = new ByteArrayInputStream(s.getBytes());
         byte[] prefix = new byte[VERSION_PREFIX.length];
         if (buf.read(prefix, 0, prefix.length) >= prefix.length &&
             Arrays.equals(prefix, VERSION_PREFIX))
         {
            CheckSumCodec.Decoder csDecoder = CheckSumCodec.getInstance()
               .getDecoder(buf);
            Base64Codec.Decoder b64Decoder = Base64Codec.getInstance()
               .getDecoder(csDecoder);
            ObjectInput in = null;
            try
            {
               in = new ObjectInputStream(b64Decoder);
               return (Serializable)in.readObject();
            }
            catch (Exception e)
            {
               LOGGER.error("Deserialization exception", e);
            }
            finally
            {
               try
               {
                  if (in != null)
                  {
                     in.close();
                  }
               }
               catch (IOException ioe)
               {
               }
            }
            return null;
         }
         else
         {
            return s;
         }
      }
   }

}
