/*
 * Finds text in an IE page by running a JavaScript function through the panel's executeScript,
 * which moves the document selection to the next match. find turns the Java arguments into
 * JavaScript literals and appends them to a call of FIND_FUNCTION. The script's string result is
 * mapped to a Boolean for the caller's listener. With a null listener no result listener is passed
 * to executeScript.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.FindOption;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlFindInPage;

import java.util.Collection;

/**
 * Find in Page support for Internet Explorer.
 */
public class IEFindInPage implements HtmlFindInPage {

    private final JxBrowserPanel fPanel;

    IEFindInPage(JxBrowserPanel panel) {
        fPanel = panel;
    }

    /**
     * {@inheritDoc}
     */
    public void find(String text,
                           Collection<FindOption> options,
                           HtmlDataListener<Boolean> successListener) {
        
        boolean searchBackwards = options.contains(FindOption.SEARCH_BACKWARDS);
        boolean wrapAround = options.contains(FindOption.WRAP_AROUND);
        // Example: options {SEARCH_BACKWARDS, MATCH_CASE} give direction -1, flags 4 and a
        // collapse option of true.
        int direction = searchBackwards ? -1 : 1;
        int findOptions = getFindOptions(options);
        // Parentheses, quotes, slashes and backslashes get a backslash in front, so the text forms
        // a valid single-quoted JavaScript string; for example it's becomes 'it\'s'.
        String argsJs = "'" + text.replaceAll("([\\(\\)\\'\\/\\\\])", "\\\\$1") + "'"
                        + "," + direction
                        + "," + findOptions
                        + "," + toJavaScriptRegexp(text)
                        + "," + searchBackwards
                        + "," + wrapAround;
        String script = "(" + FIND_FUNCTION + ")(" + argsJs + ");";
        FindSuccessListener scriptListener = successListener == null
                                               ? null
                                               : new FindSuccessListener(successListener);
        fPanel.executeScript(script, scriptListener);
    }

    private static class FindSuccessListener implements HtmlDataListener<String> {
        private final HtmlDataListener<Boolean> iRealListener;

        private FindSuccessListener(final HtmlDataListener<Boolean> realListener) {
            iRealListener = realListener;
        }

        /**
         * {@inheritDoc}
         */
        public void dataRetrieved(String data) {
            // The script result arrives as text, so only the exact string "true" counts as found.
            iRealListener.dataRetrieved(data.equals("true"));
        }
    }

    private static String toJavaScriptRegexp(String text) {

        // Regex metacharacters, whitespace and slashes are escaped so that the literal matches the
        // text as written, ignoring case; the script uses it to test whether the current selection
        // already holds the text.
        return "/" + text.replaceAll("([\\.\\*\\+\\?\\|\\(\\)\\[\\]\\{\\}\\$\\^\\s+\\/\\\\])", "\\\\$1") + "/i";
    }

    private static int getFindOptions(Collection<FindOption> options) {
        // Flags are OR-ed together, so MATCH_CASE plus WHOLE_WORDS gives 6; other options add
        // nothing.
        int flags = 0;
        for (FindOption option : options) {
            flags |= getFlagForOption(option);
        }
        return flags;
    }

    private static int getFlagForOption(FindOption option) {
        switch (option) {
            case MATCH_CASE:
                return 4;
            case WHOLE_WORDS:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * If the current selection already matches the text, the search starts just past it (or just
     * before it when searching backwards); otherwise it covers the whole body. With no hit, it
     * gives up unless wrap-around is on, in which case it searches the whole body again. A hit
     * that cannot be selected is skipped, and up to 20 hits are tried before the selection is
     * cleared and false is returned.
     */
    private  static final String FIND_FUNCTION =
        "function(text, direction, flags, textRegexp, collapseOption, wraparoundFlag) {\n"
        + "    var range = document.selection.createRange();\n"
        + "    if (range.text.match(textRegexp)) {\n"
        + "        range.collapse(collapseOption);\n"
        + "    } else {\n"
        + "        range = document.body.createTextRange();\n"
        + "    }\n"
        + "    var found = range.findText(text, direction, flags);\n"
        + "    if (!found && !wraparoundFlag) {\n"
        + "return false;\n"
        + "    }\n"
        + "    if (!found) {\n"
        + "        range = document.body.createTextRange();\n"
        + "        found = range.findText(text, direction, flags);\n"
        + "    }\n"
        + "    for (var i = 0; i < 20 && found; i++) {\n"
        + "        try {\n"
        + "            range.select();\n"
        + "            range.scrollIntoView();\n"
        + "            return true;\n"
        + "        } catch (e) {\n"
        + "            range.collapse(collapseOption);\n"
        + "            found = range.findText(text, direction, flags);\n"
        + "        }\n"
        + "    }\n"
        + "    document.selection.empty();\n"
        + "    return false;\n"
        + "}";
}
