/*
 * Identifies the standard browser actions such as navigation, copy, print, find and save.
 */
package com.mathworks.html;

public enum StandardHtmlActionId {
    GO_BACK, GO_FORWARD, RELOAD, COPY, PRINT, FIND, VIEW_SOURCE, HOME, SAVE_AS
}
