/*
 * Finds text in a Safari page by running the page's window.find through the panel's script
 * executor. The script's result comes back as a string, and a small adapter turns it into the
 * Boolean that the caller's listener expects.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.FindOption;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlFindInPage;

import java.util.Collection;

public class SafariFindInPage implements HtmlFindInPage
{
    private final JxBrowserPanel fPanel;

    public SafariFindInPage(JxBrowserPanel panel)
    {
        fPanel = panel;
    }

    public void find(String s, Collection<FindOption> findOptions, HtmlDataListener<Boolean> dataListener)
    {
        String script = buildJavaScript(s, findOptions);
        // The script result arrives as text, so the adapter converts it before the caller's
        // listener sees it.
        fPanel.executeScript(script, new FindSuccessListener(dataListener));
    }

    /*  Builds a call to window.find with the search text escaped for a
     *  single-quoted JavaScript string, followed by the match case,
     *  search backwards, wrap around and whole words flags.
     */
    private static String buildJavaScript(String text, Collection<FindOption> findOptions)
    {
        final StringBuilder javaScript = new StringBuilder("window.find('");
        // Puts a backslash before each parenthesis, single quote, slash and backslash. For
        // example, it's (a) becomes it\'s \(a\).
        text = text.replaceAll("([\\(\\)\\'\\/\\\\])", "\\\\$1");

        // For text a with only MATCH_CASE set, the result is
        // window.find('a',true,false,false,false);
        return javaScript.append(text).append("',")
            .append(String.valueOf(findOptions.contains(FindOption.MATCH_CASE))).append(",")
            .append(String.valueOf(findOptions.contains(FindOption.SEARCH_BACKWARDS))).append(",")
            .append(String.valueOf(findOptions.contains(FindOption.WRAP_AROUND))).append(",")
            .append(String.valueOf(findOptions.contains(FindOption.WHOLE_WORDS)))
            .append(");")
        .toString();
    }

    private static class FindSuccessListener implements HtmlDataListener<String>
    {
        private final HtmlDataListener<Boolean> iRealListener;

        private FindSuccessListener(HtmlDataListener<Boolean> realListener)
        {
            iRealListener = realListener;
        }

        public void dataRetrieved(String s)
        {
            // Only the exact string true maps to true; any other result, such as false, gives
            // false.
            iRealListener.dataRetrieved(s.equals("true"));
        }
    }
}
