/*
 * Callback interface that receives each page change event.
 */
package com.mathworks.html;

public interface PageChangedListener
{
    void pageChanged(PageChangedEvent event);
}
