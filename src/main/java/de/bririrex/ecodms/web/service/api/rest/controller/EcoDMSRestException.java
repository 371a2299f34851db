/*
 * Checked exception thrown by the REST handlers, built either from a message or from a wrapped
 * cause.
 */
package de.bririrex.ecodms.web.service.api.rest.controller;

public class EcoDMSRestException extends Exception{
	
	private static final long serialVersionUID = 5026772784114797834L;
	
	public EcoDMSRestException(String inMessage) {
		super(inMessage);
	}
	
	public EcoDMSRestException(Throwable ex) {
		super(ex);
	}
	
}
