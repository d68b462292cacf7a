/*
 * Client side of a debug connection that opens two sockets to one host: a request socket for
 * paired request and reply frames, and a receiver socket whose text messages a background thread
 * hands to a MessageReceiver. Each frame is an int type, an int length, then that many bytes of
 * Java serialization. Outgoing payloads are staged in localOutputByteArray by constructMessage,
 * and each decoded reply is left in mesgObject for the calling method to cast. Public request
 * methods are synchronized, so one request and its reply finish before the next one reuses the
 * shared socket and buffers.
 */
package com.melsanix.qrules.debugclient;

import com.melsanix.qrules.debug.BreakPoint;
import com.melsanix.qrules.debug.DebugEventHandler;
import com.melsanix.qrules.debug.EventQueue;
import com.melsanix.qrules.debug.FiringQueue;
import com.melsanix.qrules.debug.ReteDebugConstants;
import com.melsanix.qrules.debug.WorkingMemoryObjectDetail;
import com.melsanix.qrules.debug.WorkingMemoryObjectHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Each request method sends a frame, reads one reply frame and treats only reply type 1012 as
 * success. Any other type, including 1014 for a rejected class, yields false or null; any
 * exception is wrapped in a RemoteException.
 */
public class ReteDebugClientImpl implements ReteDebugConstants, ReteDebugClient {
	/**
	 * Carries request and reply frames; read and written only inside synchronized methods.
	 */
	private Socket sock;
	private DataInputStream sockInputStream;
	private DataOutputStream sockOutputStream;

	/**
	 * Reallocated in recvMessage to the exact length given in each non-empty reply.
	 */
	protected byte[]	localInputByteArray;
	protected byte[]	localOutputByteArray;

	private ByteArrayOutputStream localBAOS;
	/**
	 * Holds the last decoded reply payload, or the ClassNotFoundException message after a rejected
	 * class. An empty reply leaves it unchanged.
	 */
	private Object 				mesgObject;

	/**
	 * Carries only one-way UTF strings, read by ReceiverThread and never written by this class.
	 */
	private Socket receiverSocket;
	private DataInputStream receiverSockInputStream;

	private MessageReceiver messageReceiver;

	private DebugEventHandler eventHandler;

	private boolean		continueDebug = true;

	public ReteDebugClientImpl(InetAddress ip, int port, int receiverPort, MessageReceiver receiver) throws IOException {
		sock = new Socket(ip, port);
		receiverSocket = new Socket(ip, receiverPort);

		localBAOS = new ByteArrayOutputStream(512);

		sockInputStream = new DataInputStream(sock.getInputStream());
		sockOutputStream = new DataOutputStream(sock.getOutputStream());

		receiverSockInputStream = new DataInputStream(receiverSocket.getInputStream());
		messageReceiver = receiver;

		// The thread starts only after the receiver stream and messageReceiver are assigned, so
		// the reader sees both.
		Thread msgHandlerThread = new Thread(new ReceiverThread());
		msgHandlerThread.start();
	}

	/**
	 * Sends a bare int as a serialized Integer payload.
	 */
	protected int constructMessage(int num) throws IOException {
		return constructMessage(new Integer(num));
	}

	/**
	 * Serializes one object into localOutputByteArray and returns its byte count, which must be
	 * passed as the length to the next sendMessage.
	 */
	protected int constructMessage(Object object) throws IOException {
		// Without the reset, bytes from the previous payload would precede the new one.
		localBAOS.reset();

		// A new ObjectOutputStream writes a fresh stream header, so each payload is a complete
		// stream that the other side can read with its own ObjectInputStream.
		ObjectOutputStream localOutputStream = new ObjectOutputStream(localBAOS);
		localOutputStream.writeObject(object);
		localOutputStream.flush();
		localOutputByteArray = localBAOS.toByteArray();
		return localOutputByteArray.length;
	}

	public synchronized boolean clearAllBreakPoints() throws RemoteException {
		try {
			sendMessage(1018, 0);
			int reply = recvMessage();
			if(reply == 1012) {
				return true;
			} else {
				return false;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured in clearing all break points", anye));
		}
	}

	public DebugEventHandler getEventHandler() {
		return eventHandler;
	}

	public synchronized EventQueue getEventQueue() throws RemoteException {
		return null;
	}

	/**
	 * The firing queue arrives as the reply payload and is cast from mesgObject; a non-1012 reply
	 * gives null.
	 */
	public synchronized FiringQueue getFiringQueue() throws RemoteException {
		try {
			int reply = sendRequestAndGetResponse(1010, 0);
			if(reply == 1012) {
				return (FiringQueue)mesgObject;
			} else {
				return null;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured in getting Firing Queue", anye));
		}
	}

	public MessageReceiver getMessageReceiver() {
		return messageReceiver;
	}

	public synchronized Map getRuleStatistics() throws RemoteException {
		try {
			int reply = sendRequestAndGetResponse(1020, 0);
			if(reply == 1012) {
				return (Map)mesgObject;
			} else {
				return null;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured in getting rule statistics", anye));
		}
	}

	public synchronized List getVariables() throws RemoteException {
		try {
			int reply = sendRequestAndGetResponse(1019, 0);
			if(reply == 1012) {
				return (List)mesgObject;
			} else {
				return null;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured in getting variables", anye));
		}
	}

	public synchronized List getWorkingMemory() throws RemoteException {
		try {
			int reply = sendRequestAndGetResponse(1009, 0);
			if(reply == 1012) {
				return (List)mesgObject;
			} else {
				return null;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured in getting working memory", anye));
		}
	}

	public synchronized WorkingMemoryObjectDetail getWorkingMemoryObjectDetail(WorkingMemoryObjectHolder wmoh) throws RemoteException {
		try {
			// The holder is serialized first so that its length can go into the frame header.
			int length = constructMessage(wmoh);
			int reply = sendRequestAndGetResponse(1011, length);
			if(reply == 1012) {
				return (WorkingMemoryObjectDetail)mesgObject;
			} else {
				return null;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured in getting object details", anye));
		}
	}

	public synchronized boolean pause() throws RemoteException {
		try {
			sendMessage(1003, 0);
			int reply = recvMessage();
			if(reply == 1012) {
				return true;
			} else {
				return false;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured during pause", anye));
		}
	}

	/**
	 * Reads one frame. Example: the header 1012 then 0 returns 1012 and reads no body; 1012 then
	 * 300 reads 300 more bytes and decodes them into mesgObject.
	 */
	protected int recvMessage() throws IOException {
		// Read Message Type.
		int type = sockInputStream.readInt();

		// Read Message Length.
		int length = sockInputStream.readInt();

		// An empty reply carries only a status, so there is nothing to decode.
		if(length == 0) {
			return type;
		}else {
			this.localInputByteArray = new byte[length];
		}

		// Read all the data into local Input ByteArray.
		sockInputStream.readFully(this.localInputByteArray);

		// Build an Object out of the Byte Stream.
		try {
			// Decoding goes through a subclass of ObjectInputStream. It resolves only class names
			// that isReplyClass accepts and refuses every dynamic proxy.
			ObjectInputStream objStream = new ObjectInputStream(new ByteArrayInputStream(this.localInputByteArray)) {
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// A refused name aborts readObject with ClassNotFoundException, which the
					// catch below turns into a 1014 reply.
					if(!isReplyClass(desc.getName())) {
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
			cnfe.printStackTrace();
			// Callers compare the result with 1012, so a refused payload reads as a failed request
			// rather than an exception.
			type = 1014;
			this.mesgObject = cnfe.getMessage();
		}
		return type;
	}

	// Replies are debug objects (firing queue, variables, working memory holders and details, profiler results with their counters) and their simple values.
	private static boolean isReplyClass(String name) {
		// The patterns admit only direct members of java.lang and java.util, since \w excludes
		// dots. java.util.ArrayList and nested names such as java.util.HashMap$Node match, while
		// java.lang.reflect.Proxy does not.
		return name.startsWith("com.melsanix.qrules.debug.")
			|| name.equals("com.melsanix.qrules.util.Counter")
			|| name.matches("java\\.lang\\.\\w+|java\\.util\\.[\\w$]+");
	}

	public void registerEventHandler(DebugEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	public synchronized boolean resume() throws RemoteException {
		try {
			sendMessage(1002, 0);
			int reply = recvMessage();
			if(reply == 1012) {
				return true;
			} else {
				return false;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured during resume", anye));
		}
	}

	public synchronized boolean resumeWithoutStop() throws RemoteException {
		try {
			int reply = sendRequestAndGetResponse(1017, 0);
			if(reply == 1012) {
				return true;
			} else {
				return false;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured during resume without stop", anye));
		}
	}

	/**
	 * Writes an 8-byte header, then the staged payload when length is positive. For a 120-byte
	 * breakpoint, 128 bytes go out.
	 */
	protected void sendMessage(int type, int length) throws IOException {
		this.sockOutputStream.writeInt(type);
		this.sockOutputStream.writeInt(length);

		if(length > 0) {
			// The whole staged array is written, so length must equal the value returned by the
			// latest constructMessage.
			this.sockOutputStream.write(this.localOutputByteArray);
		}
		this.sockOutputStream.flush();
	}

	/**
	 * The lock is reentrant, so synchronized public methods can call this while already holding
	 * it.
	 */
	private synchronized int sendRequestAndGetResponse(int requestType, int reuestLength) throws RemoteException {
		try {
			sendMessage(requestType, reuestLength);
			return recvMessage();
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured in getting rule statistics", anye));
		}
	}


	/**
	 * The breakpoint is serialized into the shared output buffer before the frame is sent. The
	 * unset method below follows the same steps with a different type.
	 */
	public synchronized boolean setBreakPoint(BreakPoint bp) throws RemoteException {
		try {
			int length = constructMessage(bp);
			sendMessage(1004, length);
			int reply = recvMessage();
			if(reply == 1012) {
				return true;
			} else {
				return false;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured while setting break-point", anye));
		}
	}

	public synchronized boolean stepNext() throws RemoteException {
		try {
			sendMessage(1006, 0);
			int reply = recvMessage();
			if(reply == 1012) {
				return true;
			} else {
				return false;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured during step-next", anye));
		}
	}

	public synchronized boolean stepOut() throws RemoteException {
		try {
			sendMessage(1007, 0);
			int reply = recvMessage();
			if(reply == 1012) {
				return true;
			} else {
				return false;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured during step-out", anye));
		}
	}

	public synchronized boolean stepOver() throws RemoteException {
		try {
			sendMessage(1008, 0);
			int reply = recvMessage();
			if(reply == 1012) {
				return true;
			} else {
				return false;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured during step-over", anye));
		}
	}

	public synchronized boolean stop() throws RemoteException {
		try {
			sendMessage(1015, 0);
			int reply = recvMessage();
			if(reply == 1012) {
				return true;
			} else {
				return false;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured during stop", anye));
		}
	}

	public synchronized boolean unsetBreakPoint(BreakPoint bp) throws RemoteException {
		try {
			int length = constructMessage(bp);
			sendMessage(1005, length);
			int reply = recvMessage();
			if(reply == 1012) {
				return true;
			} else {
				return false;
			}
		} catch(Exception anye) {
			throw (new RemoteException("Exception occured while un-Setting break-point", anye));
		}
	}


	/**
	 * Runs until the receiver stream fails or reaches its end. Blocking reads here do not take the
	 * object lock, so these messages keep flowing while a request waits for its reply.
	 */
	private class	ReceiverThread implements Runnable {
		ReceiverThread() {

		}

		public void run() {
			String s;
			try {
				for(;;) {
					// readUTF reads a two-byte length followed by modified UTF-8, and it throws
					// EOFException when the server closes the socket, which ends the loop.
					s = ReteDebugClientImpl.this.receiverSockInputStream.readUTF();
					s = s.trim();

					// Messages are dropped when no receiver was supplied to the constructor.
					if(ReteDebugClientImpl.this.messageReceiver != null) {
						ReteDebugClientImpl.this.messageReceiver.messageReceived(s);
					}
				}
			} catch(IOException ioe) {
				// Connection closed: stop receiving asynchronous messages.
			}
		}
	}
}
