package com.mathworks.html.jxbrowser;

/**
 * Builds a JavaScript function call that will register the specified callback function to
 * handle events for the specified DOM element.
 */
class JavaScriptEventFunctionBuilder extends BrowserTypeCallable<String> {

    private final String fElement;
    private final String fEventName;
    private final String fCallbackFunction;

    JavaScriptEventFunctionBuilder(final String element,
                                   final String eventName,
                                   final String callbackFunction) {
        fElement = element;
        fEventName = eventName;
        fCallbackFunction = callbackFunction;
    }

    /**
     * {@inheritDoc}
     */
    protected String handleMozillaBrowser() {
        return handleNonIEBrowser();
    }

    /**
     * {@inheritDoc}
     */
    protected String handleMozilla15Browser() {
        return handleNonIEBrowser();
    }

    /**
     * {@inheritDoc}
     */
    protected String handleIEBrowser() {
        String ieEventName = convertEventTypeForIE(fEventName);
        // IE uses attachEvent, which has no capture argument.
        return String.format("%s.attachEvent('%s',%s);",
                             fElement, ieEventName, fCallbackFunction);
    }

    private static String convertEventTypeForIE(final String eventName) {
        // attachEvent takes the handler name, so every event name gets the "on" prefix.
        return "on" + eventName;
    }

    /**
     * {@inheritDoc}
     */
    protected String handleSafariBrowser() {
        return handleNonIEBrowser();
    }

    private String handleNonIEBrowser() {
        // false registers for the bubbling phase rather than capture. The element and callback are
        // inserted as raw script text, and only the event name is quoted.
        return String.format("%s.addEventListener('%s',%s,false);",
                             fElement, fEventName, fCallbackFunction);
    }
}
