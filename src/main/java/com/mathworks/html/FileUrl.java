package com.mathworks.html;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FileUrl extends CloneableUrl<FileUrl>
{
	private final File fFile;
    private final String fBaseUrl;

    public FileUrl(File file)
	{
		this(file, Collections.<String, List<String>>emptyMap(), null);
	}
	
	public FileUrl(File file, Map<String, List<String>> parameters, final String target)
	{
        super(parameters, target);
        // The File is passed through HtmlUtils.getCanonicalFile before the base url is built from
        // it, and that same File is what comparisons use.
        fFile = HtmlUtils.getCanonicalFile(file);
        fBaseUrl = createBaseUrl(fFile);
	}

    public FileUrl(URL url)
    {
        this(getFileFromURL(url), UrlPartParser.parseParameters(url.getQuery()), url.getRef());
    }

    private static File getFileFromURL(URL url)
    {
        if (!url.getProtocol().equals("file"))
        {
            throw new IllegalArgumentException("URL " + url + " does not represent a file.");
        }
        try
        {
            // The query and anchor become the Url's parameters and target; File(URI) rejects them.
            final URI uri = url.toURI();
            return new File(new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, null));
        }
        catch (URISyntaxException e)
        {
            // toURI fails for URLs that are not valid URIs, such as one with a raw space. The raw
            // path is then used, with any escapes in it kept.
            return new File(url.getPath());
        }
    }

    public File getFile()
    {
        return fFile;
    }
    
    @Override public UrlType getType()
    {
        return UrlType.FILE;
    }

    @Override public String getProtocol()
    {
        return "file";
    }

    @Override public String getBaseUrl()
    {
        return fBaseUrl;
    }

    private static String createBaseUrl(File file)
    {
        String encodedPath = EncodingUtils.encodeBaseUrl(file.getAbsolutePath().replaceAll("\\\\", "/")).replaceFirst("^/(?!/)", "");
        return "file:///"+ encodedPath;
    }
    
	@Override public void accept(UrlVisitor visitor)
	{
		visitor.visitFileUrl(this);
	}

    /**
     * Segments before the last are joined as directories. If the last one names an existing file,
     * the new url keeps this url's parameters and target. Otherwise FileUrlParser builds the url
     * in that directory from the name, parameters and target it finds, and a MalformedURLException
     * leaves this url as it is.
     */
    @Override protected CloneableUrl<FileUrl> append(String... segments)
    {
        if (segments.length == 0)
            return this;
        
        File file = getFile();
        
        for (int i = 0; i < segments.length - 1; i++)
        {
            String segment = correctSlashes(segments[i]);
            file = new File(file, segment);
        }
        
        final String lastSegment = correctSlashes(segments[segments.length - 1]);
        final File lastFile = new File(file, lastSegment);
        // Checked first, so an existing file whose name contains '?' or '#' is taken literally
        // rather than parsed.
        if (fileExists(lastFile))
            return new FileUrl(lastFile, getParameters(), getTarget());
        
        try
        {
            return new FileUrlParser(file).parseUrlParts(lastSegment);
        }
        catch (MalformedURLException e)
        {
            return this;
        }
    }

    /**
     * Turns either separator into the platform's own: '/' becomes a backslash where the separator
     * is a backslash, and a backslash becomes '/' elsewhere.
     */
    private static String correctSlashes(String str)
    {
        return File.separatorChar == '\\' ? str.replace('/', '\\') : str.replace('\\', '/');
    }
    
    private static class FileUrlParser extends UrlPartParser<FileUrl>
    {
        private final File iDir;
        
        private FileUrlParser(File dir)
        {
            iDir = dir;
        }
        
        @Override protected FileUrl buildUrl(String name, Map<String, List<String>> parameters, String target)
        {
            File file = new File(iDir, name);
            return new FileUrl(file, parameters, target);
        }
    }

	@Override protected FileUrl createModifiedCopy(Map<String, List<String>> parameters, String newTarget)
	{
		return new FileUrl(getFile(), parameters, newTarget);
	}

    @Override public UrlBuilder<FileUrl> toUrlBuilder()
    {
        return new UrlBuilder<>(this);
    }

    @Override protected Object[] getBaseUrlComparisonItems()
    {
        return new Object[] {getFile()};
    }

    private static FileFilter sExistenceRules = new DefaultFileExistenceRules();
    private static boolean fileExists(File file)
    {
        return sExistenceRules.accept(file);
    }
    
    private static class DefaultFileExistenceRules implements FileFilter
    {
        public boolean accept(File pathname)
        {
            return pathname.exists();
        }
    }
    
    @SuppressWarnings("unused")
    private static void setFileExistenceRules(FileFilter rules)
    {
        // null restores the plain File.exists check.
        sExistenceRules = rules == null ? new DefaultFileExistenceRules() : rules;
    }
}
