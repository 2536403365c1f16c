/*
 * Pairs a numeric cell id with that cell's wiki markup; id 0 marks the single cell of content
 * without layout.
 */
package de.calbezo.confluence.plugins.apc.util;

public class LayoutCell
{
    private final int id;

    private String wikiMarkup;

    public LayoutCell(int id, String wikiMarkup) {
        this.id = id;
        this.wikiMarkup = wikiMarkup;
    }
    public String getWikiMarkup()
    {
        return wikiMarkup;
    }

    public int getId() {
        return id;
    }
}
