/*
 * Opening and closing highlight markers, as API tokens and as HTML strong tags.
 */
package de.calbezo.confluence.plugins.apc.action.ImportedClasses;

class ImportedSearchResultHighlights
{
    static final String[] API_HIGHLIGHT = new String[]{"@@@hl@@@", "@@@endhl@@@"};
    static final String[] HTML_HIGHLIGHT = new String[]{"<strong>", "</strong>"};
}
