/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSimpleFile, a regular file with content and
 * extended attributes.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSNameSizePair;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Entry;
import com.melvaza.cssdk.impl.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A simple file handle (also the base of the XML kinds): content read/write and streams, extended attributes. A
 * revision handle reads its snapshot; changes need a workarea file.
 */
public class SimpleFileImpl extends FileImpl implements CSSimpleFile {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Handle of the simple file at vpath, seen through client. */
    public SimpleFileImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** Content of what loc names (revision snapshot or entry). */
    private static byte[] content(Location loc) {
        return loc.revision != null ? loc.revision.content : loc.entry != null ? loc.entry.content : new byte[0];
    }

    /** Extended attributes of what loc names (read only). */
    private static Map<String, String> eas(Location loc) {
        return loc.revision != null ? loc.revision.eas : loc.entry != null ? loc.entry.eas
            : new java.util.HashMap<String, String>();
    }

    /** Content length in bytes. */
    public long getSize() throws CSException {
        synchronized (getServer()) {
            return content(locate()).length;
        }
    }

    /** Up to length bytes from position; null when length bytes are asked for at EOF (the UI reads chunks until null). */
    public byte[] read(int position, int length) throws CSException {
        synchronized (getServer()) {
            byte[] c = content(locate());
            if (position >= c.length && length > 0) {
                return null;
            }
            int from = Math.max(0, position);
            int to = (int) Math.min((long) from + Math.max(0, length), c.length);
            byte[] out = new byte[to - from];
            System.arraycopy(c, from, out, 0, out.length);
            return out;
        }
    }

    /** Writes at position (with the flag, the content then ends after the bytes written); marks modified. */
    public void write(byte[] buffer, long position, int length, boolean truncate) throws CSException {
        synchronized (getServer()) {
            Location loc = changeable();
            FileSysModel.lockForChange(loc.area, loc.relPath, getClient().getUserName());
            Entry e = loc.entry;
            byte[] old = e.content;
            int n = buffer == null ? 0 : Math.max(0, Math.min(length, buffer.length));
            long end = truncate ? position + n : Math.max(old.length, position + n);
            byte[] c = new byte[(int) end];
            System.arraycopy(old, 0, c, 0, (int) Math.min(old.length, end));
            if (n > 0) {
                System.arraycopy(buffer, 0, c, (int) position, n);
            }
            e.content = c;
            FileSysModel.touch(loc.area, e, getClient().getUserName(), true);
        }
    }

    /** Stream over the content (as it is now). */
    public InputStream getInputStream(boolean threadSafe) throws CSException {
        synchronized (getServer()) {
            return new ByteArrayInputStream(content(locate()).clone());
        }
    }

    /** Stream whose bytes replace the content (truncate) or overwrite it from the start when closed. */
    public OutputStream getOutputStream(final boolean truncate) throws CSException {
        synchronized (getServer()) {
            Location loc = changeable();
            if (FileSysModel.blocks(loc.branch.locks.get(loc.relPath), loc.area, getClient().getUserName())) {
                FileSysModel.lockForChange(loc.area, loc.relPath, getClient().getUserName());
            }
        }
        return new ByteArrayOutputStream() {
            private boolean closed;

            public void close() throws IOException {
                if (closed) {
                    return;
                }
                closed = true;
                try {
                    SimpleFileImpl.this.write(toByteArray(), 0, size(), truncate);
                } catch (CSException e) {
                    throw new IOException("cannot write " + getVPath() + ": " + e.getMessage(), e);
                }
            }
        };
    }

    /** One extended attribute (value null if unset). */
    public CSExtendedAttribute getExtendedAttribute(String name) throws CSException {
        synchronized (getServer()) {
            return new CSExtendedAttribute(name, eas(locate()).get(name));
        }
    }

    /** Named ones; null = all. */
    public CSExtendedAttribute[] getExtendedAttributes(String[] names) throws CSException {
        synchronized (getServer()) {
            Map<String, String> eas = eas(locate());
            List<CSExtendedAttribute> result = new ArrayList<CSExtendedAttribute>();
            if (names == null) {
                for (Map.Entry<String, String> me : eas.entrySet()) {
                    result.add(new CSExtendedAttribute(me.getKey(), me.getValue()));
                }
            } else {
                for (String name : names) {
                    result.add(new CSExtendedAttribute(name, eas.get(name)));
                }
            }
            return result.toArray(new CSExtendedAttribute[result.size()]);
        }
    }

    /** Names (and value sizes in bytes) of attributes; pattern null = all, else a * / ? wildcard pattern. */
    public CSNameSizePair[] getExtendedAttributeNames(String pattern) throws CSException {
        synchronized (getServer()) {
            Pattern p = pattern == null ? null : wildcard(pattern);
            List<CSNameSizePair> result = new ArrayList<CSNameSizePair>();
            for (Map.Entry<String, String> me : eas(locate()).entrySet()) {
                if (p == null || p.matcher(me.getKey()).matches()) {
                    long size = me.getValue() == null ? 0 : me.getValue().getBytes(UTF8).length;
                    result.add(new CSNameSizePair(me.getKey(), size));
                }
            }
            return result.toArray(new CSNameSizePair[result.size()]);
        }
    }

    /** Upserts; a null value deletes the attribute. */
    public void setExtendedAttributes(CSExtendedAttribute[] attributes) throws CSException {
        synchronized (getServer()) {
            Location loc = changeable();
            FileSysModel.lockForChange(loc.area, loc.relPath, getClient().getUserName());
            if (attributes == null) {
                return;
            }
            for (CSExtendedAttribute a : attributes) {
                if (a.getValue() == null) {
                    loc.entry.eas.remove(a.getName());
                } else {
                    loc.entry.eas.put(a.getName(), a.getValue());
                }
            }
            FileSysModel.touch(loc.area, loc.entry, getClient().getUserName(), false);
        }
    }

    /** Deletes attributes. */
    public void deleteExtendedAttributes(String[] names) throws CSException {
        synchronized (getServer()) {
            Location loc = changeable();
            FileSysModel.lockForChange(loc.area, loc.relPath, getClient().getUserName());
            if (names == null) {
                return;
            }
            for (String name : names) {
                loc.entry.eas.remove(name);
            }
            FileSysModel.touch(loc.area, loc.entry, getClient().getUserName(), false);
        }
    }

    /** A * / ? wildcard pattern as a regular expression. */
    static Pattern wildcard(String pattern) {
        StringBuilder sb = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            if (ch == '*') {
                sb.append(".*");
            } else if (ch == '?') {
                sb.append('.');
            } else {
                sb.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        return Pattern.compile(sb.toString());
    }
}
