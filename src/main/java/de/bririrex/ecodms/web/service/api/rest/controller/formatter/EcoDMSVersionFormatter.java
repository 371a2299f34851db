/*
 * Wraps an EcoDMSVersion for JSON output. The constructor copies the id, users, files, fix flag
 * and comment through the inherited setters, and keeps the three dates in this class's own fields.
 * The overridden getters return those fields, so Jackson writes the dates as yyyy-MM-dd HH:mm:ss
 * in Berlin time. The Swagger annotations describe the same fields for the API docs.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.formatter;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.bririrex.ecodms.api.types.EcoDMSVersion;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

@Schema(name = "EcoDMSVersionFormatter", description = "Information about a document version in ecoDMS. ")
public class EcoDMSVersionFormatter extends EcoDMSVersion {


	@ArraySchema(arraySchema =
			@Schema(
					name = "fixDate",
					type = "array",
					description = "Date and time, on which the document was finalised. ",
					pattern = "yyyy-MM-dd HH:mm:ss",
					nullable = true,
					example = "\n",
					requiredMode = Schema.RequiredMode.NOT_REQUIRED
			)
	)
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "Europe/Berlin")
	private Date fixDate;

	@Schema(
			name = "date",
			description = "Date and time, on which the document version was added. ",
			type = "string",
			pattern = "yyyy-MM-dd HH:mm:ss",
			example = "2024-01-01 12:00:00",
			requiredMode = Schema.RequiredMode.REQUIRED
	)
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "Europe/Berlin")
	private Date date;

	@Schema(
			name = "checkOutDate",
			description = "Date and time, on which the document was checked out. ",
			type = "string",
			pattern = "yyyy-MM-dd HH:mm:ss",
			nullable = true,
			example = "2024-08-15 14:15:16",
			requiredMode = Schema.RequiredMode.NOT_REQUIRED
	)
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "Europe/Berlin")
	private Date checkOutDate;

	/**
	 * The dates are assigned to this class's fields, not set through the inherited setters,
	 * because the overridden getters read only these fields. Example: a version dated 10:00 UTC in
	 * winter is written as "... 11:00:00".
	 */
	public EcoDMSVersionFormatter(EcoDMSVersion act) {
		super();

		this.setId(act.getId());
		this.setUser(act.getUser());
		this.setFile(act.getFile());
		this.setFixed(act.getFixed());
		this.setFixUser(act.getFixUser());
		this.setComment(act.getComment());
		this.setPdfFile(act.getPdfFile());
		this.setCheckOutUser(act.getCheckOutUser());

		this.checkOutDate = act.getCheckOutDate();
		this.fixDate = act.getFixDate();
		this.date = act.getDate();
	}

	@Override
	public Date getFixDate() {
		return fixDate;
	}

	public void setFixDate(Date fixDate) {
		this.fixDate = fixDate;
	}

	@Override
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public Date getCheckOutDate() {
		return checkOutDate;
	}

	public void setCheckOutDate(Date checkOutDate) {
		this.checkOutDate = checkOutDate;
	}

}
