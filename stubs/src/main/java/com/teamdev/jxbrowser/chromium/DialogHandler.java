// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.DialogHandler: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public interface DialogHandler {
    void onAlert(DialogParams params);
    CloseStatus onConfirmation(DialogParams params);
    CloseStatus onPrompt(PromptDialogParams params);
    CloseStatus onAuthRequired(AuthDialogParams params);
    CloseStatus onFileChooser(FileChooserParams params);
    CloseStatus onBeforeUnload(UnloadDialogParams params);
}
