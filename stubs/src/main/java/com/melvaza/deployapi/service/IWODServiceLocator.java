/*
 * Stands in for the client library of the maker's deployment server (deployapi, reached over RMI).
 * The errors of a service lookup.
 */
package com.melvaza.deployapi.service;

/**
 * Holds the errors of a deployment service lookup.
 */
public final class IWODServiceLocator
{
    private IWODServiceLocator()
    {
    }

    /**
     * The service name is not of the form //host:port/service.
     */
    public static class UnknownDescriptorException extends Exception
    {
        private static final long serialVersionUID = 1L;

        /**
         * @param message the detail message
         */
        public UnknownDescriptorException(String message)
        {
            super(message);
        }
    }

    /**
     * No service of that name is registered.
     */
    public static class UnknownServiceException extends Exception
    {
        private static final long serialVersionUID = 1L;

        /**
         * @param message the detail message
         */
        public UnknownServiceException(String message)
        {
            super(message);
        }
    }
}
