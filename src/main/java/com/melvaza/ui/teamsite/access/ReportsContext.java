/*
 * Plain holder for report page state: an advanced-report flag, the service information context and
 * a reports URL. Unlike the other contexts here, it implements Context directly, declares no
 * request parameters and returns false from doBeanInitialize, so its fields change only through
 * its setters.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.wcm.service.iwovregistry.adaptorclients.context.ServiceInfoContext;

public class ReportsContext implements Context {
	/**
	 * Defaults to false until a setter runs, and the other two fields start as null.
	 */
	private boolean advancedReport;
	private ServiceInfoContext serviceInfoContext;
	private String reportsUrl;
	
	public boolean isAdvancedReport() {
		return advancedReport;
	}

	public void setAdvancedReport(boolean advancedReport) {
		this.advancedReport = advancedReport;
	}

	public ServiceInfoContext getServiceInfoContext() {
		return serviceInfoContext;
	}

	public void setServiceInfoContext(ServiceInfoContext serviceInfoContext) {
		this.serviceInfoContext = serviceInfoContext;
	}

	public void create(String arg0, ScopeAccess arg1)
			throws ContextValidationException {
	}

	public boolean doBeanInitialize() {
		return false;
	}

	public String getReportsUrl() {
		return reportsUrl;
	}

	public void setReportsUrl(String reportsUrl) {
		this.reportsUrl = reportsUrl;
	}
}
