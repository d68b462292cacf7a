/*
 * Implements the rule admin API as a client over one TCP connection, turning each call into one
 * request frame and then blocking for one reply frame. Each request serializes its argument into
 * localOutputByteArray through constructMessage. The argument is a name, an engine object or a
 * ReteAdminMessageObject bundling several values. sendMessage writes type, length and payload, and
 * recvMessage reads back a type and deserializes any payload into mesgObject. Callers branch on
 * the reply type: most treat 15 as success, the editing, reload-check, permission-check and verify
 * calls use 13, and many failures turn the text left in mesgObject into the exception message. The
 * buffers, holder and mesgObject are shared instance fields and replies are matched only by order,
 * so each request must complete before the next starts.
 */
package com.melsanix.qrules.reteadminclient;

import com.melsanix.accesscontrol.permission.AbstractPermissionSet;
import com.melsanix.accesscontrol.permission.DuplicatePermissionsetNameException;
import com.melsanix.accesscontrol.permission.NoSuchPermissionSetException;
import com.melsanix.accesscontrol.permission.PermissionSetException;
import com.melsanix.qrules.admin.RuleAdminAPI;
import com.melsanix.qrules.admin.RuleEditingException;
import com.melsanix.qrules.admin.RuleEditingSession;
import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.reteadmin.ReteAdminMessageObject;
import com.melsanix.qrules.reteadmin.ReteAdminMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.rmi.RemoteException;

/**
 * Several RuleAdminAPI methods that take only a ruleset or alias-set name throw
 * UnsupportedOperationException without touching the socket; the project-qualified overloads carry
 * those requests instead.
 */
public class SocketReteAdminAPIImpl extends ReteAdminMessages implements RuleAdminAPI {
  /**
   * Both streams wrap the socket opened in the constructor; the Data stream classes give the fixed
   * four-byte big-endian ints used for frame type and length.
   */
  private DataInputStream sockInputStream;
  private DataOutputStream sockOutputStream;
  /**
   * Replaced with a new object in each multi-argument call, so it never carries values from an
   * earlier request; it only has to live until constructMessage has serialized it.
   */
  private ReteAdminMessageObject holder;
    /**
     * Reused for every request: constructMessage resets it, so its capacity grows to the largest
     * payload seen while its count starts at zero each time.
     */
    private ByteArrayOutputStream localBAOS = new ByteArrayOutputStream(512);

    /**
     * Sized exactly to the length announced by each reply frame and replaced on every reply that
     * has a payload.
     */
    protected byte[] localInputByteArray ;
    /**
     * Bytes of the last serialized request; sendMessage writes it whenever the length passed is
     * above zero, so constructMessage must fill it just before that send.
     */
    protected byte[] localOutputByteArray ;
  /**
   * Payload of the latest reply, or the ClassNotFoundException text when it could not be
   * deserialized; a zero-length reply leaves it unchanged.
   */
  private Object mesgObject;

 
  /**
   * Connects at once, so a refused or unreachable endpoint surfaces as IOException from the
   * constructor; only the two stream wrappers are stored in fields.
   */
  public SocketReteAdminAPIImpl( java.net.InetAddress ip, int port )  throws IOException {
    Socket sock = new Socket( ip, port ) ;
    this.sockInputStream = new DataInputStream(sock.getInputStream());
    this.sockOutputStream = new DataOutputStream(sock.getOutputStream());
  }
  
  /**
   * Package-private, like verifyAdd and verifyRemove, so only code in this package can call it.
   * Sends the ruleset name as type 4 and accepts only reply 15; the failure text is fixed and
   * omits any server text.
   */
  void abandonEditing(String ruleset) throws java.rmi.RemoteException {
      int reply;
      try {
        int length = constructMessage(ruleset);
        sendMessage(4, length );
        reply = recvMessage();
      } catch (IOException ioe) {
        throw new java.rmi.RemoteException("Exception occured while reloading ruleset",ioe);
      } 
      if (reply != 15) {
          throw new java.rmi.RemoteException("Server could not commit ruleset");
      }
  }    

  /**
   * Sends the alias set itself as the payload of type 21; any exception, including a
   * NotSerializableException from serialization, becomes a RemoteException with the cause
   * attached.
   */
  public void addAliasSet(com.melsanix.qrules.engine.AbstractAliasSet aliasset)  throws java.rmi.RemoteException, com.melsanix.qrules.engine.DuplicateRulesetNameException, RuleException{
      int reply;
      try {
            int length = constructMessage(aliasset);
            sendMessage(21, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new java.rmi.RemoteException("Exception occured while adding aliasset", anye);
      } 
        if (reply != 15) {
          // On a reply other than 15 the payload is cast to String and used as the server's error
          // text.
          throw new java.rmi.RemoteException((String)mesgObject);
      }
  }

  public void addAliasSetOfProject(com.melsanix.qrules.engine.AbstractProject project, com.melsanix.qrules.engine.AbstractAliasSet aliasset)  throws java.rmi.RemoteException, com.melsanix.qrules.engine.DuplicateRulesetNameException, RuleException{
      int reply;
      // The project and alias set travel together in one ReteAdminMessageObject, so the server
      // receives both in a single serialized payload under type 36.
      holder  = new ReteAdminMessageObject();
      holder.setProject(project);
      holder.setAliasSet(aliasset);
      try {
            int length = constructMessage(holder);
            sendMessage(36, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new java.rmi.RemoteException("Exception occured while adding aliasset", anye);
      } 
        if (reply != 15) {
          throw new java.rmi.RemoteException((String)mesgObject);
      }
  }

 /**
  * Same pattern as addAliasSetOfProject, but pairs the alias set with a ruleset and uses type 37.
  */
 public void addAliasSetOfRuleset(com.melsanix.qrules.engine.AbstractRuleset ruleset, com.melsanix.qrules.engine.AbstractAliasSet aliasset)  throws java.rmi.RemoteException, com.melsanix.qrules.engine.DuplicateRulesetNameException, RuleException{
      int reply;
      holder  = new ReteAdminMessageObject();
      holder.setRuleset(ruleset);
      holder.setAliasSet(aliasset);
      try {
            int length = constructMessage(holder);
            sendMessage(37, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new java.rmi.RemoteException("Exception occured while adding aliasset", anye);
      } 
        if (reply != 15) {
          throw new java.rmi.RemoteException((String)mesgObject);
      }
  }

  public void addPermissionSet(com.melsanix.accesscontrol.permission.AbstractPermissionSet permissionset) throws DuplicatePermissionsetNameException, PermissionSetException, java.rmi.RemoteException {
       // The name is read before any I/O, so a null permission set fails here with
       // NullPointerException rather than a RemoteException.
       String excpMessage = "Exception occured while trying add permissionset " + permissionset.getName();
       sendAndRecieve(29 , permissionset , excpMessage)  ; 
   }

  /**
   * The whole ruleset is serialized as the type 7 payload; the reply payload is read only on
   * failure.
   */
  public void addRuleset(AbstractRuleset ruleset )  throws java.rmi.RemoteException, com.melsanix.qrules.engine.DuplicateRulesetNameException, RuleException{
      int reply;
      try {
            int length = constructMessage(ruleset);
            sendMessage(7, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new java.rmi.RemoteException("Exception occured while adding ruleset", anye);
      } 
        if (reply != 15) {
          throw new java.rmi.RemoteException((String)mesgObject);
      }
   } 

    /**
     * Boxes the int so it takes the same Java serialization path; isOperationAllowed(5), for
     * example, sends a serialized Integer of 5, not four raw bytes.
     */
    protected int constructMessage(int num) throws IOException{
        return(constructMessage( new Integer(num))); 
    }
    
    protected int constructMessage(Object obj) throws IOException{
        // Reset drops earlier bytes but keeps capacity, so the array taken below holds only this
        // object.
        localBAOS.reset();
        // A new ObjectOutputStream per message writes a fresh stream header, making each payload a
        // self-contained serialization stream that can be read with its own ObjectInputStream.
        ObjectOutputStream localOutputStream = new ObjectOutputStream(localBAOS);
        localOutputStream.writeObject(obj);
        // Flushing pushes ObjectOutputStream's buffered block data into localBAOS; without it
        // toByteArray could miss the tail of the object.
        localOutputStream.flush();
        // toByteArray returns a copy sized to the bytes written, and its length is what
        // sendMessage announces in the frame header.
        localOutputByteArray = localBAOS.toByteArray();
        return(localOutputByteArray.length);
    }

    public com.melsanix.qrules.engine.AbstractAliasSet getAliasSet(String aliasSetName) throws RemoteException, NoSuchRuleException, RuleException{
        throw(new UnsupportedOperationException("getAliasSet(aliasSetName) is no longer supported. Use getAliasSetOfProject or getAliasSetOfRuleset methods"));
  }

    /**
     * Sends the bare project name as type 32; on reply 15 the payload is cast to AbstractAliasSet.
     */
    public com.melsanix.qrules.engine.AbstractAliasSet getAliasSetOfProject(String projectName ) throws RemoteException, NoSuchRuleException, RuleException{
      int reply = 16;
      try {
            int length = constructMessage(projectName);
            sendMessage(32, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new RemoteException("Exception occured while reading aliasset" , anye);
      } 
      if (reply == 15) return (AbstractAliasSet) mesgObject;
        throw new java.rmi.RemoteException((String)mesgObject);
  }
    /**
     * Project name and language code are bundled in the holder and sent as type 33.
     */
    public com.melsanix.qrules.engine.AbstractAliasSet getAliasSetOfProject(String projectName , String langCode) throws RemoteException, NoSuchRuleException, RuleException{
      int reply = 16;
      holder  = new ReteAdminMessageObject();
      holder.setProjectName(projectName);
      holder.setLanguageCode(langCode);
      try {
            int length = constructMessage(holder);
            sendMessage(33, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new RemoteException("Exception occured while reading aliasset" , anye);
      } 
      if (reply == 15) return (AbstractAliasSet) mesgObject;
        throw new java.rmi.RemoteException((String)mesgObject);
  }

     /**
      * Project and ruleset names go together in the holder under type 34.
      */
     public AbstractAliasSet getAliasSetOfRuleset(String projectName , String rulesetName)throws RemoteException, NoSuchRuleException, RuleException{
      int reply = 16;
      holder  = new ReteAdminMessageObject(); 
      holder.setProjectName(projectName);
      holder.setRulesetName(rulesetName);
      try {
            int length = constructMessage(holder);
            sendMessage(34, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new RemoteException("Exception occured while reading aliasset" , anye);
      } 
      if (reply == 15) return (AbstractAliasSet) mesgObject;
        throw new java.rmi.RemoteException((String)mesgObject);
  }

      /**
       * Adds the language code to the project and ruleset names and uses type 35.
       */
      public com.melsanix.qrules.engine.AbstractAliasSet getAliasSetOfRuleset(String projectName , String rulesetName , String langCode) throws RemoteException, NoSuchRuleException, RuleException{
      int reply = 16;
      holder  = new ReteAdminMessageObject();
      holder.setProjectName(projectName);
      holder.setRulesetName(rulesetName);
      holder.setLanguageCode(langCode);
      try {
            int length = constructMessage(holder);
            sendMessage(35, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new RemoteException("Exception occured while reading aliasset" , anye);
      }
      if (reply == 15) return (AbstractAliasSet) mesgObject;
        throw new java.rmi.RemoteException((String)mesgObject);
  }

  
  /**
   * Three outcomes by reply type: 13 yields a SocketReteEditingSession, 14 means the ruleset is
   * already open and raises RuleEditingException, and anything else raises RemoteException with
   * the payload text.
   */
  public RuleEditingSession getEditingSession(String rulesetName) throws NoSuchRuleException, RuleEditingException, java.rmi.RemoteException {
      int reply = 16;
      try {
            int length = constructMessage(rulesetName);
            sendMessage(9, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new java.rmi.RemoteException("Exception occured while getting RuleEditingSession",anye);
      }
      if (reply == 13) {
          // The session is handed this client object and the ruleset name; no reply payload is
          // used.
          return(new SocketReteEditingSession(rulesetName, this)); 
      } 
      if(reply == 14) {
          throw new RuleEditingException(rulesetName+" is already opened for editing");
      }
        throw new java.rmi.RemoteException((String)mesgObject);
   } 

    /**
     * sendAndRecieve throws on any reply other than 15, so reaching the return means the reply was
     * accepted and its payload is cast here.
     */
    public com.melsanix.accesscontrol.permission.AbstractPermissionSet getPermissionSet(String permissionSetName) throws NoSuchPermissionSetException, java.rmi.RemoteException {
        String excpMessage = "Exception occured while trying to get permissionset " + permissionSetName;
        sendAndRecieve(28 , permissionSetName , excpMessage); 
        return (AbstractPermissionSet) mesgObject;
    }
    
    public java.lang.String[] getPermissionSetNames() throws java.rmi.RemoteException {
        String excpMessage = "Exception occured while trying to get the permissionsetNames";
        // Passing null makes sendAndRecieve send type 27 with length 0, so the frame is just the
        // two ints and no payload.
        sendAndRecieve(27 , null , excpMessage)  ; 
        return (String[])mesgObject;
   }

  public ProfilerResult getProfilerResult(String rulesetName) throws Exception {
   throw(new UnsupportedOperationException("getProfilerResult(rulesetName) is no longer supported. Use getProfilerResult(projectName , rulesetName)"));
  }

  /**
   * Unlike most calls, a non-15 reply raises a plain Exception with the server text, while
   * transport failures are printed to standard output and rethrown as RemoteException.
   */
  public ProfilerResult getProfilerResult(String projectName, String rulesetName) throws Exception{
      int reply = 16;
      holder = new ReteAdminMessageObject();
      holder.setRulesetName(rulesetName);
      holder.setProjectName(projectName);
      try {
            int length = constructMessage(holder);
            sendMessage(38, length );
            reply = recvMessage();
      } catch (Exception anye) {
	System.out.println("SocketReteAdminAPIImpl :376: Exception at getting Profiler Result");
	anye.printStackTrace();
	throw new java.rmi.RemoteException("Exception occured while getting profiler result", anye);
      }
      if (reply == 15) {
          return ( (ProfilerResult) mesgObject );
      } 
      throw new Exception((String)mesgObject);
   }


  /**
   * Sends the project name as type 24 and casts a successful payload to AbstractProject.
   */
  public AbstractProject getProject(String projectName) throws NoSuchProjectException, RuleException, java.rmi.RemoteException {
       int reply = 16;
     try {
            int length = constructMessage(projectName);
            sendMessage(24, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new java.rmi.RemoteException("Exception occured while reading project", anye); 
     }
     if (reply == 15) return (AbstractProject) mesgObject;
         throw new java.rmi.RemoteException((String)mesgObject);
 }

  public java.lang.String[] getProjectNames() throws java.rmi.RemoteException {
      int reply = 16;
      try {
            // No argument is needed, so the frame is only type 23 and a zero length, eight bytes
            // in all.
            sendMessage(23, 0);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new java.rmi.RemoteException("Exception occured while reading ruleset names", anye);
      } 
      if (reply == 15) {
          return ((String[]) mesgObject);
      } 
      throw new java.rmi.RemoteException((String)mesgObject);
  }

  public AbstractRuleset getRuleset(String rulesetName) throws NoSuchRuleException, RuleException, java.rmi.RemoteException {
      throw(new UnsupportedOperationException("getRuleset(rulesetName) is no longer supported. Use getRuleset(projectName , rulesetName)"));
  }

  /**
   * Both names go in the holder under type 31; the successful payload is cast to AbstractRuleset.
   */
  public AbstractRuleset getRuleset(String projectName, String rulesetName) throws NoSuchRuleException, RuleException, java.rmi.RemoteException{
   int reply = 16;
      holder = new ReteAdminMessageObject();
      holder.setRulesetName(rulesetName);
      holder.setProjectName(projectName);
      try {
            int length = constructMessage(holder);
            sendMessage(31, length);
            reply = recvMessage();
      } catch (Exception anye){
         throw new java.rmi.RemoteException("Exception occured while reading ruleset", anye);   
      }
      if (reply == 15) {
          return ((AbstractRuleset) mesgObject);
      } 
      throw new java.rmi.RemoteException((String)mesgObject);
   }

  public java.lang.String[]getRulesetNames() throws java.rmi.RemoteException {
       throw(new UnsupportedOperationException("getRulesetNames is no longer supported. Get a project first and get the names of rulesets from the project."));
  }

  /**
   * Type 10 with no payload; reply 13 gives true and any other type false, and any reply payload
   * is ignored.
   */
  public boolean isAutoReloadSupported() throws java.rmi.RemoteException {
      try {
          sendMessage(10, 0);
          int reply = recvMessage();
          if (reply == 13) return true;
          return false;
      } catch (Exception anye) {
            throw new java.rmi.RemoteException("Exception occured while checking for AutoReload", anye);
      } 
  }

     
  /**
   * Three-way result: 13 gives true, 16 raises with the server text, and any other type returns
   * false. A reply that fails class loading becomes type 17 and so returns false.
   */
  public boolean isOperationAllowed(int operationCode) throws java.rmi.RemoteException {
      int reply ;
      try {
          int length = constructMessage(operationCode);
          sendMessage(12, length);
          reply = recvMessage();
      } catch (IOException ioe) {
        throw new java.rmi.RemoteException("Exception occured while checking if operation is allowed" , ioe);
      }
      
      if (reply == 13) return true;
      if(reply == 16 ) throw new java.rmi.RemoteException((String)mesgObject);
      return false;
  }

  // Reads a reply frame (type, length, serialized payload) and keeps the payload in mesgObject.
  protected int recvMessage()throws IOException {
      // readInt blocks until four bytes arrive and throws EOFException if the connection closes
      // first.
      int type = sockInputStream.readInt();
      int length = sockInputStream.readInt();
      // Returning here skips deserialization, so after a zero-length reply callers must not read
      // anything new from mesgObject.
      if (length == 0) return (type);
      
      localInputByteArray = new byte[length];
      // readFully reads exactly length bytes, keeping the stream aligned on the next frame header;
      // a short read would shift every later reply.
      sockInputStream.readFully(localInputByteArray);
      try{
            // A new MessageInputStream is built for each reply, so each payload must be a complete
            // serialization stream with its own header.
            ObjectInputStream objStream = new MessageInputStream(new ByteArrayInputStream(localInputByteArray));
            mesgObject = objStream.readObject(); 
      } catch (ClassNotFoundException cnfe) {
            // A payload whose class is missing locally becomes type 17 with the exception text, so
            // callers checking for 15 or 13 take their failure branch and report that text.
            type = 17;
            mesgObject = cnfe.getMessage();
      }
      return (type);          
  }
  
  /**
   * isAutoReloadSupported is a full round trip of its own; when it answers true nothing more is
   * sent, otherwise the name goes out as type 26. A non-15 reply gives a fixed message naming the
   * project.
   */
  public void reloadProject(String name) throws NoSuchProjectException, RuleException, java.rmi.RemoteException{
      if (isAutoReloadSupported()) 
      {
          return;
      }
      int reply;
      try {
           int length = constructMessage(name);
           sendMessage(26, length);
           reply = recvMessage();
      } catch (IOException ioe) {
        throw new java.rmi.RemoteException("Exception occured while reloading project "+name,ioe);
      }
      if (reply != 15) {
          throw new java.rmi.RemoteException("Server could not reload project "+name);
      }
  }       
    
  public void reloadRuleset(String name) throws NoSuchRuleException, RuleException, java.rmi.RemoteException{
      throw(new UnsupportedOperationException("reloadRuleset(rulesetName) is no longer supported. Use reloadRuleset(projectName , rulesetName)"));
  }
  
  /**
   * Same auto-reload check as reloadProject; otherwise both names are sent as type 40 and a non-15
   * reply gives a fixed message.
   */
  public void reloadRuleset(String projectName , String rulesetName) throws NoSuchRuleException, RuleException, java.rmi.RemoteException{
      if (isAutoReloadSupported()) 
      {
          return;
      }
      holder  = new ReteAdminMessageObject();
      holder.setRulesetName(rulesetName);
      holder.setProjectName(projectName);
      int reply;
      try {
        int length = constructMessage(holder);
        sendMessage(40 , length );
        reply = recvMessage();
      } catch (IOException ioe) {
        throw new java.rmi.RemoteException("Exception occured while reloading ruleset",ioe);
      } 
      if (reply != 15) {
          throw new java.rmi.RemoteException("Server could not reload ruleset");
      }
  }
  
  public void resetProfiler(String rulesetName) throws Exception {
      throw(new UnsupportedOperationException("resetProfiler(rulesetName) is no longer supported. Use resetProfiler(projectName , rulesetName)"));
  }
  
  /**
   * Sends both names as type 39; a non-15 reply raises a plain Exception with the server text,
   * matching getProfilerResult.
   */
  public void resetProfiler(String projectName , String rulesetName) throws Exception {
      int reply = 16;
      holder  = new ReteAdminMessageObject();
      holder.setRulesetName(rulesetName);
      holder.setProjectName(projectName);
      try {
            int length = constructMessage(holder);
            sendMessage(39 , length );
            reply = recvMessage();
      } catch (Exception anye) {
	System.out.println("SocketReteAdminAPIImpl :404: Exception at resetting Profiler");
	anye.printStackTrace();
	throw new java.rmi.RemoteException("Exception occured while resetting profiler", anye);
      }
      if (reply != 15) {
          throw new Exception((String) mesgObject);
      }
  }
    
  /**
   * Shared round trip for the permission-set calls: a null obj sends an empty frame, any exception
   * becomes RemoteException with excpMessage, and a non-15 reply raises with the payload text. On
   * success the reply stays in mesgObject for the caller to cast.
   */
  private void sendAndRecieve( int message , Object obj, String excpMessage) throws java.rmi.RemoteException {
      int reply = 16;
      try {
            int length = 0 ;
            if (obj != null  ) 
                length = constructMessage(obj);
            sendMessage(message, length );
            reply = recvMessage();
       } catch (Exception anye) {
            throw new java.rmi.RemoteException(excpMessage, anye);
      } 
      if (reply != 15)
          throw new java.rmi.RemoteException((String)mesgObject);
    }

  // Writes a frame: message type, payload length, then the serialized payload if any.
  protected void sendMessage(int mesgType, int mesgLen) throws IOException {
        // writeInt writes four big-endian bytes, so a header is always eight bytes;
        // sendMessage(23, 0) puts 0,0,0,23,0,0,0,0 on the wire.
        sockOutputStream.writeInt(mesgType);
        sockOutputStream.writeInt(mesgLen);
        // The whole array is written, not mesgLen bytes, so mesgLen must be the length
        // constructMessage just returned.
        if (mesgLen > 0) sockOutputStream.write(localOutputByteArray);
        // Flushing makes the request leave before recvMessage blocks waiting for its reply.
        sockOutputStream.flush();

        return ;
  }

  /**
   * Sends the alias set as type 22, the update counterpart of addAliasSet's type 21.
   */
  public void updateAliasSet(com.melsanix.qrules.engine.AbstractAliasSet aliasset) throws java.rmi.RemoteException, com.melsanix.qrules.engine.NoSuchRuleException, RuleException{
      int reply;
      try {
            int length = constructMessage(aliasset);
            sendMessage(22, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new java.rmi.RemoteException("Exception occured while updating aliasset", anye);
      } 
        if (reply != 15) {
          throw new java.rmi.RemoteException((String)mesgObject);
      }
  }
  
  /**
   * Same round trip as addPermissionSet but with type 30; the name read for the message text
   * likewise needs a non-null argument.
   */
  public void updatePermissionSet(AbstractPermissionSet permissionSet) throws NoSuchPermissionSetException, PermissionSetException, java.rmi.RemoteException {
    String excpMessage = "Exception occured while trying update permissionset " + permissionSet.getName();
    sendAndRecieve(30 , permissionSet , excpMessage)  ; 
  }
  
  /**
   * Sends the whole project as type 25; a non-15 reply raises with the server text.
   */
  public void updateProject(com.melsanix.qrules.engine.AbstractProject project) throws java.rmi.RemoteException, com.melsanix.qrules.engine.NoSuchProjectException, RuleException{
      int reply;
      try {
            int length = constructMessage(project);
            sendMessage(25, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new java.rmi.RemoteException("Exception occured while updating project", anye);
      }
        if (reply != 15) {
          throw new java.rmi.RemoteException((String)mesgObject);
      }
  }
 
   /**
    * Sends the whole ruleset as type 8, the update counterpart of addRuleset's type 7.
    */
   public void updateRuleset(AbstractRuleset ruleset) throws java.rmi.RemoteException, com.melsanix.qrules.engine.NoSuchRuleException, RuleException{
     int reply;
      try {
            int length = constructMessage(ruleset);
            sendMessage(8, length);
            reply = recvMessage();
      } catch (Exception anye) {
            throw new java.rmi.RemoteException("Exception occured while updating ruleset", anye);
      } 
        if (reply != 15) {
          throw new java.rmi.RemoteException((String)mesgObject);
      }
  }
  
  /**
   * Success here is reply 13, not 15; the server text is appended straight after the fixed prefix
   * with no separator.
   */
  void verifyAdd(java.lang.Object obj) throws RuleEditingException, java.rmi.RemoteException {
      int reply;
      try {
          int length = constructMessage(obj);
          sendMessage(1, length);
          reply = recvMessage();
      } catch (IOException ioe) {
          throw new java.rmi.RemoteException("Exception occured while verifying add",ioe);
      }
      if (reply != 13) {
          throw new RuleEditingException("Object could not be added"+(String)mesgObject);
      }
  }
 
   /**
    * Mirror of verifyAdd with type 2; on failure the payload text alone becomes the
    * RuleEditingException message.
    */
   void verifyRemove(java.lang.Object obj) throws RuleEditingException, java.rmi.RemoteException {
      int reply;
      try {
          int length = constructMessage(obj);
          sendMessage(2, length);
          reply = recvMessage();
      } catch (IOException ioe) {
          throw new java.rmi.RemoteException("Exception occured while verifying add",ioe);
      }
      if (reply != 13) {
          throw new RuleEditingException((String)mesgObject);
      }
  }
}
