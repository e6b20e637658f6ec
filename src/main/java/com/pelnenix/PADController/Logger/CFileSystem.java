package com.pelnenix.PADController.Logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Generic I/O Interface
 * Reads, writes and deletes data from/to internal and external storage.
 */
public class CFileSystem {
    /**
     * Read once when the class loads. Overloads without a Context resolve names under
     * sExDirectory/PelneNix, while Context overloads resolve them under the app-private
     * getFilesDir().
     */
    private static String sExDirectory = Environment.getExternalStorageDirectory().getPath();

    /**
     * Writes provided data to specified file in internal o/p storage.
     * If file already contains any data then it'll overwrite it.
     *
     * @param pContext  used to get current conditions and configs.
     * @param strfName  filename.
     * @param strStr    string data.
     * @return writes success("true") or fails("false").
     */
    public static boolean WriteToFile(Context pContext, String strfName, String strStr) {
        // MODE_PRIVATE without MODE_APPEND truncates, so the file holds only strStr afterwards.
        // getBytes() uses the platform default charset.
        boolean b_flag = false;
        try {
            FileOutputStream outputStream = pContext.openFileOutput(strfName, pContext.MODE_PRIVATE);
            outputStream.write(strStr.getBytes());
            // sync() forces the bytes onto the device before true is returned, so a reported
            // success survives a power loss.
            outputStream.getFD().sync();
            outputStream.flush();
            outputStream.close();
            b_flag = true;
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return b_flag;
    }

    /**
     * Reads data from internal i/o storage from specified file and returns string data.
     *
     * @param c_context used to get current conditions and configs.
     * @param strPath   used to get file path in storage.
     * @return string(file data)
     */
    public static String ReadFromFile(Context c_context, String strPath) {
        // Returns "" both for a missing file and after any read error, so callers cannot tell
        // these apart from an empty file.
        String strFileData = "";
        boolean bIsFileExist = IsFileExist(c_context, strPath);
        if (!bIsFileExist)
            return strFileData;
        try {
            FileInputStream inputStream = c_context.openFileInput(strPath);
            InputStreamReader inputreader = new InputStreamReader(inputStream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            StringBuilder sbLineData = new StringBuilder();
            String StrLineToAppend = "";
            // readLine() drops line terminators and lines are joined with nothing between them.
            // Pretty-printed JSON still parses, because JSON escapes newlines inside strings as
            // \n, so only whitespace between tokens is lost.
            while ((StrLineToAppend = buffreader.readLine()) != null) {
                sbLineData.append(StrLineToAppend);
            }
            strFileData = sbLineData.toString();
            //release resources
            buffreader.close();
            inputreader.close();
            inputStream.close();
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return strFileData;
    }

    /**
     * returns ArrayList of objects.
     *
     * @param c_context used to get current conditions and configs.
     * @param clsObject used to get object name in class format.
     * @param strPath   used to get file path in storage.
     * @return ArrayList containing the object data.
     */
    public static <T> List<T> ReadFile(Context c_context, Class<T[]> clsObject, String strPath) {
        // Null means missing, empty or unparsable. Otherwise the result is a fresh ArrayList,
        // because Arrays.asList alone is fixed-size and AppendFile and SeekWrite need to add to
        // it.
        List<T> objData = null;
        try {
            String strFileContent = ReadFromFile(c_context, strPath);
            if (strFileContent != "") {
                T[] arİFileContent = JSON.parseObject(strFileContent, clsObject);
                objData = new ArrayList<T>(Arrays.asList(arİFileContent));
            }
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return objData;
    }

    /**
     * Returns json file data as object at the given index.
     *
     * @param c_context used to get current conditions and configs.
     * @param clsObject used to get object name in class format.
     * @param strPath   used to get file path in storage.
     * @param iIndex    used to get the index of read operation.
     * @return json file object.
     */
    public static <T> T SeekRead(Context c_context, Class<T[]> clsObject, String strPath, int iIndex) {
        // The whole file is parsed on every call. An index at or past the end returns null, and a
        // negative index throws inside the try, so it also returns null.
        String FileContent = ReadFromFile(c_context, strPath);
        try {
            if (FileContent != "") {
                T[] arİFileContent = JSON.parseObject(FileContent, clsObject);
                if (iIndex < arİFileContent.length)
                    return arİFileContent[iIndex];
            }
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return null;
    }

    public static <T> T ReadRecord(Context c_context, Class<T[]> clsObject, String strPath, int iindex) {
        return SeekRead(c_context, clsObject, strPath, iindex);
    }

    /**
     * Writes provided data to specified file in internal o/p storage.
     * Overwrites file data if already exists.
     *
     * @param pContext  used to get current conditions and configs.
     * @param strPath   used to specify file path in storage.
     * @param itemtype  used to get data in object format.
     * @return writes success("true") or fails("false").
     */
    public static <T> boolean writeFile(Context pContext, String strPath, T itemtype) {
        boolean breturn = false;
        try {
            // The true argument pretty-prints the JSON. The whole file is replaced, not merged.
            String jsonContent = JSON.toJSONString(itemtype, true);
            breturn = WriteToFile(pContext, strPath, jsonContent);
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return breturn;
    }

    /**
     * Returns null for a missing or empty file and for content that fails to parse.
     */
    public static <T> T readFile(Context pContext, Class<T> t_type, String strPath) {
        String strFileContent = ReadFromFile(pContext, strPath);
        try {
            if (strFileContent != "") {
                return JSON.parseObject(strFileContent, t_type);
            }
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Invoked by AppendFile() and SeekWrite().
     * Writes provided JSON Strng data to specified file in internal o/p storage.
     * Overwrites file data if already exists.
     *
     * @param pContext used to get current conditions and configs.
     * @param strPath  used to specify file path in storage.
     * @param itemtype used to get data in object format.
     * @return writes success("true") or fails("false").
     */
    public static <T> boolean ReWriteFile(Context pContext, String strPath, List<T> itemtype) {
        boolean breturn = false;
        try {
            // The entire list is serialised and rewritten every time, so the cost of appending one
            // record grows with the number of records already stored.
            String strjsonContent = JSON.toJSONString(itemtype, true);
            breturn = WriteToFile(pContext, strPath, strjsonContent);
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return breturn;
    }

    /**
     * Append data to file.
     *
     * @param pContext   used to get current conditions and configs.
     * @param strFileName used to specify file path in storage.
     * @param itemtype   used to get data in object format.
     * @param cllsObject used to get object name in class format.
     * @return true or false.
     */
    public static <T> boolean AppendFile(Context pContext, String strFileName, T itemtype, Class<T[]> cllsObject) {
        // Reads, adds and rewrites the whole array. Concurrent callers on the same file can lose
        // each other's records.
        List<T> lstRecord = ReadFile(pContext, cllsObject, strFileName);
        if (lstRecord == null) {
            // A null list with a non-zero file size means the content did not parse. Returning
            // false keeps that content from being overwritten by a one-record list.
            if (GetFileSize(pContext, strFileName) > 0)
                return false;
            lstRecord = new ArrayList<T>();
        }
        lstRecord.add(itemtype);
        return ReWriteFile(pContext, strFileName, lstRecord);
    }

    /**
     * Replaces the record at the given index, or appends it if the index is past the end.
     *
     * @param pContext   used to get current conditions and configs.
     * @param strFileName used to specify file path in storage.
     * @param itemtype   used to get data in object format.
     * @param cllsObject used to get object name in class format.
     * @param index      used to get the index of write operation.
     * @return true or false.
     */
    public static <T> boolean SeekWrite(Context pContext, String strFileName, T itemtype, Class<T[]> cllsObject, int index) {
        // index must be non-negative: List.set throws on a negative index, and this method does
        // not catch it.
        List<T> objData = ReadFile(pContext, cllsObject, strFileName);
        if (objData != null) {
            // An index at or past the end appends instead of padding. Index 10 on a 3-record file
            // stores the item at position 3.
            if (index < objData.size())
                objData.set(index, itemtype);
            else
                objData.add(itemtype);
        } else {
            // As in AppendFile, unparsable non-empty content is left untouched and false is
            // returned.
            if (GetFileSize(pContext, strFileName) > 0)
                return false;
            objData = new ArrayList<T>();
            objData.add(itemtype);
        }
        return ReWriteFile(pContext, strFileName, objData);
    }

    /**
     * Delete file.
     *
     * @param pContext  used to get current conditions and configs.
     * @param strFileName filename.
     * @return true or false.
     */
    public static boolean DeleteFile(Context pContext, String strFileName) {
        // Returns false when the file is absent, as well as when the delete fails.
        boolean breturn = false;
        try {
            boolean bIsFileExist = IsFileExist(pContext, strFileName);
            if (bIsFileExist == true)
                breturn = pContext.deleteFile(strFileName);
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return breturn;
    }

    /**
     * Rename file.
     *
     * @param pContext    used to get current conditions and configs.
     * @param strNewFName new filename.
     * @param strOldFName old filename.
     * @return true or false.
     */
    public static boolean RenameFile(Context pContext, String strNewFName, String strOldFName) {
        // The new name comes first. Returns false if the old file does not exist.
        boolean breturn = false;
        try {
            File file = new File(pContext.getFilesDir() + "/" + strOldFName);
            if (file.exists()) {
                breturn = file.renameTo(new File(pContext.getFilesDir() + "/" + strNewFName));
            }
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return breturn;
    }

    /**
     * Checks if file exist or not.
     *
     * @param pContext used to get current conditions and configs.
     * @param strFName filename.
     * @return true or false.
     */
    public static boolean IsFileExist(Context pContext, String strFName) {
        boolean bisfileexist = false;
        try {
            String strFilePath = pContext.getFilesDir() + "/" + strFName;
            bisfileexist = new File(strFilePath).exists();
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return bisfileexist;
    }

    /**
     * Provides number of rows.
     *
     * @param pContext   used to get current conditions and configs.
     * @param cllsObject used to get object name in class format.
     * @param strFName   filename.
     * @return number of rows(in int).
     */
    public static <T> int NumberOfRows(Context pContext, Class<T[]> cllsObject, String strFName) {
        int iNoOfRows = 0;
        try {
            Gson gson = new Gson();
            String StrFile = ReadFromFile(pContext, strFName);
            // Returns 0 for a missing, empty or unparsable file, the same value as an empty JSON
            // array.
            if (StrFile != "") {
                T[] objData = (T[]) JSON.parseObject(StrFile, cllsObject);
                iNoOfRows = objData.length;
            }
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return iNoOfRows;
    }

    /**
     * Returns size of the file.
     *
     * @param pContext used to get current conditions and configs.
     * @param strPath  used to get file path in storage.
     * @return size of the file, or 0 if the files doesn't exist.
     */
    public static int GetFileSize(Context pContext, String strPath) {
        File file = new File(pContext.getFilesDir() + "/" + strPath);
        int iReturnValue = 0;
        //Check whether file exist or not
        if (file.exists()) {
            // An existing empty file also yields 0, the same as a missing file.
            iReturnValue = Integer.parseInt(String.valueOf(file.length()));
        }
        return iReturnValue;
    }

    /**
     * Reads data from specified file in internal i/o storage and returns byte data.
     *
     * @param c_context used to get current conditions and configs.
     * @param strPath   used to get file path in storage.
     * @return byte array(file data)
     */
    public static byte[] ReadByteFile(Context c_context, String strPath) {
        // Returns null when the file is missing. The buffer is sized from the channel size at open
        // time.
        byte[] buffer = null;
        try {
            if (IsFileExist(c_context, strPath)) {
                FileInputStream fin = c_context.openFileInput(strPath);
                FileChannel fc = fin.getChannel();
                buffer = new byte[(int) fc.size()];
                fin.read(buffer);
                fc.close();
                fin.close();
            }
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return buffer;
    }

    /**
     * @param c_context used to get current conditions and configs.
     * @param strPath   used to get file path in storage.
     * @param bdata     byte data.
     * @param ireadbyte length of the byte data.
     * @return true or false.
     */
    public static boolean WriteByteFile(Context c_context, String strPath, byte[] bdata, int ireadbyte) {
        // Only the first ireadbyte bytes are written, and existing content is truncated. If
        // ireadbyte exceeds bdata.length, write throws and false is returned.
        boolean isBreturn;
        try {
            // Opening file for writing
            FileOutputStream outputStream = c_context.openFileOutput(strPath, Context.MODE_PRIVATE);
            // Writing data to the file
            outputStream.write(bdata, 0, ireadbyte);
            outputStream.getFD().sync();
            outputStream.flush();
            // Closing the file
            outputStream.close();
            isBreturn = true;
        } catch (Exception e) {
            isBreturn = false;
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return isBreturn;
    }

    /**
     * @param c_context used to get current conditions and configs.
     * @param strPath   used to get file path in storage.
     * @param bdata     byte data.
     * @param ireadbyte length of the byte data.
     * @return true or false boolean.
     */
    public static boolean AppendByteFile(Context c_context, String strPath, byte[] bdata, int ireadbyte) {
        boolean isBreturn = true;
        try {
            //Opening file for appending
            FileOutputStream outputStream = c_context.openFileOutput(strPath, Context.MODE_PRIVATE | Context.MODE_APPEND);
            //Writing data to the file
            outputStream.write(bdata, 0, ireadbyte);
            // Closing the file
            outputStream.getFD().sync();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            isBreturn = false;
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return isBreturn;
    }

    public static boolean CreateExternalDirectory() {
        // Returns false both when the directory already exists and when mkdir fails. mkdir, unlike
        // mkdirs, needs the parent to exist.
        boolean bOutReturn = false;
        File directory = new File(sExDirectory, "PelneNix");
        if (!directory.exists()) {
            bOutReturn = directory.mkdir();
        }
        return bOutReturn;
    }

    public static boolean FormatExternalDirectory() {
        boolean boutReturn = false;
        try {
            File directory = new File(sExDirectory, "PelneNix");
            if (directory.exists()) {
                String flist[] = directory.list();
                // Only direct entries are deleted, and each delete result is ignored. A non-empty
                // subdirectory stays, so true means the loop ran, not that the folder is empty. If
                // list() returns null, the exception path returns false.
                for (int i = 0; i < flist.length; i++) {
                    new File(directory, flist[i]).delete();
                }
            }
            boutReturn = true;
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return boutReturn;
    }

    /**
     * Removes every file kept by the Context overloads, because they all live in getFilesDir().
     */
    public static boolean FormatInternalDirectory(Context C_Context) {
        boolean boutReturn = false;
        try {
            File directory = C_Context.getFilesDir();
            if (directory.exists()) {
                String flist[] = directory.list();
                for (int i = 0; i < flist.length; i++) {
                    new File(directory, flist[i]).delete();
                }
            }
            boutReturn = true;
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return boutReturn;
    }

    /**
     * This overload is chosen by argument count and checks the PelneNix folder on external
     * storage, not getFilesDir().
     */
    public static boolean IsFileExist(String strFileName) {
        boolean bReturn = false;
        try {
            File folder = new File(sExDirectory, "PelneNix");
            if (folder.exists()) {
                File file = new File(folder, strFileName);
                if (file.exists()) {
                    bReturn = true;
                }
            }
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return bReturn;
    }

    /**
     * Same name as ReadFile(Context, Class, String), but this version takes a name relative to
     * PelneNix and returns raw bytes, or null if the file is absent.
     */
    public static byte[] ReadFile(String strPath) {
        byte[] bytes = null;
        try {
            boolean bisfilexist = IsFileExist(strPath);
            if (bisfilexist == true) {
                String strfilename = sExDirectory + "/" + "PelneNix" + "/" + strPath;
                FileInputStream fis = new FileInputStream(strfilename);
                BufferedInputStream stream = new BufferedInputStream(fis);
                // available() on a freshly opened file stream is taken as the full file length;
                // the loop then reads one byte per call.
                int ibytesread = stream.available();
                byte[] bytesRead = new byte[ibytesread];
                int irunningibytesread = 0;
                while (irunningibytesread < ibytesread) {
                    irunningibytesread = (irunningibytesread + stream.read(bytesRead, irunningibytesread, 1));
                }
                stream.close();
                bytes = bytesRead;
            }
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return bytes;
    }

    public static boolean AppendFile(String strFilename, byte[] bData, int ibytesToWrite) {
        boolean bReturnValue = false;
        try {
            String strfilename = sExDirectory + "/" + "PelneNix" + "/" + strFilename;
            BufferedOutputStream bos;
            FileOutputStream fos;
            // The true flag appends. If the PelneNix folder does not exist, FileOutputStream
            // throws and false is returned.
            fos = new FileOutputStream(strfilename, true);
            bos = new BufferedOutputStream(fos);
            bos.write(bData, 0, ibytesToWrite);
            bos.flush();
            bos.close();
            bReturnValue = true;
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return bReturnValue;
    }

    public static boolean DeleteFile(String strFileName) {
        boolean bReturn = false;
        try {
            String strpath = sExDirectory + "/" + "PelneNix";
            File file = new File(strpath, strFileName);
            // No existence check is made here; File.delete() simply returns false for a missing
            // file.
            bReturn = file.delete();
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return bReturn;
    }

    public static boolean RenameFile(String strNewFileName, String strOldFileName) {
        boolean bReturn;
        try {
            String strpath = sExDirectory + "/" + "PelneNix";
            File file = new File(strpath, strOldFileName);
            File file2 = new File(strpath, strNewFileName);
            bReturn = file.renameTo(file2);
        } catch (Exception e) {
            bReturn = false;
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return bReturn;
    }

    /**
     * strFilePath is relative to PelneNix. SHA-1 yields a 20-byte digest. If the file is missing,
     * ReadFile returns null, the resulting exception is caught, and null is returned.
     */
    public static byte[] GetSHA1ofFile(String strFilePath) {
        byte[] b_hsah_code = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-1");
            byte[] bytes = ReadFile(strFilePath);
            digester.update(bytes, 0, bytes.length);
            b_hsah_code = digester.digest();
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return b_hsah_code;
    }

    public static boolean ReWriteFile(String strPath, byte[] barrrayjsonContent, int ibytestowrite) {
        boolean bReturn;
        try {
            FileOutputStream fileOutputStream;
            // The delete result is ignored, so a missing file does not stop the write. Opening
            // with append false truncates anyway.
            DeleteFile(strPath);
            String strfilename = sExDirectory + "/PelneNix/" + strPath;
            fileOutputStream = new FileOutputStream(strfilename, false);
            BufferedOutputStream bos;
            bos = new BufferedOutputStream(fileOutputStream);
            bos.write(barrrayjsonContent, 0, ibytestowrite);
            bos.flush();
            bos.close();
            bReturn = true;
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
            bReturn = false;
        }
        return bReturn;
    }

    /**
     * Takes a full path, unlike DeleteFile(String), which resolves names under PelneNix.
     */
    public static boolean DeleteFileGeneric(String strpath) {
        boolean bReturn = false;
        try {
            File myFile = new File(strpath);
            bReturn = myFile.delete();
            if (bReturn) {
                // The intent is built but not broadcast
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                Uri contentUri = Uri.fromFile(myFile);
                mediaScanIntent.setData(contentUri);
            }
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return bReturn;
    }

    /**
     * Both arguments are full paths, with the new path first. Returns false if the old file does
     * not exist.
     */
    public static boolean RenameFileGeneric(String sNewFileNamePath, String sOldFileNamePath) {
        boolean bReturnValue = false;
        try {
            File myFile = new File(sOldFileNamePath);
            if (myFile.exists()) {
                File myNewFile = new File(sNewFileNamePath);
                bReturnValue = myFile.renameTo(myNewFile);
                if (bReturnValue) {
                    // The intent is built but not broadcast
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uriNewFile = Uri.fromFile(myNewFile);
                    mediaScanIntent.setData(uriNewFile);
                }
            }
        } catch (Exception e) {
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return bReturnValue;
    }

    public static boolean AppendImageByteFile(String strParh, byte[] bData, int iSize) {
        boolean bReturnValue = false;
        try {
            // Copies the first iSize bytes. An iSize above bData.length or below zero throws
            // inside the try, so false is returned. strParh is a full path.
            byte[] bValue = new byte[iSize];
            System.arraycopy(bData, 0, bValue, 0, iSize);
            FileOutputStream fos = new FileOutputStream(strParh, true);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(bValue);
            // if buffered stream has some data that is not been written to the file yet
            bos.flush();
            bos.close();
            // bos.close() has already closed fos; a second close on a FileOutputStream has no
            // effect.
            fos.close();
            bReturnValue = true;
        } catch (Exception e) {
            bReturnValue = false;
            CLogger.TraceLog(CLogger.TRACE_TYPE.TRACE_ERROR, "Exception Occurred : " + Log.getStackTraceString(e));
        }
        return bReturnValue;
    }

    /**
     * Unlike readFile, this has no try, so parse exceptions reach the caller instead of becoming
     * null.
     */
    public static <T> T ReadObject(Context c_context, Class<T> t_type, String strFileName) {
        String str_FileContent = CFileSystem.ReadFromFile(c_context, strFileName);
        T t_returndata = null;
        // equals("") compares contents, so an empty result is skipped whichever String instance
        // holds it.
        if (null != str_FileContent && !str_FileContent.equals("")) {
            t_returndata = JSON.parseObject(str_FileContent, t_type);
        }
        return t_returndata;
    }
}
