/*
 * Renders the recently-content list as a block macro through a Velocity template. The
 * ConversionContext entry point delegates to the RenderContext one, wrapping any MacroException in
 * a MacroExecutionException, so both rendering paths share one implementation. That implementation
 * checks the license and reads the searchBlogPosts flag. It then fetches the newest items through
 * RecentlyContentSearcher and passes them, together with the flag, to the template.
 */
package de.calbezo.confluence.plugins.apc.macro.recentlyupdated;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;

import de.calbezo.confluence.plugins.apc.license.APCLicenseService;
import de.calbezo.confluence.plugins.apc.macro.recentlycontent.search.RecentlyContentSearcher;

import java.util.Map;

public class RecentlyContentMacro extends BaseMacro implements Macro {

    private final RecentlyContentSearcher recentlyContentSearcher;
    private final APCLicenseService apcLicenseService;
    private final VelocityHelperService velocityHelperService;

    public RecentlyContentMacro(RecentlyContentSearcher recentlyContentSearcher, APCLicenseService apcLicenseService, VelocityHelperService velocityHelperService) {
        this.recentlyContentSearcher = recentlyContentSearcher;
        this.apcLicenseService = apcLicenseService;
        this.velocityHelperService = velocityHelperService;
    }

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        try {
            // A null ConversionContext is passed on as a null RenderContext instead of being
            // rejected, since the delegate never reads it.
            return execute(parameters, body, conversionContext != null ? conversionContext.getRenderContext() : null);
        } catch (MacroException e) {
            // The message and cause are kept, so the original text, such as the invalid-license
            // message, survives the conversion.
            throw new MacroExecutionException(e.getMessage(), e);
        }
    }

    @Override
    public String execute(Map parameter, String body, RenderContext renderContext) throws MacroException {
        if (!apcLicenseService.isValidLicense()) {
            throw new MacroException(GeneralUtil.getI18n().getText("de.calbezo.confluence.plugins.apc.license.invalid"));
        }

        // parseBoolean yields true only for "true" in any case; a missing parameter (null) or any
        // other value, such as "yes", searches pages.
        boolean searchBlogPosts = Boolean.parseBoolean((String) parameter.get("searchBlogPosts"));

        Map<String, Object> contextMap = MacroUtils.defaultVelocityContext();
        // A search failure arrives here as a RuntimeException from the searcher and is not
        // converted to a MacroException.
        contextMap.put("recentlyContent", recentlyContentSearcher.findRecentlyContent(searchBlogPosts));
        contextMap.put("searchBlogPosts", searchBlogPosts);

        // The template receives both the item list and the flag, so it can tell pages from blog
        // posts.
        return velocityHelperService.getRenderedTemplate("/vm/macro/recentlycontent/recentlycontent.vm", contextMap);
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }

    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.NO_RENDER;
    }

    @Override
    public boolean hasBody() {
        return false;
    }

}
