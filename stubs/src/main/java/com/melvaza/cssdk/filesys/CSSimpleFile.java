/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSimpleFile, regular file with content and
 * extended attributes.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSNameSizePair;

/**
 * Regular file with content and extended attributes.
 */
public interface CSSimpleFile extends CSFile {
    /** Content length in bytes. */
    long getSize() throws CSException;

    /** Up to length bytes from position; empty array at EOF. */
    byte[] read(int position, int length) throws CSException;

    /** Writes (truncating first if flag); marks modified. */
    void write(byte[] buffer, long position, int length, boolean truncate) throws CSException;

    /** Stream over the content. */
    java.io.InputStream getInputStream(boolean threadSafe) throws CSException;

    /** Stream replacing the content when closed. */
    java.io.OutputStream getOutputStream(boolean truncate) throws CSException;

    /** One extended attribute (value null if unset). */
    CSExtendedAttribute getExtendedAttribute(String name) throws CSException;

    /** Named ones; null = all. */
    CSExtendedAttribute[] getExtendedAttributes(String[] names) throws CSException;

    /** Names (and value sizes) of attributes; pattern null = all. */
    CSNameSizePair[] getExtendedAttributeNames(String pattern) throws CSException;

    /** Upserts; a null value deletes the attribute. */
    void setExtendedAttributes(CSExtendedAttribute[] attributes) throws CSException;

    /** Deletes attributes. */
    void deleteExtendedAttributes(String[] names) throws CSException;
}
