/*
 * Runs a background task on a SwingWorker thread and, once it finishes, passes its result to an
 * optional listener from done.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlDataListener;

import javax.swing.SwingWorker;

class JxBrowserSwingWorker<T> extends SwingWorker<T, Object>
{
    private final JxBrowserBackgroundTask<T> fBackgroundTask;
    private final HtmlDataListener<T> fListener;
    
    
    JxBrowserSwingWorker(JxBrowserBackgroundTask<T> oTask, HtmlDataListener<T> oListener)
    {
        fBackgroundTask = oTask;
        fListener = oListener;
    }
    
    
    @Override
    protected final T doInBackground() throws Exception
    {
        // Runs off the event dispatch thread, so the task's work does not block the Swing UI.
        return fBackgroundTask.doInBackGround();
    }
    
    
    @Override
    protected final void done()
    {
        // Swing calls done on the event dispatch thread; without a listener the result is never
        // read.
        if (fListener != null)
        {
            T result = null;
            try
            {
                result = get();
            }
            catch (Exception e)
            {
                // A failed or cancelled task gives the listener null.
            }
            fListener.dataRetrieved(result);
        }
    }
}
