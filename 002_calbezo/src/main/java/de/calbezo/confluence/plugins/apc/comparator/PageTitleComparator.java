package de.calbezo.confluence.plugins.apc.comparator;

import com.atlassian.confluence.pages.NaturalStringComparator;
import com.atlassian.confluence.pages.Page;

import java.util.Comparator;

/**
 * Compares pages by the natural ordering of the title strings. This handles sequences of digits (to support numeric
 * titles, and hierarchical integer titles).
 */
public class PageTitleComparator implements Comparator<Page> {

	private final static NaturalStringComparator NATURAL_COMPARATOR = new NaturalStringComparator();

	@Override
	public int compare(final Page firstPage, final Page secondPage) {
		// A null page throws NullPointerException. Digit runs compare by value, so "Page 2" sorts
		// before "Page 10".
		return NATURAL_COMPARATOR.compare(firstPage.getTitle(), secondPage.getTitle());
	}
}
