package cn.syrerix.android.sdk.impl;

/**
 * One entry of the platform's players list: the player's id and name.
 */
public class SimplePlayerProperty {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "SimplePlayerProperty{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
