/*
 * Answers "getdata" custom-protocol requests by reading content and handing it to a page callback
 * through the HtmlComponent's executeScript, on a background thread. The "file" command reads the
 * file named by the "path" parameter. The "url" command parses the "url" parameter and dispatches
 * through ContentsTransformer: web and file urls are read, custom protocol urls give nothing. Text
 * is read in the "charset" parameter, UTF-8 by default. With format json it is inserted into the
 * call as is; otherwise it is escaped into a JavaScript string literal. When nothing could be
 * read, the "errorcallback", if given, is called with no arguments.
 */
package com.mathworks.html;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLConnection;

public class FileContentsRequestHandler extends CustomProtocolRequestHandler
{
    private final HtmlComponent fHtmlComponent; 

    public FileContentsRequestHandler(HtmlComponent htmlComponent)
    {
        super("getdata");
        fHtmlComponent = htmlComponent;
    }

    /**
     * The read runs on a new thread so this call returns at once, and the script is then executed
     * from that thread. Nothing runs if there is neither content nor an error callback.
     */
    @Override protected void handleMatchedRequest(BrowserRequest request, final CustomProtocolUrl url)
    {
        Runnable task = new Runnable()
        {
            @Override public void run()
            {
                String jscommand = getJavaScriptCommand(url);
                if (jscommand != null)
                    fHtmlComponent.executeScript(jscommand);
            }
        };

        (new Thread(task)).start();
    }

    /**
     * Builds a call to the "callback" parameter with the content, or to "errorcallback" with no
     * arguments when reading failed; null means there is nothing to run.
     */
    private static String getJavaScriptCommand(CustomProtocolUrl url)
    {
        String contents = getContents(url);
        if (contents != null)
        {
            String callback = url.getParameterValue("callback");
            String format = url.getParameterValue("format");
            boolean useJson = format != null && format.equalsIgnoreCase("json");
            if (useJson)
            {
                // In JSON format the content is inserted as written, so it must already be a valid
                // script expression.
                return String.format("%s(%s)", callback, contents);
            }
            else
            {
                // Quotes and backslashes are escaped first, then CR and LF become \r and \n. That
                // order keeps the added backslashes from being doubled and keeps the literal on
                // one line. E.g. callback f with content a"b plus a newline gives f("a\"b\n").
                String escaped = contents.replaceAll("[\"\\\\]", "\\\\$0").replace("\r", "\\r").replace("\n", "\\n");
                return String.format("%s(\"%s\")", callback, escaped);

            }
        }
        else
        {
            String errorCallback = url.getParameterValue("errorcallback");
            if (errorCallback != null)
            {
                return errorCallback + "()";
            }
        }
        return null;
    }

    /**
     * Dispatches on the command, ignoring case. Any other command, a read error or a malformed url
     * gives null.
     */
    private static String getContents(CustomProtocolUrl url)
    {
        String command = url.getCommand();
        String charset = url.getParameterValue("charset");
        if (charset == null)
            charset = "UTF-8";
        if (command.equalsIgnoreCase("file"))
        {
            String path = url.getParameterValue("path");
            try
            {
                return getFileContents(new File(path), charset);
            }
            catch (IOException e)
            {
                return null;
            }
        }
        else if (command.equalsIgnoreCase("url"))
        {
            String value = url.getParameterValue("url");
            try
            {
                Url parsedUrl = Url.parse(value);
                return new ContentsTransformer(charset).transformUrl(parsedUrl);
            }
            catch (MalformedURLException e)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads web and file urls in the chosen charset and maps IOException to null; custom protocol
     * urls yield no content.
     */
    private static class ContentsTransformer extends UrlTransformer<String>
    {
        private final String iCharset;

        private ContentsTransformer(String charset)
        {
            iCharset = charset;
        }

        @Override protected String transformWebUrl(WebUrl url)
        {
            try
            {
                return getWebContents(url, iCharset);
            }
            catch (IOException e)
            {
                return null;
            }
        }

        @Override protected String transformFileUrl(FileUrl url)
        {
            try
            {
                return getFileContents(url.getFile(), iCharset);
            }
            catch (IOException e)
            {
                return null;
            }
        }

        @Override protected String transformCustomProtocolUrl(CustomProtocolUrl url)
        {
            return null;
        }
    }

    private static String getWebContents(WebUrl url, String charset) throws IOException
    {
        URLConnection connection = url.toURL().openConnection();
        // The charset is sent as the preferred response charset, and the body is decoded with it
        // whatever the server returns.
        connection.setRequestProperty("Accept-Charset", charset);
        
        try(InputStream contents = connection.getInputStream())
        {
            return readInputStream(contents, charset);
        }
    }

    private static String getFileContents(File file, String charset) throws IOException
    {
        try(InputStream stream = new FileInputStream(file))
        {
            return readInputStream(stream, charset);
        }
    }

    /**
     * Reads in chunks of up to 8192 chars until read returns -1; closing the reader also closes
     * the stream.
     */
    private static String readInputStream(InputStream inputStream, String charset) throws IOException
    {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[8192];
        int count;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, charset)))
        {
            while ((count = br.read(buffer)) >= 0)
            {
                builder.append(buffer, 0, count);
            }
        }
        return builder.toString();
    }
}
