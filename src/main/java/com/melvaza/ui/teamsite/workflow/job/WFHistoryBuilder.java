/*
 * Reconstructs a workflow job's task history from its raw event log. buildHistory keeps only the
 * four task event names below and sorts them by date. For each activation it finds the same task's
 * next inactivation, then records the activation and deactivation times, the newest comment made
 * by then, and either the chosen transition or an empty one. The static entry points take the
 * job's events and tasks and run the single shared instance from getInstance.
 * getTaskNameToLatestEventMap reduces that history to one entry per task name.
 */
package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSComment;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSTransitionableTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.cssdk.workflow.CSWorkflowEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WFHistoryBuilder
{
   /**
    * Event names are compared with equalsIgnoreCase, both in JobHistoryFilter and in buildHistory.
    */
   public static final String kEventTaskGoActive     = "TaskGoActive";
   public static final String kEventTaskTransition   = "ChooseTransition";
   public static final String kEventTaskUndone       = "TaskUndoChoice";
   public static final String kEventTaskInactivate   = "TaskInactivate";
   
   /**
    * Created eagerly. The class has no instance fields, so every static call reuses this one
    * object.
    */
   private static WFHistoryBuilder theInstance = new WFHistoryBuilder();
   
   /**
    * Sorts events by ascending date. Arrays.sort on objects is stable, so events with equal dates
    * keep their filtered order.
    */
   public class WFEventDateComparator implements Comparator
   {
      public int compare( Object o1, Object o2 )
      {
         CSWorkflowEvent e1 = (CSWorkflowEvent)o1;
         CSWorkflowEvent e2 = (CSWorkflowEvent)o2;
         
         return e1.getDate().compareTo( e2.getDate() );
      }
   }
   
   /**
    * Sorts comments oldest first, so latestCommentBeforeTime can scan backwards from the newest.
    */
   public class TaskCommentComparator implements Comparator
   {
      public int compare( Object o1, Object o2 )
      {
         CSComment c1 = (CSComment)o1;
         CSComment c2 = (CSComment)o2;
         
         return c1.getCreationDate().compareTo( c2.getCreationDate() );
      }
   }
   
   /**
    * Keeps an event only if its name matches one of the four constants, ignoring case. Every other
    * event is dropped before sorting.
    */
   public class JobHistoryFilter implements WFEventFilter
   {
      public boolean accept( CSWorkflowEvent e ) throws CSException
      {
         return kEventTaskGoActive.equalsIgnoreCase( e.getName() ) ||
                kEventTaskInactivate.equalsIgnoreCase( e.getName() ) ||
                kEventTaskTransition.equalsIgnoreCase( e.getName() ) ||
                kEventTaskUndone.equalsIgnoreCase( e.getName() );
      }
   }
   
   protected WFHistoryBuilder()
   {
   }
   
   public static WFHistoryBuilder getInstance()
   {
      return theInstance;
   }
   
   /**
    * Returns a new array with the accepted events in input order. If nothing matches, the array is
    * empty. A CSException thrown by accept propagates.
    */
   protected CSWorkflowEvent[] applyFilter( CSWorkflowEvent[] events,
                                            WFEventFilter filter ) throws CSException
   {
      List results = new ArrayList();
      for (int i = 0; i < events.length; i++)
      {
         if (filter.accept( events[i] ))
         {
            results.add( events[i] );
         }
      }

      return (CSWorkflowEvent[])results.toArray( new CSWorkflowEvent[0] );
   }
   
   /**
    * Same search as findEventIndex, but returns null instead of -1 when nothing matches.
    */
   protected CSWorkflowEvent findEvent( CSWorkflowEvent[] events,
                                        CSTask task,
                                        String eventType,
                                        int index )
   {
      CSWorkflowEvent result = null;
      int foundIndex = findEventIndex( events, task, eventType, index );
      if ( foundIndex >= 0 )
      {
         result = events[foundIndex];
      }
      
      return result;
   }
   
   /**
    * Scans from index, inclusive, for the first event with this name (ignoring case) and this
    * task's id. For example, with [GoActive t5, ChooseTransition t5, TaskInactivate t5], index 0
    * and TaskInactivate, it returns 2. It returns -1 when no event matches or index is past the
    * end.
    */
   protected int findEventIndex( CSWorkflowEvent[] events,
                                 CSTask task,
                                 String eventType,
                                 int index )
   {
      int result = -1;
      for (int i = index; i < events.length; i++)
      {
         if (events[i].getName().equalsIgnoreCase( eventType ) &&
             events[i].getTaskId() == task.getId() )
         {
            result = i;
            break;
         }
      }
      
      return result;
   }
   
   /**
    * Returns the first event of this task, of any name, at or after index, or null if there is
    * none.
    */
   protected CSWorkflowEvent nextEventForTask( CSWorkflowEvent[] events,
                                               CSTask task,
                                               int index )
   {
      CSWorkflowEvent result = null;
      for (int i = index; i < events.length; i++)
      {
         if (events[i].getTaskId() == task.getId() )
         {
            result = events[i];
            break;
         }
      }

      return result;
   }

   /**
    * Sorts the array returned by getComments in place. With a null time it returns the newest
    * comment. Otherwise it walks backwards to the newest comment created at or before time, where
    * an equal time counts. It returns null when every comment is later than time.
    */
   protected CSComment latestCommentBeforeTime( CSTask t, Date time ) throws CSException
   {
      CSComment result = null;
      CSComment[] comments = t.getComments();
      Arrays.sort( comments, new TaskCommentComparator() );
      if (time == null)
      {
         result = comments[comments.length-1];
      } else {
         for (int i = comments.length-1; i >= 0; i--)
         {
            if (comments[i].getCreationDate().compareTo( time ) <= 0)
            {
               result = comments[i];
               break;
            }
         }
      }

      return result;
   }
   
   protected WFHistoryEvent[] buildHistory( CSWorkflow wf, CSWorkflowEvent[] evt, CSTask[] tsk )
      throws CSException
   {
      // Filtering first means the index searches below only ever see the four task event kinds.
      // Sorting next means a higher index is a date that is the same or later.
      CSWorkflowEvent[] eventsByDate = applyFilter( evt, new JobHistoryFilter() );
      Arrays.sort( eventsByDate, new WFEventDateComparator() );
      
      // Events carry only task ids, so this map, keyed by Long id, turns them into task objects.
      // Null entries in tsk are skipped.
      Map tasksById = new HashMap();
      for (int i = 0; i < tsk.length; i++) {
         if ( tsk[i] != null )
         {
            tasksById.put( new Long( tsk[i].getId() ), tsk[i] );
         }
      }
      
      CSWorkflowEvent evtTaskGoActive = null;
      CSWorkflowEvent evtTaskInactivate = null;
      CSWorkflowEvent evtTaskTransition = null;
      CSComment comment = null;
      WFHistoryEvent e = null;
      Date inactivateTime = null;
      CSTask t = null;
      int inactiveIndex = -1;
      
      List results = new ArrayList();
      // Each TaskGoActive event starts one candidate entry. Events of the other three kinds are
      // only reached through searches that start at this position.
      for (int curEvt = 0; curEvt < eventsByDate.length; curEvt++)
      {
         evtTaskGoActive = eventsByDate[curEvt];
         if ( evtTaskGoActive != null && 
              !kEventTaskGoActive.equalsIgnoreCase( evtTaskGoActive.getName() ) )
         {
            continue;
         }
         
         t = (CSTask) tasksById.get( new Long( evtTaskGoActive.getTaskId() ) );
         e = new WFHistoryEvent( t );
         
         e.setActivationTime( evtTaskGoActive.getDate() );
         // The search starts at curEvt, which holds the activation itself, so it finds the first
         // inactivation of this task at or after activation. Because position curEvt is never an
         // inactivation, any match has an index above zero.
         inactiveIndex = findEventIndex( eventsByDate, t, kEventTaskInactivate, curEvt );
         // No inactivation yet, shown by -1, means this activation produces no entry.
         if ( inactiveIndex > 0 )
         {
            evtTaskInactivate = eventsByDate[inactiveIndex];
            inactivateTime = evtTaskInactivate.getDate();
            // Using the deactivation time leaves out comments added after the task went inactive.
            comment = latestCommentBeforeTime( t, inactivateTime );
         
            e.setDeactivationTime( inactivateTime );
            if ( comment != null )
            {
               e.setComment( comment.getComment() );
            }
         
            if ( t instanceof CSTransitionableTask )
            {
               CSTransitionableTask tt = (CSTransitionableTask)t;
               
               evtTaskTransition = null;
               // use the last transition chosen before the task went inactive
               int tIdx = -1;
               // The loop keeps overwriting evtTaskTransition, so the last choice in the
               // activation-to-inactivation window wins. tIdx remembers where that choice sits,
               // for the undo check.
               for (int i = curEvt; i < inactiveIndex; i++)
               {
                  if ( eventsByDate[i].getName().equalsIgnoreCase( kEventTaskTransition )
                        && eventsByDate[i].getTaskId() == t.getId() )
                  {
                     evtTaskTransition = eventsByDate[i];
                     tIdx = i;
                  }
               }
               
               if ( evtTaskTransition != null && evtTaskTransition.getArgs() != null )
               {
                  // Looks only at this task's very next event after the choice. If that event is
                  // TaskUndoChoice, the choice was taken back and no entry is added.
                  CSWorkflowEvent next = nextEventForTask( eventsByDate, t, tIdx + 1 );
                  // The entry is added only when the task's next event after the choice is
                  // not an undo.
                  if ( next == null ||
                       !kEventTaskUndone.equalsIgnoreCase( next.getName() ) )
                  {
                     // args[0] is parsed as a decimal index into tt.getTransitions(). For example,
                     // "1" selects getTransitions()[1]. A non-numeric value throws
                     // NumberFormatException, and an index out of range throws
                     // ArrayIndexOutOfBoundsException.
                     String transIdx = evtTaskTransition.getArgs()[0];
                     int idx = Integer.parseInt( transIdx );
                     e.setTransition( tt.getTransitions()[idx] );
                     // The owner recorded is the user who made the choice.
                     e.setOwner( evtTaskTransition.getUser() );
                     results.add( e );
                  }
               }
            } 
            else if (t.getKind() == 7 || t.getKind() == 6 )
            {
               e.setTransition( "" );
               results.add( e );
            }
         }
      }
      
      // Entries come out in activation order, because the outer loop walks the date-sorted events.
      return (WFHistoryEvent[])results.toArray( new WFHistoryEvent[0] );
   }
   
   /**
    * Reads every event and task from the job and hands them to the shared instance.
    */
   public static WFHistoryEvent[] buildHistory( CSWorkflow job ) throws CSException
   {
      WFHistoryBuilder builder = getInstance();
      return builder.buildHistory( job, job.getEvents(), job.getTasks() );
   }
   
   /**
    * Tasks that share a name fall into one map slot, and the entry with the later activation time
    * wins. For example, "Review" entries activated at 10:00 and 11:00 leave the 11:00 one. When
    * two times are equal, the first entry seen stays.
    */
   public static Map getTaskNameToLatestEventMap( CSWorkflow job ) throws CSException
   {
      WFHistoryEvent[] events = buildHistory( job );
      Map map = new HashMap();
      
      for (int i = 0; i < events.length; i++)
      {
         WFHistoryEvent event = events[i];
         String taskName = event.getTask().getName();
         Date activationTime = event.getActivationTime();
         event.getDeactivationTime();
         event.getTransition();
         Object objEvent = map.get( taskName );
         if (objEvent != null)
         {
            WFHistoryEvent eventInMap = (WFHistoryEvent) objEvent;
            if (eventInMap.getActivationTime().before(activationTime))
            {
               map.put( taskName, event );
            }
         } 
         else 
         {
            map.put( taskName, event );
         }
      }
      
      return map;
   }

   /**
    * Produces name: task[id], user, date{args}, other task[id], for debugging. Every argument,
    * including the last, is followed by ", ".
    */
   protected static String toString( CSWorkflowEvent evt )
   {
      StringBuffer buf = new StringBuffer();
      
      buf.append( evt.getName() );
      buf.append( ": " );
      buf.append( evt.getTaskName() );
      buf.append( '[' );
      buf.append( evt.getTaskId() );
      buf.append( ']' );
      buf.append( ", " );
      buf.append( evt.getUser() );
      buf.append( ", " );
      buf.append( evt.getDate() );
      buf.append( '{' );
      String[] args = evt.getArgs();
      for (int i = 0; i < args.length; i++)
      {
         buf.append( args[i] + ", " );
      }
      buf.append( '}' );
      buf.append( ", " );
      buf.append( evt.getOtherTaskName() );
      buf.append( '[' );
      buf.append( evt.getOtherTaskId() );
      buf.append( ']' );
      
      return buf.toString();
   }
}
