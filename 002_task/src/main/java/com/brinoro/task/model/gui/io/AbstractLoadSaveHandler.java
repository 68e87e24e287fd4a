/*
 * A base Swing component for file dialogs that save and load a configuration made of element
 * groups; subclasses implement the file format through doSave, doLoadFile, doReadDocument,
 * getElementsToImport and hasContent. Saving runs askAndSaveFile, then the file chooser, then the
 * suffix check, then saveFile, which may ask which groups to write as a bitmask and then runs
 * doSave on a SwingWorker or inline. Loading runs askAndLoadFile, then the private doLoadFile,
 * which may offer to save first, calls doLoadFile(File), asks which groups to import, and starts a
 * ReadCommand that calls doReadDocument in the background. The group constants are bit flags
 * combined with OR. The parentComponent field drives the busy and ready cursor, and saveStarted
 * carries a save's outcome back to askAndSaveFile.
 */
package com.brinoro.task.model.gui.io;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingworker.SwingWorker;

import se.pureit.swing.filechooser.PureFileChooser;
import se.pureit.swing.util.PureAction;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.util.i18n.I18N;

public abstract class AbstractLoadSaveHandler extends JPanel {

    private PureFileChooser fileChooser;
    private SavePanel savePanel;
    private String fileSuffix;
    private String fileSuffixInfo;
    private Component parentComponent;
    protected boolean brinoRoMode = false;
    /**
     * Set by ReadCommand after a successful read and cleared when a read fails;
     * askToSaveBeforeLoad offers it as the name for the file to save.
     */
    protected File currentLoadedFile;
    /**
     * Set just before saveFile runs; saveFile clears it on cancel, on an empty selection or on an
     * inline failure.
     */
    private boolean saveStarted;
        
    /**
     * -1 has every bit set, so a test such as (ALL_ELEMENTS & SCENARIO_ELEMENTS) != 0 is true for
     * every flag; the other constants are distinct powers of two, so CUSTOM_TASK_ELEMENTS |
     * SCENARIO_ELEMENTS == 3 encodes both groups.
     */
    public static final int ALL_ELEMENTS = -1;
    public static final int CUSTOM_TASK_ELEMENTS = 1;
    public static final int SCENARIO_ELEMENTS = 2;
    public static final int DATA_SOURCE_ELEMENTS = 4;
    public static final int WORKER_ELEMENTS = 8;
    public static final int MONITOR_ELEMENTS = 16;
    
    public AbstractLoadSaveHandler() {
        this( getText("xmlFileSuffix"), getText("xmlFileSuffixInfo"));
    }
    
    public AbstractLoadSaveHandler( String fileSuffix, String fileSuffixInfo) {

        this.fileSuffix = fileSuffix;
        this.fileSuffixInfo = fileSuffixInfo;

        setLayout( new BorderLayout());
        
        fileChooser = new PureFileChooser();
        // With a null suffix the chooser gets no filter, and askAndSaveFile neither adds a suffix
        // to the default name nor appends one to the chosen file.
        if( fileSuffix != null) {
            fileChooser.addFilter( fileSuffix, fileSuffixInfo);  
        }
    }
    
    protected void setBrinoRoMode() {
        brinoRoMode = true;
    }
    
    public void askAndSaveFile( Component parentComponent, String currentFile) {
        askAndSaveFile(parentComponent, currentFile, true, true);
    }

    /**
     * Returns false when the chooser is cancelled or saveFile clears saveStarted.
     */
    public boolean askAndSaveFile( Component parentComponent, String currentFile, boolean doAskWhatToSave, boolean threaded) {
        fileChooser.setDialogTitle( getText("save"));
        // A missing name becomes "untitled" plus "." and the suffix, if there is one.
        if( currentFile == null) {
            currentFile = "untitled";
            if( fileSuffix != null) {
                currentFile += "." + fileSuffix;
            }
        }
            fileChooser.setSelectedFile( currentFile);
        File file = fileChooser
                .getSaveFile( parentComponent);

        if (file == null) {
            return false;
        }
        
            // A suffix is added only when the path has no dot or only a leading one. The check
            // runs over the whole path, so in "/home/a.b/report" the dot sits at index 9 and
            // nothing is appended.
            if( file.getPath().indexOf(".") <= 0 && fileSuffix != null) {
               file = new File( file.getPath() + "." + fileSuffix);
            }
        saveStarted = true;
        saveFile( parentComponent, file, doAskWhatToSave, threaded);
            // True means a save was started and, when not threaded, that it succeeded. In threaded
            // mode a failure is reported later by the worker.
            return saveStarted;
    }

    protected void saveFile( Component parentComponent, File file, boolean doAskWhatToSave, boolean threaded) {
        
        int elementsToSave = ALL_ELEMENTS;
        
        // Without the prompt, every group is saved through ALL_ELEMENTS.
        if( doAskWhatToSave) {
            StringBuffer msg = new StringBuffer();
            msg.append( getText("saveConfiguration"));
            msg.append(" ");
            msg.append( getText("toFile"));
            msg.append("\n    ");
            msg.append( file.getName());      
                        
            elementsToSave = askWhatToSave( parentComponent, getText("saveConfiguration"), msg.toString());
            // askWhatToSave returns -1 on cancel and 0 when no box is ticked; both end the save
            // without calling doSave.
            if( elementsToSave < 0) {
                saveStarted = false;
                return;
            }
            if( elementsToSave == 0) {
                JOptionPane.showMessageDialog( null, getText("noConfig"), "Error!", JOptionPane.ERROR_MESSAGE);
                saveStarted = false;
                return;
            }
        }
            
        // Stored for setBusy, setReady and the recent-file menu actions, which have no component
        // of their own.
        this.parentComponent = parentComponent;
        setBusy();
        
        // In threaded mode this method returns at once, and SaveCommand.done reports any failure
        // and restores the cursor. In inline mode doSave runs on the calling thread before the
        // method returns.
        if( threaded) {
            new SaveCommand( file, elementsToSave).execute();
        } else {
            try {
                doSave( file, elementsToSave);
            } catch( Throwable th) {
                saveStarted = false;
                error( "saveFailed", th);
            }
        }
    }
    
    
    protected abstract void doSave( File file, int elementsToSave ) throws IOException;

    public void askAndLoadFile( Component parent, boolean importFile) {
        askAndLoadFile( parent, null, importFile);
    }

    /**
     * A non-null fileName, as from the recent-files menu, skips the chooser entirely.
     */
    protected void askAndLoadFile( Component parent, String fileName, boolean importFile) {

        File selectedFile;

        if( fileName == null) {
            if( importFile) {
                fileChooser.setDialogTitle(getText("import"));
                fileChooser.setApproveButtonText(fileChooser.getDialogTitle());
            } else {
                fileChooser.setDialogTitle(getText("open"));
                fileChooser.setApproveButtonText(fileChooser.getDialogTitle());
            }
            selectedFile = fileChooser.getOpenFile( parent);
        } else {
            selectedFile = new File( fileName);
        }

        if( selectedFile == null) {
            return;
        }

        doLoadFile( parent, selectedFile, importFile);

    }

    /**
     * Rebuilds the menu from scratch. Each action stores the full path under "path" and reads it
     * back when clicked, while the label may be shortened.
     */
    public void updateRecentFiles(JMenu fileRecentMenu, String[] recentFiles) {

        fileRecentMenu.removeAll();
        for( String path: recentFiles) {
            String fileNameLabel = getFileNameLabel( path);

            PureAction miAction =
                    new PureAction("ignored", fileNameLabel) {

                        @Override
                        public void execute() {
                            String path = (String) getValue("path");
                            // Uses the parentComponent field, which only saveFile assigns.
                            askAndLoadFile( parentComponent, path, false);
                        }
                    };
            
            miAction.putValue("path", path);
            fileRecentMenu.add(miAction);
        }
    }
    
    private String getFileNameLabel( String fileName) {
        // Keeps the last 80 characters: a 100-character path becomes "..." plus its final 80
        // characters, 83 in all.
        if( fileName.length() > 80) {
            fileName = "..." + fileName.substring( fileName.length() - 80, fileName.length());
        }
        
        return fileName;
    }

    private void doLoadFile(  Component pComp, File selectedFile, boolean importFile) {

            // The save prompt appears only for a plain open over existing content, not for an
            // import; a cancel or failed save aborts the load.
            if( !importFile && hasContent()) {
                if ( !askToSaveBeforeLoad( pComp)) {
                    return;
                }
            }

        try {
            // doLoadFile(File) runs on the calling thread before any element prompt; an
            // IOException is shown through PureFileChooser.loadFailed, and the stack trace is
            // printed only when the exception has no message.
            doLoadFile( selectedFile);
        } catch( IOException ioe) {
            PureFileChooser.loadFailed( ioe);
            if( ioe.getMessage() == null) {
                ioe.printStackTrace();
            }
            return;
        }

        int elementsToLoad = ALL_ELEMENTS;
        
        if( importFile) {
            // Called only after doLoadFile(File) has succeeded; a result of 0 ends the import with
            // an error dialog.
            int elements = getElementsToImport();
            if( elements == 0) {
                JOptionPane.showMessageDialog( null, getText("fileIsEmpty"), "Error!", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            StringBuffer msg = new StringBuffer();
            msg.append( getText("loadConfiguration"));
            msg.append(" ");
            msg.append( getText("fromFile"));
            msg.append("\n    ");
            msg.append( selectedFile.getName());      
            
            elementsToLoad = askWhatToLoad( pComp, getText("loadConfiguration"), msg.toString(), elements);
            // askWhatToLoad returns -99 on cancel; only a negative value aborts, so a selection of
            // 0 still goes on to ReadCommand.
            if( elementsToLoad < 0) {
                return;
            }
            
        }
        // Marks busy the stored parentComponent, not pComp.
        setBusy();
        new ReadCommand( selectedFile, elementsToLoad).execute();
    }

    private boolean askToSaveBeforeLoad( Component pComp) {

        String msg = getText("confSave.msg");
        Object[] options = { getText("confSave.yes"), getText("confSave.no"), getText("confSave.cancel")};

        int rc = JOptionPane.showOptionDialog( pComp, msg, getText("confSave.label"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				null,     //do not use a custom Icon
				options,  //the titles of buttons
				options[0]); //default button title
        
        // Cancel returns false. Yes runs a blocking save and returns false if that save does not
        // start or fails. No and closing the dialog (CLOSED_OPTION, -1) fall through to true, so
        // the load goes ahead.
        switch( rc) {
            case JOptionPane.CANCEL_OPTION: return false;
            case JOptionPane.YES_OPTION: {
                    // Runs unthreaded so the save finishes before the load replaces the content.
                    if( !askAndSaveFile( pComp,
                            currentLoadedFile != null ? currentLoadedFile.getPath() : null, true, false)) {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }
    
    protected abstract void doLoadFile( File selectedFile) throws IOException;
    
    protected abstract int getElementsToImport();
    
    protected abstract boolean hasContent();

    protected abstract void doReadDocument( File file, int elementsToLoad) throws IOException;
    
    private int askWhatToLoad( Component parent, String title, String msg, int elements) {
        // Only the groups whose bits are set in elements get a checkbox.
        LoadPanel loadPanel = new LoadPanel( elements);
        Object[] messageObjects = { msg, loadPanel};

        int rc = JOptionPane.showOptionDialog( parent, messageObjects, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				null,     //do not use a custom Icon
				null, //default button titles
				null); //default button title

        // Any result but OK, including closing the dialog, yields -99.
        if( rc != JOptionPane.OK_OPTION) {
            return -99;
        }
        return loadPanel.getConfig();
    }

    private int askWhatToSave( Component parent, String title, String msg) {
        // Created once, so checkbox choices carry over between saves. brinoRoMode is read at this
        // first creation only.
        if( savePanel == null) {
            savePanel = new SavePanel();
        }
        
        Object[] messageObjects = { msg, savePanel};

        int rc = JOptionPane.showOptionDialog( parent, messageObjects, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				null,     //do not use a custom Icon
				null, //default button titles
				null); //default button title

        if( rc != JOptionPane.OK_OPTION) {
            return -1;
        }
        return savePanel.getConfig();
    }

    private static String getText( String key) {
       return I18N.getString( AbstractLoadSaveHandler.class, "loadSaveHandler." + key);
    }
    
    private void error(String key, Throwable th) {
        String msg = getText(key);
        // The dialog shows the exception's message on a second line; a message-less exception
        // prints "null" there.
        JOptionPane.showMessageDialog( null, msg + "\n" + th.getMessage(), msg, JOptionPane.ERROR_MESSAGE);
    }

    private void setBusy() {
        PureSwingUtil.setBusy( parentComponent);
    }
    
    private void setReady() {
        PureSwingUtil.setReady( parentComponent);
    }
    
    private class LoadPanel extends JPanel {
        JCheckBox workers;
        JCheckBox tasks;
        JCheckBox taskSeq;
        JCheckBox generators;
        JCheckBox monitor;
        
        private LoadPanel( int config) {
            setLayout( new BoxLayout( this, BoxLayout.X_AXIS));
            setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),
                    getText( "configuration")));

            // For example, config 6 (SCENARIO_ELEMENTS | DATA_SOURCE_ELEMENTS) shows only the
            // scenario and data-source boxes, both ticked.
            if( (config & WORKER_ELEMENTS) != 0) {
                workers = new JCheckBox( getText("workers"), true);
                add( workers);
            }
            if( (config & CUSTOM_TASK_ELEMENTS) != 0) {
                tasks = new JCheckBox( getText("tasks"), true);
                add( tasks);
            }
            
            if( (config & SCENARIO_ELEMENTS) != 0) {
                taskSeq = new JCheckBox( getText("scenarios"), true);
                add( taskSeq);
            }
            
            if( (config & DATA_SOURCE_ELEMENTS) != 0) {
                generators = new JCheckBox( getText("generators"), true);
                add( generators);
            }
            
            if( (config & MONITOR_ELEMENTS) != 0) {
                monitor = new JCheckBox( getText("monitor"), true);
                add( monitor);
            }
        }
        
        /**
         * Boxes that were never built stay null and add no bit, so the result is a subset of the
         * config passed to the constructor.
         */
        public int getConfig() {
            int rc = 0;
            
            if( workers != null && workers.isSelected()) {
                rc = WORKER_ELEMENTS;
            }
            
            if( tasks != null && tasks.isSelected()) {
                rc |= CUSTOM_TASK_ELEMENTS;
            }
            if( taskSeq != null && taskSeq.isSelected()) {
                rc |= SCENARIO_ELEMENTS;
            }
            if( generators != null && generators.isSelected()) {
                rc |= DATA_SOURCE_ELEMENTS;
            }
            if( monitor != null && monitor.isSelected()) {
                rc |= MONITOR_ELEMENTS;
            }
            return rc;
        }
    }

    private class SavePanel extends JPanel {
        JCheckBox workers;
        JCheckBox tasks;
        JCheckBox taskSeq;
        JCheckBox generators;
        JCheckBox monitor;
        
        private SavePanel() {
            setLayout( new BoxLayout( this, BoxLayout.X_AXIS));
            setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),
                    getText( "configuration")));

           // Workers and monitor boxes always exist and start selected even when hidden. Outside
           // brinoRoMode their bits are still set in getConfig.
           workers = new JCheckBox( getText("workers"), true);
           if( brinoRoMode) {
               add( workers);
               add( Box.createHorizontalStrut( 10));
            }
            
            tasks = new JCheckBox( getText("tasks"), true);
            add( tasks);
            add( Box.createHorizontalStrut( 10));
            
            taskSeq = new JCheckBox( getText("scenarios"), true);
            add( taskSeq);
            generators = new JCheckBox( getText("generators"), true);
            add( generators);
            monitor = new JCheckBox( getText("monitor"), true);
            if( brinoRoMode) {
                add( monitor);
            }
        }
        
        /**
         * With all boxes ticked this returns 1+2+4+8+16 = 31; it returns 0 when none are ticked
         * and never goes negative.
         */
        public int getConfig() {
            int rc = 0;
            
            if( workers.isSelected()) {
                rc = WORKER_ELEMENTS;
            }
            
            if( tasks.isSelected()) {
                rc |= CUSTOM_TASK_ELEMENTS;
            }
            if( taskSeq.isSelected()) {
                rc |= SCENARIO_ELEMENTS;
            }
            if( generators.isSelected()) {
                rc |= DATA_SOURCE_ELEMENTS;
            }
            if( monitor.isSelected()) {
                rc |= MONITOR_ELEMENTS;
            }
            return rc;
        }
    }
    
    /**
     * Runs doExecute on a worker thread through doInBackground, then done runs on the event
     * thread. Subclass constructors set msgKey for the error dialog.
     */
    abstract class FileCommand extends SwingWorker<Void,Void> {
        
        protected File file;
        protected int elements;
        protected String msgKey;

        FileCommand( File file, int elements) {
            this.file = file;
            this.elements = elements;
        }

        protected Void doInBackground() throws Exception {
            doExecute();
            return null;
        }

        /**
         * get() rethrows a failure from doExecute wrapped in ExecutionException, so the cause is
         * unwrapped before display. An interrupt is ignored, and the finally block restores the
         * cursor in every case.
         */
        protected void done() {
            try {
                get();
            }
            catch (InterruptedException ie) {
            }
            catch (ExecutionException ee) {
                Throwable ex = ee;
                if( ee.getCause() != null) {
                    ex = ee.getCause();
                }
                error( msgKey, ex);
            } finally {
                setReady();
            }
        }

        protected abstract void doExecute() throws IOException;
    }

    class SaveCommand extends FileCommand {

        SaveCommand( File file, int elements) {
            super( file, elements);
            msgKey = "saveFailed";
        }

        protected void doExecute() throws IOException {
            doSave( file, elements);
        }
    }

    class ReadCommand extends FileCommand {
        
        ReadCommand( File file, int elements) {
            super( file, elements);
            msgKey = "readFailed";
        }

        @Override
        protected void doExecute() throws IOException {
            try {
                doReadDocument( file, elements);
                // Set on the worker thread, and only after doReadDocument returns normally.
                currentLoadedFile = file;
            } catch( IOException ex) {
                currentLoadedFile = null;
                throw ex;
            }
        }
    }
}
