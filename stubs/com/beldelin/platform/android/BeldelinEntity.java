/*
 * Holds one account's values, fixed by the constructor, each returned by its own getter.
 */
package com.beldelin.platform.android;

/**
 * Stand-in for the maker's sign-in SDK account: the tokens, name and id of a signed-in user.
 */
public class BeldelinEntity {
    private final String klsso;
    private final String klperson;
    private final String uname;
    private final String userId;
    private final boolean isNewUser;

    public BeldelinEntity(String klsso, String klperson, String uname, String userId, boolean isNewUser) {
        this.klsso = klsso;
        this.klperson = klperson;
        this.uname = uname;
        this.userId = userId;
        this.isNewUser = isNewUser;
    }

    public String getKLSSO() {
        return klsso;
    }

    public String getKLPERSON() {
        return klperson;
    }

    public String getUname() {
        return uname;
    }

    public String getUserId() {
        return userId;
    }

    public boolean getIsNewUser() {
        return isNewUser;
    }
}
