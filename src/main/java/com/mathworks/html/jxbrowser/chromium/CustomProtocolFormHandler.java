/*
 * Rewrites HTML forms whose action uses a custom protocol so that submitting them loads a local
 * placeholder file URL, and maps such placeholder URLs back to the original action. After each
 * main-frame or sub-frame document load, every form in that document is scanned. Each matching
 * form gets an action that points at the placeholder, with a target equal to its index in a shared
 * list of original URLs, and a non-GET method is switched to GET. getCustomProtocolFormUrl
 * reverses this: it looks the index up and puts the submitted parameters onto the stored original
 * URL.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.teamdev.jxbrowser.chromium.dom.By;
import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.events.FrameLoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.LoadEvent;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class CustomProtocolFormHandler extends LoadAdapter {
    /**
     * Shared base of every rewritten action: a file URL for "mwcustomprotocol" in the HtmlPanel
     * resource directory.
     */
    private final FileUrl fPlaceholderUrl = buildPlaceHolderUrl();
    /**
     * The position in this list is the number written into the placeholder target. The list is
     * only appended to, so an index handed out earlier still resolves after later pages add more
     * forms.
     */
    private final List<Url> fReplacedFormUrls = new LinkedList<Url>();
    /**
     * Sub-frame ids whose documents are not rewritten. The set is rebuilt for each new main-frame
     * load.
     */
    private final Set<Long> fFramesToIgnore = new HashSet<Long>();

    private static FileUrl buildPlaceHolderUrl() {
        File resourceDirectory = HtmlPanel.getResourceDirectory();
        File placeHolderFile = new File(resourceDirectory, "mwcustomprotocol");
        return new FileUrl(placeHolderFile);
    }

    /**
     * Called when the document in the main frame has been loaded.
     *
     * @param loadEvent {@link LoadEvent}.
     */
    @Override
    public void onDocumentLoadedInMainFrame(LoadEvent loadEvent) {
        updateFormsInDocument(loadEvent.getBrowser().getDocument());
    }

    /**
     * Called when frame starts loading.
     *
     * @param event {@link StartLoadingEvent}.
     */
    @Override
    public void onStartLoadingFrame(StartLoadingEvent event) {
        if (!event.isMainFrame()) {
            Url url = Url.parseSilently(event.getValidatedURL());
            // A sub-frame is skipped when its URL has a "3pcontent" parameter or uses the about
            // protocol. An unparseable URL is not skipped.
            if (url != null && ( (url.getParameterValue("3pcontent") != null) || url.getProtocol().equals("about"))) {
                fFramesToIgnore.add(event.getFrameId());
            }
        } else {
            // Frame ids belong to the page that is being replaced, so they are dropped when a new
            // main-frame load starts.
            fFramesToIgnore.clear();
        }
    }

    /**
     * Called when the document in a frame has been loaded.
     *
     * @param frameLoadEvent {@link FrameLoadEvent}.
     */
    @Override
    public void onDocumentLoadedInFrame(FrameLoadEvent frameLoadEvent) {
        long frameId = frameLoadEvent.getFrameId();
        if (!frameLoadEvent.isMainFrame() && !fFramesToIgnore.contains(frameId)) {
            DOMDocument document = frameLoadEvent.getBrowser().getDocument(frameId);
            if (document != null) {
                updateFormsInDocument(document);
            }
        }
    }

    private void updateFormsInDocument(DOMDocument document) {
        // The double cast turns the element list returned by findElements into a list of
        // DOMElement.
        List<DOMElement> forms = (List<DOMElement>) (List) document.findElements(By.tagName("form"));

        for (DOMElement form : forms) {
            Url formUrl = updateFormAction(form);
            if (formUrl != null) {
                updateFormMethod(form);
            }
        }
    }

    private Url updateFormAction(DOMElement form) {
        String action = form.getAttribute("action");
        if (action != null && !action.isEmpty()) {
            Url formUrl = Url.parseSilently(action);
            if (formUrl != null && formUrl.getType() == Url.UrlType.CUSTOM_PROTOCOL) {
                // The size is read before the add, so it equals the index the new entry will get.
                // For example, with two URLs stored, the action becomes the placeholder with
                // target "2", and the original URL then lands at index 2.
                form.setAttribute("action", createPlaceholderFormUrl(fReplacedFormUrls.size()).toString());
                fReplacedFormUrls.add(formUrl);
                return formUrl;
            }
        }
        return null;
    }

    private Url createPlaceholderFormUrl(int index) {
        UrlBuilder builder = fPlaceholderUrl.toUrlBuilder();
        builder.setTarget(String.valueOf(index));
        return builder.toUrl();
    }

    private static void updateFormMethod(DOMElement form) {
        String method = form.getAttribute("method");
        // A missing or empty method is left alone, because HTML forms default to GET.
        if (method != null && !method.isEmpty() && !method.equalsIgnoreCase("get")) {
            form.setAttribute("method", "get");
        }
    }

    Url getCustomProtocolFormUrl(Url placeholder) {
        if (isPlaceholderUrl(placeholder)) {
            Url origForm = getOriginalFormAction(placeholder);
            if (origForm != null) {
                UrlBuilder builder = origForm.toUrlBuilder();
                // The query parameters of the placeholder URL, which are the form fields of a GET
                // submission, are copied onto the original action URL.
                builder.setParameters(placeholder.getParameters());
                return builder.toUrl();
            }
        }

        return null;
    }

    private boolean isPlaceholderUrl(Url placeholder) {
        // A URL counts as a placeholder when its base part does not differ from fPlaceholderUrl.
        // The target and parameters may differ.
        return !(placeholder.diffTo(fPlaceholderUrl).contains(Url.UrlPart.BASE));
    }

    private Url getOriginalFormAction(Url placeholder) {
        String target = placeholder.getTarget();
        if (target != null) {
            try {
                // A non-numeric target throws, and the throw is caught below. That case, and an
                // index outside the list, yield null.
                int index = Integer.parseInt(target);
                if (index >= 0 && index < fReplacedFormUrls.size()) {
                    return fReplacedFormUrls.get(index);
                }
            } catch (Exception ignored) {
            }
        }

        return null;
    }
}
