// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.JSValue: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class JSValue {
    private final Object v;
    JSValue(Object v) { this.v = v; }
    public boolean isUndefined() { return v == standin.Page.UNDEFINED; }
    public boolean isNull() { return v == null; }
    public boolean isString() { return v instanceof String; }
    public boolean isBoolean() { return v instanceof Boolean; }
    public boolean isNumber() { return v instanceof Number; }
    public boolean isObject() { return !isUndefined() && !isNull() && !isString() && !isBoolean() && !isNumber(); }
    public String getString() { return isString() ? (String) v : null; }
    public boolean getBoolean() { return Boolean.TRUE.equals(v); }
    public double getNumber() { return isNumber() ? ((Number) v).doubleValue() : Double.NaN; }
    public String toString() { return String.valueOf(v); }
}
