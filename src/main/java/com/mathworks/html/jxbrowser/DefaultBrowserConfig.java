package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserListeners;
import com.mathworks.html.BrowserQueue;
import com.mathworks.html.HtmlPanel;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserServices;
import com.teamdev.jxbrowser.prompt.PromptService;

/**
 * Default BrowserConfig, which sets up the Browser and manages the services that have
 * been hooked into it.
 */
class DefaultBrowserConfig implements BrowserConfig {
    /**
     * Shared by all configs and set only by initOnce; finishSetup before that would fail on null.
     */
    private static AggregateWebPolicyDelegate sSharedPolicyDelegate;
    private static AggregateNewWindowManager sSharedWindowManager;

    private final JxBrowserSwingComponent fComponent;
    private final StreamingTextHandler fStreamingTextHandler;
    private final RequestHandlerPolicyDelegate fPolicyDelegate;
    private final BrowserListeners fListeners;
    private final String fTextSelectionScript;

    /**
     * Stays false while BrowserServices is unavailable, so a later call retries.
     */
    private static boolean sInitializedOnce = false;

    /**
     * This needs to be run on the browser thread.
     */
    static void initOnce() {
        // Must run on the browser thread; not synchronized, so concurrent callers are not guarded.
        assert BrowserQueue.isBrowserThread() : "One-time browser initialization should be performed on the browser thread";

        if (!sInitializedOnce) {
            BrowserServices browserServices = BrowserServices.getInstance();
            if (browserServices != null) {
                //
                // Pull out the original policy delegate, if any, and plug it into our
                // aggregating policy delegate.
                //
                sSharedPolicyDelegate = new AggregateWebPolicyDelegate(browserServices.getWebPolicyDelegate());
                sSharedWindowManager = new AggregateNewWindowManager();
                //
                // Hang on to the original prompt service for default handling
                //
                PromptService promptService = browserServices.getPromptService();
                //
                // Replace it with our own customized version
                //
                browserServices.setPromptService(new MWPromptService(promptService));
                //
                // Finish by making it all active
                //
                browserServices.setWebPolicyDelegate(sSharedPolicyDelegate);
                browserServices.setNewWindowManager(sSharedWindowManager);
                sInitializedOnce = true;
            }
        }
    }

    DefaultBrowserConfig(Browser browser, BrowserListeners listeners) {
        BrowserHolder browserHolder = new QueuingBrowserHolder(browser);
        fComponent = createSwingComponent(browserHolder);
        //
        // Hang on to the BrowserListeners.
        //
        fListeners = listeners;
        //
        // Policy delegate that passes requests on to the request handler.
        //
        fPolicyDelegate = new RequestHandlerPolicyDelegate(fListeners.getRequestHandler());
        //
        // Build the text selection script on the browser thread.
        //
        fTextSelectionScript = browserHolder.invokeNow(new TextSelectionScriptBuilder());
        //
        // Set up the streaming text handler, using the resource directory for its files.
        //
        StreamingTextHandler streamingTextHandler = new StreamingTextHandler(browserHolder);
        streamingTextHandler.setFileDir(HtmlPanel.getResourceDirectory());
        fStreamingTextHandler = streamingTextHandler;
    }

    private static JxBrowserSwingComponent createSwingComponent(BrowserHolder browserHolder) {
        JxBrowserSwingComponent swingComponent = new JxBrowserSwingComponent(browserHolder);
        swingComponent.addBrowserComponent();
        return swingComponent;
    }

    public void finishSetup() {
        BrowserHolder browserHolder = getSwingComponent().getBrowser();
        // The streaming handler is registered before the request-handler delegate, so it is asked
        // first.
        sSharedPolicyDelegate.addDelegate(browserHolder, getStreamingTextHandler());
        sSharedPolicyDelegate.addDelegate(browserHolder, getRequestHandlerPolicyDelegate());

        //
        // Finally, perform the remaining setup on the browser thread.
        //
        browserHolder.invokeLater(new DeferredBrowserSetup(this));
    }

    public void disposeBrowser(boolean waitForDispose) {
        final BrowserHolder browserHolder = fComponent.getBrowser();
        Runnable finalStage = new Runnable() {
            public void run() {
                fStreamingTextHandler.dispose();
                // Runs only when the holder's disposal reaches its final stage, after any
                // before-unload prompt.
                sSharedPolicyDelegate.clearBrowserDelegates(browserHolder);
                fComponent.dispose();
            }

        };
        browserHolder.disposeBrowser(finalStage, waitForDispose);
    }

    /**
     * @return A container into which the JxBrowser browser has been embedded.
     */
    public JxBrowserSwingComponent getSwingComponent() {
        return fComponent;
    }

    /**
     * @return Object for handling large text bindings from Java to JavaScript.
     */
    public StreamingTextHandler getStreamingTextHandler() {
        return fStreamingTextHandler;
    }

    public AggregateNewWindowManager getNewWindowManager() {
        return sSharedWindowManager;
    }

    public RequestHandlerPolicyDelegate getRequestHandlerPolicyDelegate() {
        return fPolicyDelegate;
    }

    public BrowserListeners getBrowserListeners() {
        return fListeners;
    }

    public String getTextSelectionScript() {
        return fTextSelectionScript;
    }
}
