/*
 * Runs InstallEntSdkWrapper against a new StubCms for each test and checks its exit code for each
 * argument list. One run imports the sample BIAR with an owner parameter and reads the imported
 * object back by its CUID. The other runs use short or malformed argument lists, and afterwards
 * the store text must equal the ../stubs/cms.xml file.
 */
package com.torvevia.setup;

import static com.torvevia.setup.StubCms.*;
import static org.junit.Assert.*;

import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class InstallEntSdkWrapperTest {
    /**
     * Resolved against the working directory once, when the class loads, so every run gets the
     * same absolute path.
     */
    private static final String BIAR = Path.of("sample.biar").toAbsolutePath().toString();

    @Test
    public void importsBiarWithParameter() throws Exception {
        StubCms cms = new StubCms();
        assertEquals(0, cms.run(InstallEntSdkWrapper.class, CMS, USER, PASSWORD, AUTH, "1", BIAR, "owner=Finance").exit);
        IInfoObjects imported = cms.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_CUID='AWOPIo_JeCxGunKu6Ysys0k'");
        assertEquals(1, imported.size());
        assertEquals("Imported for Finance", ((IInfoObject) imported.get(0)).getDescription());
    }

    @Test
    public void argumentsGiveTheirExitCodes() throws Exception {
        StubCms cms = new StubCms();
        // With no arguments after the logon the exit is 3; a parameter with no '=' in it gives 4.
        assertEquals(3, cms.run(InstallEntSdkWrapper.class, CMS, USER, PASSWORD, AUTH).exit);
        assertEquals(4, cms.run(InstallEntSdkWrapper.class, CMS, USER, PASSWORD, AUTH, "1", BIAR, "owner").exit);
        // Only the count "1", with no BIAR, still exits 0.
        assertEquals(0, cms.run(InstallEntSdkWrapper.class, CMS, USER, PASSWORD, AUTH, "1").exit);
        assertEquals(Files.readString(Path.of("../stubs/cms.xml")), cms.storeText());
    }
}
