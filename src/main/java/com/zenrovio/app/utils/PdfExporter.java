/*
 * Draws a single A4 page with a title, the generation time and four summary lines onto a
 * PdfDocument. It then writes the page to the public Downloads folder under a timestamped name and
 * reports the result with a Toast.
 */
package com.zenrovio.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class PdfExporter {

    public static void generateReport(Context context) {
        PdfDocument document = new PdfDocument();
        // Sizes are in PostScript points of 1/72 inch: 595 by 842 is A4, and 1 is the page number.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create(); // A4 size
        PdfDocument.Page page = document.startPage(pageInfo);

        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(24f);
        paint.setFakeBoldText(true);
        // The y argument is the text baseline, not the top edge. Lines then step down 30 points,
        // with a 50-point gap before the figures.
        canvas.drawText("Fixer Company - Admin Report", 50, 50, paint);

        paint.setTextSize(16f);
        paint.setFakeBoldText(false);
        paint.setColor(Color.DKGRAY);
        // Date.toString formats in the device's default time zone.
        canvas.drawText("Generated: " + new Date().toString(), 50, 80, paint);

        paint.setColor(Color.BLACK);
        paint.setTextSize(14f);
        canvas.drawText("Total Revenue: Rs 550,000", 50, 130, paint);
        canvas.drawText("Total Orders: 1,240", 50, 160, paint);
        canvas.drawText("Active Vendors: 45", 50, 190, paint);
        canvas.drawText("Registered Clients: 320", 50, 220, paint);

        document.finishPage(page);

        // Save the PDF
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The millisecond timestamp in the name keeps each export from overwriting an earlier
        // file.
        File file = new File(directory, "FixerAdminReport_" + System.currentTimeMillis() + ".pdf");

        try (FileOutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
            // Toast needs a thread with a Looper, so this method is meant to run on one such as
            // the main thread.
            Toast.makeText(context, "PDF saved to Downloads: " + file.getName(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Failed to generate PDF: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Runs after both the success path and the IOException path, freeing the document's native
        // resources.
        document.close();
    }
}
