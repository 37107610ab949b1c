// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.DefaultDialogHandler: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class DefaultDialogHandler implements DialogHandler {
    public void onAlert(DialogParams params) {}
    public CloseStatus onConfirmation(DialogParams params) { return CloseStatus.CANCEL; }
    public CloseStatus onPrompt(PromptDialogParams params) { return CloseStatus.CANCEL; }
    public CloseStatus onAuthRequired(AuthDialogParams params) { return CloseStatus.CANCEL; }
    public CloseStatus onFileChooser(FileChooserParams params) { return CloseStatus.CANCEL; }
    public CloseStatus onBeforeUnload(UnloadDialogParams params) { return CloseStatus.OK; }
}
