// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.plugin.desktop.server;

public enum ExpectedRunState {
    RUNNING, STOPPED
}
