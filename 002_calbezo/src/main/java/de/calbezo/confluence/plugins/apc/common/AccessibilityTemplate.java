/*
 * Immutable serializable value holding a template's id, title, body and its labels flattened into
 * one delimited string at construction, so the label objects themselves are not kept.
 */
package de.calbezo.confluence.plugins.apc.common;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.util.LabelUtil;

import java.io.Serializable;
import java.util.List;

public class AccessibilityTemplate implements Serializable {

	private static final long serialVersionUID = 8916553828477901648L;
	private final long id;
	private final String title;
	private final String body;
	private final String labelsString;

	public AccessibilityTemplate(final long id, final String title, final String body, final List<Label> labels) {
		this.id = id;
		this.title = title;
		this.body = body;
		// A null label list yields an empty labels string rather than null, so getLabelsString
		// never returns null.
		if (labels != null) {
			this.labelsString = LabelUtil.convertToDelimitedString(labels);
		} else {
			this.labelsString = "";
		}

	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getLabelsString() {
		return labelsString;
	}
}
