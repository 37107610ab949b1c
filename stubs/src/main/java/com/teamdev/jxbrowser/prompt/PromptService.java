// Stand-in for JxBrowser's com.teamdev.jxbrowser.prompt.PromptService: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.prompt;

public interface PromptService {
    void alertRequested(DialogParams params);
    CloseStatus promptRequested(PromptDialogParams params);
    CloseStatus confirmationRequested(DialogParams params);
    CloseStatus loginRequested(LoginParams params);
    CloseStatus badCertificateRequested(DialogParams params);
    CloseStatus scriptErrorRequested(ScriptErrorParams params);
}
