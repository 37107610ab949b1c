/*
 * Combines per-browser policy delegates with an optional original delegate into one
 * WebPolicyDelegate. Delegates are registered against a BrowserHolder, but events carry the
 * internal Browser. A second map, filled later on the browser thread, therefore leads from the
 * Browser back to its holder. Each navigation or MIME check asks that holder's delegates in
 * insertion order and stops at the first refusal. If none refuses, the original delegate decides.
 */
package com.mathworks.html.jxbrowser;

import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.WebPolicyDelegate;
import com.teamdev.jxbrowser.events.NavigationEvent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AggregateWebPolicyDelegate implements WebPolicyDelegate {
    private final WebPolicyDelegate fOriginalDelegate;
    private final Map<BrowserHolder,List<WebPolicyDelegate>> fDelegates;
    private final Map<Browser, BrowserHolder> fBrowserHolderMap;

    public AggregateWebPolicyDelegate(WebPolicyDelegate originalDelegate) {
        fDelegates = new WeakHashMap<BrowserHolder, List<WebPolicyDelegate>>();
        fBrowserHolderMap = new WeakHashMap<Browser, BrowserHolder>();
        fOriginalDelegate = originalDelegate;
    }

    public void addDelegate(final BrowserHolder browserHolder, WebPolicyDelegate delegate) {
        List<WebPolicyDelegate> delegates = fDelegates.get(browserHolder);
        // Only the first delegate for a holder creates the list and schedules the
        // Browser-to-holder registration; later calls just append, and a delegate added twice is
        // consulted twice.
        if (delegates == null) {
            delegates = new LinkedList<WebPolicyDelegate>();
            fDelegates.put(browserHolder, delegates);
            //
            // Use the BrowserHolder to get the internal Browser, and use it as the key to
            // provide a way for us to later get from the internal Browser to the BrowserHolder
            //
            browserHolder.invokeLater(new CommonBrowserRunnable() {
                public void handleBrowser(Browser browser) {
                    fBrowserHolderMap.put(browser, browserHolder);
                }
            });
        }
        delegates.add(delegate);
    }

    public void clearBrowserDelegates(BrowserHolder browserHolder) {
        // The Browser-to-holder entry stays, but it now leads to no list, so lookups return empty.
        fDelegates.remove(browserHolder);
    }

    public List<WebPolicyDelegate> getBrowserDelegates(BrowserHolder browser) {
        List<WebPolicyDelegate> delegates = fDelegates.get(browser);
        if (delegates == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(delegates);
    }

    private List<WebPolicyDelegate> getBrowserDelegates(Browser browser) {
        BrowserHolder browserHolder = fBrowserHolderMap.get(browser);
        if (browserHolder != null) {
            return getBrowserDelegates(browserHolder);
        }
        return Collections.emptyList();
    }

    public boolean allowNavigation(NavigationEvent event) {
        for (WebPolicyDelegate delegate : getBrowserDelegates(event.getBrowser())) {
            if (!delegate.allowNavigation(event)) {
                return false;
            }
        }
        // A null original delegate allows everything the per-browser delegates allowed.
        return (fOriginalDelegate == null) || fOriginalDelegate.allowNavigation(event);
    }

    public boolean allowMimeType(String s, NavigationEvent event) {
        for (WebPolicyDelegate delegate : getBrowserDelegates(event.getBrowser())) {
            if (!delegate.allowMimeType(s, event)) {
                return false;
            }
        }
        return (fOriginalDelegate == null) || fOriginalDelegate.allowMimeType(s, event);
    }
}
