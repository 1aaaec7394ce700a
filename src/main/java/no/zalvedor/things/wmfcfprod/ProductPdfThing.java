/*
 * Builds a product counter report as a PDF and stores it in a file repository. The service first
 * reads the title, footer label, filename prefix and repository thing name from a single-row
 * configuration table. It then lays out an A4 document with an optional logo, the title, a
 * description line and a five-column table, and saves the buffered bytes under a time-stamped
 * name. PdfWriter renders into an in-memory buffer. HeaderFooter is registered as its page event,
 * so each finished page gets a page number and, from page 2 on, the header text. AccessAResource
 * is an unrelated service that lists Thing entities.
 */
package no.zalvedor.things.wmfcfprod;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.thingworx.logging.LogUtilities;
import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinition;
import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinitions;
import com.thingworx.metadata.annotations.ThingworxDataShapeDefinition;
import com.thingworx.metadata.annotations.ThingworxFieldDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceParameter;
import com.thingworx.metadata.annotations.ThingworxServiceResult;
import com.thingworx.resources.entities.EntityServices;
import com.thingworx.system.managers.MediaEntityManager;
import com.thingworx.system.managers.ResourceManager;
import com.thingworx.system.managers.ThingManager;
import com.thingworx.things.Thing;
import com.thingworx.things.repository.FileRepositoryThing;
import com.thingworx.types.InfoTable;
import com.thingworx.types.collections.ValueCollection;
import com.thingworx.ux.media.MediaEntity;

import java.io.ByteArrayOutputStream;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;

/**
 * Generates product counter reports as PDF files in a file repository.
 **/
@ThingworxConfigurationTableDefinitions(tables = { @ThingworxConfigurationTableDefinition(name = "ConfigTableExample1", description = "Example 1 config table", isMultiRow = false, dataShape = @ThingworxDataShapeDefinition(fields = {  //
        @ThingworxFieldDefinition(name = "title", description = "", baseType = "STRING"),  //
        @ThingworxFieldDefinition(name = "page", description = "", baseType = "STRING"),  //
        @ThingworxFieldDefinition(name = "logoEntity", description = "", baseType = "IMAGELINK"), //
        @ThingworxFieldDefinition(name = "logoWidth", description = "", baseType = "INTEGER"), //
        @ThingworxFieldDefinition(name = "logoHeight", description = "", baseType = "INTEGER"), //
        @ThingworxFieldDefinition(name = "filename", description = "", baseType = "STRING"),  //
        @ThingworxFieldDefinition(name = "repoThing", description = "", baseType = "THINGNAME") })) })
public class ProductPdfThing extends Thing {
    // Shared by all instances; here it only records logo loading failures.
    protected static Logger _logger = LogUtilities.getInstance().getApplicationLogger(ProductPdfThing.class);
    
    @Override
    public void initializeThing() throws Exception {
        super.initializeThing();
    }
    
    // Looks up the EntityServices resource by name and returns what its GetEntityList gives for
    // entity type "Thing", with the remaining filter arguments left empty or null.
    @ThingworxServiceDefinition(name = "AccessAResource", description = "Execute a service of a resource")
    @ThingworxServiceResult(name = "result", description = "Matching entries", baseType = "INFOTABLE", aspects = { "dataShape:RootEntityList" })
    public InfoTable AccessAResource() throws Exception {
        
        final EntityServices entityService = (EntityServices) ResourceManager.getInstance().getEntity("EntityServices");
        // list all entities of type Thing
        return entityService.GetEntityList("Thing", "", null, null);
    }
    
    @ThingworxServiceDefinition(name = "GenerateDailyCountFile", description = "Generate file of DailyCounter")
    @ThingworxServiceResult(name = "result", description = "values", baseType = "STRING")
    public String GenerateDailyCountFile(
            @ThingworxServiceParameter(name = "data", description = "product data", baseType = "INFOTABLE", aspects = {
                    "dataShape:WMFCoffeeDeviceProductsAccu" }) InfoTable data,
            @ThingworxServiceParameter(name = "header", description = "header", baseType = "STRING") String header,
            @ThingworxServiceParameter(name = "desc", description = "Machine description", baseType = "STRING") String desc)
            throws Exception {
        
        // Each value comes from the single row of "ConfigTableExample1", and the casts rely on the
        // base types declared in the class annotation, for example STRING read as String.
        String titleValue = (String) this.getConfigurationData().getValue("ConfigTableExample1", "title");
        String footerValue = (String) this.getConfigurationData().getValue("ConfigTableExample1", "page");
        String pdfnameValue = (String) this.getConfigurationData().getValue("ConfigTableExample1", "filename");
        String repoThingname = (String) this.getConfigurationData().getValue("ConfigTableExample1", "repoThing");
        
        // The repository is resolved before any PDF work, so repoThing must name a
        // FileRepositoryThing; any other entity type makes this cast throw ClassCastException.
        FileRepositoryThing fileRepoThing = (FileRepositoryThing) ThingManager.getInstance().getEntity(repoThingname);
        
        // large top margin leaves room for the logo
        Document document = new Document(PageSize.A4, 36, 36, 154, 54);
        
        // The whole PDF is held in memory, and the byte array is complete only after
        // document.close() below.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PdfWriter writer = PdfWriter.getInstance(document, baos);
        // A4 is 595 x 842 pt, so this "art" box sits 36 pt in from the left and right edges (595 -
        // 36 = 559) and 54 pt in from the top and bottom (842 - 54 = 788); HeaderFooter looks the
        // box up by the same name.
        writer.setBoxSize("art", new Rectangle(36, 54, 559, 788));
        HeaderFooter event = new HeaderFooter(header, footerValue);
        // The header text and footer label are captured here, and the event is attached before
        // open so it is in place for every page.
        writer.setPageEvent(event);
        document.open();
        
        // Any failure while loading the logo is caught, so the report is still produced without a
        // logo. This covers a missing link, an unknown media entity, unreadable image data, or a
        // null width or height failing to unbox.
        try {
            String logoLink = (String) this.getConfigurationData().getValue("ConfigTableExample1", "logoEntity");
            Integer logoWidth = (Integer) this.getConfigurationData().getValue("ConfigTableExample1", "logoWidth");
            Integer logoHeight = (Integer) this.getConfigurationData().getValue("ConfigTableExample1", "logoHeight");
            
            MediaEntity logoEntity = MediaEntityManager.getInstance().getEntity(logoLink);
            Image imgLogo = Image.getInstance(logoEntity.GetImage());
            imgLogo.scaleAbsolute(logoWidth, logoHeight);
            // The lower-left corner is placed at (35, 742). The body starts at 842 - 154 = 688 pt,
            // so the logo stays above the text, and a height over 100 pt runs past the page top.
            imgLogo.setAbsolutePosition(35, 742);
            writer.getDirectContent().addImage(imgLogo);
        } catch (Exception ex) {
            // Only the exception message is logged, not the stack trace.
            _logger.error(ex.getMessage());
        }
        
        // Title, bold, 16 pt and centred.
        Paragraph par = new Paragraph(titleValue);
        par.getFont().setStyle(Font.BOLD);
        par.getFont().setSize(16);
        par.setAlignment(Element.ALIGN_CENTER);
        document.add(par);
        
        // Machine description from the caller, bold, 12 pt and centred below the title.
        Paragraph descPar = new Paragraph(desc);
        descPar.getFont().setStyle(Font.BOLD);
        descPar.getFont().setSize(12);
        descPar.setAlignment(Element.ALIGN_CENTER);
        document.add(descPar);
        
        final float borderWidthBottom = 1;
        
        // Five equal-width columns. The header cells below and each data row must add exactly five
        // cells in the order Product, DailyCounter, Accumulated, ErpId, Date, or the cells shift
        // into the wrong columns.
        final PdfPTable table = new PdfPTable(5);
        table.setSpacingBefore(20f);
        table.getDefaultCell().setPadding(5);
        final Phrase tableHead1 = new Phrase("Product");
        tableHead1.getFont().setStyle(Font.BOLD);
        final PdfPCell c1 = new PdfPCell(tableHead1);
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1.setPaddingLeft(3);
        c1.setBorderWidthBottom(borderWidthBottom);
        table.addCell(c1);
        
        final Phrase tableHead2 = new Phrase("DailyCounter");
        final PdfPCell c2 = new PdfPCell(tableHead2);
        tableHead2.getFont().setStyle(Font.BOLD);
        c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        c2.setPaddingRight(4);
        c2.setBorderWidthBottom(borderWidthBottom);
        table.addCell(c2);
        
        final Phrase tableHead3 = new Phrase("Accumulated");
        tableHead3.getFont().setStyle(Font.BOLD);
        final PdfPCell c3 = new PdfPCell(tableHead3);
        c3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        c3.setPaddingRight(4);
        c3.setBorderWidthBottom(borderWidthBottom);
        table.addCell(c3);
        
        final Phrase tableHead4 = new Phrase("ErpId");
        tableHead4.getFont().setStyle(Font.BOLD);
        final PdfPCell c4 = new PdfPCell(tableHead4);
        c4.setHorizontalAlignment(Element.ALIGN_CENTER);
        c4.setBorderWidthBottom(borderWidthBottom);
        table.addCell(c4);
        
        final Phrase tableHead5 = new Phrase("Date");
        tableHead5.getFont().setStyle(Font.BOLD);
        final PdfPCell c5 = new PdfPCell(tableHead5);
        c5.setHorizontalAlignment(Element.ALIGN_LEFT);
        c5.setPaddingLeft(3);
        c5.setBorderWidthBottom(borderWidthBottom);
        table.addCell(c5);
        // The first row becomes a header row that iText repeats on every page the table spans.
        table.setHeaderRows(1);
        
        PdfPCell cellText;
        PdfPCell cellErpId;
        PdfPCell cellAcc;
        PdfPCell cellDcc;
        PdfPCell cellDate;
        
        // Prints the day without a leading zero, a short month name and a four-digit year.
        DateTimeFormatter dateFmt = DateTimeFormat.forPattern("d MMM yyyy");
        // With null data the table still appears, holding only its header row.
        if (data != null) {
            for (final ValueCollection row : data.getRows()) {
                
                // Field names are read exactly as written, so the incoming rows must use these
                // names and types: Integer counters and a DateTime.
                String text = row.getStringValue("Text");
                Integer acc = (Integer) row.getValue("accumulated");
                Integer dcc = (Integer) row.getValue("dailyCounter");
                DateTime date = (DateTime) row.getValue("DateTime");
                String erpId = row.getStringValue("erpId");
                
                cellText = new PdfPCell(new Phrase(text));
                cellText.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cellText.setPaddingLeft(3);
                table.addCell(cellText);
                
                // Counters are printed as plain decimal integers, right-aligned with 8 pt right
                // padding, against 4 pt on their header cells.
                cellDcc = new PdfPCell(new Phrase(dcc.toString()));
                cellDcc.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cellDcc.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cellDcc.setPaddingRight(8);
                table.addCell(cellDcc);
                
                cellAcc = new PdfPCell(new Phrase(acc.toString()));
                cellAcc.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cellAcc.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cellAcc.setPaddingRight(8);
                table.addCell(cellAcc);
                
                cellErpId = new PdfPCell(new Phrase(erpId));
                cellErpId.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellErpId.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table.addCell(cellErpId);
                
                cellDate = new PdfPCell(new Phrase(dateFmt.print(date)));
                cellDate.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cellDate.setPaddingLeft(3);
                table.addCell(cellDate);
            }
        }
        
        // Closing the document ends the last page, which fires its onEndPage, and flushes the
        // remaining output into baos.
        document.add(table);
        document.close();
        
        // The name is the configured prefix followed by the current epoch milliseconds, so prefix
        // "report" at millis 1000 gives "report1000.pdf".
        String filename = pdfnameValue + new DateTime().getMillis() + ".pdf";
        String path = "/" + filename;
        
        // Written at the repository root. The caller receives the name without the leading slash.
        fileRepoThing.SaveBinary(path, baos.toByteArray());
        
        return filename;
    }
    
    /**
     * Writes the header (alternating sides from page 2 on) and the page number footer.
     */
    static class HeaderFooter extends PdfPageEventHelper {
        /**
         * Footer label placed before the page number; the constructor replaces this default with
         * the configured value, and a null value prints as "null".
         */
        String page = "page";
        String header = "";
        
        public HeaderFooter(String header, String page) {
            this.header = header;
            this.page = page;
        }
        
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            
            // Returns the box set under "art" in GenerateDailyCountFile, so all positions here
            // come from those coordinates.
            Rectangle rect = writer.getBoxSize("art");
            Phrase p = new Phrase(header);
            p.getFont().setStyle(Font.ITALIC);
            p.getFont().setSize(8);
            // Page 1 gets no header. Even pages get it right-aligned at x = 559 and odd pages
            // left-aligned at x = 36, both on the box top at y = 788.
            if (writer.getPageNumber() > 1) {
                switch (writer.getPageNumber() % 2) {
                case 0:
                    ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, p, rect.getRight(), rect.getTop(), 0);
                    break;
                case 1:
                    ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, p, rect.getLeft(), rect.getTop(), 0);
                    break;
                }
            }
            // The footer appears on every page, including the first, centred at x = (36 + 559) / 2
            // = 297.5 and 18 pt below the box bottom, at y = 54 - 18 = 36.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase(String.format(page + " %d", writer.getPageNumber())), (rect.getLeft() + rect.getRight()) / 2, rect.getBottom() - 18, 0);
        }
    }
    
}
