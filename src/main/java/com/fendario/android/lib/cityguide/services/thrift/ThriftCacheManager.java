package com.fendario.android.lib.cityguide.services.thrift;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Stores Thrift objects as consecutive binary records in the files "DBCache_<suffix>" under the
 * cache path. Only one input stream and one output stream are held at a time, so one instance must
 * not read or write two files at once.
 */
public class ThriftCacheManager {
    private BufferedOutputStream mBufferedOutputStream = null;
    private BufferedInputStream mBufferedInputStream = null;
    private TBinaryProtocol  protocol = null;
    private String mCachePath = null;

    private static final String DB_CACHE_FILE =  "DBCache";

    public ThriftCacheManager(String cachePath){
        mCachePath = cachePath;
        File f = new File(mCachePath);
        // mkdir makes only the last path element; if the parent is missing the directory is not
        // created, and the later file opens fail and are only printed.
        if(!f.exists()) f.mkdir();
    }

    /**
     * Checks whether a local cache file exists for this request.
     *  
     * @param suffix request-specific part of the cache file name, for example the request type
     * 
     * @return boolean  True if Local file exists otherwise false
     */

    public boolean isReadFromCache(String suffix) {
        boolean isFileExist = false;
        try {
            File file = new File(mCachePath, DB_CACHE_FILE + "_" + suffix);
            if(file.exists()) {
                isFileExist = true;
                System.out.println("Retreiving data from local file - " + file.getAbsolutePath());
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return isFileExist;
    }

    /**
     * Opens the given file for reading and returns a TBinaryProtocol over it, or null if it cannot
     * be opened.
     * 
     * @param filename full file path for the file
     * 
     * @return TBinaryProtocol  
     */
    public TBinaryProtocol getFileInputProtocol(String filename) {

        try {
            // This replaces the field holding any earlier stream, so close() can only close the
            // most recent one.
            mBufferedInputStream = new BufferedInputStream(new FileInputStream(new File(filename)), 2048);
            protocol =  new TBinaryProtocol(new TIOStreamTransport(mBufferedInputStream));
        }
        catch(Exception e) {
            e.printStackTrace();
            protocol = null;
        }

        return protocol;
    }

    /**
     * Opens the given file for writing and returns a TBinaryProtocol over it, or null if it cannot
     * be opened.
     * 
     * @param filename full file path for the file
     * 
     * @return TBinaryProtocol  
     */
    public TBinaryProtocol getFileOutputProtocol(String filename) {
        try {
            mBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(new File(filename)), 2048);
            protocol = new TBinaryProtocol(new TIOStreamTransport(mBufferedOutputStream));
        }
        catch(Exception e) {
            e.printStackTrace();
            protocol = null;
        }

        return protocol;
    }

    /**
     * To check whether the input file have further bytes or not. If the file have any further bytes,
     * return true else false;
     * @return boolean :  return true or false
     * @throws IOException 
     */
    public boolean hasNext() throws IOException {
        // Peeks one byte and resets, so the next Thrift read still starts at that byte. A 1-byte
        // mark is enough because only one byte is read before reset. Throws a NullPointerException
        // if no input file has been opened.
        mBufferedInputStream.mark(1);
        int cond = mBufferedInputStream.read();
        mBufferedInputStream.reset();
        return cond != -1;
    }

    /**
     * Reads a single object from the local cache file into the given instance.
     *  
     * @param t object to read into
     * @param suffix request-specific part of the cache file name
     */
    public void readObjectFromFile(TBase t, String suffix) {
        try {
            File file = new File(mCachePath, DB_CACHE_FILE + "_" + suffix);
            t.read(getFileInputProtocol(file.getAbsolutePath()));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads all objects of the given class from the local cache file.
     *  
     * @param clazz class of the stored objects
     * @param suffix request-specific part of the cache file name
     * 
     * @return the objects read, empty on error
     */

    public <T> ArrayList<T> readObjectsFromFile(Class<T> clazz, String suffix) {
        ArrayList<T> resultList = new ArrayList<T>();
        try {
            File file = new File(mCachePath, DB_CACHE_FILE + "_" + suffix);
            TBinaryProtocol protocol = getFileInputProtocol(file.getAbsolutePath());
            // Records have no count or separators; reading stops at end of file. A truncated
            // record ends the loop through the catch, keeping the objects read so far.
            while(hasNext()) {
                // The class needs a public no-argument constructor and must implement TBase.
                T t = clazz.newInstance();
                ((TBase) t).read(protocol);
                resultList.add(t);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Writes a single object to the local cache file.
     *  
     * @param t object to write
     * @param suffix request-specific part of the cache file name
     */
    public void writeObjectToFile(TBase t, String suffix) {
        File file = new File(mCachePath, DB_CACHE_FILE + "_" + suffix);
        try {
            t.write(getFileOutputProtocol(file.getAbsolutePath()));
            // The flush makes the bytes reach the file even if close() is never called; close()
            // alone would also flush.
            mBufferedOutputStream.flush();
        }
        catch(Exception e) {
            e.printStackTrace();
            // A partly written file would later count as a cache hit.
            file.delete();
        }
    }

    /**
     * Writes each element back to back, which matches the record layout readObjectsFromFile
     * expects. An empty list leaves an empty file, which still counts as a cache hit and is read
     * back as an empty list.
     */
    public void writeObjectToFile(List tList, String suffix) {
        File file = new File(mCachePath, DB_CACHE_FILE + "_" + suffix);
        try {
            TBinaryProtocol protocol = getFileOutputProtocol(file.getAbsolutePath());
            for(TBase t : (List<? extends TBase<?,?>>)tList) {
                t.write(protocol);
                mBufferedOutputStream.flush();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            // A partly written file would later count as a cache hit.
            file.delete();
        }
    }

    /**
     * Closes whichever streams were last opened. The fields are not cleared, so a second call
     * closes the same streams again.
     */
    public void close() {
        if (mBufferedInputStream != null) {
            try {
                mBufferedInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mBufferedOutputStream != null) {
            try {
                mBufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } 
    }
}
