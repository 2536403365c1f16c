/*
 * Keeps the inherited space-edit behaviour but restricts its execute entry point to GET requests,
 * delegating unchanged to the superclass.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.spaces.actions.EditSpaceAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

@AnonymousSiteAccess
public class APCEditSpaceAction extends EditSpaceAction {

	@Override
	@PermittedMethods(HttpMethod.GET)
	public String execute() throws Exception {
		return super.execute();
	}

}
