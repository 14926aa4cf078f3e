package com.melvaza.ui.teamsite.util.message;

/**
 *
 *
 * Interface for all publishers.
 */
public interface MessagePublisher
{
    ////////////////////////////////////////////////////////////////////////////
    //  Constants
    ////////////////////////////////////////////////////////////////////////////
    /** No priority assigned */
    int PRIORITY_NONE = 0x0000;

    /** Debug level */

    int PRIORITY_DEBUG = 0x0001;

    /** Information level */

    int PRIORITY_INFO = 0x0002;

    /** Note level */

    int PRIORITY_NOTE = 0x0004;

    /** Warning level */

    int PRIORITY_WARN = 0x0008;

    /** Error level */

    int PRIORITY_ERROR = 0x0010;

    /** Critical level */

    int PRIORITY_CRITICAL = 0x0020;

    /** Alert level */

    int PRIORITY_ALERT = 0x0040;

    /** Emergency level */

    int PRIORITY_EMERGENCY = 0x0080;

    ////////////////////////////////////////////////////////////////////////////
    //  Methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Publish a message.
     * @param priority the priority of the message to be published
     * @param data the content of the message to be published
     */
    void publish(int priority, String data);

    /**
     * Publish a message.
     * @param message the message content to be published
     */
    void publish(String message);

    /**
     * Publish a warning message.
     * @param message the message content to be published
     */
    void publishWarning(String message);

    /**
     * Publish a debug message.
     * @param message the debug content to be published
     */
    void publishDebug(String message);

    /**
     * Publish info like message .
     * @param message the message content to be published
     */
    void publishInfo(String message);
}
