/*
 * Holds a browser and a script so the script runs later as a background task, yielding the string
 * the browser returns.
 */
package com.mathworks.html.jxbrowser;

import com.teamdev.jxbrowser.Browser;

class JxBrowserScriptTask implements JxBrowserBackgroundTask<String>
{
    private final Browser fBrowser;
    private final String fScript;
    
    JxBrowserScriptTask(Browser oBrowser, String sScript)
    {
        fBrowser = oBrowser;
        fScript = sScript;
    }
    
    @Override
    public String doInBackGround()
    {
        return fBrowser.executeScript(fScript);
    }
}
