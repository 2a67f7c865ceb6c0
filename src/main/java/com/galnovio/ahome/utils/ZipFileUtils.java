/*
 * Extracts a ZIP archive into a directory and builds a ZIP from a single file or a whole directory
 * tree. Extraction streams each entry through a fixed buffer after checking that it lands inside
 * the target. Compression walks the directory recursively, names entries by their path relative to
 * the source root, and copies file bytes one at a time.
 */
package com.galnovio.ahome.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件相关工具方法
 */
public class ZipFileUtils {
	/**
	 * Only the extraction loop uses this buffer; the zip writers copy a single byte per read.
	 */
	private final static int BUFFER_SIZE = 1024;
	
	/**
	 * The target directory is created before validation, so a directory that does not exist yet
	 * still passes the isDirectory check.
	 */
	public static void UnZipToDir(File srcFile, File destDir) throws IOException{
		if(!destDir.exists()){
			destDir.mkdirs();
		}
		
		// This also fails when destDir exists as a regular file or mkdirs could not create it.
		if(!srcFile.isFile() || !destDir.isDirectory()){
			throw new InvalidParameterException("the srcFile must be a file,and destDir must be a directory");
		}
		
		ZipInputStream in = new ZipInputStream(new FileInputStream(srcFile));
		ZipEntry entry  = null;
		// The canonical form resolves ".." segments and links, so the containment check below
		// compares real locations.
		String destDirPath = destDir.getCanonicalPath();
		
		try {
			while((entry = in.getNextEntry()) != null){
				String filename = entry.getName();
				File destFile = new File(destDir.getPath() + File.separator + filename);
				// 条目路径不得跳出目标目录
				String destFilePath = destFile.getCanonicalPath();
				// Example with destDir /d: entry "sub/x" becomes /d/sub/x and passes, while "../x"
				// becomes /x and throws before anything is written.
				if(!destFilePath.equals(destDirPath) && !destFilePath.startsWith(destDirPath + File.separator)){
					throw new IOException("illegal zip entry: " + filename);
				}
				if(entry.isDirectory()){
					destFile.mkdirs();
				}else{
					// Parent folders are made here because a file entry can appear without an
					// earlier entry for its folder.
					File dir = destFile.getParentFile();
					if(!dir.exists()){
						dir.mkdirs();
					}
				
					if(destFile.isFile() && destFile.exists()){
						destFile.createNewFile();
					}
				
					OutputStream out = null;
					try {
						// Opening the stream creates the file or truncates an existing one.
						out = new FileOutputStream(destFile); 
						byte[] buf = new byte[BUFFER_SIZE];
					
						int byteRead;
						// ZipInputStream.read returns data of the current entry only and gives -1
						// at its end, which ends the loop.
						while((byteRead = in.read(buf)) > 0){
							out.write(buf, 0, byteRead);
						}
					} finally {
						if(out != null){
							out.flush();
							out.close();
						}
					}
				}
				// closeEntry skips any unread data so the next getNextEntry starts at the
				// following entry.
				in.closeEntry();
			}
		} finally {
			in.close();
		}
	}
	
	/**
	 * The output file is opened and truncated before the source is inspected; a directory is
	 * zipped recursively from an empty base, and a file becomes a single entry.
	 */
	public static void ZipFileOrDir(File srcFile, File destFile) throws IOException{		
		ZipOutputStream	destFileOutStream = new ZipOutputStream(new FileOutputStream(destFile));
		
		try {
			if(srcFile.isDirectory()){
				doZipDir(destFileOutStream,srcFile, "");
			}else{
				doZipFile(destFileOutStream,srcFile);
			}
		} finally {
			destFileOutStream.flush();
			destFileOutStream.close();
		}
	}
	
	private static void doZipFile(ZipOutputStream out, File srcfile) throws IOException{
		// The entry name is just the file's name, with no parent folders.
		ZipEntry zipEntry = new ZipEntry(srcfile.getName());
		out.putNextEntry(zipEntry);
		
		FileInputStream in = null;
        try {
            in = new FileInputStream(srcfile);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
        } finally {
            if (in != null)
                in.close();
        }
	}
	
	/**
	 * base is the entry path relative to the source root. Example: a root holding sub/a.txt gives
	 * the entries "/", "sub/" and "sub/a.txt".
	 */
	private static void doZipDir(ZipOutputStream out, File srcfile, String base) throws IOException{
		if(srcfile.isDirectory()){
			File[] files = srcfile.listFiles();
			
			ZipEntry zipEntry = new ZipEntry(base + "/");
			out.putNextEntry(zipEntry);
			
			// The root keeps an empty prefix, so its children are named "name" rather than
			// "/name".
			base = base.length() == 0 ? "" : base + "/";
			// listFiles gives no fixed order, so entry order in the archive can differ between
			// runs.
			for(File f: files){
				doZipDir(out, f, base + f.getName());
			}
		}else{
			ZipEntry zipEntry = new ZipEntry(base);
			out.putNextEntry(zipEntry);

			FileInputStream in = null;
	        try {
	            in = new FileInputStream(srcfile);
	            int b;
	            while ((b = in.read()) != -1) {
	                out.write(b);
	            }
	        } finally {
	            if (in != null)
	                in.close();
	        }
		}
	}
	
}
