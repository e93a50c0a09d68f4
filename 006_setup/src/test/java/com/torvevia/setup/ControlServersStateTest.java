/*
 * Runs ControlServersState and compares snapshots of every server taken before and after. Each
 * snapshot lists the friendly name, the disabled flag, auto-boot and the expected run state. After
 * the logon come an action, a node (all, a host, or !host to exclude one), a server list split by
 * semicolons, and an optional trace. The tests check that only matching servers change, that
 * display changes nothing, and which actions end before the logon.
 */
package com.torvevia.setup;

import static com.torvevia.setup.StubCms.*;
import static org.junit.Assert.*;

import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.plugin.desktop.server.ExpectedRunState;
import com.crystaldecisions.sdk.plugin.desktop.server.IServer;

import org.junit.Test;

public class ControlServersStateTest {
    /** "name:disabled/autoboot/state" of each server, in SI_ID order */
    private static String states(StubCms cms) throws Exception {
        // Each entry ends in a space, so an expected snapshot can be built by replacing single
        // entries of the earlier one.
        StringBuilder states = new StringBuilder();
        IInfoObjects servers = cms.query("SELECT * FROM CI_SYSTEMOBJECTS WHERE SI_PARENTID=16");
        for (Object o : servers) {
            IServer s = (IServer) o;
            states.append(s.getFriendlyName()).append(':').append(s.isDisabled()).append('/').append(s.getAutoBoot())
                    .append('/').append(s.getExpectedRunState()).append(' ');
        }
        return states.toString();
    }

    @Test
    public void stopActsOnTheServersOfTheListOnThatNode() throws Exception {
        StubCms cms = new StubCms();
        String before = states(cms);
        // Stopping on apphost matches both apphost.AdaptiveProcessingServer and Input.apphost,
        // though the host sits on opposite sides of the two names. Each becomes disabled, not
        // auto-booted and STOPPED.
        assertEquals(0, cms.run(ControlServersState.class, CMS, USER, PASSWORD, AUTH, "stop", "apphost", "AdaptiveProcessingServer;Input").exit);
        // Whole-string equality proves that no other server changed.
        assertEquals(before.replace("apphost.AdaptiveProcessingServer:false/true/RUNNING", "apphost.AdaptiveProcessingServer:true/false/STOPPED")
                .replace("Input.apphost:false/true/RUNNING", "Input.apphost:true/false/STOPPED"), states(cms));
    }

    @Test
    public void startWithExcludedNodeActsOnTheOtherNode() throws Exception {
        StubCms cms = new StubCms();
        String before = states(cms);
        // !apphost leaves only cmshost servers, so just its Web Intelligence server is enabled,
        // auto-booted and RUNNING.
        assertEquals(0, cms.run(ControlServersState.class, CMS, USER, PASSWORD, AUTH, "start", "!apphost", "WebIntelligenceProcessingServer;AdaptiveJobServer").exit);
        assertEquals(before.replace("cmshost.WebIntelligenceProcessingServer:true/false/STOPPED", "cmshost.WebIntelligenceProcessingServer:false/true/RUNNING"), states(cms));
        // The listed AdaptiveJobServer is on the excluded node and stays stopped.
        assertTrue(states(cms).contains("apphost.AdaptiveJobServer:true/false/" + ExpectedRunState.STOPPED));
    }

    @Test
    public void displayChangesNothing() throws Exception {
        StubCms cms = new StubCms();
        String before = cms.storeText();
        // display with trace prints each server's properties; the store text must be unchanged.
        StubCms.Run run = cms.run(ControlServersState.class, CMS, USER, PASSWORD, AUTH, "display", "all", "all", "trace");
        assertEquals(0, run.exit);
        assertTrue(run.out, run.out.contains("friendlySiaNode         = apphost"));
        assertEquals(before, cms.storeText());
    }

    @Test
    public void actionIsCheckedBeforeLogon() throws Exception {
        StubCms cms = new StubCms();
        // Host nohost cannot log on, so these codes come from before the logon: restart gives -2
        // and undefined gives 0. display reaches the logon and fails with -22.
        assertEquals(-2, cms.run(ControlServersState.class, "nohost", USER, PASSWORD, AUTH, "restart", "all", "all").exit);
        assertEquals(0, cms.run(ControlServersState.class, "nohost", USER, PASSWORD, AUTH, "undefined", "all", "all").exit);
        assertEquals(-22, cms.run(ControlServersState.class, "nohost", USER, PASSWORD, AUTH, "display", "all", "all").exit);
    }
}
