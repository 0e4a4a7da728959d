/*
 * Fixed-size slots of File entries plus a workspace id. addFile silently ignores indexes outside
 * 0..len-1, getFile throws for them, and slots never filled stay null.
 */
package com.bellevia;

public class ManagmentArrayOfFiles {

    private File[] files;
    public String activeWorkspaceId;



    public  ManagmentArrayOfFiles(int len , String activeWorkspaceId){
        this.files = new File[len];
        this.activeWorkspaceId = activeWorkspaceId;
    }
    public void addFile(int index , File file){
        if (index < 0 || index >=files.length) return;
        this.files[index] = file;
    }

//  getter

    public File getFile(int index) {
        return files[index];
    }

    public String getActiveWorkspaceId() {
        return activeWorkspaceId;
    }

  public File[] getAllListOfFiles() {
    return this.files;
  }
}
