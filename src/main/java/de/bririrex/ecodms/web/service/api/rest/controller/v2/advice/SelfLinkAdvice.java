/*
 * Runs on each response body a controller writes. When the body is a SuccessResponse, it fills in
 * the self link with the request URL as the client sees it, rebuilt from any Forwarded or
 * X-Forwarded headers. Other bodies pass through unchanged.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.advice;

import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;

import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;
import org.springframework.web.util.ForwardedHeaderUtils;

@RestControllerAdvice
public class SelfLinkAdvice implements ResponseBodyAdvice<Object> {

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Handlers declare ResponseEntity<?>, so the body itself is checked in beforeBodyWrite.
        return true;
    }

    @Override
    public Object beforeBodyWrite(
            Object body,
            MethodParameter returnType,
            MediaType selectedContentType,
            Class<? extends HttpMessageConverter<?>> selectedConverterType,
            ServerHttpRequest request,
            ServerHttpResponse response) {

        // The pattern match both filters and casts, and a null body also falls through here.
        if (!(body instanceof SuccessResponse<?> successResponse)) {
            return body;
        }
        String self = ForwardedHeaderUtils
                .adaptFromForwardedHeaders(
                        request.getURI(),
                        request.getHeaders()
                )
                .replaceQueryParam("isInternalProxy") // as in SuccessResponse.of
                .build()
                .toUriString();

        // Changes the response object in place before the converter serialises it.
        successResponse.getLinks().setSelf(self);

        return successResponse;
    }

}
