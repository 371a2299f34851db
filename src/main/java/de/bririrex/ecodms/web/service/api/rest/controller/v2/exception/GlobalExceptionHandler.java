/*
 * Turns exceptions thrown by controllers in the v2 and v3 controller packages into JSON error
 * responses. Each response wraps a fresh Meta and one ErrorDetail holding a code, the status
 * reason phrase and number, a message and the request URI. Spring picks the handler whose declared
 * exception type is closest to the thrown one, so handleGenericException only sees exceptions that
 * none of the three specific handlers match. Client errors come either from the exception's own
 * status or from checking the generic exception's message and type.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.exception;

import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.ErrorResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.ErrorResponse.ErrorDetail;

import jakarta.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Because of basePackages, controllers outside these two packages are not covered by these
 * handlers.
 */
@ControllerAdvice(basePackages = { "de.bririrex.ecodms.web.service.api.rest.controller.v2",
                "de.bririrex.ecodms.web.service.api.rest.controller.v3" })
@Slf4j
public class GlobalExceptionHandler {

        @ExceptionHandler(EcoDMSException.class)
        public ResponseEntity<ErrorResponse> handleEcoDMSException(EcoDMSException e, HttpServletRequest req) {
                // Logs the stack trace, then always answers 500 whatever the ecoDMS client
                // reported.
                log.error(e.getMessage(), e);
                HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;
                ErrorDetail detail = new ErrorDetail("ECO_DMS_ERROR", status.getReasonPhrase(), status.value(),
                                e.getMessage(), req.getRequestURI());
                return ResponseEntity.status(status).body(new ErrorResponse(new ErrorResponse.Meta(), detail));
        }

        @ExceptionHandler(EcoDMSRestException.class)
        public ResponseEntity<ErrorResponse> handleEcoDMSRestException(EcoDMSRestException e, HttpServletRequest req) {
                log.error(e.getMessage(), e);
                HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;
                ErrorDetail detail = new ErrorDetail("ECO_DMS_REST_ERROR", status.getReasonPhrase(), status.value(),
                                e.getMessage(),
                                req.getRequestURI());
                return ResponseEntity.status(status).body(new ErrorResponse(new ErrorResponse.Meta(), detail));
        }

        // Unlike the other handlers, this one takes status, error code and message from the
        // exception itself and logs nothing. ConnectionService uses it for its 400 answers.
        @ExceptionHandler(EcoDMSRestExceptionV2.class)
        public ResponseEntity<ErrorResponse> handleEcoDMSApiException(EcoDMSRestExceptionV2 e,
                        HttpServletRequest req) {
                HttpStatus status = e.getStatus();
                ErrorDetail detail = new ErrorDetail(e.getErrorCode(), status.getReasonPhrase(), status.value(),
                                e.getErrorMessage(),
                                req.getRequestURI());
                return new ResponseEntity<ErrorResponse>(new ErrorResponse(new ErrorResponse.Meta(), detail), status);
        }

        @ExceptionHandler(Exception.class)
        public ResponseEntity<ErrorResponse> handleGenericException(Exception e, HttpServletRequest req) {
                log.error(e.getMessage(), e);
                // A null message becomes empty, so the contains check below cannot fail on null
                // and the detail never holds null.
                String msg = e.getMessage() == null ? "" : e.getMessage();
                // The message test runs before the type test. Any exception whose message contains
                // this text therefore yields 400, even a BadCredentialsException.
                if (msg.contains("Failed to convert value of type")) {
                        HttpStatus status = HttpStatus.BAD_REQUEST;
                        ErrorDetail detail = new ErrorDetail("FAILED_TO_CONVERT", status.getReasonPhrase(),
                                        status.value(), msg,
                                        req.getRequestURI());
                        return ResponseEntity.status(status).body(new ErrorResponse(new ErrorResponse.Meta(), detail));
                } else if (e instanceof BadCredentialsException) {
                        // A BadCredentialsException whose message did not match above becomes 401
                        // with the code string exactly as written.
                        HttpStatus status = HttpStatus.UNAUTHORIZED;
                        ErrorDetail detail = new ErrorDetail("UNATURHORIZED", status.getReasonPhrase(), status.value(),
                                        msg, req.getRequestURI());
                        return ResponseEntity.status(status).body(new ErrorResponse(new ErrorResponse.Meta(), detail));

                }

                // fallback / internal server error
                HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;
                ErrorDetail detail = new ErrorDetail("GENERIC_ERROR", status.getReasonPhrase(), status.value(), msg,
                                req.getRequestURI());
                return ResponseEntity.status(status).body(new ErrorResponse(new ErrorResponse.Meta(), detail));
        }
}
