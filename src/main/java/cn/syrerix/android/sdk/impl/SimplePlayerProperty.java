/*
 * A read-only holder for one player's id from the platform's players list.
 */
package cn.syrerix.android.sdk.impl;

/**
 * One entry of the platform's players list: the player's id.
 */
public class SimplePlayerProperty {
    private String id;

    public String getId() {
        return id;
    }
}
