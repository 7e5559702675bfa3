/*
 * Plain skin record whose private fields have no accessors here.
 */
package cn.syrerix.android.sdk.impl;

public class PlayerSkin {
    private String definition;
    private String id;
    private String name;
    private String preview;
    private String publisher_id;
}
