package com.mathworks.html;

/**
 * Lets the caller rewrite resource references while a page is saved.
 */
public interface ResourceReferenceHandler
{
    /**
     * Called for each resource reference exported during the page save operation.
     * @param newValue The value that is to be exported.
     * @param originalValue The original value that pointed to the resource.
     * @return The value to use when saving the page.
     */
    String handleReferences(String newValue, String originalValue);
}
