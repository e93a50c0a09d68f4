// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.plugin.desktop.licensekey;

import com.crystaldecisions.sdk.occa.infostore.IInfoObject;

public interface ILicenseKey extends IInfoObject {
    void setLicenseKey(String key);
}
