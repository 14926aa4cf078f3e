package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSNewUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class UserSorting
{
   /**
    * Applies string sorting to the CSNewUser array.
    *
    * @param csNewUsers array of users.
    * @param sortOrder asc/desc.
    * @param sortBy sort field.
    * @return a sorted array of users.
    */
   public static CSNewUser[] sort(
         CSNewUser[] csNewUsers, String sortOrder, String sortBy)
   {
      TreeMap tMap = new TreeMap();
      CSNewUser[] results = new CSNewUser[csNewUsers.length];

      if ("full_names".equals(sortBy))
      {
         results = bubbleSort(csNewUsers, "full_names");
         if ("desc".equals(sortOrder))
         {
            Collections.reverse(Arrays.asList(results));
         }
      }
      else if ("login_ids".equals(sortBy))
      {
         for (int i = 0; i < csNewUsers.length; i++)
         {
            tMap.put(csNewUsers[i].getName() + '\u0000' + i, csNewUsers[i]);
         }
         Iterator it = tMap.keySet().iterator();
         int i = 0;
         while (it.hasNext())
         {
            results[i++] = (CSNewUser)tMap.get(it.next());
         }

         if ("desc".equals(sortOrder))
         {
            Collections.reverse(Arrays.asList(results));
         }
      }
      else if ("emails".equals(sortBy))
      {
         for (int i = 0; i < csNewUsers.length; i++)
         {
            tMap.put(csNewUsers[i].getEmailAddress() + '\u0000' + i, csNewUsers[i]);
         }
         Iterator it = tMap.keySet().iterator();
         int i = 0;
         while (it.hasNext())
         {
            results[i++] = (CSNewUser)tMap.get(it.next());
         }
         if ("desc".equals(sortOrder))
         {
            Collections.reverse(Arrays.asList(results));
         }
      }
      else if ("databases".equals(sortBy))
      {
         results = bubbleSort(csNewUsers, "databases");
         if ("desc".equals(sortOrder))
         {
            Collections.reverse(Arrays.asList(results));
         }
      }
      return results;
   }
   
   /**
    * Applies string sorting to the LDAPGroup array.
    *
    * @param groups array of groups.
    * @param sortOrder asc/desc.
    * @param sortBy sort field.
    * @return a sorted array of groups.
    */
   public static LDAPGroup[] sort(
         LDAPGroup[] groups, String sortBy, String sortOrder)
   {
      TreeMap tMap = new TreeMap();
      LDAPGroup[] results = new LDAPGroup[groups.length];

      if (sortBy.equalsIgnoreCase("uid"))
      {
      	return groups;
      }
      if(sortBy.equalsIgnoreCase("name"))
      {
         for (int i = 0; i < groups.length; i++)
         {
            tMap.put(groups[i].getDisplayName() + '\u0000' + i, groups[i]);
         }
         Iterator it = tMap.keySet().iterator();
         int i = 0;
         while (it.hasNext())
         {
            results[i++] = (LDAPGroup) tMap.get(it.next());
         }
         if ("desc".equals(sortOrder))
         {
            Collections.reverse(Arrays.asList(results));
         }
      }
      return results;
   }
   
   /**
    * Applies string sorting to the LDAPUser array.
    *
    * @param users array of users.
    * @param sortOrder asc/desc.
    * @param sortBy sort field.
    * @return a sorted array of users.
    */
   public static LDAPUser[] sort(
         LDAPUser[] users, String sortBy, String sortOrder)
   {
      TreeMap tMap = new TreeMap();
      LDAPUser[] results = new LDAPUser[users.length];

      if(sortBy.equalsIgnoreCase("name"))
      {
         results = bubbleSort(users, sortBy);
      }
      if (sortBy.equalsIgnoreCase("uid"))
      {
         for (int i = 0; i < users.length; i++)
         {
            tMap.put(users[i].getUid() + '\u0000' + i, users[i]);
         }
         Iterator it = tMap.keySet().iterator();
         int i = 0;
         while (it.hasNext())
         {
            results[i++] = (LDAPUser) tMap.get(it.next());
         }
      }
      if ("desc".equals(sortOrder))
      {
         Collections.reverse(Arrays.asList(results));
      }
      return results;
   }
   /**
    * bubblesort method, uses to sort an array of CSNewUser's according to
    * full_names or databases.
    *
    * @param csNewUsers array of users
    * @param sortBy sort field
    * @return CSNewUser sorted array
    */
   private static CSNewUser[] bubbleSort(CSNewUser[] csNewUsers, String sortBy)
   {
      for (int i = 0; i < csNewUsers.length - 1; i++)
      {
         for (int j = i + 1; j < csNewUsers.length; j++)
         {
            if ("full_names".equals(sortBy))
            {
               if (csNewUsers[i].getDisplayName().compareTo(
                     csNewUsers[j].getDisplayName()) > 0)
               {
                  CSNewUser swapUser = csNewUsers[i];
                  csNewUsers[i] = csNewUsers[j];
                  csNewUsers[j] = swapUser;
               }
            }
            else if ("databases".equals(sortBy))
            {
               String dbase1, dbase2;
               if ((dbase1 = csNewUsers[i].getDatabase()) == null)
                  dbase1 = "OS";
               if ((dbase2 = csNewUsers[j].getDatabase()) == null)
                  dbase2 = "OS";

               if (dbase1.compareTo(dbase2) > 0 || dbase1.compareTo(dbase2) == 0)
               {
                  CSNewUser swapUser = csNewUsers[i];
                  csNewUsers[i] = csNewUsers[j];
                  csNewUsers[j] = swapUser;
               }
            }
         }
      }
      return csNewUsers;
   }

   /**
    * bubblesort method, uses to sort an array of LDAPUser's according to
    * display names.
    *
    * @param users array of users
    * @param sortBy sort field
    * @return LDAPUser sorted array
    */
   private static LDAPUser[] bubbleSort(LDAPUser[] users, String sortBy)
   {
      for (int i = 0; i < users.length - 1; i++)
      {
         for (int j = i + 1; j < users.length; j++)
         {
            if (users[i].getDisplayName().compareTo(
                  users[j].getDisplayName()) > 0)
            {
               LDAPUser swapUser = users[i];
               users[i] = users[j];
               users[j] = swapUser;
            }
         }
      }
      return users;
   }
}
