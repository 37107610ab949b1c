/*
 * Tries a list of print strategies one after another until one reports success, chaining them
 * through listener callbacks. Each print call builds its own chain with its own iterator. The
 * listener receives true from the first success, or false once every strategy has failed, which
 * happens at once when the list is empty.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlDataListener;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CompoundPrintStrategy implements PrintStrategy {
    private final List<PrintStrategy> fStrategies;

    public CompoundPrintStrategy(PrintStrategy... strategies) {
        // Arrays.asList keeps the given order, which sets the order strategies are tried.
        fStrategies = Arrays.asList(strategies);
    }

    public void print(JxBrowserPanel browserPanel, HtmlDataListener<Boolean> listener) {
        new PrintStrategyChain(browserPanel, listener).tryNextStrategy();
    }

    private class PrintStrategyChain implements HtmlDataListener<Boolean> {
        private final Iterator<PrintStrategy> iStrategiesIterator = fStrategies.iterator();
        private final JxBrowserPanel iPanel;
        private final HtmlDataListener<Boolean> iRealListener;

        private PrintStrategyChain(JxBrowserPanel panel, HtmlDataListener<Boolean> realListener) {
            iPanel = panel;
            iRealListener = realListener;
        }

        /**
         * Each strategy reports back here; a failure advances this chain's iterator to the next
         * strategy.
         */
        public void dataRetrieved(Boolean printSuccess) {
            if (printSuccess) {
                iRealListener.dataRetrieved(true);
            } else {
                tryNextStrategy();
            }
        }

        private void tryNextStrategy() {
            if (iStrategiesIterator.hasNext()) {
                PrintStrategy nextStrategy = iStrategiesIterator.next();
                nextStrategy.print(iPanel, this);
            } else {
                iRealListener.dataRetrieved(false);
            }
        }
    }

    public void dispose() {
        for (PrintStrategy printStrategy : fStrategies) {
            printStrategy.dispose();
        }
    }
}
