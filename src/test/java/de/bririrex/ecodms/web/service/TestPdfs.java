/*
 * Builds a PDF in memory with PDFBox and returns its bytes. Each given text becomes one A4 page
 * carrying that text in 14-point Helvetica near the top left. When qrCode is non-null, a QR code
 * of it is drawn on the first page only.
 */
package de.bririrex.ecodms.web.service;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

/**
 * PDFs made for the tests: A4 pages with a line of text each, optionally a QR code on the first.
 */
public final class TestPdfs {

    private TestPdfs() {
    }

    /**
     * With no page texts the loop adds no pages, so qrCode is never drawn.
     */
    public static byte[] pdf(String qrCode, String... pageTexts) throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pageTexts.length; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                    // PDF coordinates start at the bottom left, so 72, 760 is one inch in from the
                    // left edge and about 82 points below the top of the 842-point A4 page.
                    cs.newLineAtOffset(72, 760);
                    cs.showText(pageTexts[i]);
                    cs.endText();
                    if (i == 0 && qrCode != null) {
                        // The QR matrix is encoded at 300 by 300 pixels and then drawn scaled into
                        // a 200 by 200 point box whose lower left corner sits at 72, 400.
                        var image = MatrixToImageWriter.toBufferedImage(
                                new QRCodeWriter().encode(qrCode, BarcodeFormat.QR_CODE, 300, 300));
                        cs.drawImage(LosslessFactory.createFromImage(doc, image), 72, 400, 200, 200);
                    }
                }
            }
            // The document is saved before try-with-resources closes it, and toByteArray returns a
            // copy of the stream's buffer.
            doc.save(out);
            return out.toByteArray();
        }
    }
}
