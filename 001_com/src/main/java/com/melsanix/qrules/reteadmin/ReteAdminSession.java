/*
 * Serves one admin client over a socket: run reads a framed request, dispatches it to the
 * RuleAdminContext and writes a framed reply, looping until stopped or until a write fails. Each
 * frame is a 4-byte type, then a 4-byte length, then, when the length is positive, a
 * Java-serialized object. recvMessage, handleMessage and sendMessage pass data through the
 * mesgObject field, which holds the request body when handleMessage starts and the reply body when
 * it ends. The three must therefore run in that order on one thread.
 */
package com.melsanix.qrules.reteadmin;

import com.melsanix.accesscontrol.permission.AbstractPermissionSet;
import com.melsanix.qrules.admin.RuleAdminContext;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;

public class ReteAdminSession extends ReteAdminMessages
    implements Runnable
{
    private RuleAdminContext context;
    /**
     * Holds the last composite request unpacked by handleMessage for codes 31 to 40, and stays set
     * between messages.
     */
    private ReteAdminMessageObject holder; 
    private DataInputStream inputStream;
    /**
     * Reused buffer for serializing each reply; getMesgLength resets it first, so bytes from an
     * earlier reply are not carried into the next.
     */
    private ByteArrayOutputStream localBAOS;
    private byte localInputByteArray[];
    private byte localOutputByteArray[];
    private Object mesgObject;
    private DataOutputStream outputStream;
    private Socket sock;
    /**
     * Checked only at the top of each loop pass, so a session blocked in a read keeps waiting
     * until a frame or an I/O error arrives.
     */
    private boolean stopSession;
    private Validator validator;

    ReteAdminSession(RuleAdminContext ctxt, Socket serverSocket)
        throws IOException
    {
        stopSession = false;
        context = ctxt;
        validator = new Validator();
        sock = serverSocket;
        inputStream = new DataInputStream(serverSocket.getInputStream());
        outputStream = new DataOutputStream(serverSocket.getOutputStream());
        localInputByteArray = new byte[512];
        localBAOS = new ByteArrayOutputStream(512);
    }

    /**
     * Serializes mesgObject with a fresh ObjectOutputStream, so each body carries its own stream
     * header and can be decoded alone by the receiver's new ObjectInputStream. The bytes are left
     * in localOutputByteArray for sendMessage, so this must run before the body is written. A null
     * object yields 0 and no body.
     */
    private int getMesgLength()
        throws IOException
    {
        if(mesgObject == null)
        {
            return 0;
        } else
        {
            localBAOS.reset();
            ObjectOutputStream localOutputStream = new ObjectOutputStream(localBAOS);
            localOutputStream.writeObject(mesgObject);
            localOutputStream.flush();
            localOutputByteArray = localBAOS.toByteArray();
            return localOutputByteArray.length;
        }
    }

    private void handleMessage(int type)
        throws IOException
    {
        // Stays ERROR (16) for any code without a case; the literals 13, 14 and 15 below are YES,
        // NO and DONE.
        int sendType = 16;
        try
        {
        	boolean reply;
        	switch(type)
            {
	            case 1:
	                reply = validator.verifyAdd(mesgObject);
	                // On rejection the validator's message becomes the body of the NO reply; on
	                // acceptance the reply is YES with no body.
	                mesgObject = reply ? null : validator.getMessage();
	                sendType = reply ? 13 : 14;
	                break;
	            case 2:
	                reply = validator.verifyRemove(mesgObject);
	                mesgObject = reply ? null : validator.getMessage();
	                sendType = reply ? 13 : 14;
	                break;
	            case 4:
	                // A request body of the wrong type raises ClassCastException, which the catch
	                // below turns into an ERROR reply.
	                context.abandonEditing((String) mesgObject);
	                mesgObject = null;
	                sendType = 15;
	                break;
	            case 7:
	                context.addRuleset((AbstractRuleset) mesgObject);
	                mesgObject = null;
	                sendType = 15;
	                break;
	            case 8:
	                context.updateRuleset((AbstractRuleset) mesgObject);
	                mesgObject = null;
	                sendType = 15;
	                break;
	            case 9:
	                reply = context.getEditingSession((String) mesgObject);
	                mesgObject = null;
	                sendType = reply ? 13 : 14;
	                break;
	            case 10:
	                reply = context.isAutoReloadSupported();
	                mesgObject = null;
	                sendType = reply ? 13 : 14;
	                break;
	            case 12:
	                reply = context.isOperationAllowed((Integer) mesgObject);
	                mesgObject = null;
	                sendType = reply ? 13 : 14;
	                break;
	            case 21:
	            	context.addAliasSet((AbstractAliasSet)mesgObject);
	            	mesgObject = null;
	                sendType = DONE;
	            	break;
	            case 22:
	            	context.updateAliasSet((AbstractAliasSet)mesgObject);
	            	mesgObject = null;
	                sendType = DONE;
	            	break;
	            case 23:
	            	// Query codes leave their result in mesgObject, so it is serialized as the
	            	// body of the DONE reply.
	            	mesgObject = context.getProjectNames();
	            	sendType = DONE;
	            	break;
	            case 24:
	            	mesgObject = context.getProject((String)mesgObject);
	            	sendType = DONE;
	            	break;
	            case 25:
                    // mesgObject is not cleared here, so the received project is serialized back
                    // as the body of the DONE reply.
                    context.updateProject((AbstractProject)mesgObject);
                    sendType = 15;
                    break;

	            case 26:
	                context.reloadProject((String)mesgObject);
                    mesgObject = null;
                    sendType = 15;
	                break;
                case 27:
                    mesgObject = context.getPermissionSetNames();
                    sendType =DONE;
                    break;
                case 28:
                    mesgObject = context.getPermissionSet((String)mesgObject);
                    sendType = DONE;
                    break;
                case 29:
                    context.addPermissionSet((AbstractPermissionSet)mesgObject);
                    mesgObject = null;
                    sendType = 15;
                    break;
                case 30:
                    context.updatePermissionSet((AbstractPermissionSet)mesgObject);
                    mesgObject = null;
                    sendType = DONE;
                    break;
                case 31:
                    // Codes 31 to 40 expect a ReteAdminMessageObject that bundles several
                    // arguments; which getters are read depends on the code.
                    holder = (ReteAdminMessageObject)mesgObject;
                    mesgObject = context.getRuleset(holder.getProjectName(),holder.getRulesetName());
                    sendType = DONE;
                    break;
                case 32:
                    mesgObject = context.getAliasSetOfProject((String)mesgObject);
                    sendType = DONE;
                    break;
                case 33:
                    holder = (ReteAdminMessageObject)mesgObject;
                    mesgObject = context.getAliasSetOfProject(holder.getProjectName(),holder.getLangugageCode());
                    sendType = DONE;
                    break;
                case 34:
                    holder = (ReteAdminMessageObject)mesgObject;
                    mesgObject = context.getAliasSetOfRuleset(holder.getProjectName(),holder.getRulesetName());
                    sendType = DONE;
                    break;
                case 35:
                    holder = (ReteAdminMessageObject)mesgObject;
                    mesgObject = context.getAliasSetOfRuleset(holder.getProjectName(),holder.getRulesetName(),holder.getLangugageCode());
                    sendType = DONE;
                    break;
                case 36:
                    holder = (ReteAdminMessageObject)mesgObject;
                    context.addAliasSetOfProject(holder.getProject(),holder.getAliasSet());
                    mesgObject = null;
                    sendType = DONE;
                    break;

                case 37:
                    holder = (ReteAdminMessageObject)mesgObject;
                    context.addAliasSetOfRuleset(holder.getRuleset(),holder.getAliasSet());
                    mesgObject = null;
                    sendType = DONE;
                     break;
                case 38:
                    holder = (ReteAdminMessageObject)mesgObject;
                    mesgObject = context.getProfilerResult(holder.getProjectName(),holder.getRulesetName());
                    sendType = DONE;
                    break;
                case 39:
                    holder = (ReteAdminMessageObject)mesgObject;
                    // As with code 25, the request holder stays in mesgObject and goes back as the
                    // reply body.
                    context.resetProfiler(holder.getProjectName(),holder.getRulesetName());
                    sendType = DONE;
                    break;
                case 40:
                    holder = (ReteAdminMessageObject)mesgObject;
                    context.reloadRuleset(holder.getProjectName(),holder.getRulesetName());
                    mesgObject = null;
                    sendType = DONE;
                    break;
	           
	            default:
	                // Also reached for CLASS_NOT_FOUND (17) from recvMessage, so a rejected class
	                // is answered with ERROR and no body.
	                sendType = 16;
                    mesgObject = null;
	                break;
            }
        }
        catch(Exception anye)
        {
            // Any exception from the context or from a cast replaces the body with the full stack
            // trace text, so the client receives ERROR with that string.
            sendType = 16;
            StringWriter sw = new StringWriter();
            anye.printStackTrace(new PrintWriter(sw));
            mesgObject = sw.toString();
        }
        // One reply is sent per handled request, whether it succeeded or failed; an IOException
        // from sending propagates to run.
        sendMessage(sendType);
    }

    private int recvMessage()
        throws IOException
    {
        // readInt blocks for four big-endian bytes and throws EOFException if the peer closes
        // first.
        int type = inputStream.readInt();
        int length = inputStream.readInt();
        // Zero length means no body, and mesgObject is left as it was.
        if(length == 0)
            return type;
        if(length < 0)
            throw new IOException("Invalid message length: " + length);
        // The body is read in chunks, so memory grows only with the bytes that actually arrive.
        ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(length, 512));
        byte chunk[] = new byte[512];
        // For a length of 1300 the loop reads 512, 512 and then 276 bytes, while remaining goes
        // 1300, 788, 276, then -236 and the loop stops. readFully throws EOFException if the
        // stream ends early.
        for(int remaining = length; remaining > 0; remaining -= chunk.length)
        {
            int count = Math.min(remaining, chunk.length);
            inputStream.readFully(chunk, 0, count);
            received.write(chunk, 0, count);
        }
        localInputByteArray = received.toByteArray();
        ObjectInputStream objStream;
        try
        {
            objStream = new MessageInputStream(new ByteArrayInputStream(localInputByteArray));
            // Decoding goes through MessageInputStream, so only class names it accepts are loaded.
            mesgObject = objStream.readObject();
        }
        catch(ClassNotFoundException cnfe)
        {
            // The type is replaced with CLASS_NOT_FOUND, and the rejected class name becomes the
            // body.
            type = 17;
            mesgObject = cnfe.getMessage();
        }
        return type;
    }

    @Override
	public void run()
    {
        do
        {
            if(stopSession)
                break;
            int type = 16;
            try
            {
                // A read failure, including a closed peer, leaves type at ERROR, so handleMessage
                // still sends an ERROR reply for it.
                type = recvMessage();
            }
            catch(IOException ioe) { }
            try
            {
                handleMessage(type);
            }
            catch(IOException ioe)
            {
                // The loop ends when a reply cannot be written; the socket is closed and any error
                // from closing it is ignored.
                try
                {
                   sock.close();
                }
                catch(Exception ignored) { }
                break;
            }
        } while(true);
    }

    private void sendMessage(int type)
        throws IOException
    {
        // Writes the same frame layout that recvMessage reads: type, then length, then the
        // serialized body.
        outputStream.writeInt(type);
        int length = getMesgLength();
        outputStream.writeInt(length);
        if(length > 0)
            outputStream.write(localOutputByteArray);
        // The data streams wrap the socket streams directly, and flushing pushes the whole frame
        // out before the next read blocks.
        outputStream.flush();
    }

    public void stopSession()
    {
        stopSession = true;
    }
}
