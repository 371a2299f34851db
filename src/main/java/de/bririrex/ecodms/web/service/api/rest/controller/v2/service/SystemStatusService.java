/*
 * Reports ecoDMS API usage counters and answers a connectivity test. getApiStatistics reads three
 * counters through the api handler and returns them in an ApiStatisticsResponse. performTest
 * contacts nothing and always returns the same fixed message.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.ApiStatisticsResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;

import java.util.concurrent.atomic.AtomicInteger;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SystemStatusService {
	
	private final EcoDMSAuthService ecoDMSAuthService;

    public SystemStatusService(@Autowired EcoDMSAuthService ecoDMSAuthService) {
        this.ecoDMSAuthService = ecoDMSAuthService;
    }

	public ResponseEntity<?> getApiStatistics() throws EcoDMSException {
		return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
	        // The three AtomicIntegers act as out-parameters that getApiStats fills; each starts
	        // at 0.
	        AtomicInteger maxCount = new AtomicInteger();
	        AtomicInteger downloadCount = new AtomicInteger();
	        AtomicInteger uploadCount = new AtomicInteger();
	        apiHandler.getApiStats(maxCount, downloadCount, uploadCount);

	        // The constructor takes upload, download and max in that order, which differs from the
	        // order the counters are passed to getApiStats.
	        ApiStatisticsResponse stats = new ApiStatisticsResponse(
	                uploadCount.get(),
	                downloadCount.get(),
	                maxCount.get()
	        );
	 

	        var response = SuccessResponse.of(HttpStatus.OK.value(), "ecoDMS API statistics.",
	                stats);
	        return ResponseEntity.ok(response);
		});
	}
	
	/**
	 * Uses no handler or server call, so a 200 here only shows that the web service itself is
	 * answering.
	 */
	public ResponseEntity<?> performTest() {
        String message = "API TEST: OK";

        var response = SuccessResponse.of(HttpStatus.OK.value(), "Test operation successful.",
                message);

        return ResponseEntity.ok(response);
	}
}
