/*
 * Builds a form-encoded POST from command-line flags and sends it to the command servlet on the
 * given host and port, discarding whatever comes back. The five flags -server, -port, -user,
 * -password and -command are all required; any other argument of the form name=value is
 * URL-encoded and appended as an extra parameter. If any required flag is missing, the usage text
 * is printed and nothing is sent.
 */
package com.melvaza.ui.teamsite.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Command line tool.  This is a very simple tool that allows someone from the command line
 * to issue commands to the command line servlet.
 *
 */
public class CommandLineTool
{
    private static void helpInfo()
	{
		CommandLineTool.print( "java CommandLineTool -server <server> -port <port> -user <user> -password <password> -command <command> <url parameters>" );
        CommandLineTool.print( "<server> is the tomcat server. This is a required parameter." );
		CommandLineTool.print( "<port> is the tomcat port. This is a required parameter." );
        CommandLineTool.print( "<user> is the user name to be used for authentication. This is a required parameter." );
        CommandLineTool.print( "<password> is the password to be used for authentication. This is a required parameter." );
		CommandLineTool.print( "<command> is operation to be performed. This is a required parameter." );
        CommandLineTool.print( "<url parameters> indicates which parameters additional parameters should be sent");
	}

	private static void print( String message )
	{
		System.out.println( message );
	}


	public static void main( String[] args )
	{
		if( args.length == 0 )
		{
			CommandLineTool.helpInfo();
			return;
		}

		// Parse input
		String server = null;
		String port = null;
        String user = null;
        String password = null;
        String command = null;
		String url = "";

        StringBuffer urlParameters = null;

		// Each flag consumes the following argument as its value; a flag in last position has no
		// value and is skipped, leaving its field null so the usage check below fails.
		for( int i = 0; i < args.length; i++ )
		{
			if( args[i].equals( "-server" ) )
			{
				// Server name found
				if( i != args.length - 1 )
				{
					server = args[++i];
				}
			}
			else if( args[i].equals( "-port" ) )
			{
				// Port found
				if( i != args.length - 1 )
				{
					port = args[++i];
				}
			}
			else if( args[i].equals( "-user" ) )
			{
				// User name found
				if( i != args.length - 1 )
				{
					user = args[++i];
				}
			}
			else if( args[i].equals( "-password" ) )
			{
				// Password found
				if( i != args.length - 1 )
				{
					password = args[++i];
				}
			}
			else if( args[i].equals( "-command" ) )
			{
				// Command found
				if( i != args.length - 1 )
				{
					command = args[++i];
				}
			}
            else
            {
                // Clean up the parameters.
                if (args[i].startsWith("\"")) args[i] = args[i].substring(1);
                // One leading and one trailing double quote are removed, so "cache=users" becomes
                // cache=users.
                if (args[i].endsWith("\"")) args[i] = args[i].substring(0, args[i].length()-1);

                // Append the parameter to the url
                int equalIndex = args[i].indexOf("=");
                // The split is at the first equals sign, so a=b=c sends name a with value b=c;
                // arguments without an equals sign are dropped.
                if (equalIndex != -1)
                {
                    String name = args[i].substring(0, equalIndex);
                    String value = args[i].substring(equalIndex+1);                    
                    // The ampersand goes before every extra parameter but the first, so two extras
                    // give x=1&y=2.
                    if (urlParameters != null)
                    {
                        urlParameters.append( "&");                        
                    }
                    else
                    {
                        urlParameters = new StringBuffer();                        
                    }
                    urlParameters.append(URLEncoder.encode(name))
                                 .append("=")
                                 .append(URLEncoder.encode(value));
                }
            }
		}

		// Check that all mandatory information is available
		if( server == null || port == null || command == null
            || user == null || password == null)
		{
			CommandLineTool.helpInfo();
			return;
		}

		url = "http://" + server + ":" + port + "/iw-cc/CommandLineServlet";
        String postData = "command=" + URLEncoder.encode(command) +
            "&user=" + URLEncoder.encode(user) + "&password=" +
            URLEncoder.encode(password);
        // The required fields are encoded here, while the extras were encoded during parsing, so
        // every value in the body is form-encoded once.
        if (urlParameters != null)
        {
            postData += "&" + urlParameters.toString();            
        }

		// Download the URL
		HttpURLConnection conn = null;
		BufferedReader in = null;
		try
		{
			URL urlConn = new URL( url );
			conn = (HttpURLConnection)urlConn.openConnection();
			conn.setUseCaches( false );
			conn.setRequestMethod( "POST" );
			// Output must be enabled before getOutputStream is called, otherwise HttpURLConnection
			// refuses to provide a request body.
			conn.setDoOutput( true );
			conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );

			// Send the parameters in the request body
			OutputStream out = conn.getOutputStream();
			try
			{
				out.write( postData.getBytes() );
				out.flush();
			}
			finally
			{
				// Closing the stream in finally ends the request body even if the write fails.
				out.close();
			}

			in = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
			// Read all data
			while( in.ready() )
			{
				// Lines are read and discarded; getInputStream throws an IOException for error
				// statuses such as the servlet's 500, which lands in the catch below as a printed
				// stack trace.
				in.readLine();
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			try
			{
				if( in != null )
				{
					in.close();
				}
			}
			catch( Exception e1 )
			{
			}
		}
	}
}
