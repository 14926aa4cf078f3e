/*
 * Stands in for the maker's shared utilities library (sharedutils100): Base64 encoding and decoding
 * streams. Backed by the JDK java.util.Base64 stream wrappers.
 */
package com.melvaza.sharedutils100.codec;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Makes streams that write Base64 text and read it back as bytes.
 */
public class Base64Codec
{
    private static final Base64Codec INSTANCE = new Base64Codec();

    private Base64Codec()
    {
    }

    /**
     * @return the shared instance
     */
    public static Base64Codec getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param out where the Base64 text goes
     * @return a stream that Base64-encodes what is written to it
     */
    public Encoder getEncoder(OutputStream out)
    {
        return new Encoder(out);
    }

    /**
     * @param in the Base64 text to read
     * @return a stream that yields the decoded bytes
     */
    public Decoder getDecoder(InputStream in)
    {
        return new Decoder(in);
    }

    /**
     * Writes Base64 ASCII text to the underlying stream. close() writes the last quantum and closes
     * the underlying stream.
     */
    public static class Encoder extends FilterOutputStream
    {
        /**
         * @param out where the Base64 text goes
         */
        public Encoder(OutputStream out)
        {
            super(Base64.getEncoder().wrap(out));
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            out.write(b, off, len);
        }
    }

    /**
     * Reads Base64 text from the underlying stream and yields the decoded bytes.
     */
    public static class Decoder extends FilterInputStream
    {
        /**
         * @param in the Base64 text to read
         */
        public Decoder(InputStream in)
        {
            super(Base64.getDecoder().wrap(in));
        }
    }
}
