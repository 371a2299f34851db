/*
 * Maps folder administration under /folders: listing folders, creating one with or without a
 * parent id, editing one, and reading or setting a folder's role list. Each handler passes its
 * path value and JSON body to FolderService and returns the entity the service builds. The
 * controller keeps no state of its own besides the service reference.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.api.types.EcoDMSFolder;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.FolderService;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Hidden // don't include in swagger docs
@RestController
@RequestMapping("folders")
public class FolderController {

    /**
     * Assigned only in the constructor.
     */
    private FolderService folderService;

    public FolderController(@Autowired FolderService folderService) {
        this.folderService = folderService;
    }

    @PutMapping("/{folderId}/roles")
    public ResponseEntity<?> setFolderRoles(@PathVariable String folderId, @RequestBody List<String> roleList) throws EcoDMSException, EcoDMSRestException {
        // The JSON array of role names from the body is passed together with the folder id from
        // the path.
        return folderService.setFolderRoles(folderId, roleList);
    }

    @PutMapping
    public ResponseEntity<?> editFolder(@RequestBody EcoDMSFolder dmsFolder) throws EcoDMSException, EcoDMSRestException {
        // The path carries no id, so the service receives only the body object.
        return folderService.editDMSFolder(dmsFolder);
    }

    @PostMapping
    public ResponseEntity<?> createFolder(@RequestBody EcoDMSFolder dmsFolder) throws EcoDMSException, EcoDMSRestException {
        // A null second argument means no parent; createFolderUnderParent below passes the path
        // value in that position instead.
        return folderService.createFolder(dmsFolder, null);
    }

    @PostMapping("/parent/{parentoid}")
    public ResponseEntity<?> createFolderUnderParent(@PathVariable String parentoid, @RequestBody EcoDMSFolder dmsFolder) throws EcoDMSException, EcoDMSRestException {
        // parentoid is bound by name from the path and becomes the second argument of the same
        // service call used above.
        return folderService.createFolder(dmsFolder, parentoid);
    }

    @GetMapping
    public ResponseEntity<?> getFolders() throws EcoDMSException, EcoDMSRestException {
        return folderService.getFolders();
    }

    @GetMapping("/{folderId}/roles")
    public ResponseEntity<?> getFolderRoles(@PathVariable String folderId) throws EcoDMSException, EcoDMSRestException {
        // Read counterpart of setFolderRoles on the same path.
        return folderService.getFolderRoles(folderId);
    }
}
