/*
 * Wraps another PromptService and forwards alerts, prompts, confirmations, logins and certificate
 * requests to it unchanged. Script errors are handled according to a mode that is read once, at
 * construction, from the JxBrowser.JavaScriptErrors setting. ALERT forwards the error, CONSOLE
 * prints it to standard output, and SUPPRESS drops it; unset or unrecognised settings fall back to
 * SUPPRESS.
 */
package com.mathworks.html.jxbrowser;

import com.teamdev.jxbrowser.prompt.CloseStatus;
import com.teamdev.jxbrowser.prompt.DialogParams;
import com.teamdev.jxbrowser.prompt.LoginParams;
import com.teamdev.jxbrowser.prompt.PromptDialogParams;
import com.teamdev.jxbrowser.prompt.PromptService;
import com.teamdev.jxbrowser.prompt.ScriptErrorParams;

class MWPromptService implements PromptService {
    /**
     * Fixed for the lifetime of this service.
     */
    private final JavaScriptHandler fJavaScriptHandler;
    private final PromptService fBaseService;
    
    enum JavaScriptHandler {
        SUPPRESS, //Ignore JavaScript errors.
        ALERT, //Pass JavaScript errors on to the base prompt service.
        CONSOLE; //Show JavaScript errors in the console (so you can see them while debugging).
    }
    
    MWPromptService(final PromptService baseService) {
        fBaseService = baseService;
        fJavaScriptHandler = getJavaScriptHandler();
    }
    
    private static JavaScriptHandler getJavaScriptHandler() {
        // The value must match a constant name exactly, for example "CONSOLE".
        final String jsHandler = JxBrowserSettings.getProperty("JxBrowser.JavaScriptErrors");
        JavaScriptHandler handler;
        try {
            // valueOf is case-sensitive, so a value such as "console" throws and ends up as
            // SUPPRESS through the catch.
            handler = jsHandler == null ? JavaScriptHandler.SUPPRESS : JavaScriptHandler.valueOf(jsHandler);
        } catch (final Exception e) {
            handler = JavaScriptHandler.SUPPRESS;
        }
        
        return handler;
    }

    public void alertRequested(final DialogParams params) {
        fBaseService.alertRequested(params);
    }

    public CloseStatus promptRequested(final PromptDialogParams params) {
        return fBaseService.promptRequested(params);
    }

    public CloseStatus confirmationRequested(final DialogParams params) {
        return fBaseService.confirmationRequested(params);
    }

    public CloseStatus loginRequested(final LoginParams params) {
        return fBaseService.loginRequested(params);
    }

    public CloseStatus badCertificateRequested(final DialogParams params) {
        return fBaseService.badCertificateRequested(params);
    }

    public CloseStatus scriptErrorRequested(final ScriptErrorParams params) {
        // Only ALERT returns the base service's answer.
        switch (fJavaScriptHandler) {
        case ALERT:
            return fBaseService.scriptErrorRequested(params);
        case CONSOLE:
            System.out.println("JavaScript error");
            System.out.println("\tFile:    " + params.getSourceFile());
            System.out.println("\tLine:    " + params.getLineNumber());
            System.out.println("\tMessage: " + params.getMessage());
            break;
        default:
            break;
        }
        // CONSOLE and SUPPRESS both report YES.
        return CloseStatus.YES;
    }
}
