package com.ixsadex.android.datas.bean;

import java.io.Serializable;

/**
 * The answer of the sign-in service.
 */
public class User implements Serializable {

    private boolean valid;
    private long dateAsLong;

    /** True when the email and password were recognised. */
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /** End of the premium subscription, in ms since the epoch; 0 when there is none. */
    public long getDateAsLong() {
        return dateAsLong;
    }

    public void setDateAsLong(long dateAsLong) {
        this.dateAsLong = dateAsLong;
    }
}
