/*
 * Holds page content split into layout cells, in one of two forms: a list of cells plus a
 * storage-format string with placeholders, or a single cell of wiki markup. Instances come only
 * from the two static factories, and hasLayout tells the forms apart by whether the placeholder
 * string is set.
 */
package de.calbezo.confluence.plugins.apc.util;

import java.util.ArrayList;
import java.util.List;

public class ContentRepresentation
{

    private final List<LayoutCell> layoutCells = new ArrayList<>();

    private String storageFormatWithPlaceholders;

    private ContentRepresentation()
    {
    }

    /**
     * Copies the given cells into this object's own list, so later changes to the caller's list
     * don't show here. Passing a null format makes hasLayout return false.
     */
    public static ContentRepresentation createWithLayout(List<LayoutCell> layoutCells,
        String storageFormatWithPlaceholders)
    {
        ContentRepresentation contentRepresentation = new ContentRepresentation();
        contentRepresentation.layoutCells.addAll(layoutCells);
        contentRepresentation.storageFormatWithPlaceholders = storageFormatWithPlaceholders;
        return contentRepresentation;
    }

    public static ContentRepresentation createWithoutLayout(String wikiMarkup)
    {
        ContentRepresentation contentRepresentation = new ContentRepresentation();
        contentRepresentation.layoutCells.add(new LayoutCell(NO_LAYOUT_CELL_ID, wikiMarkup));
        return contentRepresentation;
    }

    public List<LayoutCell> getLayoutCells()
    {
        return layoutCells;
    }

    public String getStorageFormatWithPlaceholders()
    {
        return storageFormatWithPlaceholders;
    }

    public boolean hasLayout()
    {
        return storageFormatWithPlaceholders != null;
    }

    private static final int NO_LAYOUT_CELL_ID = 0;
}
