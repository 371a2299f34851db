/*
 * Configures the OpenAPI documentation and Swagger UI for the REST API in a Spring Web MVC
 * application. The class annotations carry all the content: an info block whose long Markdown
 * description becomes the front page of the generated specification, a global HTTP Basic security
 * requirement, and a scheme of the same name. @ComponentScan brings in the controllers from the
 * package of EcoDMSRestController and its sub-packages, and springdoc inspects them to build the
 * specification, while @Import registers springdoc's own configuration beans. The class body only
 * logs when the context destroys the bean.
 */
package de.bririrex.ecodms.web.service.swagger;

import de.bririrex.ecodms.web.service.api.rest.controller.v1.EcoDMSRestController;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.security.SecurityScheme;

import jakarta.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springdoc.core.configuration.SpringDocConfiguration;
import org.springdoc.core.properties.SpringDocConfigProperties;
import org.springdoc.core.properties.SwaggerUiConfigProperties;
import org.springdoc.core.properties.SwaggerUiOAuthProperties;
import org.springdoc.webmvc.core.configuration.MultipleOpenApiSupportConfiguration;
import org.springdoc.webmvc.core.configuration.SpringDocWebMvcConfiguration;
import org.springdoc.webmvc.ui.SwaggerConfig;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@OpenAPIDefinition(
		info = @Info(
				title = "ecoDMS API", version = "26.01", description = """
						# Introduction\s
						The ecoDMS API is intended for developers. It allows you to connect all third-party systems \
						such as CRM software, inventory management systems and much more. Use the interface to connect \
						with the base functions of ecoDMS Server, such as archiving, classification, or downloading. \
						The individual functions are called via the REST web services. Each function thus has a unique \
						address expressed in form of a URL and which can be used, among others, in web browsers.

						If, for example, you want to download a document with the ID=5 from ecoDMS, use the command
						``` /document/5 ```
						where  '/document' is the REST call of the function and '5' is the input parameter that is \
						interpreted as Document ID=5.

						### Base URL
						``` http://[hostname]:[port]/api/[REST-Command] ```

						### Accept-Header
						Generally, all methods return a response in ``` application/json ``` format for all \
						``` 201 (HttpStatus.OK) ``` status codes.\s

						If the Accept-Header ``` */* ``` is used, all ``` 404 (HttpStatus.NOT_FOUND) ``` and \
						``` 401 (HttpStatus.UNAUTHORIZED) ``` responses are in ``` text/html ``` format.\s

						To use the format ``` application/json ``` for almost all response types, the Accept-Header \
						``` application/json ``` should be defined.\s

						**See exemptions below!**

						#### Exemptions
						The Accept-Header ``` */* ``` must be used for the following methods:
						##### ``` 201 ``` response format: ``` application/octet-stream ```
						- [/api/document/{docId}](#/eco-dms-rest-controller/document)
						- [/api/document/{docId}/{clDocId}](#/eco-dms-rest-controller/document_classifyId)
						- [/api/document/{docId}/version/{version}](#/eco-dms-rest-controller/document_version)
						- [/api/document/{docId}/{clDocId}/version/{version}](#/eco-dms-rest-controller/document_classifyId_version)

						##### ``` 201 ``` response format: ``` image/jpeg ```
						- [/api/thumbnail/{docId}/page/{pageNr}/height/{height}](#/eco-dms-rest-controller/thumbnail)
						- [/api/thumbnail/{docId}/page/{pageNr}/height/{height}/version/{version}](#/eco-dms-rest-controller/thumbnail_version)

						**Mind that 404 and 401 responses are in ``` text/html ``` format for these methods!**


						### Please note
						ecoDMS API REST Service only supports UTF-8 coding. This means that before you call any REST \
						function, you must ensure that the HTTP request is coded in UTF-8.

						**Also note** that all query parameters must be properly URI encoded! For example, the URI encoding \
						for the symbol ``` + ``` is ``` %2B ```.


						To check, if the service is running, the [/api/test](#/eco-dms-rest-controller/test) \
						function can be called.

						The API REST service of ecoDMS uses HTTP Basic authentication according to RFC 2617.

						1. The first step when logging in is to connect to ecoDMS Server. To do so, call the REST function \
						[/api/connect/{archiveName}](#/eco-dms-rest-controller/connect) (GET).
						If the API key was activated, the REST function [/api/connect/{archiveName}](#/eco-dms-rest-controller/connectMfa) \
						(POST) with the corresponding request parameters must be called.
						You must select an existing ecoDMS-Archive. As input parameter of this function, enter the ID number \
						of the archive. To get the correct archive ID, [/api/archives](#/eco-dms-rest-controller/archives) \
						can be called beforehand. The key (archive ID) of the returned map is used for the connect call.

						2. As soon as the connection with an ecoDMS-Archive has been established, check the validity of the \
						ecoDMS user credentials (user name and password). You can do this by sending the Base64-coded \
						authentication pattern in the header of the HTTP request to the ecoDMS API REST Service. To do so, \
						any REST function that requires authentication can be called (e.g. [/api/status](#/eco-dms-rest-controller/status)).

						3. The HTTP response also contains cookie information, which is saved locally by the client and is \
						transmitted for any further transactions in the HTTP request header.


						### Additional Information
						* To work with the ecoDMS API, you need so-called API connects.
						* 1 API connect = 1 monthly upload or download via the ecoDMS API
						* The number of available API connects is reset with the first upload or download in a new month.
						* More information about the license model can be found [here](https://links.vendor.example/license).

						*If additional API Connects have been added via the [website](https://links.vendor.example/connects), \
						the ecoDMS server service and the API service (in the ecoDMS settings) must be restarted.*

						*If ecoDMS is installed via docker, the ecoDMS container and the API service (in the ecoDMS settings) \
						have to be restarted.*

						*If permission are changed for a user, the API service has to be restarted in order for the \
						permissions to take effect.*



						#### API functions, that do not need authentication
						* [/api/test](#/eco-dms-rest-controller/test)
						* [/api/archives](#/eco-dms-rest-controller/archives)
						* [/api/licenseInfo](#/eco-dms-rest-controller/licenseInfo)

						#### API functions only for admin users (role ecoSIMSAdmin)
						* [/api/startDebug](#/eco-dms-rest-controller/startDebug)
						* [/api/startDebug/{apiKey}](#/eco-dms-rest-controller/startDebugApiKey)
						* [/api/stopDebug](#/eco-dms-rest-controller/stopDebug)

						*All other API functions can be called by all users, the results depend on the corresponding user rights.*



						### API properties
						#### Upload size
						The default upload size for ecoDMS API REST Service is limited to 10 MB per file. You can adjust \
						the upload size on ecoDMS Server if required.

						1. Stop the ecoDMS service. *)
						2. Open the file "ecodms.properties" in the server installation path. **)
						3. Add the following lines in the file (100 MB allowed for one file in this example - 100 * 1024 * 1024 bytes):

							```  rest.api.maxUploadSize=-1 ```

							```  rest.api.maxUploadSizePerFile=104857600 ```

							**Please do NOT change the other values in the file!**
						4. Save this file to the same path.
						5. Start the ecoDMS service. ***)


						#### Search timeout
						Depending on the server configuration, the search timeout can be adjusted (30 seconds is default).

						1. Stop the ecoDMS service. *)
						2. Open the file "ecodms.properties" in the server installation path. **)
						3. Add the following line in the file (search timeout of 1 minute):

							```  ecoClassify.searchTimeoutSeconds=60```

							**Please do NOT change the other values in the file!**
						4. Save this file to the same path.
						5. Start the ecoDMS service. ***)


						#### Windows
						* *) Open the Windows Services Manager and stop the "ecoDMS Server XX" service.

						* **) Installation path: ``` C:\\Program Files (x86)\\ecoDMS GmbH\\ecoDMS Server\\ ``` or ``` C:\\Program Files\\ecoDMS GmbH\\ecoDMS Server\\  ```

						* ***) Open the Windows Services Manager and start the "ecoDMS Server XX" service.

						#### Linux / Docker
						* *) As root, execute the command ``` stop service ecodms ``` in the terminal.

						* **) Installation path: ```  /opt/ecodms/ecodmsserver/ ```

						* ***) As root, execute the command ``` start service ecodms ``` in the terminal.

						"""
		),
		security = { @SecurityRequirement(name = "basicAuth")}
)
@SecurityScheme(name = "basicAuth", type = SecuritySchemeType.HTTP, scheme = "basic" )
@Configuration
@EnableWebMvc
@ComponentScan(basePackageClasses = EcoDMSRestController.class)
@Import({
		// The component scan covers only the controller package, so it does not find springdoc's
		// configuration classes in the org.springdoc packages, and they are registered here
		// instead. The core and Web MVC configurations build and serve the OpenAPI document,
		// SwaggerConfig serves the UI, and the three properties classes hold the springdoc and
		// Swagger UI settings that those beans read.
		SpringDocConfiguration.class,
		SpringDocWebMvcConfiguration.class,
		SwaggerConfig.class,
		SwaggerUiConfigProperties.class,
		SwaggerUiOAuthProperties.class,
		SpringDocConfigProperties.class,
		MultipleOpenApiSupportConfiguration.class
})
public class MySwaggerConfig implements WebMvcConfigurer {
	// A single logger, created once when the class loads and shared with any subclass because it
	// is static and protected.
	protected static Logger logger = LoggerFactory.getLogger(MySwaggerConfig.class);

	// Spring calls this once when the application context closes and destroys this configuration
	// bean. Package-private visibility is enough because the container invokes it reflectively. It
	// takes no parameters and returns void, as @PreDestroy requires.
	@PreDestroy
	void onDestroy() {
		// Logged at debug level, so the message appears only when the logging backend enables
		// debug output for this logger. It has no other effect on shutdown.
		logger.debug("Destroying swagger config.");
	}
}
