package com.lody.virtual.os;

/**
 * Stand-in for the virtual-space engine's (com.lody.virtual) virtual user record, which no registry
 * serves.
 */
public class VUserInfo {

    public int id;
    public String name;
    public int flags;

    public VUserInfo(int id, String name, int flags) {
        this.id = id;
        this.name = name;
        this.flags = flags;
    }
}
