package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.workflow.CSTask;

import java.util.Date;

/**
 * One row of a task's history: activation and deactivation times, the comment and transition in
 * effect, and the user who chose the transition. Fields are public as well as reachable through
 * the accessors.
 */
public class WFHistoryEvent
{
   public String    comment             = null;
   public CSTask    task                = null;
   public String    transition          = null;
   public Date      activateTime        = null;
   public Date      deactivateTime      = null;
   public CSUser    owner               = null;
   /**
    * Starts true, so every entry is shown unless a caller turns it off.
    */
   public boolean   display             = true;
   
   /**
    * Constructor.
    * @param eventTask The task.
    */
   public WFHistoryEvent( CSTask eventTask )
   {
      // The task may be null here, for example when the event's task id matched no task.
      task = eventTask;
   }
   
   /**
    * Set task.
    * @param newTask Task object.
    */
   public void setTask( CSTask newTask )
   {
      task = newTask;
   }
   
   /**
    * Get task corresponding to this history event.
    * @return the task.
    */
   public CSTask getTask()
   {
      return task;
   }
   

   /**
    * Sets a transition name for this event.
    * @param transitionName Name of transition
    */
   public void setTransition( String transitionName )
   {
      transition = transitionName;
   }
   
   /**
    * Gets the name of the transition for this event.
    * @return Transition name
    */
   public String getTransition()
   {
      return transition;
   }
   
   /**
    * Attaches a comment to this event.
    * @param text Comment text
    */
   public void setComment( String text )
   {
      comment = text;
   }
   
   /**
    * Gets the comment associated with this event.
    * @return comment
    */
   public String getComment()
   {
      return comment;
   }
   
   /**
    * Sets owner.
    * @param user user.
    */
   public void setOwner( CSUser user )
   {
      owner = user;
   }
   
   /**
    * Gets historical owner of a task.
    * @return user object.
    */
   public CSUser getOwner()
   {
      return owner;
   }
   
   /**
    * Sets activation time.
    * @param time Time object.
    */
   public void setActivationTime( Date time )
   {
      activateTime = time;
   }
   
   /**
    * Gets activation time.
    * @return activation time.
    */
   public Date getActivationTime()
   {
      return activateTime;
   }
   
   /**
    * Sets deactivation time.
    * @param time time object.
    */
   public void setDeactivationTime( Date time )
   {
      deactivateTime = time;
   }
   
   /**
    * Gets deactivation time.
    * @return the time.
    */
   public Date getDeactivationTime()
   {
      return deactivateTime;
   }
   
   /**
    * Sets whether this event is displayed.
    * @param display Tells if the event shall be displayed or not
    */
   public void setDisplay( boolean display )
   {
      this.display = display;
   }
      
   /**
    * Gets whether this event is displayed.
    * @return display value as boolean
    */
   public boolean getDisplay()
   {
      return this.display;
   }
   
   /**
    * Returns a string representation.
    */
   public String toString()
   {
      // The task must be set before calling this. The owner name is written only when an owner
      // exists, but its separator is always written.
      StringBuffer buf = new StringBuffer();
      
      buf.append( task.getId() );
      buf.append( ": " );
      buf.append( transition );
      buf.append( ", " );
      buf.append( comment );
      buf.append( ", " );
      buf.append( activateTime );
      buf.append( ", " );
      buf.append( deactivateTime );
      buf.append( ", " );
      if (owner != null)
      {
          buf.append (owner.getName());
      }
      buf.append( ", " );
      buf.append( display );
      
      return buf.toString();
   }
}
