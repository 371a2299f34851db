/*
 * Four job lifecycle states; nothing here enforces an order between them.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.data.job;

public enum JobState {
    PENDING,
    RUNNING,
    DONE,
    FAILED
}
