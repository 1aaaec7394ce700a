package no.zalvedor.things.wmfcfprod;

import com.thingworx.system.managers.MediaEntityManager;
import com.thingworx.system.managers.ThingManager;
import com.thingworx.things.repository.FileRepositoryThing;
import com.thingworx.types.InfoTable;
import com.thingworx.types.collections.ValueCollection;
import com.thingworx.ux.media.MediaEntity;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.joda.time.LocalDate;

/**
 * Plays the platform's part for ProductPdfThing: registers the things it uses, configures it and
 * calls both of its services.
 * 
 * Arguments: the settings file, the rows file, the report's header and the machine description.
 **/
public class ProductPdfExample {
    
    public static void main(String[] args) throws Exception {
        final Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args[0]))) {
            settings.load(reader);
        }
        final File repoFolder = new File(settings.getProperty("repoFolder"));
        ThingManager.getInstance().registerEntity(settings.getProperty("repoThing"), new FileRepositoryThing(repoFolder));
        MediaEntityManager.getInstance().registerEntity(settings.getProperty("logoEntity"),
                new MediaEntity(Files.readAllBytes(Paths.get(settings.getProperty("logoFile")))));
        
        final ProductPdfThing thing = new ProductPdfThing();
        for (String field : new String[] { "title", "page", "logoEntity", "filename", "repoThing" }) {
            thing.getConfigurationData().setValue("ConfigTableExample1", field, settings.getProperty(field));
        }
        // logoWidth and logoHeight are INTEGER fields.
        for (String field : new String[] { "logoWidth", "logoHeight" }) {
            thing.getConfigurationData().setValue("ConfigTableExample1", field, integer(settings.getProperty(field)));
        }
        ThingManager.getInstance().registerEntity("ProductPdfThing", thing);
        thing.initializeThing();
        
        // One row a line: Text, dailyCounter, accumulated, erpId, date (yyyy-MM-dd).
        final InfoTable data = new InfoTable();
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] fields = line.split(",", -1);
            ValueCollection row = new ValueCollection();
            row.put("Text", fields[0].trim());
            row.put("dailyCounter", integer(fields[1]));
            row.put("accumulated", integer(fields[2]));
            row.put("erpId", fields[3].trim());
            row.put("DateTime", LocalDate.parse(fields[4].trim()).toDateTimeAtStartOfDay());
            data.addRow(row);
        }
        
        String filename = thing.GenerateDailyCountFile(data, args[2], args[3]);
        System.out.println("Saved " + filename + " in " + repoFolder.getAbsolutePath());
        for (ValueCollection row : thing.AccessAResource().getRows()) {
            System.out.println("Thing: " + row.getStringValue("name"));
        }
    }
    
    /**
     * Returns the number in this text, or null when it is unset or empty.
     */
    private static Integer integer(String text) {
        return text == null || text.trim().isEmpty() ? null : Integer.valueOf(text.trim());
    }
}
