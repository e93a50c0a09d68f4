// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.plugin.desktop.usergroup;

import com.crystaldecisions.sdk.occa.infostore.IInfoObject;

public interface IUserGroup extends IInfoObject {
    IUserGroupAliases getAliases();
}
