/*
 * Static file helpers over java.io: path joining, UTF-8 text reading and writing, deletion,
 * directory creation and renaming. readFile sizes a buffer from the file length when none is given
 * and reads through readStreamBytes. That method loops until end of stream, so the buffer only
 * sets the chunk size and the whole content is returned.
 */
package app.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public abstract class FileUtils {

    /**
     * Keeps one separator at the join: ("/a/", "/b") and ("/a", "b") both give "/a/b". Only one
     * leading separator is removed from file, so "//b" gives "/a//b".
     */
    public static String joinPath(String path, String file){

        StringBuilder str = new StringBuilder(path);
        String separator = File.separator;

        if(!path.endsWith(separator)){
           str.append(separator);
        }

        if(file.startsWith(separator)){
            file = file.substring(1);
        }

        str.append(file);
        return str.toString();
    }

    public static String readStreamText(InputStream is, byte[] buf) throws IOException {
        byte[] bytes = readStreamBytes(is, buf);
        // Decodes the complete byte array at once, so multibyte UTF-8 characters split across read
        // chunks come out intact.
        return new String(bytes, "UTF-8");
    }

    public static String readFileText(String filePath) throws IOException {
        return readFile(filePath, null);
    }

    public static boolean exists(String path){
        File file = new File(path);
        return file.exists();
    }

    public static void writeText(String filePath, String text) throws IOException {
        // FileOutputStream truncates an existing file. try-with-resources closes the chain even
        // when write throws.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"))) {
            writer.write(text);
        }
    }

    public static boolean makeDir(String path, boolean recursive){
        File file = new File(path);
        if(recursive){
            return file.mkdirs();
        }else{
            return file.mkdir();
        }
    }

    /**
     * Delete file if any
     * @param path where is the file placed.
     * @return true if we deleted a file
     */
    public static boolean deleteFile(String path){
        // Returns false without deleting anything for a null path, a missing path or a directory.
        if(path == null) return false;
        File file = new File(path);
        if(file.exists() && file.isFile()){
            return file.delete();
        }
        return false;
    }


    public static void deleteFiles(String ...paths) {
        for (String path : paths){
            deleteFile(path);
        }
    }

    /**
     * Throws FileNotFoundException for a missing file before the try, so there is no stream to
     * close in that case.
     */
    public static String readFile(String filePath, byte[] buffer) throws IOException {
        File file = new File(filePath);
        FileInputStream in = new FileInputStream(file);

        try {
            if (buffer == null) {
                int length = (int) in.getChannel().size();
                // An empty file throws instead of returning text when no buffer is supplied; a
                // caller-supplied buffer skips this check.
                if(length == 0) {
                    throw new IOException("Zero size file: " + file.getAbsolutePath());
                }
                buffer = new byte[length];
            }

            return readStreamText(in, buffer);
        } finally {
            in.close();
        }
    }

    public static byte[] readStreamBytes(InputStream in, byte[] buf) throws IOException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();

            for (;;) {
                // Reads until read returns -1. Short reads are copied with their actual length, so
                // no stale buffer bytes are kept.
                int len = in.read(buf, 0, buf.length);
                if (len == -1) break;
                out.write(buf, 0, len);
            }
            out.flush();

            return out.toByteArray();

        } finally {
            if( out != null ){
                out.close();
            }
        }
    }

    public static void renameFile(File fromFile, File toFile) throws IOException {
        // File.renameTo reports failure only by returning false, so failure is turned into an
        // IOException naming both paths.
        if(!fromFile.renameTo(toFile)){
            throw new IOException("Rename: " + fromFile.getAbsolutePath() + " to: " + toFile.getAbsolutePath() + " failed.");
        }
    }
}
