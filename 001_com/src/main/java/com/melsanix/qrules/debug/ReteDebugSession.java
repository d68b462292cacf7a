/*
 * Serves one remote debug client. run() loops over processRequest(), which reads a framed request
 * (an int type, an int length, then a serialized object), passes it to handleMessage() to call the
 * matching ReteDebugContext operation, and writes the result back through sendMessage() in the
 * same frame format. The shared mesgObject field carries the request payload into handleMessage
 * and the reply out to sendMessage, so a receive, a dispatch and a send always happen in that
 * order within one synchronized processRequest call. Messages the context pushes on its own go out
 * on the second socket through NetworkMessageSender.
 */
package com.melsanix.qrules.debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

public class ReteDebugSession implements ReteDebugConstants, Runnable {
	private ReteDebugContext context;
	private DataOutputStream outputStream;
	private DataInputStream inputStream;
	private Socket sock;

	private DataOutputStream asynchOutputStream;
	private Socket asynchSock;


	/**
	 * Set by stopSession() and checked by run() only between requests; once it is set, an
	 * IOException ends the loop without being reported.
	 */
	private boolean		stopSession = false;

	private byte[]	localInputByteArray;
	private byte[]	localOutputByteArray;

	private ByteArrayOutputStream localBAOS;
	/**
	 * Holds the decoded request payload after recvMessage, then the value to reply with after
	 * handleMessage; when a request has length zero it still holds the previous reply.
	 */
	private Object 				mesgObject;



	private class	NetworkMessageSender implements MessageSender {
		NetworkMessageSender() {

		}

		public void sendMessage(String debugMessage) {
			try {
				// Writes on the asynchronous socket, so these messages never interleave with
				// request/reply frames on the main socket; failures are printed and dropped.
				asynchOutputStream.writeUTF(debugMessage);
				asynchOutputStream.flush();
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public ReteDebugSession(ReteDebugContext reteDebugContext, Socket socket, Socket asynchSocket) throws IOException
	{
		Runtime.getRuntime();

		context = reteDebugContext;
		context.setMessageSender(new NetworkMessageSender());

		sock = socket;

		inputStream = new DataInputStream(socket.getInputStream());
		outputStream = new DataOutputStream(socket.getOutputStream());

		asynchSock = asynchSocket;
		asynchOutputStream = new DataOutputStream(asynchSocket.getOutputStream());

		this.localInputByteArray = new byte[512];
		this.localBAOS = new ByteArrayOutputStream(512);
	}

	// Serializes the pending message object into localOutputByteArray and returns its length.
	private int getMesgLength() throws IOException {
		if(this.mesgObject == null)
			return 0;
		// Reset drops the previous reply's bytes so the reused buffer holds only this object's
		// serialization; a null object yields length zero and no payload.
		this.localBAOS.reset();
		ObjectOutputStream localOutputStream = new ObjectOutputStream(this.localBAOS);
		localOutputStream.writeObject(this.mesgObject);
		localOutputStream.flush();
		this.localOutputByteArray = localBAOS.toByteArray();
		return this.localOutputByteArray.length;
	}

	private void handleMessage(int type) throws IOException {
		// Stays 1013 for unrecognized types, including 1014 from a rejected payload, so the client
		// gets an error reply carrying whatever mesgObject holds.
		int		sendType = 1013;

		try {
			switch(type) {
				case 1002:
					// IS IT requirement that mesgObject should be null??
					this.mesgObject = this.context.resume();
					sendType = 1012;
					break;
				case 1003:
					// IS IT requirement that mesgObject should be null??
					this.mesgObject = this.context.pause();
					sendType = 1012;
					break;
				case 1004:
					// The cast uses the payload decoded by recvMessage; a payload of another class
					// throws ClassCastException, which the catch below turns into a 1013 reply.
					this.mesgObject = this.context.setBreakPoint((BreakPoint)this.mesgObject);
					sendType = 1012;
					break;
				case 1005:
					this.mesgObject = this.context.unsetBreakPoint((BreakPoint)this.mesgObject);
					sendType = 1012;
					break;
				case 1006:
					// IS IT requirement that mesgObject should be null??
					this.mesgObject = this.context.stepNext();
					sendType = 1012;
					break;
				case 1007:
					this.mesgObject = this.context.stepOut();
					sendType = 1012;
					break;
				case 1008:
					this.mesgObject = this.context.stepOver();
					sendType = 1012;
					break;
				case 1009:
					this.mesgObject = this.context.getWorkingMemory();
					sendType = 1012;
					break;
				case 1010:
					this.mesgObject = this.context.getFiringQueue();
					sendType = 1012;
					break;
				case 1011:
					this.mesgObject = this.context.getWorkingMemoryObjectDetail((WorkingMemoryObjectHolder)this.mesgObject);
					sendType = 1012;
					break;
				case 1020:
					// IS IT requirement that mesgObject should be null??
					this.mesgObject = this.context.getRuleStatistics();
					sendType = 1012;
					break;
				case 1018:
					this.mesgObject = this.context.clearAllBreakPoints();
					sendType = 1012;
					break;
				case 1015:
					this.mesgObject = this.context.stop();
					sendType = 1012;
					break;
				// Clears every break point before resuming, and only the resume() result is sent
				// back.
				case 1017:
					this.context.clearAllBreakPoints();
					this.mesgObject = this.context.resume();
					sendType = 1012;
					break;
				case 1019:
					this.mesgObject = this.context.getVariables();
					sendType = 1012;
					break;
				default:
					break;
			}

		} catch (Exception anye) {
			anye.printStackTrace();
			sendType = 1013;
			this.mesgObject = anye.getMessage();
		}

		// A reply is sent for every request, whether the dispatch succeeded or failed.
		sendMessage(sendType);
	}


	private synchronized void processRequest() throws IOException {
		int type = 1013;

		type = recvMessage();
		handleMessage(type);
	}

	private synchronized int recvMessage() throws IOException {
		// Read Message Type.
		int type = inputStream.readInt();

		// Read Message Length.
		int length = inputStream.readInt();

		// A zero length means the request has no payload, and mesgObject is left unchanged.
		if(length == 0) {
			return type;
		}else if(length < 0) {
			throw new IOException("Invalid message length: " + length);
		}

		// Read all the data into local Input ByteArray.
		ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(length, 512));
		byte[] chunk = new byte[512];
		// Reads in 512-byte chunks instead of allocating the claimed length at once; for example,
		// a length of 1200 is read as 512, 512 and 176 bytes.
		for(int remaining = length; remaining > 0; remaining -= chunk.length) {
			int count = Math.min(remaining, chunk.length);
			inputStream.readFully(chunk, 0, count);
			received.write(chunk, 0, count);
		}
		this.localInputByteArray = received.toByteArray();

		// Build an Object out of the Byte Stream.
		try {
			// resolveClass accepts only names that isRequestClass allows, and resolveProxyClass
			// rejects every proxy, so any other class in the stream fails with
			// ClassNotFoundException.
			ObjectInputStream objStream = new ObjectInputStream(new ByteArrayInputStream(this.localInputByteArray)) {
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if(!isRequestClass(desc.getName())) {
						throw new ClassNotFoundException(desc.getName());
					}
					return super.resolveClass(desc);
				}

				protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new ClassNotFoundException("Proxy classes are not accepted");
				}
			};
			this.mesgObject = objStream.readObject();
		}catch(ClassNotFoundException cnfe) {
			// The type is replaced with 1014 and the rejected class name becomes the payload.
			type = 1014;
			this.mesgObject = cnfe.getMessage();
		}
		return type;
	}

	// Request payloads are debug objects (break points with their locations, working memory holders) and their simple values.
	private static boolean isRequestClass(String name) {
		// Matches exact class names, so a subclass such as java.lang.Long is rejected even though
		// java.lang.Number is listed.
		return name.startsWith("com.melsanix.qrules.debug.")
			|| (name.startsWith("com.melsanix.qrules.networkcommon.") && name.endsWith("Location"))
			|| name.equals("java.lang.String")
			|| name.equals("java.lang.Number")
			|| name.equals("java.lang.Integer")
			|| name.equals("java.lang.Boolean")
			|| name.equals("java.lang.Enum");
	}

	public void		run() {
		while(stopSession != true) {
			try {
				processRequest();
			} catch(IOException ioe) {
				// Errors raised after stopSession() has been called are not printed, but the loop
				// still exits.
				if(stopSession != true) {
					System.out.println("IOException occured during Debug process. Exiting.");
					ioe.printStackTrace();
				}
				break;
			}
		}
	}

	private synchronized void sendMessage(int type) throws IOException {
		int length = 0;
		// The type goes first and the length is computed afterward, because getMesgLength
		// serializes mesgObject while it runs.
		outputStream.writeInt(type);
		length = getMesgLength();
		this.outputStream.writeInt(length);
		if(length > 0) {
			outputStream.write(this.localOutputByteArray);
		}
		outputStream.flush();
	}

	public void		stopSession() {
		stopSession = true;
	}

}
