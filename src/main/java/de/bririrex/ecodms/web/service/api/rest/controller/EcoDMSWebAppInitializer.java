/*
 * At container startup, loads the global XML Spring configuration into a short-lived context only
 * to read the upload limits. It then sets multipart settings on each of the two API servlets that
 * is registered. Try-with-resources closes the temporary context once the limits are copied. Any
 * failure is logged and swallowed, so startup goes on without these settings.
 */
package de.bririrex.ecodms.web.service.api.rest.controller;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRegistration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.support.XmlWebApplicationContext;

public class EcoDMSWebAppInitializer implements WebApplicationInitializer {

	protected static Logger logger = LoggerFactory.getLogger(EcoDMSWebAppInitializer.class);

	@Override
	public void onStartup(ServletContext servletContext) throws ServletException {
		// Refresh has to come after the config location and servlet context are set, because the
		// WEB-INF path is resolved against the servlet context.
		try (var tempContext = new XmlWebApplicationContext()) {
			tempContext.setConfigLocation("WEB-INF/global-config.xml");
			tempContext.setServletContext(servletContext);
			tempContext.refresh();

			EcoDMSFileUploadConfiguration fileUploadConfig = tempContext
					.getBean(EcoDMSFileUploadConfiguration.class);

			// Uploaded parts above the size threshold are written to the JVM temp directory.
			String tmpDir = System.getProperty("java.io.tmpdir");
			// The lookup by name returns null when no servlet of that name is declared, so each
			// servlet is configured only if present. The cast is needed because
			// getServletRegistration returns the non-dynamic interface.
			ServletRegistration.Dynamic apiRegistration = (ServletRegistration.Dynamic) servletContext.getServletRegistration("ecoDMS Api Service");
			if (apiRegistration != null) {
				apiRegistration.setMultipartConfig(new MultipartConfigElement(tmpDir,
						fileUploadConfig.getMaxUploadSizePerFile(), fileUploadConfig.getMaxUploadSize(),
						fileUploadConfig.getMaxUploadSizeThreshold()));
			}
			// V2 uses its own size pair but the same threshold as the first servlet.
			ServletRegistration.Dynamic apiV2Registration = (ServletRegistration.Dynamic) servletContext.getServletRegistration("ecoDMS Api Service V2");
			if (apiV2Registration != null) {
				apiV2Registration.setMultipartConfig(new MultipartConfigElement(tmpDir,
						fileUploadConfig.getMaxUploadSizePerFileV2(), fileUploadConfig.getMaxUploadSizeV2(),
						fileUploadConfig.getMaxUploadSizeThreshold()));
			}

		} catch (Exception e) {
			logger.error("Failed to configure MultipartConfig", e);
		}
	}
}
