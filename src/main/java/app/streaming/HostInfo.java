/*
 * Holds a host name and timeout; the no-argument constructor fills in a fixed default host with
 * timeout 30.
 */
package app.streaming;

/**
 * Hostinfo data class
 */
public class HostInfo
{
	public String hostName;
	public int timeout;

	// Constructors
	public HostInfo()
	{
		this.hostName = "streamhost.example";
		this.timeout = 30;
	}

	public HostInfo(String hostName, int timeout)
	{
		this.hostName = hostName;
		this.timeout = timeout;
	}

}
