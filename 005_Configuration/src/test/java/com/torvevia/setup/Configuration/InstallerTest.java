/*
 * Runs Installer on a copy of the shipped setupConfiguration.xml and sample files. The XML folder,
 * log path and log level are given as -D options, and each test then checks one task's effect. The
 * effects are read from the store, the rewritten sample files or the log. @BeforeClass runs the
 * install once, and most tests only read its results, so their order does not matter. The last two
 * tests build their own StubCms: one with a hand-written configuration, one with no configuration
 * file.
 */
package com.torvevia.setup.Configuration;

import static org.junit.Assert.*;

import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.torvevia.setup.Configuration.Task.encryptProperty;
import com.torvevia.setup.StubCms;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class InstallerTest {
    private static StubCms sample;
    private static String sampleLog;

    /** Runs Installer on the folder and returns its log. */
    private static String install(StubCms cms) throws Exception {
        // The same folder holds the configuration and receives the log.
        String dir = cms.dir.toString();
        assertEquals(0, cms.run(List.of("-DInstall.XML=" + dir, "-DInstall.LOG.Path=" + dir, "-DInstall.LOG.Level=Info"), Installer.class).exit);
        // Exactly one log file must appear, named setupConfiguration.Log(...).xml.
        File[] logs = cms.dir.toFile().listFiles((d, name) -> name.startsWith("setupConfiguration.Log(") && name.endsWith(").xml"));
        assertEquals(1, logs.length);
        LocalDate today = LocalDate.now();
        // getMonthValue and getDayOfMonth are not zero-padded, so month three appears as 3 in the
        // expected prefix. The date is followed by a space.
        assertTrue(logs[0].getName(), logs[0].getName().startsWith("setupConfiguration.Log(" + today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth() + " "));
        return Files.readString(logs[0].toPath());
    }

    /** The shipped sample, run in a copy of its folder. */
    @BeforeClass
    public static void installSample() throws Exception {
        // Files are copied into the store's folder because the tasks rewrite them: they encrypt
        // the property, transform the XML and erase the marked values.
        sample = new StubCms();
        Files.copy(Path.of("setupConfiguration.xml"), sample.dir.resolve("setupConfiguration.xml"));
        Files.createDirectory(sample.dir.resolve("sample"));
        for (String file : new String[] { "reporting.properties", "web.xml", "web.xsl" }) {
            Files.copy(Path.of("sample", file), sample.dir.resolve("sample").resolve(file));
        }
        sampleLog = install(sample);
    }

    private static IInfoObject first(String sql) throws Exception {
        return (IInfoObject) sample.query(sql).get(0);
    }

    @Test
    public void encryptPropertyLeavesEncodedValue() throws Exception {
        // The plain value Secret1 has to be replaced by encryptProperty.encrypt of it, with the
        // line ending kept.
        assertTrue(Files.readString(sample.dir.resolve("sample/reporting.properties")).contains("db.password=" + encryptProperty.encrypt("Secret1") + "\n"));
    }

    @Test
    public void xmlTransformerLeavesTransformedXml() throws Exception {
        assertTrue(Files.readString(sample.dir.resolve("sample/web.xml")).contains("<param name=\"cms\">cmshost:6400</param>"));
    }

    @Test
    public void dummyTaskRuns() {
        // DummyTask proves it ran only through this log line.
        assertTrue(sampleLog.contains("DummyTask-runCMSSpecificTask(): condition = 1, running"));
    }

    @Test
    public void hyperlinkSetsViewerAndAccessUrls() throws Exception {
        String base = "http://cmshost:8080/businessobjects/enterprise115/";
        // Every plugin under parent 27 must get the openDocument viewer URL, except kind Agnostic,
        // whose URL must be an empty string. The kind is the assertion message.
        for (Object o : sample.query("SELECT * FROM CI_SYSTEMOBJECTS WHERE SI_PARENTID=27")) {
            IInfoObject plugin = (IInfoObject) o;
            assertEquals(plugin.getKind(), plugin.getKind().equals("Agnostic") ? "" : base + "desktoplaunch/opendoc/openDocument.jsp?sIDType=CUID&iDocID=%SI_CUID%",
                    plugin.properties().getString("SI_VIEWER_URL"));
        }
        // The access URL of object 202 is built from the same base.
        assertEquals(base + "admin/en/infoobject.cwr?action=-10005", first("SELECT * FROM CI_APPOBJECTS WHERE SI_ID=202").properties().getString("SI_ACCESS_URL"));
    }

    @Test
    public void licenseKeyIsRefusedAndLogged() throws Exception {
        // The refused key is logged by the task. Installer still exits 0 because runTasks catches
        // the failure, and no LicenseKey object is created.
        assertTrue(sampleLog.contains("Licensekey-runCMSSpecificTask(): [SDKException] Licence key refused"));
        assertEquals(0, sample.query("SELECT * FROM CI_SYSTEMOBJECTS WHERE SI_KIND='LicenseKey'").size());
    }

    @Test
    public void ntUserGroupCreatesGroupWithAlias() throws Exception {
        IInfoObject group = first("SELECT * FROM CI_SYSTEMOBJECTS WHERE SI_KIND='UserGroup' AND SI_NAME='ReportAdmins'");
        assertEquals("Administrators of the reports", group.getDescription());
        // The alias is the first entry, SI_1, of the SI_ALIASES bag.
        assertEquals("secWindowsNT:\\\\cmshost\\ReportAdmins", group.properties().getProperties("SI_ALIASES").getProperties("SI_1").getString("SI_NAME"));
    }

    @Test
    public void pluginsAddsEportfolioAndCmc() throws Exception {
        assertEquals(1, sample.query("SELECT * FROM CI_APPOBJECTS WHERE SI_PROGID='CrystalEnterprise.ePortfolio'").size());
        // One ePortfolio object and two CMC objects must exist after the Plugins task.
        assertEquals(2, sample.query("SELECT * FROM CI_APPOBJECTS WHERE SI_PROGID='CrystalEnterprise.CMC'").size());
    }

    @Test
    public void serversEnablesEveryServer() throws Exception {
        // All nine server objects must read SI_DISABLED=0 after enableAllServers commits them.
        assertEquals(9, sample.query("SELECT * FROM CI_SYSTEMOBJECTS WHERE SI_PARENTID=16 AND SI_DISABLED=0").size());
    }

    @Test
    public void setCmsPropertySetsVersionOnThisHostsApsServers() throws Exception {
        IInfoObjects aps = sample.query("SELECT * FROM CI_SYSTEMOBJECTS WHERE SI_SERVER_KIND='aps'");
        // Only the first aps server gets the version; the second keeps none, so its property reads
        // null.
        assertEquals("12.0.4", ((IInfoObject) aps.get(0)).properties().getString("SI_CMS_VERSION"));
        assertNull(((IInfoObject) aps.get(1)).properties().getString("SI_CMS_VERSION"));
    }

    @Test
    public void setIndexDirectorySetsLocationAndFullIndexing() throws Exception {
        IInfoObject search = first("SELECT * FROM CI_APPOBJECTS WHERE SI_PROGID='CrystalEnterprise.SearchApp'");
        assertEquals("/opt/cms/index", search.properties().getString("SI_LOCATION_OF_INDEX"));
        // getValue must be Boolean true, not the string "true".
        assertEquals(true, search.properties().getProperty("SI_IS_FULL_INDEXING").getValue());
    }

    @Test
    public void markedValuesAreErased() throws Exception {
        String config = Files.readString(sample.dir.resolve("setupConfiguration.xml"));
        // Both marked elements now hold ********, and Secret1 appears nowhere in the rewritten
        // file.
        assertTrue(config.contains("<cmsPassword eraseValue=\"true\">********</cmsPassword>"));
        assertTrue(config.contains("<propertyValue eraseValue=\"true\">********</propertyValue>"));
        assertFalse(config.contains("Secret1"));
    }

    @Test
    public void tasksThatCannotRunEndBeforeTheCmsIsAsked() throws Exception {
        StubCms cms = new StubCms();
        // Host nohost could not log on, so each task has to stop on its own input check: condition
        // 0, an empty key, an empty version and a missing IndexLocation.
        Files.writeString(cms.dir.resolve("setupConfiguration.xml"), "<setupConfiguration><cmsServer>nohost</cmsServer>"
                + "<Task4CMS name=\"Servers\"><condition>0</condition></Task4CMS>"
                + "<Task4CMS name=\"Licensekey\"><key></key></Task4CMS>"
                + "<Task4CMS name=\"SetCMSProperty\"><SI_CMS_VERSION/></Task4CMS>"
                + "<Task4CMS name=\"SetIndexDirectory\"><BiarImported>none</BiarImported></Task4CMS>"
                + "<Task4CMS name=\"SetIndexDirectory\"><IndexLocation>/index</IndexLocation><BiarImported>Done</BiarImported></Task4CMS>"
                + "<Task4CMS name=\"NoSuchTask\"/>"
                + "<Task4CMS name=\"DummyTask\"><condition>1</condition></Task4CMS></setupConfiguration>");
        String log = install(cms);
        assertTrue(log.contains("Servers-runCMSSpecificTask(): enableServers = 0"));
        assertTrue(log.contains("empty license key"));
        assertTrue(log.contains("empty product version"));
        assertTrue(log.contains("empty IndexLocation"));
        // Even with BiarImported Done, this task ends before asking the CMS.
        assertTrue(log.contains("SetIndexDirectory-runCMSSpecificTask(): BiarImported = Done"));
        // The NoSuchTask failure is logged before DummyTask runs, so one failing task does not
        // stop the tasks after it.
        assertTrue(log.indexOf("Task4CMS.NoSuchTask failed") > 0 && log.indexOf("Task4CMS.NoSuchTask failed") < log.indexOf("DummyTask-runCMSSpecificTask(): condition = 1, running"));
        // No getInfoStore log line means no logon was ever tried.
        assertFalse(log.contains("CMS-getInfoStore()"));
    }

    @Test
    public void noConfigurationPrintsUsage() throws Exception {
        StubCms cms = new StubCms();
        // A missing configuration file gives -1 and the usage text on standard output.
        StubCms.Run run = cms.run(List.of("-DInstall.XML=" + cms.dir.resolve("missing.xml")), Installer.class);
        assertEquals(-1, run.exit);
        assertTrue(run.out.contains("Usage of setupConfiguration.jar"));
    }
}
