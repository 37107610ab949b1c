package com.mathworks.html;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@link ResourceReferenceHandler} which copies all resource files
 * to a folder based on the name of the HTML file where they are saved.
 *
 * @see ResourceReferenceHandler
 */
public class CopyResourceHandler implements ResourceReferenceHandler {
    private static final Pattern BASE_URL_PATTERN =
            Pattern.compile("^(https?://[^/]+|file://)/?(.*/)?([^/]*)?$");

    /**
     * Lowercase is enough because the pattern built from these is case-insensitive.
     */
    private static final String[] RESOURCE_TYPES = {"gif", "jpe", "jpg", "png", "js", "css"};

    private static final Pattern RESOURCE_PATTERN = buildResourceAttributePattern();

    private static Pattern buildResourceAttributePattern() {
        // The pattern only looks inside a tag's attributes, and group 1 holds the whole
        // "name=value" text that matched.
        final StringBuilder builder = new StringBuilder("<\\w+[^>]*\\s+(");
        // src="(foo.js)", src='(foo.js)' or src=(foo.js)
        builder.append("src=(\"[^\"]+\"|'[^']+'|[^\"'\\s>]+)");
        // foo="(bar.png)" e.g. href="foo.jpg" but not href="/"
        builder.append("|\\S+=[\"']?[^\"'\\s>]+\\.(");
        for (String resourceType : RESOURCE_TYPES) {
            builder.append(resourceType).append('|');
        }
        // Removes the '|' left after the last extension, so "css|" ends as "css".
        builder.deleteCharAt(builder.length() - 1);
        builder.append(")[\"']?)");
        // DOTALL lets a tag that spans several lines still match.
        return Pattern.compile(builder.toString(), Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    }

    private final ResourceCopyStrategy fCopyStrategy;
    /**
     * Keys are references exactly as written in the source, in the order they appear, values are
     * the resolved locations; keeping one entry per key means a resource named twice is fetched once.
     */
    private final Map<String, String> fResourcesToCopy = new LinkedHashMap<String, String>();
    /**
     * Local file names by resolved location. A name already taken by another location gets a
     * number in front, so no copy overwrites another.
     */
    private final Map<String, String> fLocalFileNames = new HashMap<String, String>();
    private final File fFileToSave;
    /**
     * Stays null until resources are found; modifyReferencesInSource and getLocalFileForResource
     * depend on createResourceFolder having set it.
     */
    private File fResourceDir;

    /**
     * Construct a new <code>CopyResourceHandler</code> to handle
     * resource references for the given file. A call to
     * {@link #handleReferences} will cause all images, scripts, and
     * links referenced by <code>source</code> to be copied
     * to a "_files" folder in the parent directory of <code>fileToSave</code>,
     * with relative paths rewritten accordingly.<br>
     * <br>
     * For example, "myPage.html" would create a folder called "myPage_files".
     *
     * @param fileToSave the file being saved
     */
    public CopyResourceHandler(File fileToSave) {
        this(fileToSave, new DefaultCopyStrategy() );
    }
    
    public CopyResourceHandler(File fileToSave, ResourceCopyStrategy copyStrategy) {
        this.fFileToSave = fileToSave;
        this.fCopyStrategy = copyStrategy;
    }

    /**
     * Parses the source and replaces local resource paths with references
     * to local copies of the resources. The copies are made immediately,
     * on the calling thread.<br>
     * <br>
     * For example, if you copy 'foo.png' from 'http://www.example.com/foo.png'
     * to 'sampleImages/foo.png', a reference like '&lt;img src="foo.png" /&gt;'
     * would have resolved relative to base URL 'http://www.example.com/' and
     * the reference would be rewritten to '&lt;img src="sampleImages/foo.png" /&gt;'
     */
    @Override
    public String handleReferences(final String source, final String baseUrl) {
        // Entries are added to the map and never cleared, so calling this again on the same
        // handler carries over the earlier entries.
        findRequiredResources(source, baseUrl);

        // When there are no references, no folder is made and the source comes back unchanged.
        if (!fResourcesToCopy.isEmpty()) {
            createResourceFolder();
            // Copying comes before rewriting; a copy that fails is still rewritten, so the new
            // reference can point to a missing file.
            copyResources();
            return modifyReferencesInSource(source);
        }
        else {
            return source;
        }
    }

    private void findRequiredResources(String source, String baseUrl) {
        final ResourceResolver resolver = new ResourceResolver(baseUrl);
        final Matcher resourceMatcher = RESOURCE_PATTERN.matcher(source);

        while (resourceMatcher.find()) {
            // Strips the attribute name and one pair of matching quotes, so 'src="foo.png"'
            // becomes 'foo.png'; an unmatched quote stays in place.
            final String resourceRef = resourceMatcher.group(1).replaceFirst("^\\S+?=([\"']?)(.*?)\\1$", "$2");

            if (!fResourcesToCopy.containsKey(resourceRef)) {
                final String resolvedResourceRef = resolver.resolveResource(resourceRef);
                fResourcesToCopy.put(resourceRef, resolvedResourceRef);
            }
        }
    }

    /*
     * If the file being saved is called 'foo.html', creates a folder called 'foo_files'.
     * If the file being saved has no '.' in its name, creates a folder with a name equal to the complete filename + '_files'.
     */
    private void createResourceFolder() {
        final int extensionStart = fFileToSave.getName().lastIndexOf('.');
        // "page.v2.html" gives "page.v2", and "README" has no dot, so the whole name is used.
        final int filenameLength = (extensionStart == -1) ? fFileToSave.getName().length() : extensionStart;

        final String resourceFolderName = fFileToSave.getName().substring(0, filenameLength) + "_files";
        final File resourceDir = new File(fFileToSave.getParentFile(), resourceFolderName);
        // The strategy may choose not to create the folder; copies into it then fail quietly.
        fCopyStrategy.createResourceDir(resourceDir);
        fResourceDir = resourceDir;
    }

    /*
     * Replaces each resource reference with a reference to the local copy.
     */
    private String modifyReferencesInSource(String source) {
        String processedSource = source;

        String resourceDirName = fResourceDir.getName();
        // The folder name is URL-encoded only in the rewritten references; the folder on disk
        // keeps its plain name.
        if (EncodingUtils.needsEncoding(resourceDirName)) {
            resourceDirName = EncodingUtils.encodeBaseUrl(resourceDirName);
        }
        for (Map.Entry<String, String> resourceEntry : fResourcesToCopy.entrySet()) {
            final String localResourceRef = resourceDirName + "/" + getLocalFileName(resourceEntry.getValue());
            // Only a whole attribute value is replaced, so page text and longer references that
            // contain this one are left alone.
            processedSource = processedSource.replaceAll("(=[\"']?)" + Pattern.quote(resourceEntry.getKey()) + "(?=[\"'\\s>])",
                    "$1" + Matcher.quoteReplacement(localResourceRef));
        }

        return processedSource;
    }

    private void copyResources() {
        for (String resourceLocation : fResourcesToCopy.values()) {
            copySingleResourceSilently(resourceLocation);
        }
    }

    /*
     * Copies a single resource at the given location to the folder [filename]_files beside the target file.
     * If any exception is thrown, the copy fails silently.
     */
    private void copySingleResourceSilently(String resourceLocation) {
        try {
            copyResource(resourceLocation);
        }
        catch (Exception e) {
        }
    }

    /*
     * Copies a single resource at the given location to the folder [filename]_files beside the target file.
     */
    private void copyResource(String resourceLocation) throws IOException {
        final File saveTo = getLocalFileForResource(resourceLocation);
        // The input is closed even when opening the output fails.
        try (InputStream input = fCopyStrategy.getInputStreamForResource(resourceLocation);
             OutputStream output = new BufferedOutputStream(fCopyStrategy.getOutputStreamForFile(saveTo))) {
            int inputByte;
            // Copies one byte at a time; only the output side is buffered.
            while ((inputByte = input.read()) >= 0) {
                output.write(inputByte);
            }
        }
    }

    private File getLocalFileForResource(String resourceLocation) throws IOException {
        final File localFile = new File(fResourceDir, getLocalFileName(resourceLocation));
        // The file must sit directly inside the resource folder; a name such as ".." would not.
        if (!fResourceDir.getCanonicalFile().equals(localFile.getCanonicalFile().getParentFile())) {
            throw new IOException("Not inside " + fResourceDir + ": " + resourceLocation);
        }
        return localFile;
    }

    private String getLocalFileName(String resourceLocation) {
        String fileName = fLocalFileNames.get(resourceLocation);
        if (fileName == null) {
            // The last path part, after either kind of slash; a location with neither is used as it is.
            final String lastPart = resourceLocation.substring(Math.max(resourceLocation.lastIndexOf('/'), resourceLocation.lastIndexOf('\\')) + 1);
            fileName = lastPart;
            for (int i = 1; fLocalFileNames.containsValue(fileName); i++) {
                fileName = i + "_" + lastPart;
            }
            fLocalFileNames.put(resourceLocation, fileName);
        }
        return fileName;
    }
        
    private static class DefaultCopyStrategy implements ResourceCopyStrategy {
        @Override
        public InputStream getInputStreamForResource(String resourceLocation) throws IOException {
            return HtmlSourceReader.getInputStreamForUrl(resourceLocation);
        }
        @Override
        public OutputStream getOutputStreamForFile(File resourceLocalFile) throws IOException {
            return new FileOutputStream(resourceLocalFile);
        }
        @Override
        public void createResourceDir(File resourceDir) {
            // The parent must already exist and be writable; mkdirs failing is ignored.
            if (!resourceDir.exists() && resourceDir.getAbsoluteFile().getParentFile().canWrite()) {
                resourceDir.mkdirs();
            }
        }
    }

    /**
     * Resolves a resource reference relative to base URL.
     * <p>
     * For example, given the base URL:
     * <pre>
     *     http://www.example.com/foo/bar.html
     * </pre>
     * The following relative paths will resolve as indicated:
     * <ul>
     *     <li><b>Full URL:</b> 
     *     <pre>
     *         http://www.google.com/baz.png --> http://www.google.com/baz.png
     *     </pre>
     *     <li><b>Full local file:</b> 
     *     <pre>
     *         file://C:/MATLAB/toolbox/matlab/lang/foo.js --> file://C:/MATLAB/toolbox/matlab/lang/foo.js
     *     </pre>
     *     <li><b>Relative to site root:</b> 
     *     <pre>
     *         /quux/qux.gif --> http://www.example.com/quux/qux.gif
     *     </pre>
     *     <li><b>Relative to current folder:</b> 
     *     <pre>
     *         baz.xml --> http://www.example.com/foo/baz.xml
     *     </pre>
     * </ul>
     */
    public static class ResourceResolver {
        private final String iUrlRoot;
        private final String iUrlPath;

        /**
         * Construct a new ResourceResolver with the specified base URL.
         */
        public ResourceResolver(String baseUrl) {
            final Matcher urlMatcher = BASE_URL_PATTERN.matcher(baseUrl);

            if (urlMatcher.find()) {
                this.iUrlRoot = urlMatcher.group(1);
                final String path = urlMatcher.group(2);
                if (path == null) {
                    this.iUrlPath = this.iUrlRoot + '/';
                } else {
                    this.iUrlPath = this.iUrlRoot + '/' + path;
                }
            } else {
                this.iUrlRoot = "";
                final int lastSlash = baseUrl.lastIndexOf('/');
                if (lastSlash >= 0) {
                    this.iUrlPath = baseUrl.substring(0, lastSlash + 1);
                } else {
                    // With no slash at all the whole base is taken as a folder, so "page.html"
                    // gives "page.html/".
                    this.iUrlPath = baseUrl + "/";
                }
            }
        }

        /**
         * Resolves a resource reference relative to base URL.
         * <p>
         * For example, given the base URL:
         * <pre>
         *     http://www.example.com/foo/bar.html
         * </pre>
         * The following relative paths will resolve as indicated:
         * <ul>
         *     <li><b>Full URL:</b> 
         *     <pre>
         *         http://www.google.com/baz.png --> http://www.google.com/baz.png
         *     </pre>
         *     <li><b>Full local file:</b> 
         *     <pre>
         *         file://C:/MATLAB/toolbox/matlab/lang/foo.js --> file://C:/MATLAB/toolbox/matlab/lang/foo.js
         *     </pre>
         *     <li><b>Relative to site root:</b> 
         *     <pre>
         *         /quux/qux.gif --> http://www.example.com/quux/qux.gif
         *     </pre>
         *     <li><b>Relative to current folder:</b> 
         *     <pre>
         *         baz.xml --> http://www.example.com/foo/baz.xml
         *     </pre>
         * </ul>
         *
         * @param resourceRef the (partial) resource path which
         * should be resolved against the base URL.
         */
        public String resolveResource(String resourceRef) {
            if (resourceRef.startsWith("http:") || resourceRef.startsWith("https:") || resourceRef.startsWith("file:")) {
                return resourceRef; //resourceRef is a complete URL
            }
            else if (resourceRef.startsWith("/")) {
                return iUrlRoot + resourceRef; //resourceRef is relative to site root
            }
            else {
                return iUrlPath + resourceRef; //resourceRef is relative to folder
            }
        }
    }
    
    public interface ResourceCopyStrategy {
        InputStream getInputStreamForResource(String resourceString) throws IOException ;
        OutputStream getOutputStreamForFile(File target) throws IOException ;
        void createResourceDir(File resourceDir);
    }
}
