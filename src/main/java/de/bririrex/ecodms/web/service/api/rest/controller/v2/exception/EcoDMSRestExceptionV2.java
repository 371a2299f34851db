package de.bririrex.ecodms.web.service.api.rest.controller.v2.exception;

import lombok.Getter;

import org.springframework.http.HttpStatus;

/**
 * Unchecked error of the v2 API. GlobalExceptionHandler turns it into an ErrorResponse with its
 * status and error code.
 */
@Getter
public class EcoDMSRestExceptionV2 extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final HttpStatus status;
    private final String errorCode;
    private final String errorMessage;

    public EcoDMSRestExceptionV2(HttpStatus status, String errorCode, String errorMessage) {
        super(errorMessage);
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
