package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.sharedutils100.collections.KeyFactory;
import com.melvaza.sharedutils100.collections.PartitionMap;
import com.melvaza.sharedutils100.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.collections.Factory;

/**
 * util.VpathUtils
 *
 * Utility to calculate a common base path for an array of CSNode.
 */
public class VpathUtils
{
   /**
    * Returns "" for a null or empty array. A single node yields its own full vpath, while several
    * nodes yield the directory part of their shared prefix.
    */
   public static String getCommonNodePath(CSNode [] cNodes)
   {
      if(cNodes == null || cNodes.length == 0)
      {
         return "";
      }
      if(cNodes.length == 1)
      {
         if(cNodes[0] != null)
         {
            return cNodes[0].getVPath().toString();
         }
         return "";
      }
      int numNodes = cNodes.length;
      String[] paths = new String[numNodes];
      for(int i = 0; i < numNodes; ++i)
      {
         // A null entry counts as an empty path, which makes the shared prefix, and so the result,
         // empty.
         paths[i] =
            (cNodes[i] == null) ? "" : cNodes[i].getVPath().toString();
      }
      String basePath = StringUtils.getCommonPrefix(paths);
      // The prefix is cut back to its last slash so that only whole directory names are kept. For
      // "/a/b/x.txt" and "/a/b/y.txt" the prefix is "/a/b/", the slash is at 4, and the result is
      // "/a/b".
      int lastSlash = basePath.lastIndexOf('/');
      // No slash, or one only at index 0, gives "". For example, "/x" and "/y" share "/" and
      // produce "".
      lastSlash = (lastSlash > 0) ? lastSlash : 0;
      return basePath.substring(0, lastSlash);
   }

   /**
    * Returns a CSNode that is the common node of the supplied array of
    * nodes
    * @param nodes the nodes to use to find a common node
    * @param client a client
    * @return the common node for all nodes in the array
    * @throws CSException
    */
   public static CSNode getCommonNode(CSClient client, CSNode[] nodes)
      throws CSException
   {
      String commonNodePath = getCommonNodePath(nodes);
      // With one node this resolves the node itself; with several it resolves their common parent
      // directory.
      return client.getRoot().lookupByVPath(new CSVPath(commonNodePath));
   }

   /**
    * Partition nodes by area.
    * @param nodes array of nodes to partition
    * @return a PartionMap of nodes keyed by the area of the node
    */
   public static PartitionMap partitionNodesByArea(CSNode[] nodes)
   {
      return new PartitionMap(nodes, AreaKeyFactory.getInstance());
   }

   /**
    * Partition nodes by area.
    * @see PartitionMap
    * @param nodes array of nodes to partition
    * @param decoratedMap delegate Map to wrap with Decorator pattern
    * @return a PartionMap of nodes keyed by the area of the node
    */
   public static PartitionMap partitionNodesByArea(CSNode[] nodes, 
      Map decoratedMap)
   {
      // Every new partition gets its own fresh ArrayList.
      return new PartitionMap(decoratedMap, new Factory() {
            public Object create()
            {
               return new ArrayList();
            }
         }, nodes, AreaKeyFactory.getInstance());
   }

   /**
    * Partition nodes by area using supplied factory.
    * @see PartitionMap
    * @param nodes array of nodes to partition
    * @param decoratedMap delegate Map to wrap with Decorator pattern
    * @param collectionFactory Factory to use to generate Collection implementation
    * @return a PartionMap of nodes keyed by the area of the node
    */
   public static PartitionMap partitionNodesByArea(CSNode[] nodes, 
      Map decoratedMap, Factory collectionFactory)
   {
      return new PartitionMap(decoratedMap, collectionFactory, nodes,
         AreaKeyFactory.getInstance());
   }

   /**
    * The KeyFactory implementation for partitioning an array of CSNode
    * objects by area.
    */
   static class AreaKeyFactory implements KeyFactory
   {
      /** singleton */
      private static final AreaKeyFactory instance = new AreaKeyFactory();

      /** Private to enforce use of getInstance() */
      private AreaKeyFactory()
      {
      }

      /**
       * get the factory instance.
       * @return the factory instance
       */
      public static AreaKeyFactory getInstance()
      {
         return instance;
      }

      /**
       * Return the area vpath as partition key.
       */
      public Object getKey(Object nodeObj)
      {
         CSNode node = (CSNode)nodeObj;
         // The server part is dropped so that grouping depends only on the area path.
         CSVPath vpath = node.getVPath().getPathNoServer();
         return vpath.getArea();
      }
   }
}
