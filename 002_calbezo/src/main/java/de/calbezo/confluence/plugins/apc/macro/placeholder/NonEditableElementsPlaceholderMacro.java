/*
 * Provides a bodyless inline macro that renders one fixed localized message, whatever parameters
 * it gets. It implements both the Macro interface, which takes a ConversionContext, and the older
 * BaseMacro API, which takes a RenderContext. Both execute methods return the same text, so the
 * output does not depend on which renderer invokes the macro.
 */
package de.calbezo.confluence.plugins.apc.macro.placeholder;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Map;

public class NonEditableElementsPlaceholderMacro extends BaseMacro implements Macro {
    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        return GeneralUtil.getI18n().getText("de.calbezo.confluence.plugins.apc.messages.uneditable.macro.message");
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.INLINE;
    }

    @Override
    public boolean hasBody() {
        return false;
    }

    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.ALL;
    }


    /**
     * The raw parameter map and the RenderContext are ignored; this entry point returns the same
     * message key's text as the ConversionContext variant.
     */
    @Override
    public String execute(Map map, String body, RenderContext renderContext) throws MacroException {
        return GeneralUtil.getI18n().getText("de.calbezo.confluence.plugins.apc.messages.uneditable.macro.message");
    }
}
