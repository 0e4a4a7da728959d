/*
 * Holds one picked file's uri, size, name and React Native id. The constructor sets all four,
 * getters only read them, and nothing checks them, so any may be null.
 */
package com.bellevia;

public class File {
//    File uri , file size , file name , React Native id
    private String uri;
    private Float fileSize;
    private String fileName;
    private String  reactNativeId;
    public File(String uri  , Float fileSize , String fileName , String reactNativeId){
       this.uri= uri;
       this.fileSize= fileSize;
       this.fileName=  fileName;
       this.reactNativeId= reactNativeId;
    }


//    getters

    public String getFileName() {
        return fileName;
    }

    public Float getFileSize() {
        return fileSize;
    }

    public String getReactNativeId() {
        return reactNativeId;
    }

    public String getUri() {
        return uri;
    }
}
