/*
 * Defines a macro that passes its plain-text body through unchanged as inline output, but only
 * while the license service reports a valid license. Otherwise rendering fails with a localized
 * invalid-license message.
 */
package de.calbezo.confluence.plugins.apc.macro.page;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.util.GeneralUtil;

import de.calbezo.confluence.plugins.apc.license.APCLicenseService;

import java.util.Map;

public class AccessibilityTemplateMacro implements Macro {
    public static final String NAME = "accessibilitytemplate";

    private final APCLicenseService apcLicenseService;

    public AccessibilityTemplateMacro(APCLicenseService apcLicenseService) {
        this.apcLicenseService = apcLicenseService;
    }

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        // The license check comes before the return, so an unlicensed installation never gets the
        // body back, only the exception.
        if (!apcLicenseService.isValidLicense()) {
            throw new MacroExecutionException(GeneralUtil.getI18n().getText("de.calbezo.confluence.plugins.apc.license.invalid"));
        }

        return body;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.PLAIN_TEXT;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.INLINE;
    }


}
