/*
 * Reads and writes whole files as byte arrays while holding an exclusive FileChannel lock, deletes
 * directory trees depth first, and looks up a MIME type from a file extension.
 */
package com.taldarex.seene.android.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class FileUtils {

  private static void createDirectory(File directory) {
    if (directory != null && !directory.exists()) {
      directory.mkdirs();
    }
  }

  public static byte[] readFile(String file) throws IOException {
    return readFile(new File(file));
  }

  public static byte[] readFile(File file) throws IOException {
    byte[] buffer = null;

    // Open and lock the file.
    if (file.exists() && file.length() != 0) {

      RandomAccessFile rf = null;
      FileLock lock = null;
      try {
        // Opened read-write even for reading because FileChannel.lock takes an exclusive lock,
        // which needs a writable channel.
        rf = new RandomAccessFile(file, "rw");
        lock = rf.getChannel().lock();

        // Read data into buffer.
        long length = rf.length();
        int len = (int) length;
        // The int cast wraps for lengths of 2^31 bytes or more, e.g. 3 GB, so a mismatch rejects
        // files an array cannot hold.
        if (len != length) {
          throw new IOException("File size >= 2 GB");
        }
        buffer = new byte[len];
        rf.readFully(buffer);
      } finally {
        if (lock != null) {
          lock.release();
        }
        if (rf != null) {
          rf.close();
        }
      }
    }

    return buffer;
  }

  public static void writeFile(byte[] buffer, String file) throws IOException {
    writeFile(buffer, new File(file));
  }

  public static void writeFile(byte[] buffer, File file) throws IOException {
    FileOutputStream out = null;

    // Open and lock the file.
    RandomAccessFile rf = null;
    FileLock lock = null;
    try {
      // Missing parent directories are created first so opening the file does not fail on a fresh
      // path.
      createDirectory(file.getParentFile());

      // "rw" mode does not truncate, so the file is emptied once locked before writing.
      rf = new RandomAccessFile(file, "rw");
      lock = rf.getChannel().lock();
      rf.setLength(0);
      out = new FileOutputStream(rf.getFD());
      out.write(buffer);
    } finally {
      if (lock != null) {
        lock.release();
      }
      if (out != null) {
        out.close();
      }
      if (rf != null) {
        rf.close();
      }
    }
  }

  public static void deleteRecursive(File fileOrDirectory) {
    if (fileOrDirectory.isDirectory()) {
      // Children are deleted before their directory, since File.delete removes only empty
      // directories.
      for (File child : fileOrDirectory.listFiles()) {
        deleteRecursive(child);
      }
    }

    fileOrDirectory.delete();
  }

  public static String getMimetype(File file) {
    String mimeType = null;

    if (file != null) {
      String path = file.getPath();
      if (path.lastIndexOf(".") != -1) {
        // The extension is whatever follows the last dot, e.g. "img/scene.jpg" gives "jpg"; a path
        // without a dot or a null file gives null.
        String extension = path.substring(path.lastIndexOf(".") + 1);

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        mimeType = mime.getMimeTypeFromExtension(extension);
      }
    }

    return mimeType;
  }

  private FileUtils() {
  }
}
