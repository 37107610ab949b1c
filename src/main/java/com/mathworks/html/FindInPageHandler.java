/*
 * Pair of calls that open and close a find-in-page control.
 */
package com.mathworks.html;

public interface FindInPageHandler
{
    void openFindInPage();

    void closeFindInPage();
}
