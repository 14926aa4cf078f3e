package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSInvalidNameException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileContext;
import com.melvaza.ui.teamsite.filesys.context.FileNameContext;
import com.melvaza.ui.teamsite.filesys.ops.template.FileTemplateConfig;
import com.melvaza.ui.teamsite.filesys.ops.template.FileTemplateContext;

/**
 * Create a simple file.
 * 
 * Design:
 *  Available: the current node must be a writable dir or workarea.
 *  Required contexts:
 *  CurrentNodeContext - the dir or workarea to create the file in
 *  FileNameContext - the name of the file to create
 *  FileTemplateContext - optional template whose content is copied into the new file
 *  Execute: call the parent dir's createChildSimpleFile method with the name,
 *    then copy the selected template into it.
 *  Output: FileContext is set to the created file
 */
public class CreateFilesCommand extends FileSystemCommand {

    public static final String FILE_TEMPLATE_PREFIX = "file_template";

    /**
     * Forward used whenever the template choice has to be made again: none chosen yet while
     * templates apply, or the chosen template is missing or unreadable.
     */
    protected static final CommandForward PROMPT_FOR_FILE_TEMPLATE = new CommandForward("prompt_for_file_template");

    
    /**
     * Any node that is not a dir or workarea gets 3, which keeps it apart from the 2 returned for
     * a container that is not writable.
     */
    @Override
    public int isAllowed(ContextSet ctxset, CSNode node) throws CSException {
        // We are not allowed to create files in a file, 
        // just like we are not allowed to create a workarea in a workarea.
        if(!isNodeOfType( node, new Class[] { CSDir.class, CSWorkarea.class }))
            return AuthorizationManager.IS_NEVER_ALLOWED;
        return isWritable(node)
            ? 1
            : 2;
    }

    /**
     * The current node is the parent for the new file, so it must be
     * a writable dir inside a writable workarea, or a writable workarea.
     *
     * @param ctxset contextset
     * @param node current node, the parent dir or workarea for the command.
     * @return 1 if the command is allowed, otherwise 2.
     */
    @Override
    public int isAllowedOnContainer(ContextSet ctxset, CSNode node) throws CSException {
        // A dir must itself be writable, and it is then replaced by its area so the final check
        // also requires a writable workarea.
        if(node instanceof CSDir) {
            if (!(((CSDir)node).isWritable())) {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
            node = ((CSDir)node).getArea();
        }
        // A node that is neither a dir nor a workarea, including a dir whose area is not a
        // workarea, yields 2.
        return (node instanceof CSWorkarea) && ((CSWorkarea)node).isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    }

    public Object getOperationType(ContextSet ctxset) {
        return getOperationType(CurrentNodeContext.class, ctxset);
    }

    /**
     * Order: resolve the target dir, settle the template, then check the name, then create the
     * file and copy the template into it. The template prompt therefore comes before the name
     * prompt.
     */
    public CommandForward execute(ContextSet contexts) throws Exception {
        ErrorContext errors = (ErrorContext)contexts.getContext(ErrorContext.class);
        CurrentNodeContext current = (CurrentNodeContext)contexts.getContext(CurrentNodeContext.class);
        CSNode node = current.getCurrentNode();

        CSDir currentDir = null;
        if(node == null) {
            errors.addErrorMessage("create_dir_file.source_not_found.error.msg", // error
                                    "com.melvaza.ui.teamsite.filesys", new Object[] { current.getVPath() });
            return Command.ERROR;
        }
        else if(node instanceof CSDir) {
            currentDir = (CSDir)node;
        }
        else if(node instanceof CSWorkarea) {
            // A workarea is replaced by its root dir, so the file is created at the top of the
            // workarea.
            currentDir = ((CSWorkarea)node).getRootDir();
        }
        // Any other node kind leaves currentDir null and ends here.
        if(currentDir == null) {
            errors.addErrorMessage("create_dir_file.not_a_dir.error.msg", // error
                                    "com.melvaza.ui.teamsite.filesys", new Object[] { current.getVPaths()[0] });
            return Command.ERROR;
        }

        // get file template context and check that it is ok
        FileTemplateContext tmpl = (FileTemplateContext)contexts.getContext(FileTemplateContext.class);
        // if no template set in context and the template is enabled in the config
        // then we'll need to prompt the user.
        if(tmpl.getSelectedTemplateID() == null && tmpl.useFileTemplate(currentDir) ) {
            return PROMPT_FOR_FILE_TEMPLATE;
        }
        // If templates apply, the ID is non-null here because the null case already returned.
        // "no_template" is the explicit choice of an empty file.
        if(tmpl.useFileTemplate(currentDir) && !tmpl.getSelectedTemplateID().equals("no_template")) {
            // we need to verify that the template exists and is readable no matter how the template was specified
            CSSimpleFile file = tmpl.getSelectedTemplateFile(currentDir.getArea());
            // A missing or unreadable template sends the user back to the template prompt rather
            // than ending the command, so another template can be picked.
            if(file ==  null) {
                FileTemplateConfig.Template t = tmpl.getSelectedTemplate();
                errors.addErrorMessage("create_dir_file.template_file_does_not_exist.error.msg", // error
                                        "com.melvaza.ui.teamsite.filesys", new Object[] { t.getVPath(currentDir.getArea()) });
                return PROMPT_FOR_FILE_TEMPLATE;
            }
            if(!file.isReadable()) {
                FileTemplateConfig.Template t = tmpl.getSelectedTemplate();
                errors.addErrorMessage("create_dir_file.template_file_is_not_readable.error.msg", // error
                                        "com.melvaza.ui.teamsite.filesys", new Object[] { t.getVPath(currentDir.getArea()) });
                return PROMPT_FOR_FILE_TEMPLATE;
            }
        }

        FileNameContext fileName = (FileNameContext)contexts.getContext(FileNameContext.class);
        // users may enter any name, so we still have to check it
        if(!isValidName(fileName, errors)) {
            // The name is checked only after the template passes, so a bad template is reported
            // first.
            return PROMPT_FOR_NAME;
        }
        // got the input.  execute the command.

        try {
            CSSimpleFile file = currentDir.createChildSimpleFile( fileName.getName() );
            // now copy the template file
            if(tmpl.useFileTemplate(currentDir) && !tmpl.getSelectedTemplateID().equals("no_template")) {
                // If the copy fails, the file just created is deleted before ERROR is returned, so
                // the name is not left taken by an empty file.
                if(!handleFileTemplate( file, tmpl, errors )) {
                    // template failed to be applied.
                    file.delete();
                    return Command.ERROR;
                }
            }
            FileContext out = (FileContext)contexts.getContext(FileContext.class, true);
            out.setFiles( new CSFile[] { file } );
            return Command.SUCCESS;
        } catch (CSInvalidNameException ine) {
            errors.addErrorMessage("common.invalid_name_chars.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[] { fileName.getName() });
            return PROMPT_FOR_NAME;
        } catch(CSObjectAlreadyExistsException e) {
            errors.addErrorMessage( "create_dir_file.already_exists.error.msg",
                                    "com.melvaza.ui.teamsite.filesys",
                                    new Object[] { fileName.getName() });
            return PROMPT_FOR_NAME;
        } catch (CSException  e) {
            errors.addError( "create_dir_file.cs.error.msg",
                                    "com.melvaza.ui.teamsite.filesys",
                                    new Object[] {  fileName.getName(),
                                                    e.getMessage() }, e );
            return Command.ERROR;
        }
        
    }

    // copies the template in 8 KB chunks until read returns null
    private void copyTemplateFile(CSSimpleFile src, CSSimpleFile dest) throws CSException {
        // The position advances by the bytes actually returned. If each read returns up to
        // chunksize bytes, a 20000-byte template is written as 8192 + 8192 + 3616 bytes at offsets
        // 0, 8192 and 16384.
        int chunksize = 8192;
    	byte[] buf = new byte[chunksize];
    	int position = 0;
        while( null != (buf = src.read(position, chunksize)) ) {
            dest.write( buf, position, buf.length, true); // write at the current position
            position += buf.length;
        }
    }

    /**
     * Looks up the template in the new file's area, the same area execute checked. A copy failure
     * becomes an error message and false instead of an exception. A CSException from the lookup
     * itself still propagates.
     */
    private boolean handleFileTemplate( CSSimpleFile newFile,
                                        FileTemplateContext tmplCtx, ErrorContext errors )
                                        throws CSException
    {
        CSSimpleFile tmpFile = tmplCtx.getSelectedTemplateFile(newFile.getArea());
        try {
            copyTemplateFile(tmpFile, newFile);
        } catch(CSException cse) {
            errors.addErrorMessage( "create_dir_file.template_file.error.msg",
                                    "com.melvaza.ui.teamsite.filesys",
                                    new Object[] { tmpFile.getVPath() });
            return false;
        }
        return true;
    }

    /**
     * FileContext is written as output but not listed here.
     */
    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor(CurrentNodeContext.class),
            new CommandContextDescriptor(FileNameContext.class),
            new CommandContextDescriptor(FileTemplateContext.class)
        };
    }
}
