/*
 * Shows the platform's native print dialog and, if the user confirms, turns the chosen Java print
 * attributes into a JxBrowser PrintSettings and prints the browser's page with it. The run method
 * drives the flow. getPrintSettings fills in copies, paper size, orientation and margins in turn.
 * Each step reads the attribute from the dialog's set, then from the print service's default
 * value, then falls back to a fixed value. Paper size is matched by name against PaperSize
 * constants, and margins are derived from the printable area within the media size.
 */
package com.mathworks.html.jxbrowser;

import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.print.PageMargins;
import com.teamdev.jxbrowser.print.PageOrientation;
import com.teamdev.jxbrowser.print.PaperSize;
import com.teamdev.jxbrowser.print.PrintSettings;

import java.awt.print.PrinterJob;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import javax.print.attribute.standard.DialogTypeSelection;

/**
 * Holds only the target browser, and each run builds a fresh job and attribute set, so separate
 * runs share no print state.
 */
class PrintRunnable implements Runnable
{
    private final Browser fBrowser;

    PrintRunnable(final Browser browser)
    {
        fBrowser = browser;
    }

    public void run()
    {
        final PrinterJob job = PrinterJob.getPrinterJob();
        final PrintRequestAttributeSet printAttributeSet = new HashPrintRequestAttributeSet();
        // Requesting the NATIVE dialog type makes printDialog show the platform dialog instead of
        // the cross-platform Swing one, and the user's choices are written back into this set.
        printAttributeSet.add(DialogTypeSelection.NATIVE);
        // printDialog returns false when the user cancels, and then nothing is printed.
        if (job.printDialog(printAttributeSet)) {
            final PrintSettings settings = getPrintSettings(job, printAttributeSet);
            fBrowser.print(settings, null);
        }
    }

    private static PrintSettings getPrintSettings(final PrinterJob job,
                                                  final PrintRequestAttributeSet attrs)
    {
        final PrintSettings settings = new PrintSettings();
        // The job's print service reflects the printer picked in the dialog.
        settings.setPrinterName(job.getPrintService().getName());

        updateNumCopies(job, attrs, settings);
        updatePageSize(job, attrs, settings);
        updatePageOrientation(job, attrs, settings);
        updatePageMargins(job, attrs, settings);

        return settings;
    }

    /**
     * Falls back to the service default only when the user's set has no such attribute, and
     * returns null when neither has one.
     */
    private static <T extends Attribute> T getPrintAttribute(final PrinterJob job,
                                                             final PrintRequestAttributeSet attrs,
                                                             final Class<T> clazz)
    {
        Object attr = attrs.get(clazz);
        if (attr == null) {
            attr = job.getPrintService().getDefaultAttributeValue(clazz);
        }
        return clazz.cast(attr);
    }

    private static void updateNumCopies(final PrinterJob job,
                                        final PrintRequestAttributeSet attrs,
                                        final PrintSettings settings)
    {
        final Copies numCopies = getPrintAttribute(job, attrs, Copies.class);
        // With no Copies attribute anywhere, a single copy is printed.
        settings.setNumberOfCopies((numCopies == null) ? 1 : numCopies.getValue());
    }

    private static void updatePageOrientation(final PrinterJob job,
                                              final PrintRequestAttributeSet attrs,
                                              final PrintSettings settings)
    {
        final OrientationRequested orientation = getPrintAttribute(job, attrs,
                                                                   OrientationRequested.class);
        // Both landscape variants map to LANDSCAPE. Null, PORTRAIT and REVERSE_PORTRAIT map to
        // PORTRAIT.
        if ((orientation != null) &&
            (orientation.equals(OrientationRequested.LANDSCAPE) ||
             orientation.equals(OrientationRequested.REVERSE_LANDSCAPE))) {
            settings.setPageOrientation(PageOrientation.LANDSCAPE);
        } else {
            settings.setPageOrientation(PageOrientation.PORTRAIT);
        }

        // Reversal is only ever switched on here, otherwise it stays at whatever PrintSettings
        // starts with.
        if ((orientation != null) &&
            (orientation.equals(OrientationRequested.REVERSE_LANDSCAPE) ||
             orientation.equals(OrientationRequested.REVERSE_PORTRAIT))) {
            settings.setReversed(true);
        }
    }
    
    /**
     * Reads Media directly instead of through getPrintAttribute, so a Media that cannot be
     * converted, such as a tray, still falls through to the service default.
     */
    private static void updatePageSize(final PrinterJob job,
                                       final PrintRequestAttributeSet attrs,
                                       final PrintSettings settings)
    {
        // Try printer attributes
        PaperSize paperSize = toPaperSize(((Media)attrs.get(Media.class)));

        if (paperSize == null) {
            // Try printer service defaults
            paperSize = toPaperSize((Media)job.getPrintService().getDefaultAttributeValue(Media.class));
        }

        if (paperSize == null) {
            // Use letter as a last resort
            paperSize = PaperSize.LETTER;
        }

        settings.setPageSize(paperSize);
    }

    private static PaperSize toPaperSize(final Media media)
    {
        if (media == null) {
            return null;
        }

        // Any other Media subtype yields null, letting the caller fall back.
        if (media instanceof MediaSizeName) {
            return toPaperSize((MediaSizeName)media);
        }

        if (media instanceof MediaName) {
            return toPaperSize((MediaName)media);
        }

        return null;
    }

    private static PaperSize toPaperSize(final MediaSizeName mediaSizeName)
    {
        // Keeps the text after the first dash, so "iso-a4" becomes "a4" and "na-letter" becomes
        // "letter". A name with no dash gives indexOf -1 + 1 = 0 and is kept whole.
        String paperSizeName = mediaSizeName.toString();
        paperSizeName = paperSizeName.substring(paperSizeName.indexOf('-') + 1);
        return resolvePaperSize(paperSizeName);
    }

    private static PaperSize toPaperSize(final MediaName mediaName)
    {
        // Only names with a dash-delimited "letter" or "a4" part match, so "na-letter-white"
        // resolves to "letter". Other names return null.
        final Matcher matcher = Pattern.compile("^.*-(letter|a4)-.*$").matcher(mediaName.toString());
        if (matcher.find()) {
            return resolvePaperSize(matcher.group(1));
        }
        return null;
    }

    private static PaperSize resolvePaperSize(final String name)
    {
        try {
            // Locale.ENGLISH avoids locale-specific case mapping. A name with no matching
            // PaperSize constant makes valueOf throw, which turns into null so the caller falls
            // back.
            return PaperSize.valueOf(name.toUpperCase(Locale.ENGLISH));
        } catch (final Exception e) {
            return null;
        }
    }

    private static void updatePageMargins(final PrinterJob job,
                                          final PrintRequestAttributeSet attrs,
                                          final PrintSettings settings)
    {
        final MediaPrintableArea printableArea = getPrintAttribute(job, attrs,
                                                                   MediaPrintableArea.class);
        // Margins need both the printable area and the page dimensions, and without either the
        // one-inch default is used.
        final MediaSize mediaSize = getMediaSize(job, attrs);
        // Worked example in mm: a 215.9 by 279.4 page with area x=6.35, y=6.35, width=203.2,
        // height=266.7 gives right margin 215.9-203.2-6.35=6.35 and bottom margin
        // 279.4-266.7-6.35=6.35.
        if ((printableArea != null) && (mediaSize != null)) {
            final float pageWidth = mediaSize.getX(MediaSize.MM);
            final float pageHeight = mediaSize.getY(MediaSize.MM);
            final float imageableX = printableArea.getX(MediaSize.MM);
            final float imageableY = printableArea.getY(MediaSize.MM);
            final float imageableWidth = printableArea.getWidth(MediaSize.MM);
            final float imageableHeight = printableArea.getHeight(MediaSize.MM);
            final float marginRight = pageWidth - imageableWidth - imageableX;
            final float marginBottom = pageHeight - imageableHeight - imageableY;

            settings.setPageMargins(new PageMargins(imageableY, imageableX,
                                                    marginRight, marginBottom));
        } else {
            // Reasonably sane default margins of one inch (25.4 mm).
            settings.setPageMargins(new PageMargins(25.4, 25.4,
                                                    25.4, 25.4));
        }
    }

    private static MediaSize getMediaSize(final PrinterJob job,
                                          final PrintRequestAttributeSet attrs)
    {
        // A MediaSizeName is resolved to its dimensions by lookup. Trays, MediaName values or a
        // missing Media fall back to a MediaSize attribute, which may be null.
        final Media media = getPrintAttribute(job, attrs, Media.class);
        if (media != null && media instanceof MediaSizeName) {
            return MediaSize.getMediaSizeForName((MediaSizeName)media);
        }

        return getPrintAttribute(job, attrs, MediaSize.class);
    }
}
