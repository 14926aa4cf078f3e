/*
 * Holds a log-control request, both as the raw string from the "request" URL parameter and as a
 * parsed LogControlRequest, plus an optional LogControlResponse. setRequest parses the string into
 * the model, getLogControlRequest substitutes a default when none was set, and toString wraps both
 * models in a LogControlContext element.
 */
package com.melvaza.ui.teamsite.log;

import com.melvaza.cssdk.common.log.LogControlRequest;
import com.melvaza.cssdk.common.log.LogControlResponse;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;

/**
 * Context holding a LogControlRequest and LogControlResponse.
 */
public class LogControlContext extends AbstractContext {
  private static final Log LOGGER = 
     LogFactory.getLog(LogControlContext.class);

    /**
     * Raw value last passed to setRequest; it is kept even when parsing it fails, so it can
     * disagree with request.
     */
    private String requestString = null;

  /**
   * Name of URL parameter that identifies the primary data 
   * describing the log manipulation request and response.
   */
  public static final String URL_PARAM_REQUEST = "request";
  
  /**
   * LogControlRequest model bean.
   */
  private LogControlRequest request = null;
  private LogControlResponse response = null;
  
  /** Constructor for LogControlContext.
   */
  public LogControlContext()
  {
    super();
  }
  
  public boolean doBeanInitialize()
  {
      return true;
  }
  
  /**
   * Declares one URL parameter, "request", under the name "request", matching the
   * getRequest/setRequest pair.
   */
  public ParamProperty[] getNeededProperties()
  {
    return new ParamProperty[] {
            new ParamProperty(URL_PARAM_REQUEST, "request")};
  }

  public void create(
    String id, 
    Context.ScopeAccess scope
    ) throws ContextValidationException
  {
      // toString calls getLogControlRequest, so with debug enabled a context created without a
      // request holds a default one afterwards.
      if (LOGGER.isDebugEnabled())
      {
          LOGGER.debug("LogControlContext created: "+toString());
      }
  }
  
  public String getRequest() { return requestString;}
  /**
   * Stores a new default request in place of null, so later calls return that same instance and
   * never null.
   */
  public LogControlRequest getLogControlRequest() {
    if (request == null) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("LogControlContext was constructed with null request value, getLogControlRequest() is converting null request to a default value.");
        request = new LogControlRequest();
    }
    
    return request;
  }

  public LogControlResponse getLogControlResponse() { return response;   }
  
  public void setRequest(String s) 
  { 
      requestString = s; 
      try 
      {
          // On a DocumentException the error is only logged; request keeps its earlier value, or
          // stays null until the getter supplies a default.
          setLogControlRequest(new LogControlRequest(requestString));
      } 
      catch (DocumentException ex) 
      {
          LOGGER.error(ex);
      }
  }
  public void setLogControlRequest(LogControlRequest req) { this.request = req; }
  public void setLogControlResponse(LogControlResponse res) { this.response = res;}

  /**
   * @return the request, and the response if present, wrapped in a
   * LogControlContext element.
   */
  @Override
  public String toString()
  {
  	StringBuffer buffer = new StringBuffer( "<LogControlContext>");
  	  buffer.append(getLogControlRequest().toString());
    // The response is appended only when set, so a fresh context prints just the request inside
    // the element.
    if ( response != null )
      buffer.append(response.toString());
  	buffer.append("</LogControlContext>");
  	return buffer.toString();
  }
}
