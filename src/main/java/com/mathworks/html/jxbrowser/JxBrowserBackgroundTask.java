/*
 * A single-method generic contract whose implementers produce and return one value of type T.
 */
package com.mathworks.html.jxbrowser;

interface JxBrowserBackgroundTask<T> {
	/**
	 * Takes no arguments, so each implementer supplies the T itself.
	 */
	T doInBackGround();
}
