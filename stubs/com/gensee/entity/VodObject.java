// Stand-in for the Gensee live/VOD SDK's VodObject (vendor SDK, not served by any registry): only the
// members the app calls. Details of a recording.
package com.gensee.entity;

public class VodObject {
    private long storage;
    private long duration;
    private long startTime;
    private long endTime;

    /** Total size of the recording in bytes. */
    public long getStorage() { return storage; }
    public long getDuration() { return duration; }
    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
}
