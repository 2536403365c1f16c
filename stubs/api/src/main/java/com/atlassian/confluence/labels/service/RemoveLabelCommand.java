// Stand-in for the host's API (Confluence is not available here): a prepared "remove this label from this content" request; check it, then run it. Only the members this project calls.
package com.atlassian.confluence.labels.service;

import com.atlassian.confluence.core.service.ServiceCommand;

public interface RemoveLabelCommand extends ServiceCommand {
}
