/*
 * Holds a user's login name and full name; Lombok's @Data generates accessors, equals, hashCode
 * and toString.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.data;

import lombok.Data;

@Data
public class UserInformation {
    private String username;
    private String fullName;
}
