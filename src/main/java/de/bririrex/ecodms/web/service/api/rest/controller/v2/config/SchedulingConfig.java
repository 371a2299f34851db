/*
 * Turns on Spring's scheduled-task support so that @Scheduled methods in beans are run.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
public class SchedulingConfig {}
