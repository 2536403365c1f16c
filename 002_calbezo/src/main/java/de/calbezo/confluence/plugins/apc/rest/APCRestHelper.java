/*
 * Exposes a JSON REST resource that returns the page tree for a page id. getPageTree parses the
 * path segment as a long, loads the page and leaves tree building to APCHelper. It maps each
 * outcome to an HTTP status: 200, 404 or 400.
 */
package de.calbezo.confluence.plugins.apc.rest;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;

import de.calbezo.confluence.plugins.apc.entity.PageEntity;
import de.calbezo.confluence.plugins.apc.util.APCHelper;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/")
@Produces("application/json")
public class APCRestHelper {

    private final PageManager pageManager;
    private final APCHelper apcHelper;

    public APCRestHelper(PageManager pageManager, APCHelper apcHelper) {

        this.pageManager = pageManager;
        this.apcHelper = apcHelper;
    }

    @GET
    @Path("pageTree/{pageId}")
    public Response getPageTree(
            @PathParam("pageId") String pageIdString
    ) {
        try {
            // Non-numeric or out-of-range ids, such as "abc", throw NumberFormatException and end
            // in 400; a valid id with no page ends in 404.
            long pageId = Long.parseLong(pageIdString);

            Page page = pageManager.getPage(pageId);

            if (page != null) {
                List<PageEntity> pageTree = apcHelper.getPageTree(page);
                return Response.status(200).entity(pageTree).build();
            }
            // The error text is wrapped in double quotes so the body reads as a JSON string,
            // matching the declared media type.
            return Response.status(404).entity("\"" + "Could not find page with id: " + pageIdString + "\"").build();
        } catch (NumberFormatException ex) {
            return Response.status(400).entity("\"" + "Cannot parse id. Wrong page id string provided: " + pageIdString + "\"").build();
        }
    }

}
