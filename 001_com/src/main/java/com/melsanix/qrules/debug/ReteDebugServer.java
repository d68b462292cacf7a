package com.melsanix.qrules.debug;

import com.melsanix.qrules.build.BuildInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Creates the Server Socket and opens the TCP/IP port  to let debugger (client) to connect
 *
 *
 */
public class ReteDebugServer implements Runnable
{
	private ReteDebugContext context;
	private Thread serverThread;
	private boolean stopServer;
	private ReteDebugSession session;
	/**
	 * sock carries commands and debugSocket carries debug messages. They are accepted as a pair
	 * for each client.
	 */
	private Socket sock,debugSocket;
	private boolean isRunning;
	private String buildNo;
	private String versionNo;
	private String servicePack;
	private ServerSocket serverSock,debugMessageServerSock;
		
	/**
	 * Creates the debug server instance
	 *
	 */
	public ReteDebugServer(ReteDebugContext context)
	{
		this.context = context;
		stopServer = false;
		buildNo = BuildInfo.getBuildProperty ("Build Number");
		versionNo = BuildInfo.getBuildProperty ("Major Version") + "." +
		            BuildInfo.getBuildProperty ("Minor Version");
		servicePack = BuildInfo.getBuildProperty ("Service Pack");
		if(servicePack != null)
		{
				versionNo += servicePack;
		}			
		// A Thread cannot be started twice, so each start makes a new one; start may follow stop.
		serverThread = new Thread (this);
	}
	
	/**
	 * Signals to close the server socket
	 */
	private void closeServerSocket() throws IOException
	{
		// Closing happens only while marked running; stop clears the flag only after this runs.
		if (isRunning())
		{
			if (sock != null)
			{
				sock.close();
				sock = null;
			}
			if (debugSocket != null)
			{
				debugSocket.close();
				debugSocket = null;			
			}				
			if (serverSock != null)
			{
				serverSock.close();
				serverSock = null;
			}
			if (debugMessageServerSock != null)
			{
				debugMessageServerSock.close();
				debugMessageServerSock = null;
			}				
		}
    }
	
	/**
	 * Signals whether the server is already running
	 */
	public boolean isRunning()
	{
		return isRunning;
	}
	
	/**
	 * Runs this server on a separate thread
	 */
	public void run()
	{
		while(!stopServer)
		{
			try
			{
				// A client must connect to the main port first, then to the message port, because
				// the accepts block in that order.
				sock = serverSock.accept();
				debugSocket   = debugMessageServerSock.accept();
				// Each pair gets its own session thread. Only the latest session is kept, so stop
				// ends only that one.
				session = new ReteDebugSession(context,sock,debugSocket);
				Thread thread = new Thread(session);
				thread.start();
			}
			catch(IOException ioe)
			{
			    // Closing the sockets during stop makes accept throw; stopServer being true
			    // suppresses the error message in that case.
			    if (!stopServer)
			    {	
					System.err.println("Debug Server could not be started. Please contact rules-support@vendor.example");
					ioe.printStackTrace();
			    }
			    	
				break;
			}
		}
	}	
	
	/**
	 * Parses the properties for this server and opens up socket and start listening to
	 * any request on the specified channel
	 *
	 * @throws DebugServerException if the server is already running or if the Server
	 * Socket could not be created
	 * @see DebugServerException
	 */
	public void start() throws DebugServerException
	{
		if (isRunning)
			throw new DebugServerException("Server is already running");
		Properties props = context.getDebugProperties();
		String host = props.getProperty (ReteDebugConstants.PROPERTY_DEBUG_HOST, ReteDebugConstants.DEBUG_HOST);
		String port = props.getProperty (ReteDebugConstants.PROPERTY_DEBUG_PORT, ReteDebugConstants.DEBUG_PORT);
		int portNum = Integer.parseInt(port);
		String mesgPort = props.getProperty (ReteDebugConstants.PROPERTY_DEBUG_RECEIVER_PORT, ReteDebugConstants.DEBUG_RECEIVER_PORT);
		int mesgPortNum = Integer.parseInt(mesgPort);
		System.out.println ("QuickRules (" + versionNo + ", BuildNo:" + buildNo + ") Starting " +
							"Rule Engine Debug Server on " + host + " at port " + port + "...");
		// Both sockets must exist before the thread starts, because run uses them straight away.
		// If either creation fails, isRunning stays false.
		serverSock = ServerSocketFactory.createServerSocket(host, portNum);
		debugMessageServerSock = ServerSocketFactory.createServerSocket(host, mesgPortNum);
		startRuleDebugService();
		isRunning = true;		
	}
	
	/**
	 * Signals to the new thread to start listening on this channel
	 */
	private void startRuleDebugService()
	{
		stopServer = false;
		serverThread = new Thread (this);
		serverThread.start();
	}
	
	/**
	 * Stops the server
	 *
	 * @throws DebugServerException if the sever is not running
	 * @see DebugServerException
	 */
	public void stop() throws DebugServerException
	{
		if (!isRunning)
			throw new DebugServerException ("Server is not running");
		System.out.println ("QuickRules (" + versionNo + ", BuildNo:" + buildNo + ") Stoping " +	
						"Rule Engine Debug Server");
		// Setting the flag alone does not unblock accept, so the join may wait the full 5 seconds.
		// Closing the sockets below is what unblocks it.
		stopServer = true;
		try
		{
			serverThread.join(5000);
		}
		catch (InterruptedException ie)
		{
			ie.printStackTrace();
		}
		if(session != null)
		{
			session.stopSession();
			session = null;
		}			
		try
		{
			closeServerSocket();
		}
		catch (IOException ioe)
		{
			throw new DebugServerException(ioe);
		}
		isRunning = false;
	}
	
	/**
	 * Factory to create server sockets
	 */
	static class ServerSocketFactory
	{		
		public static ServerSocket createServerSocket (String host, int port) throws DebugServerException
		{
			try
			{
				InetAddress netaddr = null;
				if (host != null)
					netaddr = InetAddress.getByName(host);
				// Backlog of 50. A null address binds to all local addresses.
				return new ServerSocket(port, 50, netaddr);
			}
			catch (Exception e)
			{
				throw new DebugServerException (e);
			}
		}
	}
}
