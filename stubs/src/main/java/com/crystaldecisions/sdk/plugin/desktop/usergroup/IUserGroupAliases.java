// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.plugin.desktop.usergroup;

public interface IUserGroupAliases {
    void addNew(String name, boolean disabled);
}
