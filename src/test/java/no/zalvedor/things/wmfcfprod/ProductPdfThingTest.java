/*
 * Tests drive ProductPdfThing through the manager singletons, as the platform would: each test
 * first registers a file repository over a fresh temporary folder and a small PNG logo, then
 * configures, registers and initializes the thing. The tests then call its two services and check
 * the saved PDF's pages, text and image resources with iText, along with the listed entity names
 * and what is logged and saved when the logo or a counter is missing.
 */
package no.zalvedor.things.wmfcfprod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.FilteredTextRenderListener;
import com.itextpdf.text.pdf.parser.LocationTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RegionTextRenderFilter;
import com.thingworx.system.managers.MediaEntityManager;
import com.thingworx.system.managers.ThingManager;
import com.thingworx.things.repository.FileRepositoryThing;
import com.thingworx.types.InfoTable;
import com.thingworx.types.collections.ValueCollection;
import com.thingworx.ux.media.MediaEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs both services as the platform does: through its managers, with the configuration table set.
 */
public class ProductPdfThingTest {
    private static final String TABLE = "ConfigTableExample1";
    
    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so the repository holds
     * only that test's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    
    private File repoFolder;
    private ProductPdfThing thing;
    
    @Before
    public void setUp() throws Exception {
        repoFolder = tmp.getRoot();
        // The managers are singletons that outlive a test, so each setUp replaces the entries
        // under the same names instead of adding new ones.
        ThingManager.getInstance().registerEntity("TestRepository", new FileRepositoryThing(repoFolder));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 20 PNG, while the configuration asks for an 80 by 40 logo.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        MediaEntityManager.getInstance().registerEntity("TestLogo", new MediaEntity(png.toByteArray()));
        
        thing = new ProductPdfThing();
        Object[] settings = { "title", "Daily counts", "page", "Page", "logoEntity", "TestLogo", "logoWidth", 80,
            "logoHeight", 40, "filename", "Daily_", "repoThing", "TestRepository" };
        // Settings are name/value pairs, hence the step of two; the logo sizes go in as Integer
        // values.
        for (int i = 0; i < settings.length; i += 2) {
            thing.getConfigurationData().setValue(TABLE, (String) settings[i], settings[i + 1]);
        }
        ThingManager.getInstance().registerEntity("TestProductPdf", thing);
        // Called only after configuration and registration, the order main also follows.
        thing.initializeThing();
    }
    
    /** A table with a row of each count, starting from the given daily counter. */
    private static InfoTable rows(Integer firstCounter, int count) {
        InfoTable table = new InfoTable();
        for (int i = 0; i < count; i++) {
            ValueCollection row = new ValueCollection();
            row.put("Text", "Product " + i);
            // A null first counter leaves every row's dailyCounter null, which the missing-counter
            // test relies on.
            row.put("dailyCounter", firstCounter == null ? null : firstCounter + i);
            row.put("accumulated", 3456 + i);
            row.put("erpId", "E" + i);
            // The time is a minute before midnight, and the first test's expected text shows the
            // report still prints that same calendar day.
            row.put("DateTime", new DateTime(2026, 3, 5, 23, 59).plusDays(i));
            table.addRow(row);
        }
        return table;
    }
    
    private PdfReader read(String filename) throws Exception {
        return new PdfReader(new File(repoFolder, filename).getPath());
    }
    
    private static String textIn(PdfReader reader, int page, Rectangle area) throws Exception {
        // Keeps only text drawn inside the area, trimmed so an empty area compares equal to "".
        return PdfTextExtractor.getTextFromPage(reader, page,
                new FilteredTextRenderListener(new LocationTextExtractionStrategy(), new RegionTextRenderFilter(area))).trim();
    }
    
    @Test
    public void generateDailyCountFileSavesTheReportInTheRepository() throws Exception {
        long before = System.currentTimeMillis();
        String filename = thing.GenerateDailyCountFile(rows(12, 2), "Machine 7", "Lobby, first floor");
        // The name must be Daily_ plus digits plus .pdf; any other name is left whole by
        // replaceAll, and parseLong then throws, failing the test.
        long millis = Long.parseLong(filename.replaceAll("^Daily_(\\d+)\\.pdf$", "$1"));
        // The digits must be a millisecond time taken during the call.
        assertTrue(before <= millis && millis <= System.currentTimeMillis());
        
        PdfReader reader = read(filename);
        assertEquals(1, reader.getNumberOfPages());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(text, text.startsWith("Daily counts\nLobby, first floor\nProduct DailyCounter Accumulated ErpId Date\n"
                + "Product 0 12 3456 E0 5 Mar 2026\nProduct 1 13 3457 E1 6 Mar 2026\n"));
        assertTrue(text, text.endsWith("Page 1"));
        // An XObject dictionary on the page means an image, the logo, was placed.
        assertTrue(reader.getPageResources(1).getAsDict(PdfName.XOBJECT) != null);
    }
    
    @Test
    public void accessAResourceListsTheRegisteredThings() throws Exception {
        String names = "";
        for (ValueCollection row : thing.AccessAResource().getRows()) {
            // A space follows each name so a name that merely starts with an expected one does not
            // match.
            names += row.getStringValue("name") + " ";
        }
        assertTrue(names, names.contains("TestRepository ") && names.contains("TestProductPdf "));
    }
    
    @Test
    public void aLogoThatCannotBeLoadedIsLoggedAndTheReportIsStillSaved() throws Exception {
        thing.getConfigurationData().setValue(TABLE, "logoEntity", "NoSuchLogo");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            String filename = thing.GenerateDailyCountFile(rows(1, 1), "", "desc");
            // With the logo unresolved the page carries no image, yet the file was still written.
            assertNull(read(filename).getPageResources(1).getAsDict(PdfName.XOBJECT));
        } finally {
            // Restored in finally so a failing assertion does not leave stderr captured for later
            // tests.
            System.setErr(err);
        }
        assertTrue(log.toString(), log.toString().contains("ERROR " + ProductPdfThing.class.getName()));
    }
    
    @Test
    public void aRowWithoutDailyCounterThrowsAndSavesNothing() throws Exception {
        try {
            thing.GenerateDailyCountFile(rows(null, 1), "", "desc");
            fail("expected a NullPointerException");
        } catch (NullPointerException expected) {
            // The folder is empty at the start of every test, so any entry here would be a file
            // saved before the exception.
            assertEquals(0, repoFolder.list().length);
        }
    }
    
    @Test
    public void theHeaderStartsOnPageTwoOnAlternatingSidesAndEveryPageIsNumbered() throws Exception {
        // Eighty rows are enough to run onto three pages.
        PdfReader reader = read(thing.GenerateDailyCountFile(rows(0, 80), "Header", "desc"));
        assertEquals(3, reader.getNumberOfPages());
        // Above the art box: nothing on page 1, the header on the right half of even pages and on
        // the left half of odd ones.
        Rectangle left = new Rectangle(0, 788, 297, 842);
        // On a 595 by 842 point A4 page these are the top 54 points, split at the middle of the
        // width.
        Rectangle right = new Rectangle(297, 788, 595, 842);
        // One row for each page as left and right text: page 1 none, page 2 on the right, page 3
        // on the left.
        String[][] expected = { { "", "" }, { "", "Header" }, { "Header", "" } };
        for (int page = 1; page <= 3; page++) {
            assertEquals(expected[page - 1][0], textIn(reader, page, left));
            assertEquals(expected[page - 1][1], textIn(reader, page, right));
            assertTrue(PdfTextExtractor.getTextFromPage(reader, page).endsWith("Page " + page));
        }
    }
}
