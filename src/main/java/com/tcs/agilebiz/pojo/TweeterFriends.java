package com.tcs.agilebiz.pojo;

import java.util.ArrayList;

/**
 * TweeterFriends from the Twitter friends ids response to POJO
 */
public class TweeterFriends
{
    /**
     * User ids of the accounts the user follows.
     */
    private ArrayList<Long> ids;

    public ArrayList<Long> getIds() {
        return ids;
    }
}
