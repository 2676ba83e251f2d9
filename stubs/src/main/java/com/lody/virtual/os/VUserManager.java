package com.lody.virtual.os;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for the virtual-space engine's (com.lody.virtual) virtual user manager, which no
 * registry serves: the users are kept in memory; user 0 exists from the start.
 */
public class VUserManager {

    private static final VUserManager INSTANCE = new VUserManager();

    private final TreeMap<Integer, VUserInfo> users = new TreeMap<>();

    private VUserManager() {
        users.put(0, new VUserInfo(0, "Android 0", 0));
    }

    public static VUserManager get() {
        return INSTANCE;
    }

    /** All users, sorted by id. */
    public synchronized List<VUserInfo> getUsers() {
        return new ArrayList<>(users.values());
    }

    public synchronized VUserInfo getUserInfo(int id) {
        return users.get(id);
    }

    /** Creates a user with the first free id. */
    public synchronized VUserInfo createUser(String name, int flags) {
        int id = 0;
        while (users.containsKey(id)) {
            id++;
        }
        VUserInfo info = new VUserInfo(id, name, flags);
        users.put(id, info);
        return info;
    }

    public synchronized boolean setUserName(int id, String name) {
        VUserInfo info = users.get(id);
        if (info == null) {
            return false;
        }
        info.name = name;
        return true;
    }

    public synchronized boolean removeUser(int id) {
        return users.remove(id) != null;
    }
}
