package com.mathworks.html;

import java.util.List;
import java.util.Map;

/**
 * A Url which supports the createModifiedCopy operation. In general, a Url can contain a lot of state information;
 * for example, a query parameter list can contain any arbitrary mapping of values.
 * In creating a URL via a UrlBuilder, it is often convenient to have the ability to return a new Url which contains convenient
 * information--e.g. "give me this Url with only these parameters"--as long as all existing data is preserved.
 * CloneableUrl behaves like a normal {@link Url}, except it does this work for the hypothetical caller.
 * Only do this for very specific, well-defined cases when it helps you out.
 * @param <T> The class to enforce.
 */
public abstract class CloneableUrl<T extends Url> extends Url {
    /**
     * Package-private, so only classes in this package can subclass it.
     */
    CloneableUrl(Map<String, List<String>> parameters, String ref) {
        super(parameters, ref);
    }

    /**
     * Create a modified version of this Url with the specified parameters and reference component.
     * The query string will have all existing parameters preserved, plus the new parameters.
     * The reference component will replace the existing fragment, if any.
     * <br/>
     * The structure of the URL will otherwise be preserved.
     * @param parameters The parameters you wish to add.
     * @param ref The reference component of the Url to add.
     * @return A new Url representing the concatenation of this Url, the passed in parameters,
     * and the reference component.
     */
    protected abstract T createModifiedCopy(Map<String, List<String>> parameters, String ref);

    /**
     * Create a new URL by appending the paths specified.
     * @param paths The paths to append.
     * @return A new Url representing the concatenation of this Url and the paths specified.
     */
    abstract protected CloneableUrl<T> append(String... paths);

    /**
     * Returns a UrlBuilder which can be used to efficiently build a URL.
     * @return A UrlBuilder from this Url.
     */
    @Override
    public abstract UrlBuilder<T> toUrlBuilder();
}
