/*
 * Stands in for the maker's shared utilities library (sharedutils100): reading the last lines or a
 * range of lines of a text file. Backed by commons-io 2 ReversedLinesFileReader and LineIterator.
 */
package com.melvaza.sharedutils100.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.LineIterator;
import org.apache.commons.io.input.ReversedLinesFileReader;

/**
 * Line-oriented reads of text files in the platform encoding.
 */
public final class FileUtils
{
    private FileUtils()
    {
    }

    /**
     * @param f the file to read
     * @param n how many lines to return
     * @return the last n lines in file order; fewer if the file is shorter
     * @throws IOException if the file cannot be read
     */
    public static List<String> tailLines(File f, int n) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        ReversedLinesFileReader reader = new ReversedLinesFileReader(f, Charset.defaultCharset());
        try
        {
            String line;
            while (lines.size() < n && (line = reader.readLine()) != null)
            {
                lines.add(line);
            }
        }
        finally
        {
            reader.close();
        }
        Collections.reverse(lines);
        return lines;
    }

    /**
     * @param f the file to read
     * @param from index of the first line to return, counting from 0
     * @param to index after the last line to return
     * @return the lines from index from up to but excluding to; empty past the end of the file
     * @throws IOException if the file cannot be read
     */
    public static List<String> readLines(File f, int from, int to) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        LineIterator it = org.apache.commons.io.FileUtils.lineIterator(f, Charset.defaultCharset().name());
        try
        {
            for (int i = 0; i < to && it.hasNext(); i++)
            {
                String line = it.nextLine();
                if (i >= from)
                {
                    lines.add(line);
                }
            }
        }
        finally
        {
            it.close();
        }
        return lines;
    }
}
