// Stand-in for JxBrowser's com.teamdev.jxbrowser.prompt.ScriptErrorParams: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.prompt;

public class ScriptErrorParams {
    private final String sourceFile;
    private final int lineNumber;
    private final String message;

    public ScriptErrorParams(String sourceFile, int lineNumber, String message) {
        this.sourceFile = sourceFile;
        this.lineNumber = lineNumber;
        this.message = message;
    }

    public String getSourceFile() { return sourceFile; }
    public int getLineNumber() { return lineNumber; }
    public String getMessage() { return message; }
}
