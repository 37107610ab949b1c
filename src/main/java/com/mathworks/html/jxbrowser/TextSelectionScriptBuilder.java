/*
 * Gives, for each browser engine, a JavaScript expression that evaluates to the page's selected
 * text. The script is chosen by the engine type instead of a single one for all engines. The
 * Mozilla scripts return an empty string when there is no selection range, because getRangeAt(0)
 * throws in that case.
 */
package com.mathworks.html.jxbrowser;

class TextSelectionScriptBuilder extends BrowserTypeCallable<String>
{
    protected String handleMozillaBrowser()
    {
        return "(function() {\n" +
               "  try {\n" +
               "    return window.getSelection().getRangeAt(0).toString();\n" +
               "  } catch (e) {\n" +
               "    return '';\n" +
               "  }\n" +
               "})();";
    }

    protected String handleMozilla15Browser()
    {
        return "(function() {\n" +
               "  try {\n" +
               "    return window.getSelection().getRangeAt(0).toString();\n" +
               "  } catch (e) {\n" +
               "    return '';\n" +
               "  }\n" +
               "})();";
    }

    protected String handleIEBrowser()
    {
        // Uses the document.selection API rather than window.getSelection.
        return "document.selection.createRange().text";
    }

    protected String handleSafariBrowser()
    {
        // Converts the whole selection to text, with no try/catch around it.
        return "window.getSelection().toString()";
    }
}
