/*
 * Cache of one project value fetched through a ProjectBeanBI, refetched when the remote modified
 * time no longer matches the cached one. Checks are throttled: in production mode the server is
 * asked at most once per REFRESH_TIME after the last read, otherwise whenever the clock has moved
 * past the last read. Each instance takes a sequence id, which alone decides equality.
 */
package com.melsanix.qrules.ejb;

import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.rom.Project;

import java.rmi.RemoteException;

import javax.ejb.EJBException;

/**
 * Caches a project value read through a ProjectBeanBI and re-reads it
 * when the bean reports a different modified time.
 */
public
  class
ProjectDetails
{   private ProjectBeanBI pri               = null;
    private String        projectName       = null;
    private long          cacheModifiedTime = System.currentTimeMillis();
    private Project       project           = null;           // The actual project structure
    private long          lastReadTime      = 0;              // Time of the last check against the EJB server
    private static long   REFRESH_TIME      = 3 * 60 * 1000;  // Minimum interval between checks in mode 2
    private static int    times             = 0;
    private static int    idCount           = 0;
    private int           id; 

    public
    ProjectDetails(String projectName, ProjectBeanBI pri) throws RemoteException
    {   this.pri         = pri;
        this.projectName = projectName;
        updateModifiedTime();

        // Ids come from a static counter, so the first instance gets 0 and the next 1.
        this.id          = idCount++;
    }

    public
      void
    destroy()
    {   project  = null;
        pri      = null;
        projectName
                 = null;
    }

    /**
     * Equal only when the ids match, so two separately built caches for the same project never
     * compare equal.
     */
    public
      boolean
    equals(Object obj)
    {   if(!(obj instanceof ProjectDetails)) return false;
        ProjectDetails prjd = (ProjectDetails)obj;
        return this.id == prjd.id;
    }

    public long    getCacheModifiedTime() { return cacheModifiedTime; }
    public int     getId()                { return id;                }
    /**
     * Fetches on the first call or when the version check fails; a RemoteException is rethrown as
     * an EJBException.
     */
    public Project getProject() throws ReteException
    {   try
        {   if(project==null || !isLatestVersion())
            {   project = pri.getValue();
                updateModifiedTime();
            }
        }catch(RemoteException re)
        {   throw new EJBException(
                   "Exception getting project value " + re.getMessage());
        }
        return project;
    }

    public String getProjectName() { return projectName; }

    public
      boolean
    isLatestVersion() throws RemoteException
    {   long lastTime = lastReadTime;
        // Example: after a read at time t, with REFRESH_TIME of 180000 ms, calls up to t+180000
        // return true without asking the server.
        if(Helper.getMode() == Helper.MODE_PRODUCTION) lastTime += REFRESH_TIME;
        if(System.currentTimeMillis() > lastTime)
        {   lastReadTime  = System.currentTimeMillis();
            return pri.getModifiedTime() == cacheModifiedTime;
        }else return true;
            
    }

    /**
     * Also resets lastReadTime, restarting the throttle window.
     */
    void updateModifiedTime() throws RemoteException
    {   cacheModifiedTime = pri.getModifiedTime();
        lastReadTime      = System.currentTimeMillis();
    }
}
