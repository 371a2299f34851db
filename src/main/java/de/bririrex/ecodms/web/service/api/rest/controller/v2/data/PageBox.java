/*
 * Width and height of a page box, in points as the field names indicate.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.data;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PageBox {
    private float widthPts;
    private float heightPts;
}
