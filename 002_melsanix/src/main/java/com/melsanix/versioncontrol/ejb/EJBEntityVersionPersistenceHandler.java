/*
 * Implements EntityVersionPersistenceHandler as a client of two remote EJB homes, one for entity
 * versions and one for tags, both looked up through JNDI in the constructor. Version operations
 * (add, rename, history, metadata, content, latest number) delegate to EntityVersionHome create
 * and finder methods. Tagging collects each entity of a module with its latest version into a
 * ModuleInfo and stores it through TagHome. Remote references taken from finder enumerations are
 * narrowed with PortableRemoteObject against Class objects cached in static fields on first use.
 * RemoteException, FinderException and CreateException are translated into the version-control
 * exceptions.
 */
package com.melsanix.versioncontrol.ejb;

import com.melsanix.versioncontrol.DuplicateTagNameException;
import com.melsanix.versioncontrol.EntityInfo;
import com.melsanix.versioncontrol.EntityVersionPersistenceHandler;
import com.melsanix.versioncontrol.ModuleInfo;
import com.melsanix.versioncontrol.ModuleItem;
import com.melsanix.versioncontrol.NoSuchModuleException;
import com.melsanix.versioncontrol.NoSuchVersionException;
import com.melsanix.versioncontrol.VersionException;
import com.melsanix.versioncontrol.VersionMetadata;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * This is a persistence handler which stores its contents
 * in a EJBs. It acts as a client for the EntityVersion
 * EJB.
 */

public class EJBEntityVersionPersistenceHandler implements EntityVersionPersistenceHandler
{

	/**
	 * Both homes are set once by the constructor and used by the other methods. If a lookup fails,
	 * the constructor throws and no handler is created.
	 */
	private TagHome tagHome;
	private EntityVersionHome entityVersionHome;
	// Lazily loaded class objects used to narrow remote references.
	static Class tagHomeClass;
	static Class entityVersionHomeClass;
	static Class entityVersionRemoteClass;
	static Class tagRemoteClass;

	/**
	 * Both names are resolved in the component's java:comp/env environment, so the deployment must
	 * bind ejb/qrules/Tag and ejb/qrules/EntityVersion. The narrow is needed because an RMI-IIOP
	 * lookup can return a stub that a plain cast would reject.
	 */
	public EJBEntityVersionPersistenceHandler() throws Exception
	{
		Context ctx = new InitialContext();
		Object tagObj = ctx.lookup("java:comp/env/ejb/qrules/Tag");
		// The conditional loads the class only while the static cache is still null and stores it
		// there, so later narrows reuse the same Class object.
		tagHome = (TagHome)PortableRemoteObject.narrow(tagObj,tagHomeClass !=null?tagHomeClass: (tagHomeClass =loadClassByName("com.melsanix.versioncontrol.ejb.TagHome")));

		Object entityVersionObj = ctx.lookup("java:comp/env/ejb/qrules/EntityVersion");
		entityVersionHome = (EntityVersionHome)PortableRemoteObject.narrow(entityVersionObj,entityVersionHomeClass !=null?entityVersionHomeClass: (entityVersionHomeClass =loadClassByName("com.melsanix.versioncontrol.ejb.EntityVersionHome")));
	}

	public String addVersion(VersionMetadata metadata	, byte[] bytes,String comments,String moduleName) throws VersionException
	{
		try
		{
			// The comment is written into the caller's own metadata object before it is sent, so
			// the caller also sees it set afterwards.
			metadata.setComments(comments);
			EntityVersionRemote versionRemote = entityVersionHome.create(metadata,bytes,moduleName);
			// The returned string is the entity's latest version as reported by the newly created
			// bean.
			return versionRemote.getEntityInfo().getLatestVersion();

		}
		catch(RemoteException re)
		{
			re.printStackTrace();
			throw new VersionException("Exception creating version of entity "+ metadata +"in Database."+re.getMessage());
		}
		catch(CreateException ce)
		{
			ce.printStackTrace();
			throw new VersionException("Exception creating version of entity "+ metadata +"in Database."+ce.getMessage());
		}

	}
	/**
	 * Builds an untagged view of the module: one ModuleItem per entity the finder returns, each
	 * holding its path and the version number from its metadata. A module with no entities gives a
	 * ModuleInfo with only its name set. Finder failures surface here as VersionException.
	 */
	public ModuleInfo checkoutModule(String moduleName) throws VersionException,NoSuchModuleException {
		try
		{
			Enumeration enumeration = entityVersionHome.findAllEntitiesOfModule(moduleName);
			ModuleInfo moduleInfo = new ModuleInfo();
			moduleInfo.setModuleName(moduleName);
			while(enumeration.hasMoreElements())
			{
				// Elements of a remote finder enumeration have to be narrowed before they can be
				// cast to the remote interface.
				EntityVersionRemote  versionRemote = (EntityVersionRemote)PortableRemoteObject.narrow(enumeration.nextElement(),entityVersionRemoteClass !=null?entityVersionRemoteClass: (entityVersionRemoteClass =loadClassByName("com.melsanix.versioncontrol.ejb.EntityVersionRemote")));
				String entityPath = versionRemote.getMetadata().getEntityPath();
				String entityVersion = versionRemote.getMetadata().getVersionNumber();
				moduleInfo.addModuleItem(new ModuleItem(entityPath,entityVersion));
			}
			return moduleInfo;
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
			throw new VersionException("Exception while getting  entities of module " + moduleName +"from Database."+re.getMessage());
		}
		catch(FinderException fe)
		{
			fe.printStackTrace();
			throw new VersionException("Exception while getting entities  of module " + moduleName +"from Database."+fe.getMessage());
		}


	}

	/**
	 * Reads the stored ModuleInfo for the (module, tag) key. A finder failure for that key
	 * surfaces as NoSuchModuleException.
	 */
	public ModuleInfo checkoutTaggedModule(String tagName, String moduleName) throws VersionException,NoSuchModuleException
    {
		try
		{

    	   TagRemote tagRemote = tagHome.findByPrimaryKey(new TagPk(moduleName,tagName));
           ModuleInfo moduleInfo = tagRemote.getModuleInfo();
           return moduleInfo;

		}
		catch(RemoteException re)
		{
			re.printStackTrace();
			throw new VersionException("Exception while getting entities of module " + moduleName +"from Database."+re.getMessage());
		}
		catch(FinderException fe)
		{
			fe.printStackTrace();
			throw new NoSuchModuleException("Exception while getting  entities of module " + moduleName +" with tag "+tagName+"from Database."+fe.getMessage());
		}
	}
	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error. This lets it be called
	 * inside the narrowing expressions without handling a checked exception.
	 */
	static Class loadClassByName(String className) {
		try {
			return Class.forName(className);}
		catch (ClassNotFoundException notFound) {
			throw new NoClassDefFoundError(notFound.getMessage());}
	}

	/**
	 * Existence is judged only by whether a latest version can be found for the path. A
	 * FinderException means false, while a RemoteException is still reported as an error.
	 */
	public boolean entityExists(String entityPath,String moduleName) throws VersionException {

		try
		{
			EntityVersionRemote  versionRemote = entityVersionHome.findLatestVersionByEntityPath(entityPath);
			return true;
		}
		catch(RemoteException re)
		{
			throw new VersionException("Exception while getting entity " + entityPath +"from Database."+re.getMessage());
		}
		catch(FinderException fe)
		{
			return false;
		}
    }

	/**
	 * @see EntityVersionPersistenceHandler#getAllTagsOfModule(String)
	 */
	public ModuleInfo[] getAllTagsOfModule(String moduleName)
	throws VersionException, NoSuchModuleException
	{
		try
		{
			// Collects each tag's stored ModuleInfo in the order the finder returns the tags. A
			// module without tags yields a zero-length array.
			List temp = new ArrayList();
			Enumeration enumeration = tagHome.findAllTagsOfModule(moduleName);
			while(enumeration.hasMoreElements())
			{
				TagRemote  tagRemote = (TagRemote)PortableRemoteObject.narrow(enumeration.nextElement(),tagRemoteClass !=null?tagRemoteClass:(tagRemoteClass =loadClassByName("com.melsanix.versioncontrol.ejb.TagRemote")));
				temp.add(tagRemote.getModuleInfo());
			}
			return (ModuleInfo[])temp.toArray(new ModuleInfo[temp.size()]);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
			throw new VersionException("Exception while getting all modules of  " + moduleName +"from Database."+re.getMessage());
		}
		catch(FinderException fe)
		{
			fe.printStackTrace();
			throw new NoSuchModuleException("Exception while getting  all entities of modules of " + moduleName +"from Database."+fe.getMessage());
		}
	}

	/**
	 * The start and end dates reach the finder as unchanged strings, so they must be in whatever
	 * format that finder expects.
	 */
	public VersionMetadata[] getEntityVersionsModifiedBetween(String entityPath,String startDate,String endDate) throws VersionException{
		try
		{
			List temp = new ArrayList();
			Enumeration enumeration = entityVersionHome.findByStartDateEndDateAndEntityPath(startDate,endDate,entityPath);
			while(enumeration.hasMoreElements())
			{
				EntityVersionRemote  versionRemote = (EntityVersionRemote)PortableRemoteObject.narrow(enumeration.nextElement(),entityVersionRemoteClass !=null?entityVersionRemoteClass:(entityVersionRemoteClass =loadClassByName("com.melsanix.versioncontrol.ejb.EntityVersionRemote")));
				temp.add(versionRemote.getMetadata());
			}
			return (VersionMetadata[])temp.toArray(new VersionMetadata[temp.size()]);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
			throw new VersionException("Exception while getting versions of entity " + entityPath +"from Database."+re.getMessage());
		}
		catch(FinderException fe)
		{
			fe.printStackTrace();
			throw new VersionException("Exception while getting versions of entity " + entityPath +"from Database."+fe.getMessage());
		}
	}

	/**
	 * Returns the metadata of every version that findByEntityPathAndModifiedBy matches for the
	 * path and user. If nothing matches, the result is an empty array.
	 */
	public VersionMetadata[] getEntityVersionsModifiedBy(String entityPath,String user) throws VersionException{
		try
		{
			List temp = new ArrayList();
			Enumeration enumeration = entityVersionHome.findByEntityPathAndModifiedBy(entityPath,user);
			while(enumeration.hasMoreElements())
			{
				EntityVersionRemote  versionRemote = (EntityVersionRemote)PortableRemoteObject.narrow(enumeration.nextElement(),entityVersionRemoteClass !=null?entityVersionRemoteClass:(entityVersionRemoteClass =loadClassByName("com.melsanix.versioncontrol.ejb.EntityVersionRemote")));
				temp.add(versionRemote.getMetadata());
			}
			return (VersionMetadata[])temp.toArray(new VersionMetadata[temp.size()]);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
			throw new VersionException("Exception while getting versions of entity " + entityPath +"from Database."+re.getMessage());
		}
		catch(FinderException fe)
		{
			fe.printStackTrace();
			throw new VersionException("Exception while getting versions of entity " + entityPath +"from Database."+fe.getMessage());
		}
	}

	/**
	 * History is looked up by entity path alone. Each version's metadata is added in the order the
	 * finder returns it.
	 */
	public VersionMetadata[] getHistory(String entityPath,String moduleName) throws VersionException {
		try
		{
			List temp = new ArrayList();
			Enumeration enumeration = entityVersionHome.findAllVersionsOfEntity(entityPath);
			while(enumeration.hasMoreElements())
			{
				EntityVersionRemote  versionRemote = (EntityVersionRemote)PortableRemoteObject.narrow(enumeration.nextElement(),entityVersionRemoteClass !=null?entityVersionRemoteClass:(entityVersionRemoteClass =loadClassByName("com.melsanix.versioncontrol.ejb.EntityVersionRemote")));
				temp.add(versionRemote.getMetadata());
			}
			return (VersionMetadata[])temp.toArray(new VersionMetadata[temp.size()]);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
			throw new VersionException("Exception while getting versions of entity " + entityPath +"from Database."+re.getMessage());
		}
		catch(FinderException fe)
		{
			fe.printStackTrace();
			throw new VersionException("Exception while getting versions of entity " + entityPath +"from Database."+fe.getMessage());
		}
	}

	/**
	 * The version is read from the EntityInfo of the bean the finder returns, not from its
	 * metadata. A missing entity becomes a VersionException.
	 */
	public String getLatestVersionNumber(String entityPath,String moduleName) throws VersionException
	{
		try
		{
			EntityVersionRemote  versionRemote = entityVersionHome.findLatestVersionByEntityPath(entityPath);
			return versionRemote.getEntityInfo().getLatestVersion();
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
			throw new VersionException("Exception while getting versions of entity " + entityPath +"from Database."+re.getMessage());
		}
		catch(FinderException fe)
		{
			fe.printStackTrace();
			throw new VersionException("Exception while getting versions of entity " + entityPath +"from Database."+fe.getMessage());
		}
	}

	/**
	 * A missing path and version pair is reported as NoSuchVersionException, and a transport
	 * failure as VersionException.
	 */
	public VersionMetadata getMetadata(String entityPath,String versionNum,String moduleName) throws NoSuchVersionException,VersionException{
		try
		{
			EntityVersionRemote  versionRemote = entityVersionHome.findByEntityPathAndVersionNumber(entityPath,versionNum);
			return versionRemote.getMetadata();
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
			throw new VersionException("Exception while getting versions of entity " + entityPath +"from Database."+re.getMessage());
		}
		catch(FinderException fe)
		{
			fe.printStackTrace();
			throw new NoSuchVersionException("Exception while getting versions of entity " + entityPath +"from Database."+fe.getMessage());
		}
	}

	/**
	 * Returns the stored content bytes of one version. Unlike most methods here, it rethrows
	 * failures without printing a stack trace.
	 */
	public byte[] getVersion(String entityPath,String verNo,String moduleName) throws NoSuchVersionException,VersionException {
		try
		{
			EntityVersionRemote  versionRemote = entityVersionHome.findByEntityPathAndVersionNumber(entityPath,verNo);
			return versionRemote.getEntityBytes();
		}
		catch(RemoteException re)
		{
			throw new VersionException("Exception while getting entity " + entityPath+ " version "+verNo +"from Database."+re.getMessage());
		}
		catch(FinderException fe)
		{
			throw new NoSuchVersionException("Exception while getting entity " + entityPath +" version "+verNo +"from Database."+fe.getMessage());
		}
	}
	/**
	 * Creates a version through the create overload that also takes the new path. It returns the
	 * latest version string of the resulting bean.
	 */
	public String reNameEntity(VersionMetadata metadata,String newEntityPath,byte[] bytes,String moduleName)throws VersionException
	{
		try
		{
			EntityVersionRemote versionRemote = entityVersionHome.create(metadata,newEntityPath,bytes,moduleName);
			return versionRemote.getEntityInfo().getLatestVersion();
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
			throw new VersionException("Exception creating version of entity "+ metadata +"in Database."+re.getMessage());
		}
		catch(CreateException ce)
		{
			ce.printStackTrace();
			throw new VersionException("Exception creating version of entity "+ metadata +"in Database."+ce.getMessage());
		}
	}

  /**
   * Records a tag as a snapshot. The module's entities are listed, each is paired with its current
   * latest version, and the result is stored under the tag name together with a timestamp and
   * author.
   */
  public void tagModule(String tagName,String author,String moduleName) throws VersionException,NoSuchModuleException,DuplicateTagNameException {
		try
		{
			ModuleInfo moduleInfo = new ModuleInfo(tagName,moduleName);
			ModuleItem mi = null;
			Enumeration enumeration = entityVersionHome.findAllEntitiesOfModule(moduleName);
			while(enumeration.hasMoreElements())
			{
				EntityVersionRemote evr =
					(EntityVersionRemote)PortableRemoteObject.narrow(
							enumeration.nextElement(),entityVersionRemoteClass !=null?entityVersionRemoteClass:(entityVersionRemoteClass =loadClassByName("com.melsanix.versioncontrol.ejb.EntityVersionRemote")));
                // The version comes from EntityInfo's latest version, not from the metadata
                // version number that checkoutModule uses.
                EntityInfo entityInfo = evr.getEntityInfo();
                mi = new ModuleItem(entityInfo.getEntityPath(),entityInfo.getLatestVersion());
				moduleInfo.addModuleItem(mi);
			}

			// The pattern gives a 14-digit local timestamp: a four-digit year, then month, day,
			// hour (24-hour clock), minute and second, two digits each.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
			String dateString = formatter.format(new Date());
			moduleInfo.setTagDate(dateString);
			moduleInfo.setTagAuthor(author);

			// The tag is created only after every entity has been added, so a failure while
			// listing the entities stores no tag.
			tagHome.create(moduleInfo,tagName);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
			throw new VersionException("Exception while getting entities of module " + moduleName +"from Database."+re.getMessage());
		}
		catch(FinderException fe)
		{
			fe.printStackTrace();
			throw new VersionException("Exception while getting  entities of module " + moduleName +"from Database."+fe.getMessage());
		}
		catch(CreateException ce)
		{
			// A creation failure from the tag home is reported as a VersionException naming the
			// module.
			ce.printStackTrace();
			throw new VersionException("Exception while tagging module  " + moduleName +"in Database."+ce.getMessage());
		}
    }
}
