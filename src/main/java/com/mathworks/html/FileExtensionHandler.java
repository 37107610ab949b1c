/*
 * Intercepts browser requests whose url ends in one of a configured set of extensions and hands
 * them to a FileOpener instead of letting them load. The check dispatches on the url kind: web
 * urls are matched on their base url, file urls on the file name, and custom protocol urls never
 * match. When a url matches, the opener is called and handleRequest returns true, marking the
 * request as handled. The default opener browses or opens through java.awt.Desktop and ignores any
 * failure.
 */
package com.mathworks.html;

import java.awt.Desktop;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileExtensionHandler implements RequestHandler
{
    /**
     * Captures the word characters after the last dot at the end of a name, so "a.tar.gz" gives
     * "gz", and a name without one gives no match. Lookup in the set is case-sensitive.
     */
    private static final Pattern EXTENSION_PATTERN = Pattern.compile("\\.(\\w+)$");
    private static FileOpener sDefaultFileOpener = new DefaultFileOpener();

    private final ExtensionDetector fExtensionDetector;

    /**
     * Uses the default opener as it is at construction time; setDefaultFileOpener only affects
     * handlers created afterwards.
     */
    public FileExtensionHandler(String... extensions)
    {
        this(sDefaultFileOpener, extensions);
    }

    public FileExtensionHandler(FileOpener opener, String... extensions)
    {
        fExtensionDetector = new ExtensionDetector(opener, extensions);
    }

    public boolean handleRequest(BrowserRequest request)
    {
        Url url = request.getUrl();
        return url != null && fExtensionDetector.transformUrl(url);
    }

    private static class ExtensionDetector extends UrlTransformer<Boolean>
    {
        private final FileOpener iFileOpener;
        private final Set<String> iExtensions = new HashSet<>();

        private ExtensionDetector(FileOpener fileOpener, String... extensions)
        {
            iFileOpener = fileOpener;
            for (String extension : extensions)
            {
                // A leading dot is dropped, so ".pdf" and "pdf" register the same. Each extension
                // must be non-empty, since its first char is read.
                if (extension.charAt(0) == '.')
                    extension = extension.substring(1);
                iExtensions.add(extension);
            }
        }

        @Override protected Boolean transformWebUrl(WebUrl url)
        {
            if (hasMatchingExtension(url.getBaseUrl()))
            {
                iFileOpener.openWebUrl(url);
                return true;
            }
            return false;
        }

        @Override protected Boolean transformFileUrl(FileUrl url)
        {
            File file = url.getFile();
            if (hasMatchingExtension(file.getName()))
            {
                iFileOpener.openFile(file);
                return true;
            }
            return false;
        }

        @Override protected Boolean transformCustomProtocolUrl(CustomProtocolUrl url)
        {
            return false;
        }

        private boolean hasMatchingExtension(String name)
        {
            Matcher matcher = EXTENSION_PATTERN.matcher(name);
            if (matcher.find())
            {
                String extension = matcher.group(1);
                return iExtensions.contains(extension);
            }
            return false;
        }
    }

    public interface FileOpener
    {
        void openWebUrl(WebUrl url);

        void openFile(File file);
    }

    private static class DefaultFileOpener implements FileOpener
    {
        public void openWebUrl(WebUrl url)
        {
            try
            {
                Desktop.getDesktop().browse(url.toURL().toURI());
            }
            catch (Exception e)
            {
                // Do nothing
            }
        }

        public void openFile(File file)
        {
            try
            {
                Desktop.getDesktop().open(file);
            }
            catch (Exception e)
            {
                // Do nothing
            }
        }
    }

    public static void setDefaultFileOpener(FileOpener fileOpener)
    {
        sDefaultFileOpener = fileOpener;
    }
}
