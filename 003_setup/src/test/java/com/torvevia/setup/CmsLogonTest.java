/*
 * Runs CmsLogon and reads three report lines from the log file it writes: the search-service
 * count, the index location and the BIAR-imported flag. Between the two runs the test rewrites the
 * store text, and the report must follow those edits.
 */
package com.torvevia.setup;

import static com.torvevia.setup.StubCms.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class CmsLogonTest {
    @Test
    public void logonWritesSearchServiceReportFromStore() throws Exception {
        StubCms cms = new StubCms();
        Path log = cms.dir.resolve("logon.log");
        assertEquals(0, cms.run(CmsLogon.class, CMS, USER, PASSWORD, AUTH, log.toString()).exit);
        String report = Files.readString(log);
        // The store as delivered gives 2, /opt/cms/data/search and none.
        assertTrue(report, report.contains("<<SS_SEARCH_SERVICE>>=2\n<<SS_INDEX_LOCATION>>=/opt/cms/data/search\n<<SS_BIAR_IMPORTED>>=none\n"));

        // replaceFirst renames one Adaptive Processing Server only, so the count drops from 2 to
        // 1. The CUID added to the Pdf object turns SS_BIAR_IMPORTED into done.
        Files.writeString(cms.store, cms.storeText().replace("/opt/cms/data/search", "/data/index")
                .replace("<property name=\"SI_NAME\">Pdf", "<property name=\"SI_CUID\">AWOPIo_JeCxGunKu6Ysys0k</property><property name=\"SI_NAME\">Pdf")
                .replaceFirst("Adaptive Processing Server", "Adaptive Job Server"));
        // An upper-case host name still logs on, because the logon compares the host ignoring
        // case.
        assertEquals(0, cms.run(CmsLogon.class, "CMSHOST", USER, PASSWORD, AUTH, log.toString()).exit);
        report = Files.readString(log);
        assertTrue(report, report.contains("<<SS_SEARCH_SERVICE>>=1\n<<SS_INDEX_LOCATION>>=/data/index\n<<SS_BIAR_IMPORTED>>=done\n"));
    }

    @Test
    public void failuresGiveTheirExitCodes() throws Exception {
        StubCms cms = new StubCms();
        // Log path missing gives -1. An unknown host gives 1, and a wrong password gives 2.
        assertEquals(-1, cms.run(CmsLogon.class, CMS, USER, PASSWORD).exit);
        assertEquals(1, cms.run(CmsLogon.class, "otherhost:6400", USER, PASSWORD, AUTH).exit);
        assertEquals(2, cms.run(CmsLogon.class, CMS, USER, "wrong", AUTH).exit);
    }
}
