/*
 * Runs a socket administration server for the rule engine. start reads host and port from the
 * context properties, binds a server socket and starts a thread whose run loop hands each accepted
 * connection to a new ReteAdminSession on its own thread. stop sets stopServer, waits for the
 * loop, stops the latest session and closes the sockets. Through isRunning, start and stop must
 * alternate, or RuleAdminServerException is thrown.
 */
package com.melsanix.qrules.reteadmin;

import com.melsanix.qrules.admin.RuleAdminContext;
import com.melsanix.qrules.build.BuildInfo;
import com.melsanix.qrules.engine.RuleAdminServer;
import com.melsanix.qrules.engine.RuleAdminServerException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class ReteAdminServer implements RuleAdminServer, Runnable
{
    private String buildNo;
    private RuleAdminContext context;
    private boolean isRunning;
    private ServerSocket serverSock;
    private Thread serverThread;
    private String servicePack;
    private ReteAdminSession session;
    private Socket sock;
    private boolean stopServer;
    private String versionNo;

    public ReteAdminServer(RuleAdminContext context)
    {
        this.context = context;
        stopServer = false;
        buildNo = BuildInfo.getBuildProperty("Build Number");
        // Builds the version text from the build properties: major 4, minor 2 and service pack SP1
        // give 4.2SP1, and with no service pack it stays 4.2.
        versionNo = (new StringBuffer()).append(BuildInfo.getBuildProperty("Major Version")).append(".").append(BuildInfo.getBuildProperty("Minor Version")).toString();
        servicePack = BuildInfo.getBuildProperty("Service Pack");
        if(servicePack != null)
            versionNo = (new StringBuffer()).append(versionNo).append(servicePack).toString();
        serverThread = new Thread(this);
    }

    private void closeServerSocket()
        throws IOException
    {
        // Still true during stop, which clears isRunning only afterwards; closing serverSock is
        // what makes a blocked accept in run throw.
        if(isRunning())
        {
            if(sock != null)
            {
                sock.close();
                sock = null;
            }
            if(serverSock != null)
            {
                serverSock.close();
                serverSock = null;
            }
        }
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    @Override
	public void run()
    {
        do
        {
            if(stopServer)
                break;
            try
            {
                // The session field keeps only the session for the latest connection.
                sock = serverSock.accept();
                session = new ReteAdminSession(context, sock);
                (new Thread(session)).start();
            }
            catch(IOException ioe)
            {
                // After stop, the IOException from the closed socket is expected, so the loop
                // returns to the flag check and exits; any other accept failure ends the loop
                // after reporting.
                if(!stopServer)
                {
                    System.err.println("Administration Server could not be started. Please contact support@vendor.example");
                    ioe.printStackTrace();
                    break;
                }
            }
        } while(true);
    }

    private void shutDown()
        throws RuleAdminServerException
    {
        try
        {
            // If accept is still blocked, the wait times out after five seconds, and the socket
            // closed below releases it.
            serverThread.join(5000L);
        }
        catch(InterruptedException ie)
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
        catch(IOException ioe)
        {
            throw new RuleAdminServerException(ioe);
        }
    }

    @Override
	public void start()
        throws RuleAdminServerException
    {
        // isRunning becomes true only after a successful bind, so a failed start can be retried.
        if(isRunning)
            throw new RuleAdminServerException("Server is already running");
        Properties props = context.getProperties();
        String host = props.getProperty("host", "localhost");
        String port = props.getProperty("port", "8765");
        // Defaults are localhost and 8765; a non-numeric port throws NumberFormatException before
        // any socket exists.
        int portNum = Integer.parseInt(port);
        System.out.println((new StringBuffer()).append("QuickRules (").append(versionNo).append(", BuildNo:").append(buildNo).append(") Starting ").append("Rule Engine Administration Server on ").append(host).append(" at port ").append(port).append(".. ").toString());
        serverSock = ServerSocketFactory.createServerSocket(host, portNum);
        startRuleAdminService();
        isRunning = true;
    }

    private void startRuleAdminService()
    {
        stopServer = false;
        // A fresh Thread is needed on each start because a Thread can be started only once.
        serverThread = new Thread(this);
        serverThread.start();
    }

    @Override
	public void stop()
        throws RuleAdminServerException
    {
        if(!isRunning)
            throw new RuleAdminServerException("Server is not running");
        System.out.print((new StringBuffer()).append("QuickRules (").append(versionNo).append(", BuildNo:").append(buildNo).append(") Stoping ").append("Rule Engine Administration Server").toString());
        stopServer = true;
        shutDown();
        isRunning = false;
    }

    static class ServerSocketFactory
    {

        public static ServerSocket createServerSocket(String host, int port)
            throws RuleAdminServerException
        {
            try
            {
                InetAddress netaddr = null;
                if(host != null)
                    netaddr = InetAddress.getByName(host);
                // A null host gives a null bind address, which listens on all local addresses. The
                // backlog is 50, and resolution or bind failures are wrapped in
                // RuleAdminServerException.
                return new ServerSocket(port, 50, netaddr);
            }
            catch(Exception e)
            {
                throw new RuleAdminServerException(e);
            }
        }

        ServerSocketFactory()
        {
        }
    }
}
