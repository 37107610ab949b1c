package com.mathworks.html;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Represents a Url which is a custom protocol. The most significant
 * part of this class is the command, a string that contains everything
 * after the protocol for this Url.
 */
public class CustomProtocolUrl extends CloneableUrl<CustomProtocolUrl> {
    
    private final String fProtocol;
    /**
     * The separator written between "protocol:" and the command, for example "//"; the
     * package-private constructors let it be something else.
     */
    private final String fSlashes;
    private final String fCommand;
    
    /**
     * Creates a URL for the given protocol with the given command.
     * Note that this Url is not validated.
     * @param protocol the protocol for this URL, e.g. "matlab" for "matlab:someCommand;"
     * @param command the command for this URL, e.g. "someCommand()" for "matlab:someCommand();"
     */
    public CustomProtocolUrl(String protocol, String command) {
        this(protocol, command, Collections.<String, List<String>>emptyMap(), null);
    }
    
    /**
     * Creates a URL for the given protocol with the given command.
     * Note that this Url is not validated.
     * @param protocol the protocol for this URL, e.g. "matlab" for "matlab:someCommand;"
     * @param command the command for this URL, e.g. "someCommand()" for "matlab:someCommand();"
     */
    public CustomProtocolUrl(String protocol, String command, Map<String, List<String>> parameters, String anchor) {
        this(protocol, "//", command, parameters, anchor);
    }

    CustomProtocolUrl(String protocol, String slashes, String command) {
        this(protocol, slashes, command, Collections.<String, List<String>>emptyMap(), null);
    }
    
    CustomProtocolUrl(String protocol, String slashes, String command, Map<String, List<String>> parameters, String anchor) {
        super(parameters, anchor);
        fProtocol = protocol;
        fSlashes = slashes;
        fCommand = command;
    }

    public String getCommand() {
        return fCommand;
    }

    @Override
    public UrlType getType() {
        return UrlType.CUSTOM_PROTOCOL;
    }

    @Override
    public String getProtocol() {
        return fProtocol;
    }

    @Override
    public String getBaseUrl() {
        // Only the command is encoded; the protocol and separator are written as they are.
        return String.format("%s:%s%s", fProtocol, fSlashes, EncodingUtils.encodeBaseUrl(fCommand, true));
    }
    
    @Override
    public void accept(UrlVisitor visitor) {
        visitor.visitCustomProtocolUrl(this);
    }

    @Override
    protected CloneableUrl<CustomProtocolUrl> append(String... urlPieces) {
        // Pieces are added straight onto the command with no separator, and the parameters and
        // target are carried over.
        StringBuilder newCommand = new StringBuilder(fCommand);
        for (String piece : urlPieces)
            newCommand.append(piece);
        return new CustomProtocolUrl(fProtocol, fSlashes, newCommand.toString(), getParameters(), getTarget());
    }

    @Override
    protected CustomProtocolUrl createModifiedCopy(Map<String, List<String>> params, String target) {
        return new CustomProtocolUrl(fProtocol, fSlashes, fCommand, params, target);
    }
    
    @Override
    public UrlBuilder<CustomProtocolUrl> toUrlBuilder() {
        return new UrlBuilder<CustomProtocolUrl>(this);
    }
    
    @Override
    protected Object[] getBaseUrlComparisonItems() {
        // Only the command is compared, so two URLs that differ only in protocol or separator
        // compare equal here.
        return new Object[] {fCommand};
    }
}
