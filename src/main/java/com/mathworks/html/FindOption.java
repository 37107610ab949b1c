package com.mathworks.html;

/**
 * Options for a text search in page content.
 */
public enum FindOption
{
    /**
     Searches from the location of the current selection backward through the content.
     */
    SEARCH_BACKWARDS,

    /**
     Searches in a case-sensitive manner.
     */
    MATCH_CASE,

    /**
     Matches whole words only.
     */
    WHOLE_WORDS,

    /**
     Restart search from beginning (or end, if searching backwards) of content.
     */
    WRAP_AROUND,
}
