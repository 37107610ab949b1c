/*
 * Passes the browser's dialog callbacks to a list of handlers in the order given, falling back to
 * the library's default dialogs. For each callback that returns a CloseStatus, the first handler
 * to return non-null decides, and later handlers aren't asked. If every handler returns null, or
 * the list is empty, the default handling runs. A null collection counts as empty, and its
 * elements are copied at construction, so later changes to the passed collection have no effect
 * here.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.AuthDialogParams;
import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.DefaultDialogHandler;
import com.teamdev.jxbrowser.chromium.DialogParams;
import com.teamdev.jxbrowser.chromium.FileChooserParams;
import com.teamdev.jxbrowser.chromium.PromptDialogParams;
import com.teamdev.jxbrowser.chromium.UnloadDialogParams;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

class MWDialogHandler extends DefaultDialogHandler {
    /**
     * Fixed after construction; its order is the priority order for every callback.
     */
    private final List<MWDialogHandlerBase> fHandlers = new LinkedList<MWDialogHandlerBase>();

    MWDialogHandler(Collection<MWDialogHandlerBase> handlers) {
        if (handlers != null) {
            fHandlers.addAll(handlers);
        }
    }

    /**
     * Every handler is notified of an alert, since there is no result to stop the loop. With no
     * handlers, the default alert is shown.
     */
    public void onAlert(DialogParams params) {
        for (MWDialogHandlerBase handler : fHandlers) {
            handler.onAlert(params);
        }
        if (fHandlers.isEmpty()) {
            super.onAlert(params);
        }
    }

    public CloseStatus onConfirmation(DialogParams params) {
        // Example: if handler A returns null and handler B returns a status, B's status is
        // returned and neither later handlers nor super.onConfirmation are called.
        for (MWDialogHandlerBase handler : fHandlers) {
            CloseStatus status = handler.onConfirmation(params);
            if (status != null) {
                return status;
            }
        }

        return super.onConfirmation(params);
    }

    public CloseStatus onPrompt(PromptDialogParams params) {
        for (MWDialogHandlerBase handler : fHandlers) {
            CloseStatus status = handler.onPrompt(params);
            if (status != null) {
                return status;
            }
        }

        return super.onPrompt(params);
    }

    public CloseStatus onAuthRequired(AuthDialogParams params) {
        for (MWDialogHandlerBase handler : fHandlers) {
            CloseStatus status = handler.onAuthRequired(params);
            if (status != null) {
                return status;
            }
        }

        return super.onAuthRequired(params);
    }

    public CloseStatus onFileChooser(FileChooserParams params) {
        for (MWDialogHandlerBase handler : fHandlers) {
            CloseStatus status = handler.onFileChooser(params);
            if (status != null) {
                return status;
            }
        }

        return super.onFileChooser(params);
    }

    public CloseStatus onBeforeUnload(UnloadDialogParams params) {
        for (MWDialogHandlerBase handler : fHandlers) {
            CloseStatus status = handler.onBeforeUnload(params);
            if (status != null) {
                return status;
            }
        }

        return super.onBeforeUnload(params);
    }
}
