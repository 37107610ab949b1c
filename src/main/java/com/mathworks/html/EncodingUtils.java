/*
 * Percent-encodes and decodes URLs in a chosen charset, UTF-8 unless one is given. A URL is split
 * at its first '#' (only when encoding) and at its first '?'. The part before the query is escaped
 * one code point at a time by encodeBaseUrl. The query is handled one name or value at a time
 * through URLEncoder and URLDecoder, so '&' and '=' stay in place. Decoding the non-query part
 * goes through UrlDecoder, which gathers each run of %XX escapes and converts the run's bytes
 * together, so multi-byte characters survive. needsEncoding and needsDecoding share one scan that
 * ranks raw characters needing escapes above valid escapes, and changeUrlEncoding re-escapes runs
 * of escapes from one charset into another.
 */
package com.mathworks.html;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EncodingUtils
{
    //We use a 32 "space" in order to support both cases.
    private final static char TO_UPPER = ' ';
    
    /**
     * Result of checkUrlForEncoding. NEEDS_ENCODING wins over everything else. NEEDS_DECODING
     * means valid escapes (or '+' in the query) were seen and no raw character that must be
     * escaped. OK means neither was found.
     */
    private static enum EncodingStatus
    {
        OK,
        NEEDS_ENCODING,
        NEEDS_DECODING
    }

    /**
     * Delegates with UTF-8. Should that charset be unsupported, the assertion fails when
     * assertions are on; otherwise the URL comes back unchanged.
     */
    public static String encodeUrl(String url)
    {
        try
        {
            return encodeUrl(url, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            assert false : "We should be able to encode URLs using UTF-8";
            return url;
        }
    }

    /**
     * Null and empty input are returned as they are. The checked exception is the only failure
     * callers see: any runtime exception raised while encoding is rethrown as
     * UnsupportedEncodingException.
     */
    public static String encodeUrl(String url, String encodeFormat) throws UnsupportedEncodingException
    {
        if(url == null || url.length() == 0)
            return url;

        try
        {
            // The anchor keeps its '#' and is encoded like a path.
            final int hashIndex = url.indexOf('#');
            // Everything before the first '#' is encoded recursively, so its own '?' split still
            // applies, while the anchor only goes through encodeBaseUrl. E.g. "a b?x=1#s t"
            // becomes "a%20b?x=1#s%20t".
            if (hashIndex > -1)
                return encodeUrl(url.substring(0, hashIndex), encodeFormat) + '#' + encodeBaseUrl(url.substring(hashIndex + 1), encodeFormat);

            final int questionIndex = url.indexOf('?');
            // Only the first '?' splits the URL; a later '?' belongs to the query and URLEncoder
            // writes it as %3F.
            if (questionIndex > -1)
            {
                final String baseUrl = url.substring(0, questionIndex);
                final String query = url.substring(questionIndex + 1);
                return encodeBaseUrl(baseUrl, encodeFormat) + '?' + encodeQueryString(query, encodeFormat);
            }
            return encodeBaseUrl(url, encodeFormat);
        }
        catch (UnsupportedEncodingException e)
        {
            throw e;
        }
        catch (RuntimeException e)
        {
            throw new UnsupportedEncodingException();
        }
    }

    public static String decodeUrl(String url)
    {
        try
        {
            return decodeUrl(url, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            assert false : "We should be able to decode URLs using UTF-8";
            return url;
        }
    }
    
    /**
     * Mirrors encodeUrl(String, String) but has no '#' split, so the URL is cut only at its first
     * '?'. Malformed escapes in the query make URLDecoder throw IllegalArgumentException, which
     * surfaces here as UnsupportedEncodingException.
     */
    public static String decodeUrl(String url, String decodeFormat) throws UnsupportedEncodingException
    {
        if(url == null || url.length() == 0)
            return url;

        try
        {
            final int questionIndex = url.indexOf('?');
            if (questionIndex > -1)
            {
                final String baseUrl = url.substring(0, questionIndex);
                final String query = url.substring(questionIndex + 1);
                return decodeBaseUrl(baseUrl, decodeFormat) + '?' + decodeQueryString(query, decodeFormat);
            }
            return decodeBaseUrl(url, decodeFormat);
        }
        catch (UnsupportedEncodingException e)
        {
            throw e;
        }
        catch (RuntimeException e)
        {
            throw new UnsupportedEncodingException();
        }
    }

    static String encodeBaseUrl(String url)
    {
        return encodeBaseUrl(url, false);
    }
    
    /**
     * With encodeSlashes true, '/' is escaped as %2F as well; otherwise path separators are kept.
     */
    static String encodeBaseUrl(String url, boolean encodeSlashes)
    {
        try
        {
            return encodeBaseUrl(url, "UTF-8", encodeSlashes);
        }
        catch (UnsupportedEncodingException e)
        {
            assert false : "We should be able to encode URLs using UTF-8";
            return url;
        }
    }
    
    /**
     * Encodes the "base" part of a URL, that is, a URL without its query string.
     * Doesn't encode slashes.
     */
    static String encodeBaseUrl(String url, String encodeFormat) throws UnsupportedEncodingException
    {
        return encodeBaseUrl(url, encodeFormat, false);
    }

    /**
     * Copies safe characters and replaces every other code point with the %XX form of its bytes.
     * '%' itself is escaped, so an already encoded "%20" turns into "%2520".
     */
    static String encodeBaseUrl(String url, String encodeFormat, boolean encodeSlashes) throws UnsupportedEncodingException
    {
        final StringBuilder buf = new StringBuilder();

        // Steps a whole code point, so a surrogate pair is encoded as one character.
        for (int i = 0, next; i < url.length(); i = next)
        {
            final char c = url.charAt(i);
            next = url.offsetByCodePoints(i, 1);

            // Only the first char of the code point is tested. A high surrogate falls into the
            // default case, so the whole pair is escaped. E.g. 'é' in UTF-8 gives "%C3%A9".
            if (requiresEncoding(c, encodeSlashes))
                buf.append(encodeCharacter(url.substring(i, next), encodeFormat));
            else
                buf.append(c);
        }

        return buf.toString();
    }

    //The unholy union of the "safe" charactes and the "optionally safe" /
    private static boolean requiresEncoding(final char c, final boolean encodeSlashes)
    {
        if (c >= 'a' && c <= 'z')
            return false;
        if (c >= 'A' && c <= 'Z')
            return false;
        if (c >= '0' && c <= '9')
            return false;
        if (c == '/')
            return encodeSlashes;
        switch (c)
        {
            case '-':
            case '_':
            case '.':
            case '~':
            case ':':
            case ',': return false;
            default: return true;
        }
    } 
    
    /**
     * Writes one uppercase %XX triple for each byte of the string in the given charset; an
     * unsupported charset name makes getBytes throw.
     */
    private static String encodeCharacter(final String c, final String encodeFormat) throws UnsupportedEncodingException
    {
        final StringBuilder bytes = new StringBuilder();
        byte[] byteArray = c.getBytes(encodeFormat);

        for (byte b : byteArray)
        {
            // Bytes are signed, so the shift sign-extends, and masking with 0xF keeps only the
            // four high bits. E.g. (byte)0xC3 is -61: -61 >> 4 is -4, and -4 & 0xF is 12, giving
            // 'c' and then 'C'; -61 & 0xF is 3.
            char high = Character.forDigit((b >> 4) & 0xF, 16);
            if (Character.isLetter(high))
                high -= TO_UPPER;
            char low = Character.forDigit(b & 0xF, 16);
            if (Character.isLetter(low))
                low -= TO_UPPER;
            
            bytes.append('%').append(high).append(low);
        }
        
        return bytes.toString();
    }

    /**
     * Unlike encodeBaseUrl, this escapes every code point, safe or not, so the result is made only
     * of %XX triples.
     */
    private static String encodeString(String str, String encodeFormat) throws UnsupportedEncodingException
    {
        final StringBuilder bytes = new StringBuilder();
        
        for (int i = 0, next; i < str.length(); i = next)
        {
            next = str.offsetByCodePoints(i, 1);
            bytes.append(encodeCharacter(str.substring(i, next), encodeFormat));
        }
        
        return bytes.toString();
    }

    static String decodeBaseUrl(String url)
    {
        try
        {
            return decodeBaseUrl(url, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            assert false : "We should be able to decode URLs using UTF-8";
            return url;
        }
    }

    /**
     * A fresh UrlDecoder is made for each call, since its scan position and run length are mutable
     * state.
     */
    static String decodeBaseUrl(String url, String decodeFormat) throws UnsupportedEncodingException
    {
        return new UrlDecoder(url, decodeFormat).decode();
    }

    /**
     * A single-use scanner over one string. decode advances iIndex and counts pending escapes in
     * iNumEncodedBytes; decodeEncodedBytes reads that run back from the text just before iIndex.
     */
    private static class UrlDecoder
    {
        private final String iEncodedUrl;
        private final String iCharset;
        private int iIndex = 0;
        /**
         * Length of the run of %XX triples that ends at iIndex and has not yet been turned into
         * text.
         */
        private int iNumEncodedBytes = 0;

        private UrlDecoder(String encodedUrl, String charset)
        {
            iEncodedUrl = encodedUrl;
            iCharset = charset;
        }

        /**
         * Copies plain characters, collects consecutive escapes, and decodes each run when a plain
         * character or the end interrupts it. A '%' not followed by two hex digits is kept
         * literally, and '+' is not turned into a space. Trace "a%C3%A9b": 'a' is copied, two
         * escapes move iIndex to 7 and the loop ends. The run then decodes to "é" and the tail "b"
         * is appended, giving "aéb".
         */
        private String decode() throws UnsupportedEncodingException
        {
            final int length = iEncodedUrl.length();
            // With fewer than three characters there is no room for an escape.
            if (length < 3)
                return iEncodedUrl;

            final StringBuilder result = new StringBuilder();

            // Stops once fewer than three characters remain, so isEncodedByte can safely read
            // iIndex + 2; the last one or two characters are copied after the loop.
            while (iIndex < length - 2)
            {
                if (isEncodedByte())
                {
                    iNumEncodedBytes++;
                    iIndex += 3;
                }
                else
                {
                    // The pending run must be flushed before the plain character is appended, to
                    // keep the output in order.
                    if (iNumEncodedBytes > 0)
                    {
                        decodeEncodedBytes(result);
                        iNumEncodedBytes = 0;
                    }
                    result.append(iEncodedUrl.charAt(iIndex++));
                }
            }

            // A run that reaches the end of the scan is flushed before the tail is copied.
            if (iNumEncodedBytes > 0)
            {
                decodeEncodedBytes(result);
            }

            result.append(iEncodedUrl.substring(iIndex));
            return result.toString();
        }

        private boolean isEncodedByte()
        {
            return iEncodedUrl.charAt(iIndex) == '%'
                    && isHexDigit(iEncodedUrl.charAt(iIndex + 1))
                    && isHexDigit(iEncodedUrl.charAt(iIndex + 2));
        }

        private static boolean isHexDigit(char c)
        {
            return Character.isDigit(c) || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
        }

        /**
         * The run's triples sit in the 3 * iNumEncodedBytes characters just before iIndex, and the
         * +1 skips each '%'. With iIndex 7 and two bytes, i = 2 reads from 2 ("C3") and i = 1
         * reads from 5 ("A9"). Byte sequences that are not valid in the charset become replacement
         * characters in the String.
         */
        private void decodeEncodedBytes(StringBuilder result) throws UnsupportedEncodingException
        {
            final byte[] bytes = new byte[iNumEncodedBytes];

            for (int i = iNumEncodedBytes; i > 0; i--)
            {
                final int startIndex = iIndex - 3 * i + 1;
                String hexNumber = iEncodedUrl.substring(startIndex, startIndex + 2);
                bytes[iNumEncodedBytes - i] = (byte)Integer.parseInt(hexNumber, 16);
            }

            result.append(new String(bytes, iCharset));
        }
    }

    /**
     * Matches each maximal run without '&' or '=', which is each name and each value. The
     * separators, and empty names or values, never match and pass through unchanged.
     */
    private static final Pattern QUERYSTRING_ENCODE_PATTERN = Pattern.compile("[^&=]+");
    
    /**
     * Each name and value is encoded with URLEncoder, which writes spaces as '+' and also escapes
     * '/', ':' and '?'.
     */
    static String encodeQueryString(String query, String encodeFormat) throws UnsupportedEncodingException
    {
        final Matcher m = QUERYSTRING_ENCODE_PATTERN.matcher(query);
        final StringBuffer result = new StringBuffer();
        while (m.find())
        {
            m.appendReplacement(result, Matcher.quoteReplacement(URLEncoder.encode(m.group(), encodeFormat)));
        }
        m.appendTail(result);
        return result.toString();
    }

    static String decodeQueryString(String query, String decodeFormat) throws UnsupportedEncodingException
    {
        final Matcher m = QUERYSTRING_ENCODE_PATTERN.matcher(query);
        final StringBuffer result = new StringBuffer();
        while (m.find())
        {
            // URLDecoder turns '+' into a space. The decoded text may contain '$' or a backslash,
            // which appendReplacement would treat as group references or escapes, hence
            // quoteReplacement.
            m.appendReplacement(result, Matcher.quoteReplacement(URLDecoder.decode(m.group(), decodeFormat)));
        }
        m.appendTail(result);
        return result.toString();
    }

    /**
     * True only when some raw character must be escaped. A URL with both escapes and such a
     * character counts as needing encoding, not decoding.
     */
    public static boolean needsEncoding(String url)
    {
        EncodingStatus status = checkUrlForEncoding(url);

        return status == EncodingStatus.NEEDS_ENCODING;
    }
    
    public static boolean needsDecoding(String url)
    {
        EncodingStatus status = checkUrlForEncoding(url);
        return status == EncodingStatus.NEEDS_DECODING;
    }
    
    /**
     * The base part is scanned with '+' taken literally, and the query with '+' as an escaped
     * space. Any NEEDS_ENCODING result wins, then any NEEDS_DECODING. E.g. "a%20b?q=x+y" is
     * NEEDS_DECODING, while "a b?q=%41" is NEEDS_ENCODING.
     */
    private static EncodingStatus checkUrlForEncoding(String url)
    {
        if(url == null || url.length() == 0)
            return EncodingStatus.OK;

        final int questionIndex = url.indexOf('?');
        EncodingStatus status;
        
        if (questionIndex > -1)
        {
            String baseUrl = url.substring(0, questionIndex);
            String query = url.substring(questionIndex + 1);
            
            status = checkUrlPartForEncoding(baseUrl, false);
            if (status == EncodingStatus.NEEDS_ENCODING)
                return status;
            
            EncodingStatus queryStatus = checkQueryStringForEncoding(query);
            if (queryStatus == EncodingStatus.NEEDS_ENCODING)
                return queryStatus;
            
            if (status == EncodingStatus.NEEDS_DECODING ||
                queryStatus == EncodingStatus.NEEDS_DECODING)
                return EncodingStatus.NEEDS_DECODING;
            else
                return EncodingStatus.OK;
        }
        else
        {
            status = checkUrlPartForEncoding(url, false);
        }
        
        return status;
    }
    
    /**
     * Returns NEEDS_ENCODING at the first '%' not followed by two hex digits, at a space, or at a
     * char of 128 or above. Otherwise it returns NEEDS_DECODING if an escape (or, with checkPlus,
     * a '+') was seen. Any other character leaves the status as it is.
     */
    private static EncodingStatus checkUrlPartForEncoding(final String url, final boolean checkPlus)
    {
        EncodingStatus status = EncodingStatus.OK;
        for (int i = 0; i < url.length(); i++)
        {
            final char c = url.charAt(i);
            if (c == '%')
            {
                if (isEscapedCharacter(url, i))
                {
                    status = EncodingStatus.NEEDS_DECODING;
                    // Skips the two hex digits so they are not looked at again.
                    i += 2;
                }
                else
                    return EncodingStatus.NEEDS_ENCODING;
            }
            else if (checkPlus && c == '+')
            {
                status = EncodingStatus.NEEDS_DECODING;
            }
            else if (c >= 128 || c == ' ')
            {
                //This could be handled, but it would be considere malformed to have "raw"
                //high order bytes in the URL.
                return EncodingStatus.NEEDS_ENCODING;
            }
        }
        
        return status;
    }
    
    /**
     * Checks each name and value separately. The first one needing encoding decides, and an OK
     * token keeps whatever status earlier tokens set.
     */
    private static EncodingStatus checkQueryStringForEncoding(String query)
    {
        EncodingStatus status = EncodingStatus.OK;
        Matcher m = QUERYSTRING_ENCODE_PATTERN.matcher(query);
        while(m.find())
        {
            switch (checkUrlPartForEncoding(m.group(), true))
            {
                case NEEDS_ENCODING: return EncodingStatus.NEEDS_ENCODING;
                case NEEDS_DECODING: status = EncodingStatus.NEEDS_DECODING;
            }
        }
        return status;
    }
    
    /**
     * Needs two characters after the '%'; e.g. "ab%4" at index 2 is too short and gives false.
     */
    private static boolean isEscapedCharacter(String url, int index)
    {
        if (url.length() < index + 3)
            return false;
        
        return url.substring(index + 1, index + 3).matches("[0-9A-Fa-f]{2}");
    }   
    
    /**
     * Changes the encoding of an already encoded string from one encoding to another.
     * This can cause a lot of problems and should be avoided. Use encodeUrl and
     * decodeUrl where possible.
     * @param url The string
     * @param sourceEncoding The encoding of the string
     * @param targetEncoding The encoding of the result
     * @return The string encoded according to the target encoding.
     */
    public static String changeUrlEncoding(String url, final String sourceEncoding,
            final String targetEncoding)
    {
        // Each maximal run of escapes is decoded as a whole in the source charset, so multi-byte
        // sequences stay together. Every resulting code point is then escaped again in the target
        // charset, and text between runs is kept. E.g. "%E9" from ISO-8859-1 to UTF-8 yields
        // "%C3%A9".
        Matcher m = Pattern.compile("(%[0-9A-Fa-f]{2})+").matcher(url);
        StringBuffer result = new StringBuffer();

        try
        {
            while (m.find())
            {
                String value = m.group();
                value = decodeBaseUrl(value, sourceEncoding);
                value = encodeString(value, targetEncoding);
                m.appendReplacement(result, Matcher.quoteReplacement(value));
            }
            m.appendTail(result);

            return result.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            // If the source or the target encoding is invalid: No change.
            return url;
        }
    }
}
