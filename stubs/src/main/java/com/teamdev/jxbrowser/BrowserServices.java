// Stand-in for JxBrowser's com.teamdev.jxbrowser.BrowserServices: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.prompt.*;
import com.teamdev.jxbrowser.proxy.ProxyConfig;
import java.util.logging.Logger;

public final class BrowserServices {
    private static final BrowserServices INSTANCE = new BrowserServices();
    private volatile WebPolicyDelegate policyDelegate;
    private volatile PromptService promptService = new DefaultPromptService();
    private volatile NewWindowManager windowManager;
    private final ProxyConfig proxyConfig = new ProxyConfig();

    private BrowserServices() {}

    public static BrowserServices getInstance() { return INSTANCE; }

    public WebPolicyDelegate getWebPolicyDelegate() { return policyDelegate; }

    public void setWebPolicyDelegate(WebPolicyDelegate delegate) { policyDelegate = delegate; }

    public PromptService getPromptService() { return promptService; }

    public void setPromptService(PromptService service) { promptService = service; }

    public void setNewWindowManager(NewWindowManager manager) { windowManager = manager; }

    NewWindowManager windowManager() { return windowManager; }

    public ProxyConfig getProxyConfig() { return proxyConfig; }

    /** Engine default: alerts and dialogs have no one to ask here, so they are logged and accepted. */
    private static class DefaultPromptService implements PromptService {
        private static final Logger LOG = Logger.getLogger("com.teamdev.jxbrowser");

        private CloseStatus log(Object what) {
            LOG.fine("prompt: " + what);
            return CloseStatus.YES;
        }

        public void alertRequested(DialogParams p) { log(p); }
        public CloseStatus promptRequested(PromptDialogParams p) { return log(p); }
        public CloseStatus confirmationRequested(DialogParams p) { return log(p); }
        public CloseStatus loginRequested(LoginParams p) { return log(p); }
        public CloseStatus badCertificateRequested(DialogParams p) { return log(p); }
        public CloseStatus scriptErrorRequested(ScriptErrorParams p) { return log(p.getMessage()); }
    }
}
