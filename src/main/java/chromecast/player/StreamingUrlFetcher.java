/*
 * Downloads a text playlist from a URL and turns its lines into a list of stream addresses.
 */
package chromecast.player;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

public class StreamingUrlFetcher {

	  public StreamingUrlFetcher(Context private_context) 
	  {
		  
	  }

	    public  LinkedList<String> getStreamingUrl(String m_url)
	    {
	        String l_url;
	        // Stays null, and is returned as null, when the URL cannot be parsed or the connection
	        // cannot be opened.
	        LinkedList<String> streamList = null;
	        try {
	            // Create a URL for the desired page
	            URL url = new URL(m_url);

	            // Read all the text returned by the server
	            BufferedReader in = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
	            String str;
	            // The list is created only after the stream has opened, so an empty list means the
	            // server replied but no line held "http".
	            streamList = new LinkedList<String>();
	            try {
	                while ((str = in.readLine()) != null)
	                {

	                    l_url  = str.trim();

	                    // keep only the part starting at the first "http"
	                    if (l_url.indexOf("http") >= 0)
	                    {
	                        l_url = l_url.substring(l_url.indexOf("http"));
	                    }
	                    else
	                    {
	                        l_url = "";
	                    }

	                    if (l_url != null && !l_url.equals(""))
	                    {
	                        streamList.add(l_url);
	                    }
	                }
	            } catch (IOException e) {
	                // A read failure midway keeps the addresses collected so far, so the caller
	                // gets a partial list rather than null.
	                e.printStackTrace();
	            }
	        }
	        catch (MalformedURLException e) {
	            e.printStackTrace();
	        }   catch (IOException e) {
	            e.printStackTrace();
	        }
	        return streamList;
	    }

	  
}
