package com.lorvebex.sdk.backup;

/**
 * A purchase as the backend keeps it; expire_time is in epoch seconds.
 */
public class RemoteTransaction {

    public int productid;
    public int no_days;
    public String receipt_hash;
    public long expire_time;

    public boolean isValid() {
        return expire_time * 1000 > System.currentTimeMillis();
    }
}
