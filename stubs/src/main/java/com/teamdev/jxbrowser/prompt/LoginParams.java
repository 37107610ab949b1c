// Stand-in for JxBrowser's com.teamdev.jxbrowser.prompt.LoginParams: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.prompt;

public class LoginParams extends DialogParams {}
