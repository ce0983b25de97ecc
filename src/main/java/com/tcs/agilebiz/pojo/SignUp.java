/*
 * Wraps a list of DummyList entries, which starts empty rather than null until a setter replaces
 * it.
 */
package com.tcs.agilebiz.pojo;

import java.util.ArrayList;

/**
 * SignUp Entity
 */
public class SignUp
{
    private ArrayList<DummyList> dummyList = new ArrayList<>();

    public ArrayList<DummyList> getDummyList() {
        return dummyList;
    }

    public void setDummyList(ArrayList<DummyList> dummyList) {
        this.dummyList = dummyList;
    }
}
