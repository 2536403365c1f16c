// Stand-in for the host's API (Confluence is not available here): a label as it is shown. Only the members this project calls.
package com.atlassian.confluence.labels;

public interface DisplayableLabel {

    String getName();
}
