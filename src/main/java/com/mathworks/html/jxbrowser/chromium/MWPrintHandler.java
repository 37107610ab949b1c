/*
 * Answers Chromium print requests with a Java print dialog. onPrint shows the platform dialog,
 * owned by the browser's frame when there is one. On acceptance it copies the chosen printer,
 * orientation and copy count into Chromium's print settings and returns CONTINUE; otherwise it
 * returns CANCEL. An optional listener hears the outcome as a boolean. Any exception while finding
 * a printer or showing the dialog, including having no printer at all, is treated as a cancel.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlDataListener;
import com.teamdev.jxbrowser.chromium.PrintHandler;
import com.teamdev.jxbrowser.chromium.PrintJob;
import com.teamdev.jxbrowser.chromium.PrintSettings;
import com.teamdev.jxbrowser.chromium.PrintStatus;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.print.PrinterJob;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.DialogTypeSelection;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.SwingUtilities;

import javax.print.attribute.standard.DialogOwner;

public class MWPrintHandler implements PrintHandler {
    private final Component fBrowserComponent;
    private final HtmlDataListener<Boolean> fResultListener;

    MWPrintHandler(Component aBrowserComponent) {
        // With no listener, the outcome is only returned to Chromium.
        this(aBrowserComponent, null);
    }

    /**
     * aResultListener, if not null, hears true when printing continues and false when it is
     * cancelled.
     */
    MWPrintHandler(Component aBrowserComponent, HtmlDataListener<Boolean> aResultListener) {
        this.fBrowserComponent = aBrowserComponent;
        this.fResultListener = aResultListener;
    }

    @Override
    public PrintStatus onPrint(PrintJob aPrintJob) {
        final PrintStatus status = showPrintDialog(aPrintJob);
        if (fResultListener != null) {
            // The listener hears true only for CONTINUE, and only after the dialog has closed.
            fResultListener.dataRetrieved(status == PrintStatus.CONTINUE);
        }
        return status;
    }

    private PrintStatus showPrintDialog(PrintJob aPrintJob) {
        try {
            final PrintService printService = getPrintService();
            final PrinterJob printerJob = PrinterJob.getPrinterJob();
            printerJob.setPrintService(printService);
            final PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            // NATIVE asks for the platform's own print dialog rather than the cross-platform one.
            attributes.add(DialogTypeSelection.NATIVE);
            final Window windowAncestor = SwingUtilities.getWindowAncestor(fBrowserComponent);
            // The dialog owner is set only when the browser's window is a Frame. A Dialog ancestor
            // or no window adds no owner attribute.
            if (windowAncestor instanceof Frame) {
                attributes.add(new DialogOwner((Frame) windowAncestor));
            }
            // Both conditions must hold: printDialog returned true and the job is not flagged as
            // cancelled.
            if (printerJob.printDialog(attributes) && !printerJob.isCancelled()) {
                // The printer picked in the dialog, not necessarily the one set above, is passed
                // on by name.
                aPrintJob.getPrintSettings().setPrinterName(printerJob.getPrintService().getName());
                copyPrintSettings(attributes, aPrintJob.getPrintSettings());
                return PrintStatus.CONTINUE;
            } else {
                return PrintStatus.CANCEL;
            }
        } catch (Exception aE) {
            // This includes the IllegalStateException from getPrintService when no printer exists.
            return PrintStatus.CANCEL;
        }
    }

    /**
     * Tries the default service first, then falls back to the first service found that can print
     * pageable documents.
     */
    private static PrintService getPrintService() throws IllegalStateException {
        PrintService printService = PrintServiceLookup.lookupDefaultPrintService();

        // If there is no default print service defined, but there is a service present, select any
        // one.
        if (printService == null) {
            final PrintService[] services = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE,
                    new HashPrintRequestAttributeSet());
            if (services == null || services.length == 0) {
                throw new IllegalStateException("No printer available");
            } else {
                printService = services[0];
            }
        }

        return printService;
    }

    private static void copyPrintSettings(PrintRequestAttributeSet aAttributes, PrintSettings aPrintSettings) {
        boolean isLandscape = false;
        final Attribute orientation = aAttributes.get(OrientationRequested.class);
        if (orientation != null) {
            // Compared by text form, so only a value printing as "landscape" (in any case) sets
            // landscape. Portrait and the reverse orientations give false.
            isLandscape = orientation.toString().equalsIgnoreCase("landscape");
        }
        aPrintSettings.setLandscape(isLandscape);

        int copies = 1;
        final Attribute copiesAttribute = aAttributes.get(Copies.class);
        if (copiesAttribute != null) {
            // Copies prints as its number, so choosing 3 copies gives "3", which parses back to 3.
            // With no Copies attribute, one copy is used.
            copies = Integer.parseInt(copiesAttribute.toString());
        }
        aPrintSettings.setCopies(copies);

        // Backgrounds are always printed, whatever the dialog showed.
        aPrintSettings.setPrintBackgrounds(true);
    }
}
