/*
 * Stands in for the maker's shared utilities library (sharedutils100): streams that append a CRC32
 * checksum trailer ("#" and 8 hex digits) and check it when reading back. Backed by java.util.zip.CRC32.
 */
package com.melvaza.sharedutils100.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Makes streams that add a checksum trailer to the data written and strip and check it on reading.
 */
public class CheckSumCodec
{
    private static final CheckSumCodec INSTANCE = new CheckSumCodec();

    /** Marks the start of the trailer. */
    private static final char TRAILER_MARK = '#';

    /** Length of the trailer: the mark and 8 hex digits. */
    private static final int TRAILER_LENGTH = 9;

    private CheckSumCodec()
    {
    }

    /**
     * @return the shared instance
     */
    public static CheckSumCodec getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param out where the data and trailer go
     * @return a stream that passes bytes through and appends the trailer on close
     */
    public Encoder getEncoder(OutputStream out)
    {
        return new Encoder(out);
    }

    /**
     * @param in the data followed by its trailer
     * @return a stream that yields the data once the trailer has been checked
     */
    public Decoder getDecoder(InputStream in)
    {
        return new Decoder(in);
    }

    private static String trailer(CRC32 crc)
    {
        String hex = Long.toHexString(crc.getValue());
        StringBuilder sb = new StringBuilder(TRAILER_LENGTH).append(TRAILER_MARK);
        for (int i = hex.length(); i < TRAILER_LENGTH - 1; i++)
        {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }

    /**
     * Passes bytes through; close() appends "#" and the 8 hex digits of their CRC32, then closes
     * the underlying stream.
     */
    public static class Encoder extends FilterOutputStream
    {
        private final CRC32 crc = new CRC32();
        private boolean closed = false;

        /**
         * @param out where the data and trailer go
         */
        public Encoder(OutputStream out)
        {
            super(out);
        }

        @Override
        public void write(int b) throws IOException
        {
            out.write(b);
            crc.update(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            out.write(b, off, len);
            crc.update(b, off, len);
        }

        @Override
        public void close() throws IOException
        {
            if (!closed)
            {
                closed = true;
                out.write(trailer(crc).getBytes("US-ASCII"));
            }
            super.close();
        }
    }

    /**
     * Yields the data without its trailer. The whole input is read and checked on the first read;
     * a missing trailer or a wrong checksum gives an IOException.
     */
    public static class Decoder extends FilterInputStream
    {
        private boolean checked = false;

        /**
         * @param in the data followed by its trailer
         */
        public Decoder(InputStream in)
        {
            super(in);
        }

        private void check() throws IOException
        {
            if (checked)
            {
                return;
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
            {
                all.write(buf, 0, n);
            }
            byte[] bytes = all.toByteArray();
            int dataLength = bytes.length - TRAILER_LENGTH;
            if (dataLength < 0 || bytes[dataLength] != TRAILER_MARK)
            {
                throw new IOException("Checksum trailer missing");
            }
            CRC32 crc = new CRC32();
            crc.update(bytes, 0, dataLength);
            String expected = trailer(crc);
            String found = new String(bytes, dataLength, TRAILER_LENGTH, "US-ASCII");
            if (!expected.equalsIgnoreCase(found))
            {
                throw new IOException("Checksum mismatch: expected " + expected + ", found " + found);
            }
            in.close();
            in = new ByteArrayInputStream(bytes, 0, dataLength);
            checked = true;
        }

        @Override
        public int read() throws IOException
        {
            check();
            return in.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            check();
            return in.read(b, off, len);
        }

        @Override
        public long skip(long n) throws IOException
        {
            check();
            return in.skip(n);
        }

        @Override
        public int available() throws IOException
        {
            check();
            return in.available();
        }
    }
}
