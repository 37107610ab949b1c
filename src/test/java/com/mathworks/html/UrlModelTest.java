/*
 * Exercises the URL model with JUnit, from Url.parse and its subtypes WebUrl, FileUrl and
 * CustomProtocolUrl through part-wise comparison, builders, relativizing, resolving, formatting,
 * encoding and PageChangedEvent titles. Each test builds its inputs from string literals, or from
 * real files in a TemporaryFolder where a path must exist on disk. The tests share no state except
 * that folder rule, so they can run in any order. Expectations for files compare canonical files,
 * because parsing a path is expected to give the canonical File back.
 */
package com.mathworks.html;

import static org.junit.Assert.*;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mathworks.html.Url.UrlPart;

/** URL model: parse (J38), UrlBuilder (J39), relative URLs (J40, J41), UrlResolver (J42), formatting (J43), encoding (J44), PageChangedEvent (J12). */
public class UrlModelTest {

    /**
     * The rule gives each test a fresh folder and deletes it afterwards, so the file cases get
     * real paths whose canonical form can be compared.
     */
    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @Test
    public void parseClassifiesUrls() throws Exception {
        // One URL covers a repeated key, a key with no value and a fragment; ';' acts as a
        // separator like '&', which is why the query string is rebuilt as a=1&a=2&b.
        Url web = Url.parse("http://x.com/p/q.html?a=1&a=2;b#t");
        assertEquals(Url.UrlType.WEB, web.getType());
        assertEquals("http://x.com/p/q.html", web.getBaseUrl());
        assertEquals(Arrays.asList("1", "2"), web.getParameterValues("a"));
        // With several values, getParameterValue returns the first.
        assertEquals("1", web.getParameterValue("a"));
        // A key written without '=' has a null value, while an absent key gives a null list rather
        // than an empty one.
        assertNull(web.getParameterValue("b"));
        assertNull(web.getParameterValues("zz"));
        assertEquals("t", web.getTarget());
        assertEquals("a=1&a=2&b", web.getQueryString());

        assertEquals("http://example.com/x", Url.parse("example.com/x").toString());
        assertEquals("http://localhost:8080/a", Url.parse("localhost:8080/a").toString());
        assertEquals("https", Url.parse("https://x.com").getProtocol());
        assertEquals(Url.UrlType.WEB, Url.parse("ftp://x.com/f").getType());
        // A leading slash means an absolute file path, and a drive-letter path with backslashes is
        // classified as a file as well.
        assertEquals(new File("/abs/f.html"), ((FileUrl) Url.parse("/abs/f.html")).getFile());
        assertEquals(Url.UrlType.FILE, Url.parse("C:\\x\\y.html").getType());
        // The space in the name checks that the base URL is percent-encoded as %20, while getFile
        // still returns the decoded canonical file and parsing toString() again gives the same
        // file.
        File existing = fTemp.newFile("my page.html");
        FileUrl fileUrl = (FileUrl) Url.parse(existing.getPath());
        assertEquals(existing.getCanonicalFile(), fileUrl.getFile());
        assertTrue(fileUrl.getBaseUrl().endsWith("/my%20page.html"));
        assertEquals(existing.getCanonicalFile(), ((FileUrl) Url.parse(fileUrl.toString())).getFile());

        // An unknown scheme yields a CustomProtocolUrl: the text after the colon up to '?' is the
        // command, and the query and fragment are still parsed.
        CustomProtocolUrl custom = (CustomProtocolUrl) Url.parse("myapp:cmd?k=v#an");
        assertEquals("myapp", custom.getProtocol());
        assertEquals("cmd", custom.getCommand());
        assertEquals("v", custom.getParameterValue("k"));
        assertEquals("an", custom.getTarget());
        // Parentheses and quotes stay in the command as written.
        assertEquals("doc('x')", ((CustomProtocolUrl) Url.parse("myapp:doc('x')")).getCommand());
        // The HTML entity &#63; stands for '?', so here it starts the query and b=1 becomes a
        // parameter.
        assertEquals("1", Url.parse("http://x.com/a&#63;b=1").getParameterValue("b"));
        // getUnencodedUrl decodes %20 in the path and '+' in the query, both to spaces.
        assertEquals("http://x.com/a b?x=a b", Url.parse("http://x.com/a%20b?x=a+b").getUnencodedUrl());
        // Values that are not valid escapes, such as a trailing '==' or a lone '%', come back as
        // written instead of making parsing fail.
        Url data = Url.parse("http://x.com/a?d=YWJj==&r=50%");
        assertEquals("YWJj==", data.getParameterValue("d"));
        assertEquals("50%", data.getParameterValue("r"));

        // A bare word, null and a scheme with no host must each throw MalformedURLException.
        for (String bad : new String[] {"nothing", null, "http://"}) {
            try {
                Url.parse(bad);
                fail(bad);
            } catch (MalformedURLException expected) {
            }
        }
        // parseSilently returns null where parse would throw.
        assertNull(Url.parseSilently("nothing"));
        // java.net.URL inputs are classified the same way; on a file: URL the query and fragment
        // are split off from the file path.
        assertEquals(Url.UrlType.FILE, Url.parse(existing.toURI().toURL()).getType());
        FileUrl withQuery = (FileUrl) Url.parse(new URL(existing.toURI().toURL() + "?k=v#a"));
        assertEquals(existing.getCanonicalFile(), withQuery.getFile());
        assertEquals("a", withQuery.getTarget());
        // A jar: URL is refused with IllegalArgumentException, not with MalformedURLException as
        // the string inputs are.
        try {
            Url.parse(new URL("jar:file:/x.jar!/a"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Equality ignores the order of distinct keys but not the order of values under one key; diff
     * names which of BASE, QUERYSTRING and TARGET differ, with scheme and port counted as BASE.
     */
    @Test
    public void diffAndEquality() throws Exception {
        Url a = Url.parse("http://x.com/a?x=1&y=2");
        assertEquals(a, Url.parse("http://x.com/a?y=2&x=1"));
        assertEquals(a.hashCode(), Url.parse("http://x.com/a?y=2&x=1").hashCode());
        // The same keys with their values swapped differ in QUERYSTRING alone.
        assertEquals(EnumSet.of(UrlPart.QUERYSTRING), a.diffTo(Url.parse("http://x.com/a?x=2&y=1")));
        assertNotEquals(Url.parse("http://x.com/a?x=1&x=2"), Url.parse("http://x.com/a?x=2&x=1"));
        assertEquals(EnumSet.of(UrlPart.BASE), Url.parse("http://x.com/a").diffTo(Url.parse("https://x.com/a")));
        assertEquals(EnumSet.of(UrlPart.BASE), Url.parse("http://x.com/a").diffTo(Url.parse("http://x.com:81/a")));
        assertEquals(EnumSet.of(UrlPart.TARGET), Url.parse("http://x.com/a#q").diffTo(Url.parse("http://x.com/a")));
        assertEquals(EnumSet.of(UrlPart.BASE, UrlPart.QUERYSTRING, UrlPart.TARGET), Url.diff(null, Url.parse("http://x.com/a?x=1#t")));
        assertEquals(EnumSet.of(UrlPart.BASE), Url.diff(Url.parse("http://x.com/a#"), null));
        assertTrue(Url.diff(null, null).isEmpty());
        // isUrlChangeOfParts holds when every changed part is among those given: a change of
        // target alone passes, but a change of base plus target does not.
        assertTrue(Url.isUrlChangeOfParts(a, Url.parse("http://x.com/a?x=1&y=2#t"), UrlPart.TARGET));
        assertFalse(Url.isUrlChangeOfParts(a, Url.parse("http://x.com/b#t"), UrlPart.TARGET));
        // Two fragments on the same page, or the very same URL, count as the same page; dropping a
        // query parameter does not.
        assertTrue(Url.parse("http://x.com/a#q").isTargetOnSamePage(Url.parse("http://x.com/a#r")));
        assertTrue(a.isTargetOnSamePage(a));
        assertFalse(a.isTargetOnSamePage(Url.parse("http://x.com/a?x=1")));
        // A CustomProtocolUrl and a WebUrl are unequal even when the command matches the path, and
        // a Url is not equal to its own string.
        assertNotEquals(new CustomProtocolUrl("p", "cmd"), Url.parse("http://x.com/cmd"));
        assertFalse(a.equals("http://x.com/a?x=1&y=2"));
    }

    @Test
    public void urlBuilderBuildsModifiedCopies() throws Exception {
        // append joins segments with '/', adds no second slash after a trailing one, and lets the
        // last segment carry its own query and fragment.
        assertEquals("http://x.com/a/b/c.html?q=1#t", UrlBuilder.fromString("http://x.com/a").append("b", "c.html?q=1#t").toString());
        assertEquals("http://h/x", UrlBuilder.fromString("http://h/").append("x").toString());
        // setParameter replaces every value of a key, addParameter appends one value or a bare
        // key, removing an absent key does nothing, and the builder keeps the CUSTOM_PROTOCOL type
        // of its source.
        UrlBuilder<? extends Url> builder = UrlBuilder.fromString("myapp:cmd?x=1&y=2");
        assertEquals("myapp:cmd?x=3&x=4&z#t", builder.setParameter("x", "3").addParameter("x", "4").removeParameter("y")
                .addParameter("z").removeParameter("missing").setTarget("t").toString());
        assertEquals(Url.UrlType.CUSTOM_PROTOCOL, builder.getType());

        WebUrl web = new WebUrl("http://x.com/a?q=1#t");
        WebUrl other = new WebUrl("http://y.com/b?r=2#u");
        // rewrite copies only the chosen parts from another URL: with TARGET it takes #u and keeps
        // this base and query; with no set it copies everything, giving a URL equal to the other.
        assertEquals("http://x.com/a?q=1#u", web.toUrlBuilder().rewrite(other, EnumSet.of(UrlPart.TARGET)).toString());
        assertEquals(other, UrlBuilder.fromUrl(web).rewrite(other).toUrl());
        // rewrite also accepts a builder, so that builder's pending s=3 is carried into the copied
        // query next to r=2.
        assertEquals("http://x.com/a?r=2&s=3#t", web.toUrlBuilder().rewrite(other.toUrlBuilder().addParameter("s", "3"),
                EnumSet.of(UrlPart.QUERYSTRING)).toString());

        // The folder name holds a space, so appending to a file URL has to decode it back to the
        // right File.
        File dir = fTemp.newFolder("my dir");
        FileUrl inSub = UrlBuilder.fromFile(dir).append("sub", "x.html?k=v#a").toUrl();
        assertEquals(new File(dir, "sub/x.html").getCanonicalFile(), inSub.getFile());
        assertEquals("v", inSub.getParameterValue("k"));
        assertEquals("a", inSub.getTarget());
        assertEquals(Url.UrlType.FILE, UrlBuilder.fromURL(dir.toURI().toURL()).getType());
        CustomProtocolUrl custom = new CustomProtocolUrl("myapp", "run");
        // On a custom protocol, append adds text to the command with no separator: run plus more
        // gives runmore.
        assertEquals("runmore", UrlBuilder.fromUrl(custom).append("more").toUrl().getCommand());
    }

    @Test
    public void builderLeavesSourceUrlUnchanged() throws Exception {
        Url source = Url.parse("http://x.com/a?p=1");
        // The builder works on a copy: adding p=2 leaves the parsed source with p=1 only.
        Url changed = source.toUrlBuilder().addParameter("p", "2").toUrl();
        assertEquals(Arrays.asList("1", "2"), changed.getParameterValues("p"));
        assertEquals(Arrays.asList("1"), source.getParameterValues("p"));
    }

    @Test
    public void relativeUrlsKeepTheirSubtype() throws Exception {
        // The static buildRelativeUrl returns the subtype it is given; ../ climbs out of the
        // page's folder, and the base's query q=1 is dropped in favour of the relative z=2.
        WebUrl web = RelativeUrlBuilder.buildRelativeUrl(new WebUrl("http://x.com/a/b.html?q=1"), "../c.html?z=2#t");
        assertEquals("http://x.com/c.html?z=2#t", web.toString());
        // A base ending in '/' is treated as a directory, so d/e.html goes under a/.
        assertEquals("http://x.com/a/d/e.html", new RelativeUrlBuilder<Url>(Url.parse("http://x.com/a/")).buildRelativeUrl("d/e.html").toString());

        File dir = fTemp.newFolder("site");
        File page = new File(dir, "page.html");
        assertTrue(page.createNewFile());
        // A FileUrl base may be a directory, resolved inside, or an existing file, resolved
        // against its parent: page.html in site plus ../up.html lands in the temp root.
        FileUrl fromDir = RelativeUrlBuilder.buildRelativeUrl(new FileUrl(dir), "x.html");
        assertEquals(new File(dir, "x.html").getCanonicalFile(), fromDir.getFile());
        FileUrl fromFile = RelativeUrlBuilder.buildRelativeUrl(new FileUrl(page), "../up.html?k=v#a");
        assertEquals(new File(fTemp.getRoot(), "up.html").getCanonicalFile(), fromFile.getFile());
        assertEquals("v", fromFile.getParameterValue("k"));
        // A fragment-only relative URL keeps the page's file and sets only the target.
        FileUrl anchorOnly = RelativeUrlBuilder.buildRelativeUrl(new FileUrl(page), "#only");
        assertEquals(page.getCanonicalFile(), anchorOnly.getFile());
        assertEquals("only", anchorOnly.getTarget());

        // On a custom protocol a relative path with a leading '/' is joined to the command: cmd
        // plus /more gives cmd/more.
        CustomProtocolUrl custom = RelativeUrlBuilder.buildRelativeUrl(new CustomProtocolUrl("myapp", "cmd"), "/more?z=1");
        assertEquals("cmd/more", custom.getCommand());
        assertEquals("1", custom.getParameterValue("z"));

        // fromString turns backslashes into '/' and drops a ';' path parameter such as jsessionid,
        // while keeping the query and the fragment.
        RelativeUrl rel = RelativeUrl.fromString("a\\b;jsessionid=1?x=1#t");
        assertEquals("a/b", rel.getRelativePath());
        assertEquals("1", rel.getParameters().get("x").get(0));
        assertEquals("t", rel.getTarget());
    }

    @Test
    public void childRelativizerFindsChildren() throws Exception {
        // getRelativeUrlTo returns the path below the base and only the query values the child
        // adds beyond the base's own (k=2 here); a target equal to the base's comes back null.
        ChildUrlRelativizer web = new ChildUrlRelativizer(Url.parse("http://x.com/a?k=1#t"));
        RelativeUrl child = web.getRelativeUrlTo(Url.parse("http://x.com/a/b/c.html?k=1&k=2#t"));
        assertEquals("b/c.html", child.getRelativePath());
        assertEquals(Arrays.asList("2"), child.getParameters().get("k"));
        assertNull(child.getTarget());
        // The base itself, another host, a sibling path and another scheme each give null.
        assertNull(web.getRelativeUrlTo(Url.parse("http://x.com/a")));
        assertNull(web.getRelativeUrlTo(Url.parse("http://y.com/a/b")));
        assertNull(web.getRelativeUrlTo(Url.parse("http://x.com/z/b")));
        assertNull(web.getRelativeUrlTo(Url.parse("https://x.com/a/b")));
        // isChild is false across URL kinds.
        assertFalse(web.isChild(Url.parse("file:///a/b")));
        assertEquals("a.html", new ChildUrlRelativizer(Url.parse("http://h/")).getRelativeUrlTo(Url.parse("http://h/a.html")).getRelativePath());

        File dir = fTemp.newFolder("d");
        File page = new File(dir, "index.html");
        assertTrue(page.createNewFile());
        // deep need not exist; a directory base and an existing file inside it give the same
        // relative path, so a file base is taken by its folder.
        FileUrl deep = new FileUrl(new File(dir, "s/t.html"));
        assertEquals("s/t.html", new ChildUrlRelativizer(new FileUrl(dir)).getRelativeUrlTo(deep).getRelativePath());
        assertEquals("s/t.html", new ChildUrlRelativizer(new FileUrl(page)).getRelativeUrlTo(deep).getRelativePath());
        // A parent directory is not a child, and a custom command that extends the base command
        // with a slash is not treated as one either.
        assertFalse(new ChildUrlRelativizer(new FileUrl(dir)).isChild(new FileUrl(fTemp.getRoot())));
        assertFalse(new ChildUrlRelativizer(new CustomProtocolUrl("myapp", "a")).isChild(new CustomProtocolUrl("myapp", "a/b")));
    }

    @Test
    public void urlResolverSeparatesFilesFromUrls() throws Exception {
        final List<Object> seen = new ArrayList<Object>();
        // The anonymous resolver records what each callback receives, so one list shows both where
        // each input went and how it was converted.
        UrlResolver resolver = new UrlResolver() {
            @Override protected void handleFileLocation(File file) { seen.add(file); }
            @Override protected void handleUrlLocation(URL url) { seen.add(url.toString()); }
        };
        File page = fTemp.newFile("plain.html");
        resolver.acceptUrl(page.getPath() + "#frag");
        resolver.acceptUrl("http://x.com/a#b");
        resolver.acceptUrl("file:///tmp/x%20y/z.html#q");
        resolver.acceptUrl("no such thing");
        resolver.acceptUrl("file:dir/x.html");
        // Expected: the path with a fragment reaches handleFileLocation as the plain file, the
        // http URL reaches handleUrlLocation unchanged, the absolute file: URL becomes a decoded
        // File, the unusable string causes no call, and the relative file: URL is passed on as a
        // URL.
        assertEquals(Arrays.<Object>asList(page, "http://x.com/a#b", new File("/tmp/x y/z.html"), "file:dir/x.html"), seen);
    }

    @Test
    public void formatterNormalisesTypedLocations() throws Exception {
        File dir = fTemp.newFolder("my dir");
        File hashFile = new File(dir, "a#b.html");
        assertTrue(hashFile.createNewFile());
        // A '#' in a real file name must become %23 so it is not read as a fragment, and the space
        // %20; parsing the result gives the same canonical file back.
        String formatted = HtmlUtils.correctUrl(hashFile.getPath());
        assertTrue(formatted, formatted.startsWith("file:///") && formatted.endsWith("/my%20dir/a%23b.html"));
        assertEquals(hashFile.getCanonicalFile(), ((FileUrl) Url.parse(formatted)).getFile());
        assertTrue(new File(dir, "x.html").createNewFile());
        // For an existing file, the text after '?' stays a query instead of becoming part of the
        // file name.
        String withQuery = HtmlUtils.correctUrl(new File(dir, "x.html").getPath() + "?q=1");
        assertTrue(withQuery, withQuery.startsWith("file:///") && withQuery.endsWith("/my%20dir/x.html?q=1"));
        assertEquals("file:///C:/dir/f.html?q=1#a", HtmlUtils.correctUrl("C:\\dir\\f.html?q=1#a"));
        assertEquals("http://x.com/a", HtmlUtils.correctUrl("http://x.com/a"));
        assertEquals("no such file", HtmlUtils.correctUrl("no such file"));
        // The formatter built with false still turns a missing absolute path into a URL ending in
        // that path.
        assertTrue(new UrlFormatter(false).formatUrl("/missing/f.html").endsWith("/missing/f.html"));
        // isValidUrl accepts a full file: URL but neither a host path with no scheme nor a custom
        // scheme.
        assertTrue(HtmlUtils.isValidUrl("file:///x"));
        assertFalse(HtmlUtils.isValidUrl("x.com/a"));
        assertFalse(HtmlUtils.isValidUrl("myapp:cmd"));
    }

    @Test
    public void encodingUtilsEncodesAndDecodes() throws Exception {
        // The path is encoded in UTF-8 by default (ü becomes %C3%BC, space %20) while spaces in
        // the query become '+', and decodeUrl undoes both.
        String encoded = EncodingUtils.encodeUrl("http://x.com/a b/\u00fc.html?k y=a&b=c d");
        assertEquals("http://x.com/a%20b/%C3%BC.html?k+y=a&b=c+d", encoded);
        assertEquals("http://x.com/a b/\u00fc.html?k y=a&b=c d", EncodingUtils.decodeUrl(encoded));
        // In ISO-8859-1 the same letter is one byte, %FC.
        assertEquals("a%FC", EncodingUtils.encodeUrl("a\u00fc", "ISO-8859-1"));
        // The '?' and '#' delimiters are left unencoded.
        assertEquals("http://x.com/a%20b?q=1#top", EncodingUtils.encodeUrl("http://x.com/a b?q=1#top"));
        assertTrue(EncodingUtils.needsEncoding("a b"));
        // A '%' not followed by two hex digits counts as needing encoding, and decodeUrl leaves it
        // as written.
        assertTrue(EncodingUtils.needsEncoding("a%2"));
        assertTrue(EncodingUtils.needsDecoding("a%20b"));
        // '+' counts as needing decoding only in a query, after '?'.
        assertTrue(EncodingUtils.needsDecoding("a?b=c+d"));
        assertFalse(EncodingUtils.needsDecoding("a+b"));
        assertFalse(EncodingUtils.needsEncoding(null));
        assertEquals("a%2", EncodingUtils.decodeUrl("a%2"));
        assertNull(EncodingUtils.encodeUrl(null));
        // changeUrlEncoding re-encodes escapes from one charset into another; with an unknown
        // source charset the input comes back unchanged, whereas encodeUrl throws
        // UnsupportedEncodingException.
        assertEquals("x%FC", EncodingUtils.changeUrlEncoding("x%C3%BC", "UTF-8", "ISO-8859-1"));
        assertEquals("x%C3%BC", EncodingUtils.changeUrlEncoding("x%C3%BC", "no-such-charset", "UTF-8"));
        try {
            EncodingUtils.encodeUrl("a b", "no-such-charset");
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
    }

    @Test
    public void pageChangedEventRules() throws Exception {
        // The title x.com/a is the URL without scheme or query, so the event shows the full new
        // URL in its place; the only changed part is the added query.
        PageChangedEvent web = new PageChangedEvent("x.com/a", Url.parse("http://x.com/a?q=1"), Url.parse("http://x.com/a"));
        assertEquals("http://x.com/a?q=1", web.getTitle());
        assertEquals(EnumSet.of(UrlPart.QUERYSTRING), web.getChangedUrlParts());
        assertTrue(web.isChangeOfUrlParts(UrlPart.QUERYSTRING));
        assertEquals("http://x.com/a?q=1", web.getFullUrl());

        File dir = fTemp.newFolder("p");
        // A title equal to the file URL's own text becomes the canonical path, and a null old URL
        // makes the change BASE alone since this URL has no query or target.
        PageChangedEvent file = new PageChangedEvent(new FileUrl(dir).toString(), new FileUrl(dir), null);
        assertEquals(dir.getCanonicalPath(), file.getTitle());
        assertEquals(EnumSet.of(UrlPart.BASE), file.getChangedUrlParts());

        // Other titles are kept, even one naming a different address, and a null title stays null.
        assertEquals("Hello", new PageChangedEvent("Hello", Url.parse("http://x.com/a"), null).getTitle());
        assertEquals("x.com/b", new PageChangedEvent("x.com/b", Url.parse("http://x.com/a"), null).getTitle());
        assertNull(new PageChangedEvent(null, Url.parse("http://x.com/a"), null).getTitle());
    }
}
