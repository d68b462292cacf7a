package com.melsanix.commons.util;

public class WorkThread extends Thread {
    //reference to the work which will be run on the thread
    private WorkRequest workRequest;
    /**
     * These fields are written by the worker thread and read by others without synchronization or
     * volatile, so readers may see stale values.
     */
    private boolean requestRunning;
    private WorkThreadProgressListener progressListener;
    private int progressMaximum;
    private int progressValue;
    private String status;
    
    /**
     * Creates a thread that runs the given work request
     */
    public WorkThread(WorkRequest workRequest) {
        super();        
        this.workRequest = workRequest;
    }
    
    /**
     * Returns the progress maximum set by the last call to setProgressMaximum
     */
    public int getProgressMaximum() {
        return progressMaximum;
    }
    
    /**
     * Returns the current progress value
     */
    public int getProgressValue() {
        return progressValue;
    }
    
    /**
     * Returns the last status string set by the last call to setStatus
     */
    public String getStatus() {
        return status;
    }
    /**
     * Returns true only if WorkThread.run has been called and has not returned.
     */
    public boolean isRequestRunning() {
        return requestRunning;
    }
    
    
    public void run() {
        // Set inside run, so the flag stays false between start and the moment the thread actually
        // runs.
        requestRunning = true;
        try {
            this.workRequest.run();
        } finally {
            requestRunning = false;
        }
    }
    
    /**
     * To listen to progress changes in this workThread instance
     */
    public void setProgressListener(WorkThreadProgressListener progressListener) {
        this.progressListener = progressListener;
    }
    
    /**
     * Sets the progress maximum for this thread. If a progress listener has been set
     * then its progressUpdate is called
     * @param progressMaximum
     */
    public void setProgressMaximum(int progressMaximum) {
        this.progressMaximum = progressMaximum;
        if (this.progressListener != null) {
            // The listener is called on the thread that calls the setter, usually the worker
            // thread, not an event thread.
            this.progressListener.progressUpdate(this);
        }
    }
    
    /**
     * Sets the progress value for this thread. If a progress listener has been set
     * then its progressUpdate is called
     * @param progressValue
     */
    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        if (this.progressListener != null) {
            this.progressListener.progressUpdate(this);
        }
    }
    
    /**
     * Sets status for this thread. If a progress listener has been set then its
     * statusUpdate is called even if status is the same as before.
     */
    public void setStatus(String status) {
        this.status = status;
        if (this.progressListener != null) {
            this.progressListener.statusUpdate(this);
        }
    }
}
