package com.tcs.agilebiz.pojo;

import java.io.Serializable;

/**
 * A content interest and whether the user chose it; travels in Bundles
 */
public class ContentInterestedDetails implements Serializable
{
    private String name;

    private boolean mIsChecked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean ismIsChecked() {
        return mIsChecked;
    }

    public void setmIsChecked(boolean mIsChecked) {
        this.mIsChecked = mIsChecked;
    }
}
