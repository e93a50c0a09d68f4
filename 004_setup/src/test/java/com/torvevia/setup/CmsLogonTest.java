/*
 * Runs CmsLogon with a language argument after the log path and checks the report lines written to
 * the log file. The second run follows a store edit that renames every Adaptive Processing Server.
 * Failures are checked by exit code, and for a refused logon also by the line on the error output.
 */
package com.torvevia.setup;

import static com.torvevia.setup.StubCms.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class CmsLogonTest {
    @Test
    public void logonWithLanguageWritesSearchServiceReportFromStore() throws Exception {
        StubCms cms = new StubCms();
        Path log = cms.dir.resolve("logon.log");
        assertEquals(0, cms.run(CmsLogon.class, CMS, USER, PASSWORD, AUTH, log.toString(), "zh_CN").exit);
        String report = Files.readString(log);
        // With zh_CN the report from the unedited store is the same as without a language.
        assertTrue(report, report.contains("<<SS_SEARCH_SERVICE>>=2\n<<SS_INDEX_LOCATION>>=/opt/cms/data/search\n<<SS_BIAR_IMPORTED>>=none\n"));

        // replace renames every occurrence, unlike replaceFirst, so no matching server is left.
        Files.writeString(cms.store, cms.storeText().replace("/opt/cms/data/search", "/data/index")
                .replace("Adaptive Processing Server", "Adaptive Job Server"));
        assertEquals(0, cms.run(CmsLogon.class, CMS, USER, PASSWORD, AUTH, log.toString(), "de").exit);
        report = Files.readString(log);
        // With no such server the count prints as none rather than 0, and the BIAR line is not
        // checked here.
        assertTrue(report, report.contains("<<SS_SEARCH_SERVICE>>=none\n<<SS_INDEX_LOCATION>>=/data/index\n"));
    }

    @Test
    public void failuresGiveTheirExitCodesAndErrorLine() throws Exception {
        StubCms cms = new StubCms();
        assertEquals(-1, cms.run(CmsLogon.class, CMS, USER, PASSWORD).exit);
        assertEquals(1, cms.run(CmsLogon.class, "otherhost:6400", USER, PASSWORD, AUTH).exit);
        // An empty log path is passed so the language can still take sixth place.
        StubCms.Run run = cms.run(CmsLogon.class, CMS, USER, "wrong", AUTH, "", "de");
        assertEquals(3, run.exit);
        // The refused logon exits 3 and its error line begins with the SDK error code FWB 00008
        // and carries the language in brackets.
        assertTrue(run.err, run.err.startsWith("FWB 00008: ") && run.err.contains("[de]"));
    }
}
