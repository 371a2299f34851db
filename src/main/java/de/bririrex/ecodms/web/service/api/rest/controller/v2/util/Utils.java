/*
 * Declares an empty class that Spring registers as a service bean.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.util;

import org.springframework.stereotype.Service;

@Service
public class Utils {

}
