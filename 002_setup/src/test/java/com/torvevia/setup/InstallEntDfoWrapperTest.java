/*
 * Calls InstallEntDfoWrapper.run in-process. The cms.store system property points at a fresh
 * StubCms store, so the SDK logon reads that file. XML files are written into a dfo folder next to
 * the store. After each upload the tests check the exit code and count deployment-file objects,
 * which are system objects with SI_PARENTID=66 and SI_OBTYPE=66. A null session makes the wrapper
 * log on with its own arguments; a session given by the caller is used as it is.
 */
package com.torvevia.setup;

import static com.torvevia.setup.StubCms.*;
import static org.junit.Assert.*;

import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class InstallEntDfoWrapperTest {
    private final StubCms cms;
    private final Path files;

    /**
     * JUnit makes a new instance for each test method, so each test gets its own store, property
     * value and dfo folder.
     */
    public InstallEntDfoWrapperTest() throws Exception {
        cms = new StubCms();
        // The property is process-wide, so the last constructor to run decides which store every
        // logon reads.
        System.setProperty("cms.store", cms.store.toString());
        files = Files.createDirectory(cms.dir.resolve("dfo"));
    }

    /**
     * A null session leaves the logon to the wrapper, using the first four arguments.
     */
    private int upload(String... args) {
        return InstallEntDfoWrapper.run(args, null);
    }

    private static final String DEPLOYMENT_FILES = "SELECT * FROM CI_SYSTEMOBJECTS WHERE SI_PARENTID=66 AND SI_OBTYPE=66";

    @Test
    public void uploadsFilesAndClearsRestartBitOnReplace() throws Exception {
        Files.writeString(files.resolve("viewer.xml"), "<viewer/>");
        Files.writeString(files.resolve("search.xml"), "<search/>");
        // Two new files give exit 8 and two objects.
        assertEquals(8, upload(CMS, USER, PASSWORD, AUTH, files.toString()));
        assertEquals(2, cms.query(DEPLOYMENT_FILES).size());

        Files.delete(files.resolve("search.xml"));
        // Only viewer.xml is left, and it already exists on the CMS, so the exit drops to 0.
        // Deleting search.xml locally does not remove its object, so the count stays 2.
        assertEquals(0, upload(CMS, USER, PASSWORD, AUTH, files.toString()));
        assertEquals(2, cms.query(DEPLOYMENT_FILES).size());
    }

    @Test
    public void autoDeleteThroughCallersSessionKeepsItLoggedOn() throws Exception {
        Files.writeString(files.resolve("viewer.xml"), "<viewer/>");
        IEnterpriseSession session = CrystalEnterprise.getSessionMgr().logon(USER, PASSWORD, CMS, AUTH);
        assertEquals(8, InstallEntDfoWrapper.run(new String[] { "nohost", "", "", "", "autodelete", files.toString() }, session));
        assertFalse(Files.exists(files.resolve("viewer.xml")));
        assertEquals(1, ((IInfoStore) session.getService("InfoStore")).query(DEPLOYMENT_FILES).size());
    }

    @Test
    public void failuresGiveTheirExitCodes() throws Exception {
        // Folder argument missing gives -3. An empty CMS name gives -6. An empty folder gives -5,
        // and a malformed XML file gives -4.
        assertEquals(-3, upload(CMS, USER, PASSWORD, AUTH));
        assertEquals(-6, upload("", USER, PASSWORD, AUTH, files.toString()));
        assertEquals(-5, upload(CMS, USER, PASSWORD, AUTH, files.toString()));
        Files.writeString(files.resolve("broken.xml"), "<viewer>");
        assertEquals(-4, upload(CMS, USER, PASSWORD, AUTH, files.toString()));
        // None of the failures leaves a deployment object behind.
        assertEquals(0, cms.query(DEPLOYMENT_FILES).size());
    }
}
