/*
 * Defines shared String constants for a REST API over documents, folders, roles and
 * classifications. It holds HTTP status codes and a content type, descriptive response texts,
 * fragments of HTML and JSON error bodies, request paths with concrete sample ids, and the exact
 * error texts that go with those paths. Nothing here runs: every field of an interface is
 * implicitly public, static and final, so any class can read these by name or by implementing the
 * interface. The body fragments are meant to be joined in order with a URI or message between
 * them. Many message constants repeat the sample ids and values built into the paths beside them,
 * so a path and its message should change together.
 */
package de.bririrex.ecodms.web.service.api.rest.controller;

/**
 * Every field here is a compile-time constant, so the compiler copies its value into each class
 * that reads it; after editing a value, those classes must be recompiled or they keep the old
 * text. The final static modifiers restate what an interface field already is.
 */
public interface EcoDMSRestControllerConstants {
	
	/**
	 * The value ends with a slash, and every URI_METHOD path below starts with one, so plain
	 * concatenation of the two yields a double slash unless one of them is trimmed first.
	 */
	final static String EXAMPLE_CALL_URL = "http://localhost:8180/";
	
	/**
	 * Spliced into the meta Content-Type tag of both HTML error templates, so changing it changes
	 * the charset each page declares; the bytes actually written must use the same encoding for
	 * that declaration to hold.
	 */
	final static String TEXT_HTML_CHARSET = "ISO-8859-1";
	
	/**
	 * Status codes are Strings rather than ints, so they fit wherever a compile-time String
	 * constant is required, such as an annotation attribute, and join the templates below without
	 * conversion. SUCCESS holds 201 while OK holds 200, so the two are not interchangeable.
	 */
	final static String RESPONSE_CODE_SUCCESS = "201";
	
	final static String RESPONSE_CODE_UNAUTHORIZED = "401";
	
	/**
	 * Despite its generic name this holds 404; the HTML 404 templates splice it into their title,
	 * heading and status row.
	 */
	final static String RESPONSE_CODE_ERROR = "404";
	
	final static String RESPONSE_CODE_OK = "200";
	
	/**
	 * Carries no charset parameter, unlike the meta tag written into the HTML templates.
	 */
	final static String CONTENT_TYPE_JSON = "application/json";
	
	/**
	 * The value ends with a space that is part of the constant, so exact comparisons and
	 * concatenations keep it.
	 */
	final static String RESPONSE_NO_AUTH_DESCRIPTION = "This response is returned if no user is connected or the user is not authorized to invoke this call. ";
	
	final static String STANDARD_RESPONSE_FORMAT_NO_AUTH_DESCRIPTION = "Standard response format for no authorization.";
	
	final static String STANDARD_ERROR_RESPONSE_FORMAT_DESCRIPTION = "Standard error response format.";
	
	/**
	 * First half of the 401 page; it stops inside the URI table cell. A page is
	 * HTML_401_ERROR_RESPONSE_1 + uri + HTML_401_ERROR_RESPONSE_2, so with uri /api/status the URI
	 * cell reads /api/status and the STATUS cell reads 401. These constants do not escape the
	 * inserted URI, so a < or & in it becomes markup unless the caller escapes it first.
	 */
	final static String HTML_401_ERROR_RESPONSE_1 = "<html>\n" + 
			"<head>\n" + 
			"<meta http-equiv=\"Content-Type\" content=\"text/html;charset="+TEXT_HTML_CHARSET+"\"/>\n" + 
			"<title>Error " + RESPONSE_CODE_UNAUTHORIZED + " Unauthorized</title>\n" + 
			"</head>\n" + 
			"<body><h2>HTTP ERROR " + RESPONSE_CODE_UNAUTHORIZED + " Unauthorized</h2>\n" + 
			"<table>\n" + 
			"<tr><th>URI:</th><td>";
	
	/**
	 * Closes the URI cell opened by part 1 and writes the remaining rows; the status number comes
	 * from RESPONSE_CODE_UNAUTHORIZED, so the title, heading and status row all follow that
	 * constant.
	 */
	final static String HTML_401_ERROR_RESPONSE_2 = "</td></tr>\n" + 
			"<tr><th>STATUS:</th><td>" + RESPONSE_CODE_UNAUTHORIZED + "</td></tr>\n" + 
			"<tr><th>MESSAGE:</th><td>Unauthorized</td></tr>\n" + 
			"<tr><th>SERVLET:</th><td>ecoDMS Api Service</td></tr>\n" + 
			"</table>\n" + 
			"\n" + 
			"</body>\n" + 
			"</html>";

	/**
	 * The 404 page has five parts and four slots: part 1 + message + part 2 + message + part 3 +
	 * uri + part 4 + message + part 5. Part 1 ends inside the title after 'Error 404 ', so the
	 * first value becomes the title text. For example, message 'Folder not found.' and uri
	 * /api/editFolder give the title 'Error 404 Folder not found.', the same words in the heading
	 * and the MESSAGE cell, and /api/editFolder in the URI cell.
	 */
	final static String HTML_404_ERROR_RESPONSE_1 = "<html>\n" + 
			"<head>\n" + 
			"<meta http-equiv=\"Content-Type\" content=\"text/html;charset="+TEXT_HTML_CHARSET+"\"/>\n" + 
			"<title>Error " + RESPONSE_CODE_ERROR + " ";
	
	/**
	 * Closes the title and opens the h2 heading after 'HTTP ERROR 404 ', so the second value
	 * becomes the heading text; the page repeats the message there only if the caller passes it
	 * again.
	 */
	final static String HTML_404_ERROR_RESPONSE_2 = "</title>\n" + 
			"</head>\n" + 
			"<body><h2>HTTP ERROR " + RESPONSE_CODE_ERROR + " ";
	
	/**
	 * Closes the heading and opens the URI cell, so the third value must be the request URI.
	 */
	final static String HTML_404_ERROR_RESPONSE_3 = "</h2>\n" + 
			"<table>\n" + 
			"<tr><th>URI:</th><td>";
	
	/**
	 * Closes the URI cell, writes the fixed 404 status row from RESPONSE_CODE_ERROR, and opens the
	 * MESSAGE cell that takes the fourth value.
	 */
	final static String HTML_404_ERROR_RESPONSE_4 = "</td></tr>\n" + 
			"<tr><th>STATUS:</th><td>" + RESPONSE_CODE_ERROR + "</td></tr>\n" + 
			"<tr><th>MESSAGE:</th><td>";
	
	/**
	 * Closes the MESSAGE cell and the document; skipping a part or changing the order leaves
	 * unbalanced tags.
	 */
	final static String HTML_404_ERROR_RESPONSE_5 = "</td></tr>\n" + 
			"<tr><th>SERVLET:</th><td>ecoDMS Api Service</td></tr>\n" + 
			"</table>\n" + 
			"\n" + 
			"</body>\n" + 
			"</html>";
	
	/**
	 * JSON form of the 401 page: JSON_401_ERROR_RESPONSE_1 + uri + JSON_401_ERROR_RESPONSE_2. Part
	 * 1 ends right after the opening quote of the url value, so the URI lands inside a JSON
	 * string, and any double quote or backslash in it must be escaped first or the object is no
	 * longer valid JSON.
	 */
	final static String JSON_401_ERROR_RESPONSE_1 = "{\n" + 
			"  \"servlet\": \"ecoDMS Api Service\",\n" + 
			"  \"message\": \"Unauthorized\",\n" + 
			"  \"url\": \"";
	
	/**
	 * Closes the url string and adds status as the JSON string '401', not a number; the digits are
	 * written out here, so they do not follow RESPONSE_CODE_UNAUTHORIZED.
	 */
	final static String JSON_401_ERROR_RESPONSE_2 = "\",\n" + 
			"  \"status\": \"401\"\n" + 
			"}";

	/**
	 * Three parts and two slots: part 1 + message + part 2 + uri + part 3, giving an object with
	 * servlet, message, url and status in that order. Both values land inside JSON strings and
	 * need the same escaping as in the 401 form.
	 */
	final static String JSON_404_ERROR_RESPONSE_1 = "{\n" + 
			"  \"servlet\": \"ecoDMS Api Service\",\n" + 
			"  \"message\": \"";
	
	final static String JSON_404_ERROR_RESPONSE_2 = "\",\n" + 
			"  \"url\": \"";
	
	/**
	 * As in the 401 form, status is the string '404' written out here rather than taken from
	 * RESPONSE_CODE_ERROR.
	 */
	final static String JSON_404_ERROR_RESPONSE_3 = "\",\n" + 
			"  \"status\": \"404\"\n" + 
			"}";
	

	/**
	 * Shared placeholder text: every constant assigned EXAMPLE_ERROR changes with it, and so does
	 * METHOD_FOLDERS_ERROR, which appends it.
	 */
	final static String EXAMPLE_ERROR = "Example error message";

	/**
	 * The last path segment is a literal boolean, true here and false for URI_METHOD_UPLOADFILE.
	 */
	final static String URI_METHOD_UPLOADFILEWITHPDF = "/api/uploadFileWithPdf/true"; 

	/**
	 * The no-file messages of the upload, template, version and duplicate-check groups have
	 * identical text but are separate constants, so editing one leaves the others unchanged.
	 */
	final static String METHOD_UPLOADFILEWITHPDF_ERROR_NOFILE = "Nothing to write to upload file!! MulitpartFile is NULL!!";

	final static String URI_METHOD_UPLOADFILE = "/api/uploadFile/false"; 

	final static String METHOD_UPLOADFILE_ERROR_NOFILE = "Nothing to write to upload file!! MulitpartFile is NULL!!";

	final static String URI_METHOD_SEARCHDOCUMENTS = "/api/searchDocuments";

	/**
	 * Messages that start with the exception's full class name and ': ' have the form
	 * Throwable.toString() gives for that exception. Messages without the prefix hold only the
	 * bare message text, so the two kinds do not match each other in an exact comparison.
	 */
	final static String METHOD_SEARCHDOCUMENTS_ERROR_SEARCHLIST_EMPTY = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: List of search filters must not be null";

	/**
	 * dyn_invalid is the unknown field name these search messages quote; the same name appears
	 * again in the sort-order and classify messages further down.
	 */
	final static String METHOD_SEARCHDOCUMENTS_ERROR_ATTRIBUTE_NOT_FOUND = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Given classify field [dyn_invalid] does not exist";

	/**
	 * &apos; already stands for the apostrophe here. HTML-escaping this text again would turn it
	 * into &amp;apos;.
	 */
	final static String METHOD_SEARCHDOCUMENTS_ERROR_INVALID_OPERATOR = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Unknown search operator &apos;$&apos; for classify attribute [docid].";

	final static String METHOD_SEARCHDOCUMENTS_ERROR_INVALID_DATETIMESTAMP = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Unknown date/timestamp format &apos;01.01.2000 12-12-12&apos; for [ctimestamp]";

	/**
	 * Together with the timestamp message above, this pairs a value of the wrong shape with the
	 * field it targets: a dashed date for cdate, and a dotted date with a dashed time for
	 * ctimestamp.
	 */
	final static String METHOD_SEARCHDOCUMENTS_ERROR_INVALID_DATE = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Unknown date format &apos;01-01-2000&apos; for [cdate]";

	final static String URI_METHOD_SEARCHDOCUMENTSEXT = "/api/searchDocumentsExt";

	/**
	 * The Ext group repeats the basic search messages character for character, entities included,
	 * and adds the result cap below. The texts are copied rather than referenced, so a change to
	 * the search wording has to be made in each group.
	 */
	final static String METHOD_SEARCHDOCUMENTSEXT_ERROR_SEARCHLIST_EMPTY = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: List of search filters must not be null";

	final static String METHOD_SEARCHDOCUMENTSEXT_ERROR_ATTRIBUTE_NOT_FOUND = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Given classify field [dyn_invalid] does not exist";

	final static String METHOD_SEARCHDOCUMENTSEXT_ERROR_INVALID_OPERATOR = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Unknown search operator &apos;$&apos; for classify attribute [docid].";

	final static String METHOD_SEARCHDOCUMENTSEXT_ERROR_INVALID_DATETIMESTAMP = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Unknown date/timestamp format &apos;01.01.2000 12-12-12&apos; for [ctimestamp]";

	final static String METHOD_SEARCHDOCUMENTSEXT_ERROR_INVALID_DATE = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Unknown date format &apos;01-01-2000&apos; for [cdate]";

	/**
	 * Quotes a cap of 1000 results; as a constant it is only text and limits nothing itself.
	 */
	final static String METHOD_SEARCHDOCUMENTSEXT_ERROR_MAXCOUNTEXCEEDED = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Max result count is 1000";

	final static String URI_METHOD_SEARCHDOCUMENTSEXTV2 = "/api/searchDocumentsExtv2";

	final static String METHOD_SEARCHDOCUMENTSEXTV2_ERROR_SEARCHLIST_EMPTY = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: List of search filters must not be null";

	final static String METHOD_SEARCHDOCUMENTSEXTV2_ERROR_ATTRIBUTE_NOT_FOUND = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Given classify field [dyn_invalid] does not exist";

	final static String METHOD_SEARCHDOCUMENTSEXTV2_ERROR_INVALID_OPERATOR = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Unknown search operator &apos;$&apos; for classify attribute [docid].";

	final static String METHOD_SEARCHDOCUMENTSEXTV2_ERROR_INVALID_DATETIMESTAMP = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Unknown date/timestamp format &apos;01.01.2000 12-12-12&apos; for [ctimestamp]";

	final static String METHOD_SEARCHDOCUMENTSEXTV2_ERROR_INVALID_DATE = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Unknown date format &apos;01-01-2000&apos; for [cdate]";

	final static String METHOD_SEARCHDOCUMENTSEXTV2_ERROR_MAXCOUNTEXCEEDED = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Max result count is 1000";

	/**
	 * Only the v2 group has this message, for a sort order that names an unknown attribute.
	 */
	final static String METHOD_SEARCHDOCUMENTSEXTV2_ERROR_SORT_ATTRIBUTE_NOT_FOUND = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: SortOrder: invalid classifyattribute [dyn_invalid]";

	final static String URI_METHOD_GETTEMPLATEFORFILE = "/api/getTemplateForFile";

	final static String METHOD_GETTEMPLATEFORFILE_ERROR_NOFILE = "Nothing to write to upload file!! MulitpartFile is NULL!!";

	final static String URI_METHOD_GETCLASSIFICATIONWITHTEMPLATERECOGNITION = "/api/getClassificationWithTemplateRecognition";

	/**
	 * This message and the next state one rule from both sides: exactly one of file and docid must
	 * be given. This one covers both being present, the next covers neither.
	 */
	final static String METHOD_GETCLASSIFICATIONWITHTEMPLATERECOGNITION_ERROR_FILEANDDOCID_FILLED = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: please define file OR docid";

	final static String METHOD_GETCLASSIFICATIONWITHTEMPLATERECOGNITION_ERROR_FILEANDDOCID_EMPTY = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: docid or file required";

	final static String METHOD_GETCLASSIFICATIONWITHTEMPLATERECOGNITION_ERROR_VERSION_NOT_FOUND = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: [EcoArchiveClient] Error (getDocumentVersion): Cannot get version of document docid=1!!, ErrMessage: version 5 for docId: 1 not found";

	final static String METHOD_GETCLASSIFICATIONWITHTEMPLATERECOGNITION_ERROR_NO_PERMISSION = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Warning: User does not have required permission to see document [4].";

	/**
	 * The valid path carries classification id 7 in the segment before the action; the INVALID
	 * path leaves that segment out, which pairs with the clDocId-is-null message below.
	 */
	final static String URI_METHOD_REMOVEDOCUMENTLINK = "/api/document/7/removeDocumentLink";

	final static String URI_METHOD_REMOVEDOCUMENTLINK_INVALID = "/api/document/removeDocumentLink";

	final static String METHOD_REMOVEDOCUMENTLINK_ERROR_CLID_EMPTY = "Unable to remove document links. clDocId is null!!";

	final static String METHOD_REMOVEDOCUMENTLINK_ERROR_LINKEDLIST_EMPTY = "linkedDokuments is null or Empty!!";

	final static String METHOD_REMOVEDOCUMENTLINK_ERROR_NO_PERMISSION_CLID = "Permission denied.";

	/**
	 * The bracketed list 23,68 names the linked ids of the example; the link-to-documents group
	 * reuses the same list.
	 */
	final static String METHOD_REMOVEDOCUMENTLINK_ERROR_NO_PERMISSION_LINKEDLIST = "User does not have required permission to see one or all documents [23,68].";

	final static String METHOD_REMOVEDOCUMENTLINK_ERROR_NO_CLASSIFY_PERMISSION = "User is not permitted to exceute the action!";

	/**
	 * The valid path ends in the dotted segment 1.1, while the invalid one uses 300, the folder
	 * number quoted in METHOD_SETFOLDERROLES_ERROR_FOLDERNOTFOUND.
	 */
	final static String URI_METHOD_SETFOLDERROLES = "/api/setFolderRoles/1.1";

	final static String URI_METHOD_SETFOLDERROLES_INVALID = "/api/setFolderRoles/300";

	final static String METHOD_SETFOLDERROLES_ERROR_FOLDERNOTFOUND = "Folder 300 was not found!";

	/**
	 * Lists two role names separated by a comma; the create and classify groups carry the same
	 * text.
	 */
	final static String METHOD_SETFOLDERROLES_ERROR_ROLESNOTFOUND = "The following roles were not found: r_invalid, NonExistingRole";

	final static String METHOD_SETFOLDERROLES_ERROR_NO_ADMIN = "User is not permitted to exceute the action!";

	final static String URI_METHOD_EDITFOLDER = "/api/editFolder";

	final static String METHOD_EDITFOLDER_ERROR_EMPTY = "Unable to classify document. EcoDMSFolder data is empty!!";

	final static String METHOD_EDITFOLDER_ERROR_FOLDER_NOT_FOUND = "Folder not found.";

	final static String METHOD_EDITFOLDER_ERROR_NO_ADMIN = "User is not permitted to exceute the action!";

	final static String URI_METHOD_UPLOADFILETOINBOX = "/api/uploadFileToInbox";

	final static String METHOD_UPLOADFILETOINBOX_ERROR_ONLYPDF = "Only PDF Format allowed.";

	final static String METHOD_UPLOADFILETOINBOX_ERROR_NOFILE = "Nothing to write to upload file!! MulitpartFile is NULL!!";

	final static String METHOD_UPLOADFILETOINBOX_ERROR_NO_INBOX_PERMISSION = "User is not permitted to exceute the action!";

	/**
	 * These two paths begin at /document, not at /api/document as the remove-link paths do, so
	 * joining the same base address gives them a different full address.
	 */
	final static String URI_METHOD_LINKTODOCUMENTS = "/document/7/linkToDocuments";

	final static String URI_METHOD_LINKTODOCUMENTS_INVALID = "/document/linkToDocuments";

	final static String METHOD_LINKTODOCUMENTS_ERROR_CLID_EMPTY = "Unable to link documents. clDocId is null!!";

	final static String METHOD_LINKTODOCUMENTS_ERROR_LINKEDLIST_EMPTY = "linkedDokuments is null or Empty!!";


	final static String METHOD_LINKTODOCUMENTS_ERROR_NO_PERMISSION_CLID = "Permission denied.";

	final static String METHOD_LINKTODOCUMENTS_ERROR_NO_PERMISSION_LINKEDLIST = "User does not have required permission to see one or all documents [23,68].";

	final static String METHOD_LINKTODOCUMENTS_ERROR_NO_CLASSIFY_PERMISSION = "User is not permitted to exceute the action!";

	final static String METHOD_LINKTODOCUMENTS_ERROR_SELF_LINK = "Error: A document classification must not be linked to itself.";

	final static String URI_METHOD_CREATENEWCLASSIFY = "/api/createNewClassify";

	final static String METHOD_CREATENEWCLASSIFY_ERROR_EMPTY = "Unable to classify document. EcoDMSDocumentInformation is empty!!";

	final static String METHOD_CREATENEWCLASSIFY_ERROR_NO_DOCID = "DocId is not set in DMSDocumentInformation object!!";

	final static String METHOD_CREATENEWCLASSIFY_ERROR_NO_CLASSIFYATTRIBUTES = "ClassifyAttributes are not set in DMSDocumentInformation object!!";

	/**
	 * Reports a count mismatch, 13 column names expected against 5 supplied; the classify and
	 * inbox groups reuse these exact numbers.
	 */
	final static String METHOD_CREATENEWCLASSIFY_ERROR_MISSING_ATTRIBUTES = "Classify data is not completed!! ColumnNamesSize: 13; UserClassifyDataSize: 5";

	final static String METHOD_CREATENEWCLASSIFY_ERROR_ATTRIBUTE_NULL = "Unable to set value of: bemerkung";

	final static String METHOD_CREATENEWCLASSIFY_ERROR_INVALID_ATTRIBUTE = "dyn_invalid is not a valid attribute";

	final static String METHOD_CREATENEWCLASSIFY_ERROR_INVALID_ATTRIBUTE_VALUE = "Invoice is not a valid value for docart";

	final static String METHOD_CREATENEWCLASSIFY_ERROR_NO_CLASSIFY_PERMISSION = "User is not permitted to exceute the action!";

	final static String METHOD_CREATENEWCLASSIFY_ERROR_NO_DOC_PERMISSION = "Warning: User does not have required permission to see document [15].";

	final static String METHOD_CREATENEWCLASSIFY_ERROR_NO_DOC_EDIT_PERMISSION = "Warning: User does not have required permission to edit document [15].";

	final static String METHOD_CREATENEWCLASSIFY_ERROR_ROLESNOTFOUND = "The following roles were not found: r_invalid, NonExistingRole";

	final static String METHOD_CREATENEWCLASSIFY_ERROR_ATTRIBUTE_EMPTY = "Attribute status must not be empty!";

	/**
	 * This message and the next fix one rule from both sides: status 2 is allowed exactly when
	 * defdate is filled. Status 2 with an empty defdate gets this message, and any other status
	 * with a filled defdate gets the next one.
	 */
	final static String METHOD_CREATENEWCLASSIFY_ERROR_INVALID_STATUS_DEFDATE_EMPTY = "Status must not be 2 (resubmission) if defdate is empty!";

	final static String METHOD_CREATENEWCLASSIFY_ERROR_INVALID_STATUS_DEFDATE_FILLED = "Status must be 2 (resubmission) if defdate is filled!";

	/**
	 * Reports a role present in both the edit and the read list, with r_ecodms as the example
	 * role; the inbox and classify groups carry the same text.
	 */
	final static String METHOD_CREATENEWCLASSIFY_ERROR_DUPLICATE_ROLE = "Duplicate role in edit and read roles: [r_ecodms]";

	final static String URI_METHOD_CREATEFOLDER = "/api/createFolder";

	final static String METHOD_CREATEFOLDER_ERROR_REQUEST_EMPTY = "Unable to classify document. EcoDMSFolder data is empty!!";

	final static String METHOD_CREATEFOLDER_ERROR_NO_CREATEFOLDER_PERMISSION = "User is not permitted to exceute the action!";

	/**
	 * Parent folder 5 is the valid case; the 300 in the invalid path reappears in the
	 * parent-not-found message.
	 */
	final static String URI_METHOD_CREATEFOLDERPARENT = "/api/createFolder/parent/5";

	final static String URI_METHOD_CREATEFOLDERPARENT_INVALID = "/api/createFolder/parent/300";

	final static String METHOD_CREATEFOLDERPARENT_ERROR_REQUEST_EMPTY = "Unable to classify document. EcoDMSFolder data is empty!!";

	final static String METHOD_CREATEFOLDERPARENT_ERROR_PARENT_NOT_FOUND = "Unable to find folder with parent folder id = 300";

	final static String METHOD_CREATEFOLDERPARENT_ERROR_NO_CREATEFOLDER_PERMISSION = "User is not permitted to exceute the action!";

	final static String URI_METHOD_CLASSIFYINBOX = "/api/classifyInboxDocument";

	final static String METHOD_CLASSIFYINBOX_ERROR_EMPTY = "Unable to classify document. EcoDMSDocumentInformation is empty!!";


	final static String METHOD_CLASSIFYINBOX_ERROR_NO_CLDOCID = "DocId is not set in DMSDocumentInformation object!!";

	final static String METHOD_CLASSIFYINBOX_ERROR_NO_CLASSIFYATTRIBUTES = "ClassifyAttributes are not set in DMSDocumentInformation object!!";

	final static String METHOD_CLASSIFYINBOX_ERROR_MISSING_ATTRIBUTES = "Classify data is not completed!! ColumnNamesSize: 13; UserClassifyDataSize: 5";

	final static String METHOD_CLASSIFYINBOX_ERROR_ATTRIBUTE_NULL = "Unable to set value of: bemerkung";

	final static String METHOD_CLASSIFYINBOX_ERROR_INVALID_ATTRIBUTE = "dyn_invalid is not a valid attribute";

	final static String METHOD_CLASSIFYINBOX_ERROR_INVALID_ATTRIBUTE_VALUE = "Invoice is not a valid value for docart";

	final static String METHOD_CLASSIFYINBOX_ERROR_NO_CLASSIFY_PERMISSION = "User is not permitted to exceute the action!";

	final static String METHOD_CLASSIFYINBOX_ERROR_ROLESNOTFOUND = "The following roles were not found: r_invalid, NonExistingRole";

	final static String METHOD_CLASSIFYINBOX_ERROR_MISSING_REQUIRED_FIELD_VALUE = "Missing mandatory field: bemerkung";

	/**
	 * The [5845] in the next message matches the id in
	 * URI_METHOD_GETINBOXCLASSIFICATIONS_NO_PERMISSION, so the inbox classify and inbox
	 * classification examples share one id.
	 */
	final static String METHOD_CLASSIFYINBOX_ERROR_DOCID_CLDOCID_NOTFOUND = "Unable to update classification. Classification not found.";

	final static String METHOD_CLASSIFYINBOX_ERROR_NO_DOC_PERMISSION = "Warning: User does not have required permission to see document [5845].";

	final static String METHOD_CLASSIFYINBOX_ERROR_NO_INBOX_PERMISSION = "User is not permitted to exceute the action!";

	final static String METHOD_CLASSIFYINBOX_ERROR_DOCUMENT_EDITED = "The document could not be classified, it was edited in the meantime!";

	final static String METHOD_CLASSIFYINBOX_ERROR_ATTRIBUTE_EMPTY = "Attribute status must not be empty!";

	final static String METHOD_CLASSIFYINBOX_ERROR_INVALID_STATUS_DEFDATE_EMPTY = "Status must not be 2 (resubmission) if defdate is empty!";

	final static String METHOD_CLASSIFYINBOX_ERROR_INVALID_STATUS_DEFDATE_FILLED = "Status must be 2 (resubmission) if defdate is filled!";

	final static String METHOD_CLASSIFYINBOX_ERROR_DUPLICATE_ROLE = "Duplicate role in edit and read roles: [r_ecodms]";

	final static String URI_METHOD_CLASSIFY = "/api/classifyDocument";

	final static String METHOD_CLASSIFY_ERROR_EMPTY = "Unable to classify document. EcoDMSDocumentInformation is empty!!";

	final static String METHOD_CLASSIFY_ERROR_NO_DOCID = "DocId is not set in DMSDocumentInformation object!!";


	final static String METHOD_CLASSIFY_ERROR_NO_CLASSIFYATTRIBUTES = "ClassifyAttributes are not set in DMSDocumentInformation object!!";

	final static String METHOD_CLASSIFY_ERROR_MISSING_ATTRIBUTES = "Classify data is not completed!! ColumnNamesSize: 13; UserClassifyDataSize: 5";

	final static String METHOD_CLASSIFY_ERROR_ATTRIBUTE_NULL = "Unable to set value of: bemerkung";

	final static String METHOD_CLASSIFY_ERROR_INVALID_ATTRIBUTE = "dyn_invalid is not a valid attribute";

	final static String METHOD_CLASSIFY_ERROR_INVALID_ATTRIBUTE_VALUE = "Invoice is not a valid value for docart";

	final static String METHOD_CLASSIFY_ERROR_NO_CLASSIFY_PERMISSION = "User is not permitted to exceute the action!";

	final static String METHOD_CLASSIFY_ERROR_INVALID_REVISION = "Das Dokument konnte nicht klassifiziert werden, es wurde zwischenzeitlich bearbeitet!";

	/**
	 * Holds two bracketed ids, 15 then 30, while the create-classify variant carries only [15];
	 * both ids are part of the text.
	 */
	final static String METHOD_CLASSIFY_ERROR_NO_DOC_PERMISSION = "Warning: User does not have required permission to see document [15] [30].";

	final static String METHOD_CLASSIFY_ERROR_NO_DOC_EDIT_PERMISSION = "Warning: User does not have required permission to edit document [15] [30].";

	/**
	 * Quotes -1 as the rejected clDocId value.
	 */
	final static String METHOD_CLASSIFY_ERROR_INVALID_CLDOCID = "Invalid value for clDocId: [-1]!!";

	final static String METHOD_CLASSIFY_ERROR_ROLESNOTFOUND = "The following roles were not found: r_invalid, NonExistingRole";

	final static String METHOD_CLASSIFY_ERROR_ATTRIBUTE_EMPTY = "Attribute status must not be empty!";

	final static String METHOD_CLASSIFY_ERROR_INVALID_STATUS_DEFDATE_EMPTY = "Status must not be 2 (resubmission) if defdate is empty!";

	final static String METHOD_CLASSIFY_ERROR_INVALID_STATUS_DEFDATE_FILLED = "Status must be 2 (resubmission) if defdate is filled!";

	final static String METHOD_CLASSIFY_ERROR_DUPLICATE_ROLE = "Duplicate role in edit and read roles: [r_ecodms]";

	/**
	 * Segments are document id then a boolean; the variant with id 15 pairs with the
	 * edit-permission message quoting [15].
	 */
	final static String URI_METHOD_ADDVERSIONWITHPDF = "/api/addVersionWithPdfToDocument/5/false";

	final static String URI_METHOD_ADDVERSIONWITHPDF_NO_EDIT_PERMISSION = "/api/addVersionWithPdfToDocument/15/true";

	final static String METHOD_ADDVERSIONWITHPDF_ERROR_NOFILE = "Nothing to write to upload file!! MulitpartFile is NULL!!";

	final static String METHOD_ADDVERSIONWITHPDF_ERROR_NOPDFFILE = "Nothing to write to upload file!! PdfFile is NULL!!";

	final static String METHOD_ADDVERSIONWITHPDF_ERROR_NO_VERSIONING_PERMISSION = "User is not permitted to exceute the action!";

	final static String METHOD_ADDVERSIONWITHPDF_ERROR_NO_DOCID_PERMISSION = "Permission denied.";

	final static String METHOD_ADDVERSIONWITHPDF_ERROR_NO_DOC_EDIT_PERMISSION = "Warning: User does not have required permission to edit document [15].";

	final static String URI_METHOD_ADDVERSION = "/api/addVersionToDocument/5/false"; 

	final static String URI_METHOD_ADDVERSION_NO_EDIT_PERMISSION = "/api/addVersionToDocument/15/true"; 

	final static String METHOD_ADDVERSION_ERROR_NOFILE = "Nothing to write to upload file!! MulitpartFile is NULL!!";

	final static String METHOD_ADDVERSION_ERROR_NO_VERSIONING_PERMISSION = "User is not permitted to exceute the action!";

	final static String METHOD_ADDVERSION_ERROR_NO_DOCID_PERMISSION = "Permission denied.";

	final static String METHOD_ADDVERSION_ERROR_NO_DOC_EDIT_PERMISSION = "Warning: User does not have required permission to edit document [15].";

	final static String URI_METHOD_USERSFORROLE = "/api/usersForRole/ecoSIMSUSER";

	final static String URI_METHOD_USERSFORROLE_INVALID = "/api/usersForRole/r_invalid";

	final static String METHOD_USERSFORROLE_ERROR_ROLE_NOT_FOUND = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Role [r_invalid] was not found!";

	final static String URI_METHOD_USERROLES = "/api/userRoles";

	final static String METHOD_USERROLES_ERROR = EXAMPLE_ERROR;

	final static String URI_METHOD_TYPES = "/api/types";

	final static String METHOD_TYPES_ERROR = EXAMPLE_ERROR;

	final static String URI_METHOD_TYPECLASSIFICATIONS = "/api/typeClassifications/39";

	final static String METHOD_TYPECLASSIFICATIONS_ERROR = EXAMPLE_ERROR;

	/**
	 * Segments are document id, page and height, in that order: document 5, page 1, height 1080,
	 * which is also the upper bound the height message quotes.
	 */
	final static String URI_METHOD_THUMBNAIL = "/api/thumbnail/5/page/1/height/1080";

	final static String URI_METHOD_THUMBNAIL_DOCID = "/api/thumbnail/25/page/3/height/1080";

	/**
	 * Each invalid path breaks one bound. Height 2048 exceeds 1080, height -100 is below the
	 * minimum of 1, and page 0 comes before the first page, which is 1. Document 25 in
	 * URI_METHOD_THUMBNAIL_DOCID pairs with the permission message quoting [25].
	 */
	final static String URI_METHOD_THUMBNAIL_INVALID_HEIGHT = "/api/thumbnail/5/page/7/height/2048";

	final static String URI_METHOD_THUMBNAIL_INVALID_HEIGHT2 = "/api/thumbnail/5/page/7/height/-100";

	final static String URI_METHOD_THUMBNAIL_INVALID_PAGENR = "/api/thumbnail/5/page/0/height/800";

	final static String METHOD_THUMBNAIL_ERROR_INVALID_HEIGHT = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Preview height is limited to 1080 pixels.";

	final static String METHOD_THUMBNAIL_ERROR_INVALID_HEIGHT2 = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Invalid height; Minimum value: 1.";

	/**
	 * The value ends with a space after '1.' that belongs to it; the version variant keeps the
	 * same trailing space.
	 */
	final static String METHOD_THUMBNAIL_ERROR_INVALID_PAGENR = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Wrong page number. Document starts with page number 1. ";
	
	final static String METHOD_THUMBNAIL_ERROR_NO_DOCID_PERMISSION_OR_DOCID_NOTFOUND = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Warning: User does not have required permission to see document [25].";

	final static String METHOD_THUMBNAIL_ERROR_INVALID_TYPE = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Keine Thumbnail vorhanden!. Unsupported image type: docx";

	/**
	 * Same layout as the plain thumbnail paths plus a trailing version segment. The
	 * invalid-version path asks for version 1000 of document 5, matching the not-found message
	 * below. The -100 height case uses version 2, while its siblings use version 1.
	 */
	final static String URI_METHOD_THUMBNAIL_VERSION = "/api/thumbnail/5/page/1/height/1080/version/1"; 

	final static String URI_METHOD_THUMBNAIL_VERSION_DOCID = "/api/thumbnail/25/page/3/height/1080/version/1"; 

	final static String URI_METHOD_THUMBNAIL_VERSION_INVALID_HEIGHT = "/api/thumbnail/5/page/7/height/2048/version/1"; 

	final static String URI_METHOD_THUMBNAIL_VERSION_INVALID_HEIGHT2 = "/api/thumbnail/5/page/7/height/-100/version/2"; 

	final static String URI_METHOD_THUMBNAIL_VERSION_INVALID_PAGENR = "/api/thumbnail/5/page/0/height/800/version/1"; 

	final static String URI_METHOD_THUMBNAIL_VERSION_INVALID_VERSION = "/api/thumbnail/5/page/1/height/800/version/1000"; 

	final static String METHOD_THUMBNAIL_VERSION_ERROR_INVALID_HEIGHT = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Preview height is limited to 1080 pixels.";

	final static String METHOD_THUMBNAIL_VERSION_ERROR_INVALID_HEIGHT2 = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Invalid height; Minimum value: 1.";

	final static String METHOD_THUMBNAIL_VERSION_ERROR_INVALID_PAGENR = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Wrong page number. Document starts with page number 1. ";
	
	final static String METHOD_THUMBNAIL_VERSION_ERROR_NO_DOCID_PERMISSION_OR_DOCID_NOTFOUND = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Warning: User does not have required permission to see document [25].";

	final static String METHOD_THUMBNAIL_VERSION_ERROR_VERSION_NOT_FOUND = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: version 1000 for docId: 5 not found";

	final static String METHOD_THUMBNAIL_VERSION_ERROR_INVALID_TYPE = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Keine Thumbnail vorhanden!. Unsupported image type: docx";

	final static String URI_METHOD_TEST = "/api/test"; 

	final static String URI_METHOD_STOPDEBUG = "/api/stopDebug";

	final static String URI_METHOD_STATUS = "/api/status";

	final static String METHOD_STATUS_ERROR = EXAMPLE_ERROR;

	final static String URI_METHOD_STARTDEBUG = "/api/startDebug";

	final static String URI_METHOD_ROLES = "/api/roles";

	final static String METHOD_ROLES_ERROR = EXAMPLE_ERROR;

	/**
	 * The 'invalid' in the next path is the user name that the not-found message echoes in
	 * brackets.
	 */
	final static String URI_METHOD_ROLESFORUSER = "/api/rolesForUser/ecodms";

	final static String URI_METHOD_ROLESFORUSER_INVALID = "/api/rolesForUser/invalid";

	final static String METHOD_ROLESFORUSER_ERROR_USERNOTFOUND = "User [invalid] was not found!";

	/**
	 * 683601 is the inbox id shared by this path and the inbox classification and rights paths.
	 */
	final static String URI_METHOD_MOVEINBOXFILETOARCHIVE = "/api/moveInboxFileToArchive/683601";

	final static String METHOD_MOVEINBOXFILETOARCHIVE_ERROR_NO_INBOX_PERMISSION = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: User is not permitted to exceute the action!";

	final static String URI_METHOD_LICENSEINFO = "/api/licenseInfo";

	final static String URI_METHOD_HIGHLIGHTCOLORS = "/api/highlightColors"; 

	final static String URI_METHOD_GETTEMPLATES = "/api/getTemplates"; 

	final static String METHOD_GETTEMPLATES_ERROR = EXAMPLE_ERROR;

	final static String URI_METHOD_GETINBOXCLASSIFICATIONS = "/api/getInboxClassifications/683601"; 

	final static String URI_METHOD_GETINBOXCLASSIFICATIONS_NO_PERMISSION = "/api/getInboxClassifications/5845"; 

	final static String METHOD_GETINBOXCLASSIFICATIONS_ERROR_ID_EMPTY = "Unable to get classification. id is empty!!";

	final static String METHOD_GETINBOXCLASSIFICATIONS_ERROR_NOTFOUND = "Unable to get classifTemp. ErrMes: Document not found.";

	final static String METHOD_GETINBOXCLASSIFICATIONS_ERROR_NO_DOC_PERMISSION = "Warning: User does not have required permission to see document [5845].";

	final static String METHOD_GETINBOXCLASSIFICATIONS_ERROR_NO_INBOX_PERMISSION = "User is not permitted to exceute the action!";

	final static String URI_METHOD_GETINBOXDOCUMENTRIGHTS = "/api/getInboxDocumentRights/683601"; 

	/**
	 * This path has no id segment, which pairs with the id-empty message below.
	 */
	final static String URI_METHOD_GETINBOXDOCUMENTRIGHTS_NO_ID = "/api/getInboxDocumentRights"; 

	final static String METHOD_GETINBOXDOCUMENTRIGHTS_ERROR_ID_EMPTY = "Unable to get rights. id is empty!!";

	final static String METHOD_GETINBOXDOCUMENTRIGHTS_ERROR_NO_INBOX_PERMISSION = "User is not permitted to exceute the action!";

	final static String URI_METHOD_FOLDERS = "/api/folders";

	/**
	 * Built from a fixed prefix that ends in a space, followed by EXAMPLE_ERROR, so the result is
	 * the prefix, one space, then the example text.
	 */
	final static String METHOD_FOLDERS_ERROR = "Fehler beim Abruf der Liste mit den Ordner vom ecoSIMS! " + EXAMPLE_ERROR;

	final static String URI_METHOD_FOLDERROLES = "/api/folderRoles/1";

	final static String URI_METHOD_FOLDERROLES_INVALID = "/api/folderRoles/300";

	final static String METHOD_FOLDERROLES_ERROR_NOTFOUND = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Folder [300] was not found!";

	/**
	 * Each valid and invalid pair keeps the valid id 5 and swaps in an id that the invalid message
	 * quotes: 3000 here, and 5000 for the document path.
	 */
	final static String URI_METHOD_DOCUMENTINFO = "/api/documentInfo/5";

	final static String URI_METHOD_DOCUMENTINFO_INVALID = "/api/documentInfo/3000";

	final static String METHOD_DOCUMENTINFO_ERROR_NOTFOUND_OR_NOPERMISSION = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Unable to find document with docid = 3000!!";

	final static String URI_METHOD_DOCUMENT = "/api/document/5";

	final static String URI_METHOD_DOCUMENT_INVALID = "/api/document/5000";

	final static String METHOD_DOCUMENT_ERROR_NOTFOUND_OR_NOPERMISSION = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Warning: User does not have required permission to see document [5000]";

	/**
	 * Two id segments, document 5 then classification 7. The invalid form swaps the classification
	 * to 5000, and its message quotes both ids as [5] [5000].
	 */
	final static String URI_METHOD_DOCUMENTCLID = "/api/document/5/7";

	final static String URI_METHOD_DOCUMENTCLID_INVALID = "/api/document/5/5000";

	final static String METHOD_DOCUMENTCLID_ERROR_NOTFOUND_OR_NOPERMISSION = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Warning: User does not have required permission to see document [5] [5000].";

	/**
	 * Version paths add /version/n after the ids. An unknown document (500) and an unknown version
	 * (23 of document 5) give different messages; the second wraps the lower-level read error
	 * text.
	 */
	final static String URI_METHOD_DOCUMENTVERSION = "/api/document/5/version/2";

	final static String URI_METHOD_DOCUMENTVERSION_INVALID = "/api/document/500/version/1";

	final static String URI_METHOD_DOCUMENTVERSION_VERSION_INVALID = "/api/document/5/version/23";

	final static String METHOD_DOCUMENTVERSION_ERROR_NOTFOUND_OR_NOPERMISSION = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Warning: User does not have required permission to see document [500]";

	final static String METHOD_DOCUMENTVERSION_ERROR_VERSION_NOTFOUND = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: [EcoArchiveClient] Error (readDocumentVersion): Cannot read version of document docid=5!!, ErrMessage: version 23 for docId: 5 not found";

	/**
	 * Combines both layouts: document 5, classification 7, version 2, with 70 as the unknown
	 * classification in the invalid path.
	 */
	final static String URI_METHOD_DOCUMENTCLIDVERSION = "/api/document/5/7/version/2"; 

	final static String URI_METHOD_DOCUMENTCLIDVERSION_INVALID = "/api/document/5/70/version/1"; 

	final static String URI_METHOD_DOCUMENTCLIDVERSION_VERSION_INVALID = "/api/document/5/7/version/23"; 

	final static String METHOD_DOCUMENTCLIDVERSION_ERROR_NOTFOUND_OR_NOPERMISSION = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Warning: User does not have required permission to see document [5] [70].";

	final static String METHOD_DOCUMENTCLIDVERSION_ERROR_VERSION_NOTFOUND = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: [EcoArchiveClient] Error (readDocumentVersion): Cannot read version of document docid=5!!, ErrMessage: version 23 for docId: 5 not found";

	/**
	 * Sits under /api/documentInfo rather than /api/document; document 20 is the denied case.
	 */
	final static String URI_METHOD_READDOCUMENTVERSIONS = "/api/documentInfo/5/readDocumentVersions"; 

	final static String URI_METHOD_READDOCUMENTVERSIONS_INVALID = "/api/documentInfo/20/readDocumentVersions"; 

	final static String METHOD_READDOCUMENTVERSIONS_ERROR_NOTFOUND_OR_NOPERMISSION = "de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException: Permission denied.";

	/**
	 * Ids 5000, 15 and 20 drive the not-found, no-permission and unsupported-type cases, the last
	 * quoting xlsx.
	 */
	final static String URI_METHOD_READBARCODES = "/api/document/5/readBarcodes";

	final static String URI_METHOD_READBARCODES_NOTFOUND = "/api/document/5000/readBarcodes";

	final static String URI_METHOD_READBARCODES_NOPERMISSION = "/api/document/15/readBarcodes";

	final static String URI_METHOD_READBARCODES_INVALIDTYPE = "/api/document/20/readBarcodes";

	final static String METHOD_READBARCODES_ERROR_NOTFOUND = "Document not found!";

	final static String METHOD_READBARCODES_ERROR_NOPERMISSION = "Warning: User does not have required permission to see document [15].";

	final static String METHOD_READBARCODES_ERROR_INVALIDTYPE = "Filetype [xlsx] is not supported for barcode reading";

	/**
	 * The trash and linked-document paths share one layout: classification 17 for the valid call,
	 * no id for the empty case, and 500 for not-found or denied. The empty case pairs with a
	 * clDocId-is-null message.
	 */
	final static String URI_METHOD_REMOVEFROMTRASH = "/api/document/17/removeFromTrash"; 

	final static String URI_METHOD_REMOVEFROMTRASH_INVALID_EMPTY = "/api/document/removeFromTrash"; 

	final static String URI_METHOD_REMOVEFROMTRASH_INVALID_NOTFOUND = "/api/document/500/removeFromTrash"; 

	final static String METHOD_REMOVEFROMTRASH_ERROR_CLDOCID_EMPTY = "Unable to restore document from trash. clDocId is null!!";

	/**
	 * Carries a client tag before 'Error:', unlike the plain 'Permission denied.' of the
	 * linked-documents group.
	 */
	final static String METHOD_REMOVEFROMTRASH_ERROR_NOTFOUND_OR_NOPERMISSION = "[EcoClassifyClient] Error: Permission denied.";

	final static String URI_METHOD_READLINKEDDOCUMENTS = "/api/document/17/readLinkedDocuments"; 

	final static String URI_METHOD_READLINKEDDOCUMENTS_INVALID_EMPTY = "/api/document/readLinkedDocuments"; 

	final static String URI_METHOD_READLINKEDDOCUMENTS_INVALID_NOTFOUND = "/api/document/500/readLinkedDocuments"; 

	final static String METHOD_READLINKEDDOCUMENTS_ERROR_EMPTY = "Unable to read document links. clDocId is null!!";

	final static String METHOD_READLINKEDDOCUMENTS_ERROR_NOTFOUND_OR_NOPERMISSION = "Permission denied.";

	final static String METHOD_READLINKEDDOCUMENTS_ERROR_NO_CLASSIFY_PERMISSION = "User is not permitted to exceute the action!";

	final static String URI_METHOD_MOVETOTRASH = "/api/document/17/moveToTrash"; 

	final static String URI_METHOD_MOVETOTRASH_INVALID_EMPTY = "/api/document/moveToTrash"; 

	final static String URI_METHOD_MOVETOTRASH_INVALID_NOTFOUND = "/api/document/500/moveToTrash"; 

	final static String METHOD_MOVETOTRASH_ERROR_CLDOCID_EMPTY = "Unable to move document to trash. clDocId is null!!";

	final static String METHOD_MOVETOTRASH_ERROR_NOTFOUND_OR_NOPERMISSION = "[EcoClassifyClient] Error: Permission denied.";

	final static String METHOD_MOVETOTRASH_ERROR_NO_DELETE_PERMISSION = "User is not permitted to exceute the action!";

	final static String URI_METHOD_DMSSERVERVERSION = "/api/dmsServerVersion";
	
	final static String METHOD_DMSSERVERVERSION_ERROR = EXAMPLE_ERROR;

	final static String URI_METHOD_DISCONNECT = "/api/disconnect";

	final static String METHOD_DISCONNECT_ERROR_FAILED = "Logoff for user ecodms failed";

	/**
	 * Connect and its MFA variant hold the same path, /api/connect/1, so the path alone does not
	 * tell them apart.
	 */
	final static String URI_METHOD_CONNECT = "/api/connect/1"; 

	final static String METHOD_CONNECT_ERROR = EXAMPLE_ERROR;

	final static String URI_METHOD_CONNECT_MFA = "/api/connect/1"; 

	final static String METHOD_CONNECT_MFA_ERROR = EXAMPLE_ERROR;

	final static String URI_METHOD_CLASSIFYATTRIBUTES = "/api/classifyAttributes";

	final static String METHOD_CLASSIFYATTRIBUTES_ERROR = EXAMPLE_ERROR;

	final static String URI_METHOD_CLASSIFYATTRIBUTESDETAILINFO = "/api/classifyAttributes/detailInformation";

	final static String METHOD_CLASSIFYATTRIBUTESDETAILINFO_ERROR = EXAMPLE_ERROR;

	final static String URI_METHOD_ARCHIVES = "/api/archives";

	final static String METHOD_ARCHIVES_ERROR = EXAMPLE_ERROR;

	final static String URI_METHOD_APISTATISTICS = "/api/apiStatistics";

	final static String METHOD_APISTATISTICS_ERROR_NO_ADMIN = "User is not permitted to exceute the action!";

	final static String URI_METHOD_CHECKDUPLICATES = "/api/checkDuplicates"; 

	final static String METHOD_CHECKDUPLICATES_ERROR_NOFILE = "Nothing to write to upload file!! MulitpartFile is NULL!!";

	final static String METHOD_CHECKDUPLICATES_INVALID_FILE_TYPE = "Unsupported image type: docx";

	/**
	 * The result count and the default match value are Strings like the status codes, so numeric
	 * use needs parsing; Integer.parseInt on the default gives 80, inside the 1 to 100 range that
	 * the invalid-match message states.
	 */
	final static String CHECKDUPLICATES_MAX_RESULT = "5"; 

	final static String CHECKDUPLICATES_MATCHVALUE_DEFAULT = "80"; 

	/**
	 * 90 lies inside the accepted range 1 to 100 inclusive; 200 lies above it and is the number
	 * the invalid-match message quotes.
	 */
	final static String URI_METHOD_CHECKDUPLICATES_MATCHVALUE = "/api/checkDuplicates/90"; 

	final static String URI_METHOD_CHECKDUPLICATES_MATCHVALUE_INVALID = "/api/checkDuplicates/200"; 

	final static String METHOD_CHECKDUPLICATES_MATCHVALUE_ERROR_NOFILE = "Nothing to write to upload file!! MulitpartFile is NULL!!";

	final static String METHOD_CHECKDUPLICATES_MATCHVALUE_INVALID_FILE_TYPE = "Unsupported image type: docx";

	final static String METHOD_CHECKDUPLICATES_MATCHVALUE_INVALID_MATCHVALUE = "Invalid maxMatchValue (200). Only values between/equal 1 and 100 are allowed!";

	
}
