package de.bririrex.ecodms.web.service.api.rest.controller.v2.response;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error body of the v2 API. Written by Jackson in the exception handlers and by Gson in the
 * filters, so it keeps plain fields.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ErrorResponse {

    private Meta meta;
    private ErrorDetail error;

    @Data
    @AllArgsConstructor
    public static class Meta {
        private String timestamp;

        public Meta() {
            this.timestamp = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_INSTANT);
        }
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ErrorDetail {
        private String code;
        private String reason;
        private int status;
        private String message;
        private String path;
    }
}
