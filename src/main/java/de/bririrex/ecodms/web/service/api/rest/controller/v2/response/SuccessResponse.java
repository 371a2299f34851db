/*
 * Wraps a successful payload with its status code and message, a meta block holding a UTC
 * timestamp and an item count, and a self link rebuilt from the current request. The factory
 * method `of` fills all of these, so it must run while a servlet request is bound to the thread.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.response;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SuccessResponse<T> {

    private int statusCode;
    private String statusMessage;
    private Meta meta;
    private T data;
    private Links links;

    public static <T> SuccessResponse<T> of(int statusCode, String statusMessage, T data) {
        // A Collection reports its size, null reports 0, and any other value, including an array
        // or a String, reports 1. A three-element list gives a count of 3.
        int count = data instanceof Collection<?> c ? c.size() : (data == null ? 0 : 1);

        String timestamp = ZonedDateTime.now(ZoneOffset.UTC)
                .format(DateTimeFormatter.ISO_INSTANT);

        ServletUriComponentsBuilder builder = ServletUriComponentsBuilder.fromCurrentRequest();

        builder.replaceQueryParam("isInternalProxy", (Object[]) null); // remove internal param

        var self = builder
                .build()
                .toUriString();

        return new SuccessResponse<>(statusCode, statusMessage, new Meta(timestamp, count), data,
                new Links(self));
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Meta {
        private String timestamp;
        private int count;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Links {
        private String self;
    }
}
