/*
 * Supplies no-op versions of every dialog callback, returning null wherever a CloseStatus is
 * expected, so a subclass overrides only the dialogs it answers. In MWDialogHandler a null result
 * passes the dialog on to the next handler or to the default dialog, and an empty onAlert has no
 * effect.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.AuthDialogParams;
import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.DialogHandler;
import com.teamdev.jxbrowser.chromium.DialogParams;
import com.teamdev.jxbrowser.chromium.FileChooserParams;
import com.teamdev.jxbrowser.chromium.PromptDialogParams;
import com.teamdev.jxbrowser.chromium.UnloadDialogParams;

class MWDialogHandlerBase implements DialogHandler {

    MWDialogHandlerBase() {}

    public void onAlert(DialogParams dialogParams) {}

    public CloseStatus onConfirmation(DialogParams dialogParams) {return null;}

    public CloseStatus onPrompt(PromptDialogParams promptDialogParams) {return null;}

    public CloseStatus onAuthRequired(AuthDialogParams authDialogParams) {return null;}

    public CloseStatus onFileChooser(FileChooserParams fileChooserParams) {return null;}

    public CloseStatus onBeforeUnload(UnloadDialogParams unloadDialogParams) {return null;}

}
